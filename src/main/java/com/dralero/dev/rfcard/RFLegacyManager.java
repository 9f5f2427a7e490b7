/*
 * Singleton client bound through the same annotation names as RFCardManager, exposing lower-level
 * card operations such as reset, state, M1 and Felica commands, APDU exchange, type and ATQA
 * queries, plus beep, LED and halt. Each call forwards to the IRFCard proxy set in onServiceStart.
 * The status, either a BinderRet's getRet or the int result itself, goes through
 * DeviceErrorHandler.throwException before any data is read. A RemoteException is swallowed:
 * byte[] methods then return null, int and byte methods 0, and boolean methods false.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_rfcard",
        sName = "DeviceRFCardService")
public class RFLegacyManager extends AbstractDeviceManager {

    /**
     * Null until a construction succeeds; a failed attempt is retried on the next getManager call.
     */
    private static RFLegacyManager mInstance = null;

    private IRFCard mService;

    /**
     * 功能:获取读卡实例对象<br/>
     * @param c
     * @return
     */
    public static RFLegacyManager getManager(Context c) {

        if(null==mInstance){
            try {
                mInstance = new RFLegacyManager(c);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return mInstance;
    }

    private RFLegacyManager(Context c) throws Exception {
        super(c);

    }


    @Override
    protected void onServiceStart(IBinder service) {
        mService = IRFCard$Stub.asInterface(service);

    }

    /**
     * The status is checked before getData, so when throwException throws, no data is returned; a
     * RemoteException leaves the initial null.
     */
    public byte[] reset() throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet m1 = mService.reset();
            DeviceErrorHandler.throwException(m1.getRet());
            result = m1.getData();
        } catch (RemoteException e) {

        }

        return result;
    }

    public int state() throws DeviceBaseException {
      // The same int serves as status and result: it is passed to throwException and, if that
      // returns, given back. After a RemoteException 0 comes back, so a 0 can mean either case.
      int result = 0;
      try {
          result = mService.state();
          DeviceErrorHandler.throwException(result);
      } catch (RemoteException e) {

      }
      return result;
    }

    /**
     * Same pattern as reset: the status is checked first, then the payload is returned, or null on
     * RemoteException.
     */
    public byte[] operaM1(byte[] data) throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet m1 = mService.operaM1(data);
            DeviceErrorHandler.throwException(m1.getRet());
            result = m1.getData();
        } catch (RemoteException e) {

        }
        return result;
    }

    public byte[] operaFelica(byte[] data) throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet m1 = mService.operaFelica(data);
            DeviceErrorHandler.throwException(m1.getRet());
            result = m1.getData();
        } catch (RemoteException e) {

        }
        return result;
    }

    /**
     * Forwards to sendApdu; the response bytes are returned only after the status check passes.
     */
    public byte[] apdu(byte[] data) throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet apdu = mService.sendApdu(data);
            DeviceErrorHandler.throwException(apdu.getRet());
            result = apdu.getData();
        } catch (RemoteException e) {

        }
        return result;
    }

    /**
     * The int is checked as a status, then narrowed to a byte, which keeps only its low 8 bits;
     * for example 0x108 becomes 0x08.
     */
    public byte getType() throws DeviceBaseException {
        byte result = 0;
        try {

            int cardType = mService.getType();
            DeviceErrorHandler.throwException(cardType);
            result = (byte) cardType;
        } catch (RemoteException e) {

        }

        return result;
    }

    /**
     * Returns the ATQA bytes from the BinderRet after the status check, or null on
     * RemoteException.
     */
    public byte[] getATQA() throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet atqa = mService.getATQA();
            DeviceErrorHandler.throwException(atqa.getRet());
            result =  atqa.getData();
        } catch (RemoteException e) {

        }

        return result;
    }

    /**
     * 功能:蜂鸣器<br/>
     * 
     * @param time
     * @return
     * @throws DeviceBaseException
     */
    public boolean pwmBeep(byte[] time) throws DeviceBaseException {

        boolean result = true;

        try {
            DeviceErrorHandler.throwException(mService.pwmBeep(time));
        } catch (RemoteException e) {
            result = false;
        }

        return result;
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
     * Like pwmBeep and setLed, false signals only a RemoteException; a failing status surfaces
     * through throwException.
     */
    public boolean halt() throws DeviceBaseException {
        boolean result = true;

        try {
            DeviceErrorHandler.throwException(mService.halt());
        } catch (RemoteException e) {
            result = false;
        }

        return result;
    }




}
