/*
 * A read-only view of a card-reading request Intent: amount, timeout, and which readers and
 * features are enabled, each falling back to a default when its extra is absent.
 */
package com.renletro.intent;

import android.content.Intent;

import com.renletro.log.Logger;

public class ReaderOptions extends BaseIntent {
	
	public ReaderOptions(){
		super(new Intent());
	}

	public ReaderOptions(Intent i){
		super(i);
	}

	//是否支持电子现金
	public boolean isEcSupported() {return intent.getBooleanExtra("isSupportEC",false);}
	//交易金额先按Int类型获取，为0或获取失败时按Long类型获取
	public long getAmount() {
		long transAmount;
		try{
			transAmount=intent.getIntExtra("amount", 0);
			// This zero check also catches an amount stored as a long, which getIntExtra reports
			// as the default 0; an int amount of 0 simply reads 0 again from the long lookup.
			if(transAmount==0){
				transAmount=intent.getLongExtra("amount", 0L);
			}
		}catch(Exception e){
			transAmount=intent.getLongExtra("amount", 0L);
		}
		return transAmount;
	}
	//寻卡超时
	public int getTimeout() {return intent.getIntExtra("timeout", 60);}
	//是否支持QPBOC
	public boolean isQpbocSupported() {return intent.getBooleanExtra("isSupportQ", true);}
	
	public boolean isMagneticAllowed() {
		// use_device is a bitmask tested here and in the two methods below: 0x01 magnetic, 0x02
		// IC, 0x04 NFC. The default 0x07 enables all three; for example, 0x05 gives magnetic and
		// NFC true and IC false.
		int flag = intent.getIntExtra("use_device", 0x07);
		Logger.logInfo(ReaderOptions.class, "flag = " + flag);
		return (flag & 0x01) > 0;
	}

	public boolean isIcAllowed() {
		int flag = intent.getIntExtra("use_device", 0x07);
		Logger.logInfo(ReaderOptions.class, "flag = " + flag);
		return (flag & 0x02) > 0;
	}

	public boolean isNfcAllowed() {
		int flag = intent.getIntExtra("use_device", 0x07);
		Logger.logInfo(ReaderOptions.class, "flag = " + flag);
		return (flag & 0x04) > 0;
	}
	public boolean isEmvLoadSpec() {
		return intent.getBooleanExtra("ifEMV_LOAD_SPEC", false);
	}
	public boolean isEmvLoadUnspec() {
		return intent.getBooleanExtra("ifEMV_LOAD_UNSPEC", false);
	}

	
}
