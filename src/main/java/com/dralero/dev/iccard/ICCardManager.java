package com.dralero.dev.iccard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

/**
 * 接触式IC卡管理类
 */
@DeviceName(bName = "dralero_device_iccard",
        sName = "DeviceICCardService")
public class ICCardManager extends AbstractDeviceManager {

    private static ICCardManager mInstance = null;

    private IICCard mService;

    /**
     * 功能:获取IC卡实例对象<br/>
     * @param c
     * @return
     */
    public static ICCardManager getManager(Context c) {
        if(null==mInstance){
            try {
                mInstance = new ICCardManager(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    private ICCardManager(Context c) throws Exception {
        super(c);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        mService = IICCard$Stub.asInterface(service);
    }

    public byte[] reset() throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet ret = mService.reset();
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public byte[] apdu(byte[] data) throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet ret = mService.sendApdu(data);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void halt() throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.halt());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int state() throws DeviceBaseException {
        int result = 0;
        try {
            result = mService.state();
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
