package com.symevan.emv;

/**
 * A revoked issuer certificate
 */
public class EMVRevoc {
	private byte ucIndex;
	private String ucRID;
	private String ucCertSn;

	public EMVRevoc(byte ucIndex, String ucRID, String ucCertSn) {
		this.ucIndex = ucIndex;
		this.ucRID = ucRID;
		this.ucCertSn = ucCertSn;
	}

	public byte getUCIndex() {
		return ucIndex;
	}

	public String getUCRID() {
		return ucRID;
	}

	public String getUCCertSn() {
		return ucCertSn;
	}
}
