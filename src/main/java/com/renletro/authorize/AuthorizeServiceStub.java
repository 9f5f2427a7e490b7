/*
 * Service-side dispatcher for the authorization interface. A subclass implements the
 * AuthorizationService methods, and onTransact decodes each incoming transaction code, calls the
 * matching method and writes the result back. asInterface returns a local implementation when the
 * binder lives in this process, otherwise it wraps the binder in AuthorizeServiceProxy. Each case
 * reads its arguments in exactly the order the proxy wrote them.
 */
package com.renletro.authorize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public abstract class AuthorizeServiceStub extends Binder implements AuthorizationService {
	
	public static AuthorizationService asInterface(IBinder b) {
		if (b == null) {
			return null;
		}
		IInterface iin = b.queryLocalInterface("cn.weipass.service.authorize.IAuthorizeService");
		return iin != null && iin instanceof AuthorizationService ? (AuthorizationService) iin : new AuthorizeServiceProxy(b);
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Codes not handled here fall through to Binder.onTransact, which returns false for
		// unknown ones.
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("cn.weipass.service.authorize.IAuthorizeService");
			return true;
		case 1:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			String arg0 = data.readString();
			String arg1 = data.readString();
			String arg2 = data.readString();
			int ret = authorize(arg0, arg1, arg2);
			// writeNoException must come before the result, so the proxy's readException consumes
			// the header and its readInt then reads ret.
			reply.writeNoException();
			reply.writeInt(ret);
			return true;
		case 2:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			// The received binder becomes a callback object: a proxy if it comes from another
			// process, or null if the client sent none.
			registerCallback(AuthorizeCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			String arg0_ = data.readString();
			// readHashMap uses this class's loader for any non-basic values, and its raw map is
			// assigned unchecked to String values.
			Map<String, String> arg1_ = data.readHashMap(getClass().getClassLoader());
			int arg2_ = data.readInt();
			List<String> arg3_ = data.createStringArrayList();
			authorizeBatch(arg0_, arg1_, arg2_, arg3_);
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			String arg0__ = data.readString();
			String arg1__ = data.readString();
			boolean ret_ = hasPermission(arg0__, arg1__);
			reply.writeNoException();
			// The boolean is sent as 1 or 0, and the proxy treats any nonzero value as true.
			reply.writeInt(ret_ ? 1 : 0);
			return true;
		case 5:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			String arg0___ = data.readString();
			String arg1___ = data.readString();
			boolean ret___ = revokePermission(arg0___, arg1___);
			reply.writeNoException();
			reply.writeInt(ret___ ? 1 : 0);
			return true;
		case 6:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			boolean ret2 = isAuthorized();
			reply.writeNoException();
			reply.writeInt(ret2 ? 1 : 0);
			return true;
		case 7:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			String arg0_0 = data.readString();
			boolean ret2_ = isAuthorizedFor(arg0_0);
			reply.writeNoException();
			reply.writeInt(ret2_ ? 1 : 0);
			return true;
		case 8:
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeService");
			String ret2__ = getAuthorizeInfo();
			reply.writeNoException();
			reply.writeString(ret2__);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
