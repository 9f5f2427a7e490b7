/*
 * Singleton client for a system binder service that is looked up by name. connect or
 * connectWithPackages registers the shared ObserverBinder and the package name, and records
 * whether the service granted authorized status. transact wraps each request in a header and sends
 * it to the main or the extend service, and can hand a copy of the reply to a ParcelListener. The
 * main service binder is cached and linked to death, so a dead service clears it. disconnect and
 * forceQuit release the observers and mark the client disconnected.
 */
package com.renletro.ar;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.ap.AccessDeniedException;
import com.renletro.ap.RemoteCallException;
import com.renletro.ap.ServiceBusyException;
import com.renletro.ap.ServiceStateException;
import com.renletro.aq.ParcelListener;

public class MasterControllerClient implements ClientCallback {

	private static MasterControllerClient instance = new MasterControllerClient();
	
	private boolean authorized;
	
	boolean connected = false;
	
	private IBinder service = null;
	
	ObserverBinder observerStub = null;
	
	private String packageName = null;
	
	/**
	 * Holds the calling process id only while ObserverBinder.onTransact handles an incoming call
	 * on this thread; isInCall tests it.
	 */
	private ThreadLocal callerId = new ThreadLocal();
	
	/**
	 * getService registers this on the cached main binder. When that process dies the cache is
	 * dropped, so the next call looks the service up again.
	 */
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		
		@Override
		public void binderDied() {
			clearService();
			ListenerTable.quitAll();
		}
	};
	
	
	private MasterControllerClient() {
		this.observerStub = new ObserverBinder();
		this.observerStub.setCallback(this);
	}
	
	public static MasterControllerClient getInstance() {
		return instance;
	}
	
	/**
	 * Any lookup failure, a null binder included, surfaces as a plain RemoteCallException.
	 */
	private IBinder getMasterService() throws RemoteCallException {
		try {
			IBinder service = ServiceLookup.get("masterCtlService");
			if (service == null)
				throw new RemoteCallException();
			return service;
		} catch (Exception ex) {
			throw new RemoteCallException();
		}
	}

	/**
	 * Looked up on every call and never cached, unlike the main service in getService.
	 */
	private IBinder getExtendService() throws RemoteCallException {
		
		try {
			IBinder service = ServiceLookup.get("masterCtlService_extend");
			if (service == null)
				throw new RemoteCallException();
			return service;
		} catch (Exception ex) {
			throw new RemoteCallException();
		}
	}

	/**
	 * ObserverBinder calls this when the service sends code 256. Observers get onRelease rather
	 * than onQuit, and no disconnect request goes back to the service.
	 */
	@Override
	public void forceQuit() {
		observerStub.releaseAll();
		ListenerTable.quitAll();
		connected = false;
		Log.d("", "=============CLIENT FORCE QUIT============");
	}

	@Override
	public void setCallerId(int callerId) {
		this.callerId.set(callerId);
	}

	// call service
	
	public void transact(int code, Parcel parcel) throws RemoteCallException {
		transact(code, parcel, null, null);
	}

	public void transact(int code, Parcel data, Parcel reply) throws RemoteCallException {
		transact(code, data, reply, null);
	}
	
	public void transact(int code, Parcel data, Parcel reply, ParcelListener listener) throws RemoteCallException {
		
		// 最高位: 使用扩展服务; 次高位: 附带观察者Binder
		boolean isExtend = (code & 0x80000000) != 0;
		// The top two bits are decoded only together with the extend flag. For example, 0xC0000005
		// gives isExtend and asyncCall true and code 5, while 0x40000005 leaves asyncCall false
		// and the code unchanged.
		boolean asyncCall = false;
		if (isExtend) {
			asyncCall = (code & 0x40000000) != 0;
			code &= ~0xC0000000;
		}
		
		// Inside an observer callback of an authorized client, the header shrinks to the bare
		// code, with no package name and no observer binder.
		boolean selfcall = this.authorized && isInCall();
		
		Parcel parcel = Parcel.obtain();
		
		try {
			
			IBinder service = isExtend? getExtendService() : getService();
			
			if (!selfcall) {
				parcel.writeString(this.packageName);
				parcel.writeInt(code);
				if (asyncCall) {
					parcel.writeStrongBinder(observerStub);
				}
			} else {
				parcel.writeInt(code);
			}
			if (data != null) {
				parcel.appendFrom(data, 0, data.dataSize());
			}
			// Every request uses service transaction 4; the actual operation is the code written
			// at the head of the parcel.
			service.transact(4, parcel, reply, 0);			
			if (listener != null && reply!= null) {
				// The listener gets its own copy rewound to 0, independent of the caller's reply
				// Parcel, so it can read the reply from its first byte.
				Parcel clone = Parcel.obtain();
				clone.appendFrom(reply, 0, reply.dataSize());
				clone.setDataPosition(0);
				listener.dispatch(clone);
			}
		} catch (SecurityException e) {
			throw new RemoteCallException("no permission!");
		} catch (RemoteException ex) {
			Log.e("ERROR", "master controller service down !" );
			// Only the main service is cached, so only it is dropped here; the extend binder is
			// fetched anew each time.
			if (!isExtend) {
				clearService();
			}
			throw new RemoteCallException();
		} finally {
			if (parcel != null) {
				parcel.recycle();
			}
		}
	}
	
	// /call service
	
	
	public void registerObserver(ParcelListener listener) {
		this.observerStub.addObserver(listener);
	}
	
	// 连接MasterController
	public synchronized boolean connect(Context context)
			throws ServiceStateException, AccessDeniedException, 
			ServiceBusyException, RemoteCallException {
		if (connected || context == null)
			return false;
		Context ctx = context.getApplicationContext();
		if (this.packageName == null) {
			this.packageName = ctx.getPackageName();
		}

		// The request is the observer binder, then the package name, sent as master transaction 2.
		// The reply starts with a status: 1, 2 and 3 map to the three exceptions, and any other
		// value is followed by an int where 1 means authorized.
		boolean authorized = false;
		Parcel parcel = Parcel.obtain();
		parcel.writeStrongBinder(observerStub);
		parcel.writeString(packageName);
		Parcel reply = Parcel.obtain();
		try {
			IBinder master = getMasterService();			
			master.transact(2, parcel, reply, 0);
			switch (reply.readInt()) {
			case 1:
				throw new AccessDeniedException();
			case 2:
				throw new ServiceBusyException();
			case 3:
				throw new ServiceStateException();
			default:
				authorized = reply.readInt() == 1;
			}
		} catch (RemoteException ex) {
			throw new RemoteCallException();
		} finally {
			parcel.recycle();
			reply.recycle();
		}
		
		// Reached only when no exception was thrown, so a failed connect leaves connected false
		// and a later attempt can proceed.
		this.authorized = authorized;
		return connected = true;
	}
	// 连接MasterController, 同时传入包名列表
	public synchronized boolean connectWithPackages(Context context, String[] packages)
			throws ServiceStateException, AccessDeniedException, 
			ServiceBusyException, RemoteCallException {
		if (connected || context == null)
			return false;
		Context ctx = context.getApplicationContext();
		if (this.packageName == null) {
			this.packageName = ctx.getPackageName();
		}

		boolean authorized = false;
		Parcel parcel = Parcel.obtain();
		parcel.writeStrongBinder(observerStub);
		
		parcel.writeString(packageName);
		// Same exchange as connect but as transaction 7, with the package list written as a count
		// followed by each name.
		parcel.writeInt(packages.length);
		for(int i = 0; i < packages.length; i++)
			parcel.writeString(packages[i]);
		Parcel reply = Parcel.obtain();
		try {
			IBinder master = getMasterService();			
			master.transact(7, parcel, reply, 0);
			switch (reply.readInt()) {
			case 1:
				throw new AccessDeniedException();
			case 2:
				throw new ServiceBusyException();
			case 3:
				throw new ServiceStateException();
			default:
				authorized = reply.readInt() == 1;
			}
		} catch (RemoteException ex) {
			throw new RemoteCallException();
		} finally {
			parcel.recycle();
			reply.recycle();
		}
		
		this.authorized = authorized;
		return connected = true;
	}

	/**
	 * Sends the package name and pid as transaction 5 on the cached main service; the reply is not
	 * read.
	 */
	public void disconnectPid(int pid) throws RemoteCallException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			IBinder service = getService();
			data.writeString(packageName);
			data.writeInt(pid);
			service.transact(5, data, reply, 0);
		} catch (SecurityException e) {
			throw new RemoteCallException("no permission !");
		} catch (RemoteException ex) {
			Log.e("ERROR", "master controller service down !" );
			clearService();
			throw new RemoteCallException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	public void unregisterObserver(ParcelListener listener) {
		this.observerStub.removeObserver(listener);
	}

	public synchronized boolean disconnect() {
		if (!connected) {
			return false;
		}

		// Local teardown happens before the remote call, so the client is marked disconnected even
		// when the service cannot be reached and false is returned.
		this.observerStub.releaseAll();
		ListenerTable.quitAll();
		connected = false;

		Parcel parcel = Parcel.obtain();
		parcel.writeString(packageName);
		Parcel reply = Parcel.obtain();
		try {
			IBinder master = getMasterService();
			master.transact(3, parcel, reply, 0);
		} catch (RemoteException ex) {
			return false;
		} catch (RemoteCallException e) {
			return false;
		} finally {
			parcel.recycle();
			reply.recycle();
		}
		return true;
	}

	@Override
	public void clearCallerId() {
		this.callerId.remove();
	}

	synchronized void clearService() {
		this.service = null;
	}

	/**
	 * Looks up and caches the main service on first use. It shares the instance lock with
	 * clearService, so the field is set and reset under the same lock.
	 */
	synchronized IBinder getService() throws RemoteCallException, RemoteException {
		if (this.service == null) {
			this.service = getMasterService();
			
			this.service.linkToDeath(this.deathRecipient, 0);
			
		}
		return this.service;
	}

	public boolean isInCall() {
		return this.callerId.get() != null;
	}



}
