package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 打印服务
 */
public interface IPrinter extends IInterface {
	void printBMPFast(Bitmap bmp, int mode, IPrinterStateChangedListener listener) throws RemoteException;

	void printBMP(Bitmap bmp, int mode, IPrinterStateChangedListener listener) throws RemoteException;

	void print(byte[] data, IPrinterStateChangedListener listener) throws RemoteException;

	int getPrintState() throws RemoteException;

	void setWaitingTimeout(int timeout) throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IPrinter {
		private static final String DESCRIPTOR = "com.dralero.dev.printer.IPrinter";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrinter asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPrinter) {
				return (IPrinter) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
