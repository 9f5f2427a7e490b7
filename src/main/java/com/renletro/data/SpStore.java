package com.renletro.data;

/**
 * 商户信息
 */
public class SpStore {

	private String name = "";

	public String getName() {
		return name;
	}
}
