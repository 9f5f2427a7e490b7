package com.dralero.frame.aidl;

/**
 * 控制服务的连接状态监听
 */
public interface OnServiceStateChangeListener {
	void connected();

	void disConnected();

	void onConnectedError(Exception e);
}
