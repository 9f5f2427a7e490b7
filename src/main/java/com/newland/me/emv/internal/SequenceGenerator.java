package com.newland.me.emv.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 交易序号, 保存在应用的设置中
 */
public class SequenceGenerator {

	private final SharedPreferences store;

	public SequenceGenerator(Context context) {
		this.store = context.getSharedPreferences("emv_sequence", Context.MODE_PRIVATE);
	}
}
