package com.renletro.model;

import com.pos.sdk.utils.PosByteArray;

/**
 * apdu指令的返回：数据和状态字
 */
public class ApduResult {

	private PosByteArray data;

	private PosByteArray sw;

	public ApduResult(PosByteArray data, PosByteArray sw) {
		this.data = data;
		this.sw = sw;
	}

	public PosByteArray getData() {
		return data;
	}
}
