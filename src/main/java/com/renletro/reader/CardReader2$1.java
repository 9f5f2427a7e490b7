package com.renletro.reader;

class CardReader2$1 extends Thread {

	final int[] results;
	final CardReader2 outer;
	final Object lock;

	CardReader2$1(CardReader2 cardreader2, int[] ai, Object obj) {
		super();
		outer = cardreader2;
		results = ai;
		lock = obj;
	}

	@Override
	public void run() {
		if (outer.managerInfo.accessAccount() != null && outer.managerInfo.accessAccount().equals("china_telecom")) {
		outer.stopRequested = outer.isSupported();
				byte[] deviceInfo;
			if (outer.stopRequested) {
				ReaderUtil.log("N");
				deviceInfo = outer.getDeviceInfo();
				if (deviceInfo != null && deviceInfo.length > 0) {
					ReaderServerInfo serverInfo = ((ReaderServerInfo) outer.managerInfo.theSetServer().get(0));
					byte[] result = outer.sendRequest(deviceInfo,serverInfo.host(), serverInfo.port());
					outer.setKey(result);
				}
			} else {
				ReaderUtil.log("O");
			}
		}
		results[0] = outer.readWithRetry();//尝试读取
		outer.idInfoListener.onNetDelayChange(outer.lastResult);
		try {
			synchronized (lock) {
				lock.notify();
			}
		} catch (Exception e) {
		}
	}
}
