package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 内核服务：分发三个子命令服务
 */
public interface IEmvServer extends IInterface {
	IBinder getICCardFinancialAppCmd() throws RemoteException;

	IBinder getICCardFinancialKernelCmd() throws RemoteException;

	IBinder getICCardLoadToKernelRequstCmd() throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements IEmvServer {
		private static final String DESCRIPTOR = "com.dralero.dev.emv.IEmvServer";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IEmvServer asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IEmvServer) {
				return (IEmvServer) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
