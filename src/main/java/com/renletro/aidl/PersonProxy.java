package com.renletro.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class PersonProxy implements AuthService {

	private IBinder remote;

	PersonProxy(IBinder iBinder) {
		remote = iBinder;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public Map getInfo() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.esaleb.sunrise.startserviceapp_1.IPerson");
			remote.transact(PersonStub.TRANSACTION_getInfo, data, reply, 0);
			reply.readException();
			return reply.readHashMap(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
