/*
 * Binder-side dispatch for a remote interface with one call, getInfo, that returns a map.
 * asInterface gives a caller either the same-process AuthService or a PersonProxy around the
 * binder. onTransact unpacks each incoming call, runs getInfo and writes the reply.
 */
package com.renletro.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract class PersonStub extends Binder implements AuthService {

	/**
	 * Returns null for a null binder. Returns the local object when queryLocalInterface yields an
	 * AuthService. Otherwise it wraps the binder in a PersonProxy.
	 */
	public static AuthService asInterface(IBinder iBinder) {
		AuthService authService = null;

		if (iBinder == null) {
			authService = null;
		} else {
			IInterface iInterface = iBinder
					.queryLocalInterface("com.esaleb.sunrise.startserviceapp_1.IPerson");
			if (iInterface == null || !(iInterface instanceof AuthService)) {
				authService = new PersonProxy(iBinder);
			} else {
				authService = (AuthService) iInterface;
			}
		}
		return authService;
	}

	/**
	 * This is the first user-defined transaction code, and callers must send it for getInfo to be
	 * dispatched.
	 */
	final static int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);

	@Override
	public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int flags)
			throws RemoteException {

		switch (i) {
		case INTERFACE_TRANSACTION: {
			parcel2.writeString("com.esaleb.sunrise.startserviceapp_1.IPerson");
		}
			break;
		case TRANSACTION_getInfo: {
			// The check runs against the descriptor the caller wrote first, and it happens before
			// getInfo runs or any reply is written.
			parcel.enforceInterface("com.esaleb.sunrise.startserviceapp_1.IPerson");
			Map map = getInfo();
			// The no-exception status goes ahead of the map so the reader can check it before
			// reading the map.
			parcel2.writeNoException();
			parcel2.writeMap(map);
		}
			break;
		default:
			// Any other code falls through to Binder's default handling.
			return super.onTransact(i, parcel, parcel2, flags);
			
		}
		return true;
	}

}
