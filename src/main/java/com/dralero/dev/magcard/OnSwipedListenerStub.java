package com.dralero.dev.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**<br>功能描述:刷卡回调Stub类<br>
 */
public abstract class OnSwipedListenerStub extends Binder implements IOnSwipedListener {
	private static final String DESCRIPTOR = "com.dralero.dev.magcard.IOnSwipedListener";

	public OnSwipedListenerStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * 获取IOnSwipedListener接口：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static IOnSwipedListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin instanceof IOnSwipedListener) {
			return ((IOnSwipedListener) iin);
		}
		throw new UnsupportedOperationException(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
