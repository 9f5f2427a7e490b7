/*
 * Forwards each PIN entry event from the service's binder callback to a GetPinListener. Each of
 * the four events is wrapped in a Runnable and posted to the manager's main-looper handler, so the
 * listener never runs on the thread that delivered the binder call.
 */
package com.dralero.dev.pinpad;

import android.os.RemoteException;

import com.dralero.dev.pinpad.PinPadManager.GetPinListener;

/**
 * 将PIN输入事件转发到主线程上的监听器
 */
class GetPinCallback extends IGetPinListener$Stub {
    private final GetPinListener listener;
    /**
     * Only its mHandler is used, to move each event onto the main thread.
     */
    final PinPadManager manager;

    GetPinCallback(PinPadManager manager, GetPinListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onCancel() throws RemoteException {
        manager.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void onFailed(final int ret, final String msg) throws RemoteException {
        manager.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(ret, msg);
            }
        });
    }

    @Override
    public void onInputChanged(final int length) throws RemoteException {
        manager.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInputChanged(length);
            }
        });
    }

    @Override
    public void onSuccess(final byte[] pinBlock) throws RemoteException {
        manager.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null PIN block is replaced with an empty array, so listeners always get a
                // non-null value.
                if (pinBlock == null) {
                    listener.onSuccess(new byte[0]);
                } else {
                    listener.onSuccess(pinBlock);
                }
            }
        });
    }
}
