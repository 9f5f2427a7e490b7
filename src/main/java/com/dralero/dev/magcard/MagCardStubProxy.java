/*
 * Client side of the IMagCard Binder interface, used when the service lives in another process.
 * Each method obtains a request and a reply Parcel and writes the interface token and arguments in
 * the order MagCardStub.onTransact reads them. It then sends the matching transaction code,
 * rethrows through readException any exception the service reported, and reads the result. Both
 * Parcels are recycled in a finally block, so they go back to the pool even when transact or
 * readException throws.
 */
package com.dralero.dev.magcard;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**<br>功能描述:磁卡服务代理类<br>
 */
//package-protected
class MagCardStubProxy implements IMagCard {
	private IBinder mRemote;

	MagCardStubProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public boolean cancel() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			// The token must equal the stub's descriptor, or enforceInterface on the receiving
			// side rejects the call.
			_data.writeInterfaceToken("com.dralero.dev.magcard.IMagCard");
			mRemote.transact(MagCardStub.TRANSACTION_cancel, _data, _reply, 0);
			// This has to come before reading the result, because the stub writes the exception
			// header first.
			_reply.readException();
			_result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public String getInterfaceDescriptor() {
		return "com.dralero.dev.magcard.IMagCard";
	}

	@Override
	public int getSwipeCardSpeed() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result;
		try {
			_data.writeInterfaceToken("com.dralero.dev.magcard.IMagCard");
			mRemote.transact(MagCardStub.TRANSACTION_getSwipeCardSpeed, _data,
					_reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean setPromptTone(boolean onOff) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken("com.dralero.dev.magcard.IMagCard");
			_data.writeInt(onOff ? 1 : 0);
			mRemote.transact(MagCardStub.TRANSACTION_setPromptTone, _data,
					_reply, 0);
			_reply.readException();
			_result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public void swipe(MagCardCmd cmd, IOnSwipedListener mListener)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.dralero.dev.magcard.IMagCard");
			// The 1 or 0 tells the stub whether a MagCardCmd follows, so null reaches the service
			// as null.
			if (cmd != null) {
				_data.writeInt(1);
				cmd.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			// A null listener is sent as a null binder.
			_data.writeStrongBinder((mListener != null) ? mListener.asBinder()
					: null);
			mRemote.transact(MagCardStub.TRANSACTION_swipe, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public BinderRet swipeSync(MagCardCmd cmd)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		BinderRet _result;
		try {
			_data.writeInterfaceToken("com.dralero.dev.magcard.IMagCard");
			if (cmd != null) {
				_data.writeInt(1);
				cmd.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			mRemote.transact(MagCardStub.TRANSACTION_swipeSync, _data, _reply, 0);
			_reply.readException();
			// 0 means the service returned null.
			if (0 != _reply.readInt()) {
				_result = (BinderRet) BinderRet.CREATOR
						.createFromParcel(_reply);
			} else {
				_result = null;
			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

}
