// Stand-in for the terminal's "masterCtlService" system service (the master controller that owns the user-card slot).
// It answers MasterControllerClient's transactions (2 connect, 7 connect with packages, 3 disconnect, 5 disconnect pid,
// 4 call: 769 listen / 770 stop) and models one slot: a listen for a card type is answered (transaction 1 to the
// observer: 1025, event 0, the type) when a card of that type is in the slot; forceQuit() sends transaction 256.
// Its access check stays: a denied package gets status 1, a second observer status 2, and nobody is privileged.
package com.renletro.ar;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public class MasterControllerService extends Binder {

	private final Set<String> deniedPackages = new HashSet<String>();

	private IBinder observer = null;

	private String slotCard = null;

	private String listenedType = null;

	public synchronized void deny(String packageName) {
		deniedPackages.add(packageName);
	}

	public synchronized void insertCard(String cardType) throws RemoteException {
		slotCard = cardType;
		notifyCard();
	}

	public synchronized void removeCard() {
		slotCard = null;
	}

	public synchronized void forceQuit() throws RemoteException {
		if (observer != null) {
			Parcel data = Parcel.obtain();
			observer.transact(256, data, null, IBinder.FLAG_ONEWAY);
			data.recycle();
			observer = null;
			listenedType = null;
		}
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 2:
		case 7: {
			IBinder client = data.readStrongBinder();
			String packageName = data.readString();
			boolean denied = deniedPackages.contains(packageName);
			if (code == 7) {
				int n = data.readInt();
				for (int i = 0; i < n; i++) {
					denied |= deniedPackages.contains(data.readString());
				}
			}
			int status = 0;
			if (denied) {
				status = 1;
			} else if (observer != null && observer != client) {
				status = 2;
			} else {
				observer = client;
			}
			reply.writeInt(status);
			reply.writeInt(0);
			return true;
		}
		case 3:
			data.readString();
			observer = null;
			listenedType = null;
			return true;
		case 5:
			return true;
		case 4: {
			data.readString();
			int call = data.readInt();
			String cardType = new String(data.createByteArray());
			if (call == 769) {
				listenedType = cardType;
				notifyCard();
			} else if (call == 770 && cardType.equals(listenedType)) {
				listenedType = null;
			}
			return true;
		}
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

	private void notifyCard() throws RemoteException {
		if (observer == null || slotCard == null || !slotCard.equals(listenedType)) {
			return;
		}
		Parcel event = Parcel.obtain();
		event.writeInt(1025);
		event.writeInt(0);
		event.writeString(slotCard);
		observer.transact(1, event, null, IBinder.FLAG_ONEWAY);
		event.recycle();
		listenedType = null;
	}
}
