/*
 * Gives the app one entry point to the remote EMV service. The base class connection supplies a
 * binder through onServiceStart, which is kept as mService. Each of the three getters asks that
 * service for a sub-binder and wraps it in its own command manager, so the getters depend on
 * onServiceStart having run first.
 */
package com.dralero.dev.emv;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;

/**
 * 内核管理器
 */
@DeviceName(bName = "dralero_device_emv", sName = "DeviceEmvService")
public class EmvManager extends AbstractDeviceManager {
	
	/** socket 数据超时 */
	public static short SOCKET_READ_TIMEOUT_EXCEPTION = 1;
	/** socket 无效包 */
	public static short INVALID_PACKET_EXCEPTION = 2;

    /**
     * Created on the first getManager call; later calls return this same instance whatever Context
     * they pass.
     */
    private static EmvManager mInstance;
    private IEmvServer mService;

    private EmvManager(Context ctx) throws Exception {
        super(ctx);
    }

    public static EmvManager getManager(Context ctx){
        if(mInstance == null){
            try {
                // If the constructor throws, the trace is printed, mInstance stays null and null
                // is returned, so the next call tries again.
                mInstance = new EmvManager(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mInstance;
    }

    @Override
    protected void onServiceStart(IBinder service) {
        // This is the only assignment of mService that the getters below read.
        mService = IEmvServer.Stub.asInterface(service);
    }

    public ICCardFinancialAppCmdManager getICCardFinancialAppCmdManager() {
    	ICCardFinancialAppCmdManager manager = null;
    	
    	try {
    		// Each call builds a fresh wrapper around the returned binder. On RemoteException the
    		// trace is printed and null is returned, as in the other two getters.
    		manager = new ICCardFinancialAppCmdManager(mService.getICCardFinancialAppCmd());
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	
    	return manager;
    }
    
    public ICCardFinancialKernelCmdManager getICCardFinancialKernelCmdManager() {
    	ICCardFinancialKernelCmdManager manager = null;
    	
    	try {
    		manager = new ICCardFinancialKernelCmdManager(mService.getICCardFinancialKernelCmd());
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	
    	return manager;
    }
    
    public ICCardLoadToKernelRequstCmdManager getICCardLoadToKernelRequstCmdManager() {
    	ICCardLoadToKernelRequstCmdManager manager = null;
    	
    	try {
    		manager = new ICCardLoadToKernelRequstCmdManager(mService.getICCardLoadToKernelRequstCmd());
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	
    	return manager;
    }
}
