package com.symevan.emv;

/**
 * The issuer's online answer
 */
public class EMVResponse {
	private int status;
	private String arc;
	private String iad;
	private String script;

	public EMVResponse(int status, String arc, String iad, String script) {
		this.status = status;
		this.arc = arc;
		this.iad = iad;
		this.script = script;
	}

	public int getStatus() {
		return status;
	}

	public String getARC() {
		return arc;
	}

	public String getIAD() {
		return iad;
	}

	public String getScript() {
		return script;
	}
}
