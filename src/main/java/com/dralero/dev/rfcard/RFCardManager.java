/*
 * Lazily created singleton client for the card reader service. The base class is given the
 * context, and once the service connects, onServiceStart converts its binder into the IRFCard
 * proxy kept in mService. Beep, LED and listener calls forward to that proxy and pass the returned
 * status code to DeviceErrorHandler.throwException, which may raise DeviceBaseException. mService
 * stays null until onServiceStart runs, so these calls dereference null if made earlier.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_rfcard",
        sName = "DeviceRFCardService")
public class RFCardManager extends AbstractDeviceManager {

    /**
     * Shared by every getManager call; it stays null if construction threw, so the next call tries
     * again.
     */
    private static RFCardManager mInstance = null;

    private IRFCard mService;

    /**
     * NFC_A:1<br>
     * NFC_B:2<br>
     * NFC_F:4<br>
     * MIFARE_CLASSIC:8
     */
    public static final int NFC_A = 0x01;
    public static final int NFC_B = 0x02;
    public static final int NFC_F = 0x04;
    public static final int MIFARE_CLASSIC = 0x08;

    /**
     * Bound to the main looper; RFCardHostLisenerProxy posts its callback tasks here instead of
     * running them on the thread that delivered the callback.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 功能:获取读卡实例对象<br/>
     * @param c
     * @return
     */
    public static RFCardManager getManager(Context c) {

        // If the constructor throws, the exception is printed and null is returned to the caller.
        if(null==mInstance){
            try {
                mInstance = new RFCardManager(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    private RFCardManager(Context c) throws Exception {
        super(c);

    }


    @Override
    protected void onServiceStart(IBinder service) {
        mService = IRFCard$Stub.asInterface(service);
    }



    /**
     * 功能:蜂鸣器<br/>
     * 
     * @param time
     * @return
     * @throws DeviceBaseException
     */
    public boolean pwmBeep(byte[] time) throws DeviceBaseException {

        // Only a RemoteException turns the result into false; a bad status code goes through
        // throwException instead.
        boolean result = true;

        try {
            DeviceErrorHandler.throwException(mService.pwmBeep(time));
        } catch (RemoteException e) {
            result = false;
        }

        return result;
    }

    /**
     * 功能:注册卡事件监听器<br/>
     * 
     * @param listener
     * @throws DeviceBaseException
     */
    public void registCardHostListener(RFCardHostListener listener) throws DeviceBaseException {

        try {
            // Each registration wraps the listener in a fresh proxy tied to this manager, and the
            // status from the returned object's getRet is checked.
            DeviceErrorHandler.throwException(mService.registCardHostListener(new RFCardHostLisenerProxy(this, listener)).getRet());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能:设置卡指示灯<br/>
     * 
     * @param flash
     * @return
     * @throws DeviceBaseException
     */
    public boolean setLed(byte[] flash) throws DeviceBaseException {


        boolean result = true;

        try {
            DeviceErrorHandler.throwException(mService.setLed(flash));
        } catch (RemoteException e) {
            result = false;
        }

        return result;
    }

    /**
     * 功能:取消注册卡事件监听器<br/>
     */
    public void unRegistCardHostListener() {
        try {
            // The value returned by the service is not checked here, and a RemoteException is only
            // printed.
            mService.unregistCardHostListener();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }






}
