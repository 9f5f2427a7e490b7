package com.symevan.emv;

import java.util.List;

/**
 * What a transaction gives the kernel: terminal parameters, transaction data, AIDs, CA keys, revocations, card slot
 */
public class EMVParam {
	private EMV_Param baseParam;
	private EMV_TransData transData;
	private List apps;
	private List<EMVCapk> capks;
	private List<EMVRevoc> revocs;
	private int slot;
	private boolean readOnly;

	public EMVParam(EMV_Param baseParam, EMV_TransData transData, List apps, List<EMVCapk> capks, List<EMVRevoc> revocs,
			int slot, boolean readOnly) {
		this.baseParam = baseParam;
		this.transData = transData;
		this.apps = apps;
		this.capks = capks;
		this.revocs = revocs;
		this.slot = slot;
		this.readOnly = readOnly;
	}

	public EMV_Param getBaseParam() {
		return baseParam;
	}

	public EMV_TransData getTransData() {
		return transData;
	}

	public List getApps() {
		return apps;
	}

	public List<EMVCapk> getCapks() {
		return capks;
	}

	public List<EMVRevoc> getRevocs() {
		return revocs;
	}

	public int getSlot() {
		return slot;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
