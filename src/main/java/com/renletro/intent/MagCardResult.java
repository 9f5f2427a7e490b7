/*
 * Extends TrackInput, so alongside the track arrays the same Intent also carries PAN, masked PAN,
 * expiry, service code and hex-string tracks 2 and 3.
 */
package com.renletro.intent;

import android.content.Intent;

public class MagCardResult extends TrackInput{

	public MagCardResult(Intent i) {
		super(i);
	}

	/**
	 * The key is lower-case pan, while PaymentConfig and ResultPacket use PAN; Intent keys are
	 * case-sensitive, so their getters will not see this value.
	 */
	public void setPan(String pan) {
		intent.putExtra("pan", pan);
	}
	public String getPan() {
		String pan=intent.getStringExtra("pan");
		return pan;
	}
	
	
	public void setMaskedPan(String pan) {
		intent.putExtra("maskedPAN", pan);
	}

	
	public String getExpiredDate() {
		return intent.getStringExtra("expiredDate");
	}
	public void setExpiredDate(String date) {
		intent.putExtra("expiredDate", date);
	}
	public void setServiceCode(String serviceCode) {
		intent.putExtra("serviceCode", serviceCode);
	}

	public void setTrack2WithHexString(String track2WithHexString) {
		intent.putExtra("track2WithHexString", track2WithHexString);
	}
	public void setTrack3WithHexString(String track3WithHexString) {
		intent.putExtra("track3WithHexString", track3WithHexString);
	}
}
