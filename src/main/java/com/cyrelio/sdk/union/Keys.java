package com.cyrelio.sdk.union;

/**
 * 读卡器设备密钥（按设备型号）。各型号的密钥不在本工程中，getKey 对任何型号都给 null，
 * 调用方据此返回 163（未获取到设备密钥）。
 */
public class Keys {

	public static class BaseKey {
		private final byte[] key;

		BaseKey(byte[] key) {
			this.key = key;
		}

		public byte[] getKey() {
			return key;
		}
	}

	public static class KeyFactory {
		public BaseKey getKey(String deviceType) {
			return null;
		}
	}
}
