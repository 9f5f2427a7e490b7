package com.newland.me.emv;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;

/**
 * 读账户信息的交易回调: 确认时读卡片信息, 交易结束或出错后唤醒等待者
 */
class AccountInfoListener implements EmvControllerListener {

	private final Object lock = new Object();
	private boolean done;
	boolean finished;
	EmvCardInfo info;
	Throwable error;
	final AbstractEmvModule owner;

	AccountInfoListener(AbstractEmvModule owner) {
		this.owner = owner;
	}

	void awaitResult() throws InterruptedException {
		synchronized (lock) {
			while (!done) {
				lock.wait();
			}
		}
	}

	private void end(boolean success, Throwable t) {
		synchronized (lock) {
			finished = success;
			error = t;
			done = true;
			lock.notifyAll();
		}
	}

	@Override
	public void onEmvFinished(boolean success, EmvTransInfo context) {
		end(success, success ? null : new EmvTransferException("transfer not finished"));
	}

	@Override
	public void onError(EmvTransController controller, Exception e) {
		end(false, e);
	}

	@Override
	public void onFallback(EmvTransInfo context) {
		end(false, new EmvTransferException("transfer to fallback"));
	}

	@Override
	public void onRequestAmountEntry(EmvTransController controller, EmvTransInfo context) {
	}

	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo context) {
	}

	@Override
	public void onRequestPinEntry(EmvTransController controller, EmvTransInfo context) {
	}

	@Override
	public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo context) {
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo context) {
		info = controller.getCardInfo(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
		controller.transferConfirm(true);
	}
}
