package com.cyrelio.sdk;

/**
 * 读卡过程回调
 */
public interface OnClientCallback {
	/** 读卡开始，参数为开始时间（毫秒） */
	void preExcute(long startTime);

	/** 升级进度 */
	void updateProgress(int progress);

	/** 服务连接状态变化：0 未连接，2 已登录 */
	void onConnectChange(int state);
}
