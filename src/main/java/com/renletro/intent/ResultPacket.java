/*
 * Stores card-read output on a caller-supplied Intent: PAN, masked PAN, card sequence number,
 * expiry and two forms of track 2. Only PAN and expiry have getters.
 */
package com.renletro.intent;

import android.content.Intent;

public class ResultPacket extends BaseIntent{
	
	public ResultPacket(Intent intent){
		super(intent);
	}
	
	
	public void setPan(String pan) {
		this.intent.putExtra("PAN", pan);
	}
	public String getPan() {
		String pan=this.intent.getStringExtra("PAN");
		
		return pan;
	}
	public void setCardSequenceNumber(String num) {
		this.intent.putExtra("cardSequenceNumber", num);
	}
	public void setExpiredDate(String date) {
		this.intent.putExtra("expiredDate", date);
	}
	public String getExpiredDate() {
		String date=this.intent.getStringExtra("expiredDate");
		return date;
	}
	public void setTrack2(String t) {
		this.intent.putExtra("track2", t);
	}
	/**
	 * track2Ex is a separate key from track2, so setting one leaves the other unchanged.
	 */
	public void setTrack2Ex(String t) {
		this.intent.putExtra("track2Ex", t);
	}
	
	public void setMaskedPan(String pan) {
		this.intent.putExtra("maskedPAN", pan);
	}
	
	
	
}
