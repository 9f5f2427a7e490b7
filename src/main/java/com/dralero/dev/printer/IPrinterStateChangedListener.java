package com.dralero.dev.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 打印状态的远程回调
 */
public interface IPrinterStateChangedListener extends IInterface {
	void onPrintError(int errorId, String message) throws RemoteException;

	void onPrintFinished() throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IPrinterStateChangedListener {
		private static final String DESCRIPTOR = "com.dralero.dev.printer.IPrinterStateChangedListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrinterStateChangedListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPrinterStateChangedListener) {
				return (IPrinterStateChangedListener) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
