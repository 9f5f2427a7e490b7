/*
 * Refreshes the server list in the background until service.quitting is set. When the network is
 * up, it reads the last update time from the "READERMANAGER_SERVER_LIST" preferences. It calls
 * service.getService(false) when the interval has passed or the list is null or empty. It then
 * waits on service.lock, so a notify there triggers an early check.
 */
package com.renletro.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 定时更新服务器列表的线程
 * */
class ServerListThread extends Thread {
	private long lastUpdateTime;
	ReaderManagerService service;
	@Override
	public void run() {
		try {
		Log.e(ReaderManagerService.logTag, "进入管控线程");
		ReaderUtil.log( "进入管控线程");
		// With the network down, nothing waits, so the loop re-checks immediately.
		while (!service.quitting) {
			if(service.isNetWorkEnable(ReaderManagerService.appContext)){
			// 查询上一次更新服务器列表的时间
			SharedPreferences serverList = ReaderManagerService.appContext
					.getSharedPreferences("READERMANAGER_SERVER_LIST",
							Context.MODE_PRIVATE);
			lastUpdateTime = serverList.getLong("UPDATE_TIME", 0);
			Log.i(ReaderManagerService.logTag, "lastUpdateListTime:" + lastUpdateTime);
			// 超过更新间隔或服务器列表为空则更新。
			if (Math.abs(System.currentTimeMillis()
					- lastUpdateTime) > service.updateListSpan
					|| service.servers == null || service.servers.size() == 0) {
				Log.i(ReaderManagerService.logTag, "update_list");
				service.getService(false);
			}
			try {
				synchronized (service.lock) {
					// 3600000 / 2 = 1,800,000 ms, so the loop waits at most 30 minutes between
					// checks.
					service.lock.wait(3600000 / 2);

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			ReaderUtil.log( "网络不可用");
		}
			
		}} catch (Exception e) {
			e.printStackTrace();
		} 
		Logger.log(ReaderManagerService.logTag, "退出管控系统");
	}
}
