package com.cyrelio.sdk;

import com.cyrelio.sdk.utils.ByteUtils;

/**
 * 读卡器设备信息（型号_V版本_编号）
 */
public class DeviceInfo {
	public int retCode;
	public String softVersion;
	public String hardwareVersion;
	public String deviceType;
	public byte[] id;

	public DeviceInfo(int retCode) {
		this.retCode = retCode;
	}

	@Override
	public String toString() {
		return "DeviceInfo{retCode=" + retCode + ", deviceType=" + deviceType + ", hardwareVersion=" + hardwareVersion
				+ ", softVersion=" + softVersion + ", id=" + (id == null ? "" : ByteUtils.byteToHexString(id)) + "}";
	}
}
