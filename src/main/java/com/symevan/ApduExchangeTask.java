package com.symevan;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVHandler;

/**
 * Passes the EMV kernel's APDUs to the card in the reader and the answers back, until the kernel has no more
 */
public class ApduExchangeTask implements Runnable {
	private EMVHandler handler;

	public ApduExchangeTask(EMVHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Apdu_Send send;
		while ((send = handler.getApduCommand()) != null) {
			handler.sendFlag = true;
			String res = new Settings(handler).getDataWithAPDU(send.slot,
					send.apdu.replaceAll(" ", "").replaceAll("..", "$0 ").trim());
			handler.setApduResult(new Apdu_Resp(res == null ? null : res.replaceAll(" ", "")));
			handler.sendFlag = false;
		}
	}
}
