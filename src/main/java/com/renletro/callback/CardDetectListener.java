package com.renletro.callback;

/**
 * 寻卡结果回调
 */
public interface CardDetectListener {

	void onSuccess(int cardType);

	void onError(int errCode, String message);
}
