/*
 * Gives callers one shared barcode-scanner client that relays scan and cancel requests to a system
 * service over Binder. The base class finds or starts the service and passes its binder to
 * onServiceStart, which wraps it as the IBarCode interface.
 */
package com.dralero.dev.barcode;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_bardcode", sName = "DeviceBarCodeService")
public class BarCodeManager extends AbstractDeviceManager {
    private IBarCode mService;

    private static BarCodeManager mInstance = null;

    /**
     * Creates the instance on the first call; if construction throws, the error is printed, null
     * is returned, and the next call tries again.
     */
    public static BarCodeManager getManager(Context c) {
        if (mInstance == null) {
            try {
                mInstance = new BarCodeManager(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mInstance;
    }

    private BarCodeManager(Context c) throws Exception {
        super(c);
    }

    public void cancelScan() {
        try {
            mService.cancelScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onServiceStart(IBinder b) {
        // Runs inside the superclass constructor and again after the service dies, so mService is
        // replaced with the newest binder each time; the field has no initializer, because one
        // would run after super(c) and reset it to null.
        mService = IBarCode$Stub.asInterface(b);

    }

    public byte[] scanBarCode() throws DeviceBaseException {
        try {
            // The status code goes to DeviceErrorHandler first, so the bytes are returned only
            // when that call returns normally; a RemoteException yields null instead.
            BinderRet ret = mService.scanBarCode();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
        }
        return null;
    }

}
