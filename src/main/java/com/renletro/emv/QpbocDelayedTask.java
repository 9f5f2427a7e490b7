package com.renletro.emv;

/**
 * FDDA或查余额结束后延时释放读卡设备
 */
class QpbocDelayedTask implements Runnable {

	final QpbocTransaction outer;

	QpbocDelayedTask(QpbocTransaction outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		QpbocTransaction.emvCore.EmvDevRelease();
	}
}
