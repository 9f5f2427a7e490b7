// Stand-in helper: the worker thread a dralero device service answers its callbacks from, and the
// service's error code -(errId << 8 | devId).
package com.dralero.standin;

import android.os.RemoteException;

import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.concurrent.Executors;

class DeviceWorker {

    interface Callback {
        void call() throws RemoteException;
    }

    private final ExecutorService executor;

    DeviceWorker(String name) {
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Runs the callback after the service call has returned, in the order posted. */
    void post(Callback callback) {
        executor.execute(() -> {
            try {
                callback.call();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    /** Waits on the monitor the caller holds until ready; false when waitMs pass first. */
    static boolean await(Object monitor, BooleanSupplier ready, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        while (!ready.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            monitor.wait(left);
        }
        return true;
    }

    static int error(int errId, int devId) {
        return -((errId << 8) | (devId & 0xFF));
    }
}
