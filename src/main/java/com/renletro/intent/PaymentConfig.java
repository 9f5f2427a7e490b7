/*
 * Reads and writes card fields on a caller-supplied Intent: PAN, masked PAN, expiry, IC data,
 * track 2 and card sequence number. The PAN, maskedPAN, expiredDate and track2 keys match
 * ResultPacket's, so either wrapper can read what the other wrote, but the sequence number key is
 * cardSeqNum here and cardSequenceNumber there.
 */
package com.renletro.intent;

import android.content.Intent;

public class PaymentConfig extends BaseIntent{
	
	
	public PaymentConfig(Intent intent){
		super(intent);
	}

	public void setCardSeqNum(String seq) {
		intent.putExtra("cardSeqNum", seq);
	}

	public String getMaskedPan() {
		String maskedPan= intent.getStringExtra("maskedPAN");
		return maskedPan;
	}

	public void setMaskedPan(String pan) {
		 intent.putExtra("maskedPAN", pan);
	}

	public String getPan() {
		String pan= intent.getStringExtra("PAN");
		return pan;
	}

	public void setPan(String pan) {
		 intent.putExtra("PAN", pan);
	}
	
	public String getExpiredDate(){
		return intent.getStringExtra("expiredDate");
		
	}
	
	public void setIcData(String icdata) {
		intent.putExtra("icData", icdata);
		
	}

	public void setTrack2(String track2) {
		intent.putExtra("track2", track2);
	}

	public void setExpiredDate(String expiredDate) {
		this.intent.putExtra("expiredDate", expiredDate);
		
	}

}
