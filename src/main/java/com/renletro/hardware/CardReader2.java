/*
 * Searches for a contactless card for a web page and then exchanges commands with it. The
 * constructor reads the RF register defaults. openAndDetectCard zeroes those registers, registers
 * cardEventListener and starts detection. Each way a search ends (card detected, error callback,
 * or a failed detectCard call) writes the defaults back and hands the outcome to the stored
 * CardDetectListener. After that, transmitApdu, emvGetData and sidCardTransmit talk to the card
 * through the shared card manager.
 */
package com.renletro.hardware;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.card.PosCardManager$EventListener;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.renletro.validation.ParamValidator;
import com.renletro.callback.CardDetectListener;
import com.renletro.emv2.ByteUtil;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.model.ApduResult;

import java.util.concurrent.CountDownLatch;

/**
 * 描述： 读卡器
 */
public class CardReader2 extends ParamValidator {

	/**
	 * 卡片类型
	 */
	private String cardType = "";

	PosCardManager cardManager = PosCardManager.getDefault();

	private PosAccessoryManager accessoryManager = PosAccessoryManager.getDefault();

	CardDetectListener cardListener = null;

	/** 是否入在寻卡 */
	private boolean isDetecting = false;

	/** 倒计时 */
	private CountDownLatch latch = null;

	/** 寻卡模式 */
	private int openMode = 3;

	/** A默认射频寄存器值 0xF8 */
	int defaultRfRegisterA = 0xF8;

	/** B默认射频寄存器值 0xF8 */
	int defaultRfRegisterB = 0xF8;

	/**
	 * Both defaults stay 0xF8 unless the register dump holds an entry for address 0x27. An
	 * exception anywhere in reading or parsing is caught below, keeping whatever values were set
	 * up to that point.
	 */
	public CardReader2(Context ctx) {
		super();
		this.context = ctx;

		try {
			PosByteArray genRsp = new PosByteArray();
			int ret = accessoryManager.getRFRegister(null, genRsp);
			Logger.logInfo(getClass(), "ret = " + ret);

			if (genRsp != null) {
				Logger.logInfo(getClass(), "genRsp = " + ByteUtil.toSpacedHex(genRsp.buffer, genRsp.len));
			}

			// The reply is nested TLV: each outer object's data is itself a run of TLV objects.
			// Only inner tags 0x3d (register A) and 0x3e (register B) are read.
			if (ret == 0 && genRsp.buffer != null) {
				PosTlv genTv = new PosTlv(genRsp.buffer);

				while (genTv.isValidObject()) {
					PosTlv datatv = new PosTlv(genTv.getData());

					while (datatv.isValidObject()) {
						int tag = datatv.getTag();
						if (tag == 0x3d || tag == 0x3e) {
							byte[] buffer = datatv.getData();

							switch (tag) {
							case 0x3d:
								// The value is a list of address/value byte pairs. For data 01 10
								// 27 C0, the pair at i = 2 matches address 0x27, so the default
								// becomes 0xC0.
								for (int i = 0; i < buffer.length; i += 2) {
									int addr = buffer[i] & 0xff;
									if (addr == 0x27) {
										defaultRfRegisterA = buffer[i + 1] & 0xff;
										Logger.logInfo(getClass(), "DefaultRfRegisterA " + defaultRfRegisterA);
									}
								}
								break;
							case 0x3e:
								for (int i = 0; i < buffer.length; i += 2) {
									int addr = buffer[i] & 0xff;
									if (addr == 0x27) {
										defaultRfRegisterB = buffer[i + 1] & 0xff;
										Logger.logInfo(getClass(), "DefaultRfRegisterB " + defaultRfRegisterB);
									}
								}
								break;
							default:
								break;
							}
						}
						datatv.nextObject();
					}
					genTv.nextObject();
				}
			}
		} catch (Exception e) {
			Logger.logInfo(getClass(), "RF寄存器获取异常，使用默认值");
		}
	}

	// 事件监听
	PosCardManager$EventListener cardEventListener = new PosCardManager$EventListener() {

		@Override
		public void onCardDetected(PosCardManager manager, int cardType) {
			// Restores the defaults that openAndDetectCard zeroed, then unregisters so one search
			// yields one callback.
			setRfRegister(defaultRfRegisterA, defaultRfRegisterB);
			Logger.logError(getClass(), "onCardDetected =  " + cardType);
			cardManager.unregisterListener(this);
			Logger.logError(getClass(), "返回寻卡结果");
			cardListener.onSuccess(cardType);
		}

		@Override
		public void onError(PosCardManager manager, int errCode, int extraInfo) {
			setRfRegister(defaultRfRegisterA, defaultRfRegisterB);
			Logger.logError(getClass(), "onError =  " + errCode + " " + extraInfo);
			cardManager.unregisterListener(cardEventListener);
			// Code 1 is reported with the timeout text and any other code with the generic error
			// text; the code itself is passed through either way.
			if (errCode == 1) {
				cardListener.onError(errCode, LanguageUtils.getInstance().selectText("寻卡超时", "Find card timeout"));
			} else {
				cardListener.onError(errCode, LanguageUtils.getInstance().selectText("寻卡出错", "Find card error"));
			}
		}

		@Override
		public void onInfo(PosCardManager manager, int infoCode, int extraInfo) {
			Logger.logError(getClass(), "onInfo =  " + infoCode + " " + extraInfo);
		}
	};

	/**
	 * 描 述：关闭前一次的刷卡读卡操作 描 述：执行关闭前一次的刷卡读卡操作。
	 */
	@JavascriptInterface
	public int close() {
		// openAndDetectCard calls this first, so each new search starts with the listener detached
		// and the card manager closed.
		cardManager.unregisterListener(cardEventListener);
		return cardManager.close();
	}

	/**
	 * 
	 * 描述：给卡发送apdu指令
	 */
	@JavascriptInterface
	public ApduResult transmitApdu(byte[] apdu) {

		int ret = 0;

		PosByteArray resultData = new PosByteArray();
		PosByteArray sw = new PosByteArray();

		Logger.logError(getClass(), ">>>>  apdu with " + cardType);

		// A non-zero return gives null, so callers must check before reading the result, as
		// emvGetData does.
		ret = cardManager.transmitApduToCard(apdu, apdu.length, resultData, sw);
		Logger.logError(getClass(), "transmitApduToCard = " + ret);

		if (ret == 0) {// 发送成功

			return new ApduResult(resultData, sw);
		} else {
			return null;
		}
	}

	/**
	 * 设置A、B寄存器值
	 * 
	 * @param registerA
	 *            A寄存器值
	 * @param registerB
	 *            B寄存器值
	 */
	@JavascriptInterface
	public void setRfRegister(int registerA, int registerB) {

		accessoryManager.setRFRegister(0x3D, 0x27, registerA);
		accessoryManager.setRFRegister(0x3E, 0x27, registerB);
	}

	@JavascriptInterface
	public void openAndDetectCard(int timeOut, CardDetectListener listener) {
		Logger.logError(getClass(), "openIDCardAndDetect");
		close();
		// The zeroing holds only for the search; every exit path restores defaultRfRegisterA and
		// defaultRfRegisterB.
		setRfRegister(0x00, 0x00);
		cardManager.registerListener(cardEventListener);
		cardListener = listener;
		Bundle backArgs = new Bundle();
		int backOpenCard = cardManager.open(openMode, backArgs);
		Logger.logError(getClass(), "open卡片监听 " + backOpenCard);
		Bundle backArgs1 = new Bundle();
		backArgs1.putInt("picccard-mode", 1);
		backOpenCard = cardManager.detectCard(backArgs1, timeOut);
		Logger.logError(getClass(), "detectCard卡片监听 " + backOpenCard);
		cardType = "cpu";
		// A non-zero detectCard result is treated as a failed search at once: unregister, restore
		// the defaults, and report the code through onError.
		if (backOpenCard != 0) {
			cardManager.unregisterListener(cardEventListener);
			setRfRegister(defaultRfRegisterA, defaultRfRegisterB);
			if (cardListener != null) {
				cardListener.onError(backOpenCard, LanguageUtils.getInstance().selectText("寻卡出错", "Find card error"));
			}
		}
	}

	/**
	 * EMV_DATA_GET指令
	 * 
	 * @param mTag
	 */
	public byte[] emvGetData(int mTag) {
		byte[] cmdBuf;

		cmdBuf = new byte[4];
		// Builds a four-byte GET DATA command with CLA 0x80 and INS 0xCA, putting the tag's high
		// byte in P1 and its low byte in P2; tag 0x9F36 gives 80 CA 9F 36.
		cmdBuf[0] = (byte) 0x80;
		cmdBuf[1] = (byte) 0xCA;
		cmdBuf[2] = (byte) (mTag >> 8);
		cmdBuf[3] = (byte) mTag;
		Logger.logInfo(getClass(), "[EmvGetData]:cmdbuf " + ByteUtil.toSpacedHex(cmdBuf, cmdBuf.length));
		ApduResult apduResult = transmitApdu(cmdBuf);
		byte[] emvGetDataData = null;

		if (apduResult != null) {
			Logger.logInfo(getClass(), "[EmvGetData]:apduResult " + ByteUtil.toSpacedHex(apduResult.getData().buffer, apduResult.getData().len));

			PosByteArray data = apduResult.getData();
			// Byte 2 of the reply is the value length and the value starts at byte 3. The checks
			// keep that range inside both len and the buffer, else null is returned; a reply of 9F
			// 36 02 00 1A yields {00, 1A}.
			if (data.buffer != null && data.len >= 3 && data.len <= data.buffer.length
					&& 3 + (data.buffer[2] & 0xff) <= data.len) {
				emvGetDataData = new byte[data.buffer[2] & 0xff];
				System.arraycopy(data.buffer, 3, emvGetDataData, 0, data.buffer[2] & 0xff);
			}
		}

		return emvGetDataData;
	}

	/**
	 * 身份证功能给卡发送指令
	 * 
	 * @param apdu
	 * @return
	 */
	@JavascriptInterface
	public PosByteArray sidCardTransmit(byte[] apdu) {

		PosByteArray resultData = new PosByteArray();
		Logger.logError(getClass(), ">>>>  apdu with " + cardType);
		// Uses the card manager's ID-card command path, which returns response data with no
		// separate status word; any non-zero code gives null.
		int ret = cardManager.SidCardTransmitCmd(apdu, resultData);
		Logger.logError(getClass(), "transmitApduToCard = " + ret);
		if (ret != 0) {// 发送失败
			return null;
		}
		return resultData;
	}

}
