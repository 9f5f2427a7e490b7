package com.symevan.emv;

/**
 * A certification authority public key
 */
public class EMVCapk {
	private byte keyID;
	private String rid;
	private String exponent;
	private String modul;
	private String checkSum;

	public EMVCapk(byte keyID, String rid, String exponent, String modul, String checkSum) {
		this.keyID = keyID;
		this.rid = rid;
		this.exponent = exponent;
		this.modul = modul;
		this.checkSum = checkSum;
	}

	public byte getKeyID() {
		return keyID;
	}

	public String getRID() {
		return rid;
	}

	public String getExponent() {
		return exponent;
	}

	public String getModul() {
		return modul;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}
}
