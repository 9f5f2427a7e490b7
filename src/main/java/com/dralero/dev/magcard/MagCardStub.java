/*
 * Server side of the IMagCard Binder interface. A service subclasses it and implements the
 * IMagCard methods; onTransact unpacks each incoming transaction, calls the matching method and
 * writes the reply. Each code is FIRST_CALL_TRANSACTION plus a fixed index that MagCardStubProxy
 * also uses, and both sides must keep the argument and reply order in step. asInterface gives
 * in-process callers this object and gives other callers a MagCardStubProxy.
 */
package com.dralero.dev.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**<br>功能描述:磁卡服务Stub类<br>
 */
public abstract class MagCardStub extends Binder implements IMagCard {
	private static final String DESCRIPTOR = "com.dralero.dev.magcard.IMagCard";
	// 所有服务方法的下标，标识
	static final int TRANSACTION_swipe = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_swipeSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_setPromptTone = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_getSwipeCardSpeed = (IBinder.FIRST_CALL_TRANSACTION + 4);

	public MagCardStub() {
		// Registering the descriptor is what lets queryLocalInterface return this object to
		// callers in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * 获取IMagCard接口：同进程时返回本地对象，否则返回远程代理
	 */
	public static IMagCard asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if ((iin != null) && (iin instanceof IMagCard)) {
			return ((IMagCard) iin);
		}
		return new MagCardStubProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;

		case TRANSACTION_swipe: {
			data.enforceInterface(DESCRIPTOR);
			MagCardCmd _arg0 = null;
			// A leading 0 means the caller passed a null command; any other value is followed by
			// the MagCardCmd fields.
			if (0 != data.readInt()) {
				_arg0 = (MagCardCmd) MagCardCmd.CREATOR.createFromParcel(data);
			}
			// The listener binder is wrapped so that the service can call back into the client
			// process.
			IOnSwipedListener mListener = OnSwipedListenerStub.asInterface(
					data.readStrongBinder());
			swipe(_arg0, mListener);
			reply.writeNoException();
			return true;
		}

		case TRANSACTION_swipeSync: {
			data.enforceInterface(DESCRIPTOR);
			MagCardCmd _arg0 = null;
			if (0 != data.readInt()) {
				_arg0 = (MagCardCmd) MagCardCmd.CREATOR.createFromParcel(data);
			}
			BinderRet _result = swipeSync(_arg0);
			reply.writeNoException();
			// The reply layout is the exception header, then a flag of 1 followed by the
			// BinderRet, or 0 for null.
			if (_result != null) {
				reply.writeInt(1);
				_result.writeToParcel(reply,
						android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}

		case TRANSACTION_cancel: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = cancel();
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}

		case TRANSACTION_setPromptTone: {
			data.enforceInterface(DESCRIPTOR);
			// The boolean travels as an int, and any non-zero value means true.
			boolean _arg0 = (0 != data.readInt());
			boolean _result = setPromptTone(_arg0);
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}

		case TRANSACTION_getSwipeCardSpeed: {
			data.enforceInterface(DESCRIPTOR);
			int _result = getSwipeCardSpeed();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}

		default: {
			// Unknown codes fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}
		}
	}
}
