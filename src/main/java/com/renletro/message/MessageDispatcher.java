package com.renletro.message;

import com.renletro.log.Logger;

/**
 * 消息分发，没有接收者时只记录日志
 */
public class MessageDispatcher {

	private static MessageDispatcher instance = null;

	public static MessageDispatcher getInstance() {
		if (instance == null)
			instance = new MessageDispatcher();
		return instance;
	}

	public void dispatch(String msg) {
		Logger.logInfo(MessageDispatcher.class, msg);
	}
}
