/*
 * Service-side dispatcher for a top-level service that hands out other service binders by name,
 * reports a version and a list of names, and shows or cancels notifications. onTransact maps codes
 * 1 to 5 to getService, getVersion, showNotification, cancelNotification and getNames. Each of
 * those cases writes the no-exception header before any result. asInterface wraps a binder from
 * another process in WeiposServiceProxy.
 */
package com.renletro.biz;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class WeiposServiceStub extends Binder implements ServiceManager2  {

	public static ServiceManager2 asInterface(IBinder b) {
		if (b == null) {
			return null;
		}
		IInterface iin = b.queryLocalInterface("cn.weipass.service.IWeiposService");
		return iin != null && iin instanceof ServiceManager2 ? (ServiceManager2) iin : new WeiposServiceProxy(b);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("cn.weipass.service.IWeiposService");
			return true;
		case 1:
			data.enforceInterface("cn.weipass.service.IWeiposService");
			String _arg0 = data.readString();
			IBinder _result = this.getService(_arg0);
			reply.writeNoException();
			// The binder from getService is written as it is, and writeStrongBinder also accepts
			// null.
			reply.writeStrongBinder(_result);
			return true;
		case 2:
			data.enforceInterface("cn.weipass.service.IWeiposService");
			String _result2 = this.getVersion();
			reply.writeNoException();
			reply.writeString(_result2);
			return true;
		case 3:
			data.enforceInterface("cn.weipass.service.IWeiposService");
			int _arg0_ = data.readInt();
			Notification _arg1;
			// The notification is preceded by a presence int. A value of 0 means null; any other
			// value means a Notification follows and is rebuilt with its CREATOR.
			if (0 != data.readInt()) {
				_arg1 = Notification.CREATOR.createFromParcel(data);
			} else {
				_arg1 = null;
			}
			this.showNotification(_arg0_, _arg1);
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface("cn.weipass.service.IWeiposService");
			String _arg0_0 = data.readString();
			this.cancelNotification(_arg0_0);
			reply.writeNoException();
			return true;
		case 5:
			data.enforceInterface("cn.weipass.service.IWeiposService");
			List<String> _result3 = this.getNames();
			reply.writeNoException();
			// writeStringList writes a null list as a null marker rather than failing.
			reply.writeStringList(_result3);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
