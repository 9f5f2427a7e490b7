/*
 * Receives completion callbacks for PrinterManager's synchronous calls. Under the manager's
 * syncObject lock, it stores the error code, or 0 on success, and wakes one thread waiting there.
 */
package com.dralero.dev.printer;

import android.os.RemoteException;

class SyncStateListener extends IPrinterStateChangedListener.Stub {

	final PrinterManager manager;

	SyncStateListener(PrinterManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onPrintError(int errorId, String reason)
			throws RemoteException {
		synchronized (manager.syncObject) {
			manager.errorId = (short) errorId;
			manager.syncObject.notify();
		}
	}

	@Override
	public void onPrintFinished() throws RemoteException {
		synchronized (manager.syncObject) {
			manager.errorId = 0;
			manager.syncObject.notify();
		}
	}

}
