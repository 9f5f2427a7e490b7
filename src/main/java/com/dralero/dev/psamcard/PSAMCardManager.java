/*
 * Hands out one manager per PSAM slot, 1 or 2, and forwards card reset, APDU exchange, clock and
 * ETU settings to that slot's service. Building a manager creates an inner device manager whose
 * annotation names the slot's binder. When that manager's onServiceStart runs, it stores the
 * service interface in the outer mService, which every operation checks first. Until then, and
 * after a RemoteException, operations return null or false instead of throwing. Each status code
 * from the service goes through DeviceErrorHandler.throwException before any data is used.
 */
package com.dralero.dev.psamcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;

public class PSAMCardManager {
    public static final int PSAMCARD_1 = 1;
    public static final int PSAMCARD_2 = 2;
    /**
     * Cached managers for slot 1 and slot 2; getManager builds each at most once on success and
     * then reuses it.
     */
    private static PSAMCardManager mInstance1;
    private static PSAMCardManager mInstance2;
    /**
     * Written by the inner managers' onServiceStart; while it is null, every operation below skips
     * the service call.
     */
    IPSAMCard mService;

    @DeviceName(bName = "dralero_device_psamcard1", sName = "DevicePSAMCardService")
    class SubPSAM1Manager extends AbstractDeviceManager {
        public SubPSAM1Manager(Context context) throws Exception {
            super(context);
        }

        @Override  // com.dralero.dev.base.AbstractDeviceManager
        protected void onServiceStart(IBinder binder) {
            // Stores into the enclosing PSAMCardManager's field, not into the inner manager.
            mService = IPSAMCard$Stub.asInterface(binder);
        }
    }

    @DeviceName(bName = "dralero_device_psamcard2", sName = "DevicePSAMCardService")
    class SubPSAM2Manager extends AbstractDeviceManager {
        public SubPSAM2Manager(Context context) throws Exception {
            super(context);
        }

        @Override  // com.dralero.dev.base.AbstractDeviceManager
        protected void onServiceStart(IBinder binder) {
            mService = IPSAMCard$Stub.asInterface(binder);
        }
    }

    /**
     * Only ids 1 and 2 are accepted; any other id throws DeviceNotFoundException. The inner
     * manager object is not kept and reaches this instance only through its onServiceStart
     * callback.
     */
    private PSAMCardManager(Context context, int psamId) throws Exception {
        super();
        switch(psamId) {
            case 1: {
                new SubPSAM1Manager(context);
                break;
            }
            case 2: {
                new SubPSAM2Manager(context);
                break;
            }
            default: {
                throw new DeviceNotFoundException();
            }
        }
    }

    public byte[] apdu(byte[] apdu) throws DeviceBaseException {
        byte[] response = null;
        try {
            if(this.mService != null) {
                BinderRet ret = this.mService.sendApdu(apdu);
                // The service status is checked first; the response bytes are read only if
                // throwException returns without raising DeviceBaseException.
                DeviceErrorHandler.throwException(ret.getRet());
                response = ret.getData();
            }
        }
        catch(RemoteException e) {
            // A transport failure is logged and swallowed, so the caller sees null rather than an
            // exception.
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Returns null for an id other than 1 or 2, or when construction throws. The failure is
     * swallowed and the cache stays null, so a later call tries to build the manager again.
     */
    public static PSAMCardManager getManager(Context context, int psamId) {
        PSAMCardManager manager = null;
        if(psamId == 1) {
            if(PSAMCardManager.mInstance1 == null) {
                try {
                    PSAMCardManager.mInstance1 = new PSAMCardManager(context, psamId);
                }
                catch(Exception e1) {
                }
            }

            manager = PSAMCardManager.mInstance1;
        }
        else if(psamId == 2) {
            if(PSAMCardManager.mInstance2 == null) {
                try {
                    PSAMCardManager.mInstance2 = new PSAMCardManager(context, psamId);
                }
                catch(Exception e) {
                }
            }

            manager = PSAMCardManager.mInstance2;
        }

        return manager;
    }

    public byte[] reset() throws DeviceBaseException {
        byte[] abyte = null;
        try {
            if(this.mService != null) {
                BinderRet ret = this.mService.reset();
                DeviceErrorHandler.throwException(ret.getRet());
                abyte = ret.getData();
            }
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
        return abyte;
    }

    public boolean setCLK(byte value) throws DeviceBaseException {

        boolean result = false;
        try {
            if(this.mService != null) {
               int ret = this.mService.setCLK(value);
               DeviceErrorHandler.throwException(ret);
               // Reached only when the service is bound and throwException returns; a missing
               // service or a RemoteException leaves the result false.
               result = true;
            }
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean setETU(byte value) throws DeviceBaseException {

        boolean result = false;
        try {
            if(this.mService != null) {
               int ret = this.mService.setETU(value);
               DeviceErrorHandler.throwException(ret);
               result = true;
            }
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
