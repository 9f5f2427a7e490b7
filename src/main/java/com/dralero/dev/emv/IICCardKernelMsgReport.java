package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 内核事件上送
 */
public interface IICCardKernelMsgReport extends IInterface {
	void handleMessage(int eventID, byte[] additionaldata) throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IICCardKernelMsgReport {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardKernelMsgReport";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IICCardKernelMsgReport asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IICCardKernelMsgReport) {
				return (IICCardKernelMsgReport) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
