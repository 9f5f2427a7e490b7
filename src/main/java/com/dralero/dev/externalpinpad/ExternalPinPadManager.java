/*
 * Wraps a bound remote service for an external PIN pad behind one process-wide object, forwarding
 * each public call to the IExternalPinPad proxy. The base class hands over the binder through
 * onServiceStart, which converts it with Stub.asInterface and stores it in mService; every
 * forwarding method reads that field, so calls made before it is set fail inside their try block.
 * Most methods catch any exception, print the stack trace and return null, nothing or a fixed
 * byte, while downloadMkey1 and updateWKey rethrow it as IllegalStateException. getVersion is the
 * only method that reshapes a result, slicing a 50-byte block into named fields.
 */
package com.dralero.dev.externalpinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;

@DeviceName(sName = "DeviceExternalPinPadService", bName = "dralero_device_externalpinpad_service")
public class ExternalPinPadManager extends AbstractDeviceManager {

    public static final String TAG = "ExternalPinPadManager";

    /**
     * Shared instance created lazily by getManager; this class never clears it, so once set it is
     * returned for every later call regardless of the Context passed.
     */
    private static ExternalPinPadManager mInstance;
    /**
     * Proxy to the remote service, null until onServiceStart runs; every public method
     * dereferences it without a null check and relies on the surrounding catch.
     */
    private IExternalPinPad mService;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * If the constructor throws, the exception is printed, null is returned and mInstance stays
     * null, so the next call tries to construct again.
     */
    public static ExternalPinPadManager getManager(Context context) {
        if (mInstance == null) {
            try {
                mInstance = new ExternalPinPadManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    /**
     * Private so instances come only from getManager; any exception from the base-class
     * constructor propagates to getManager's catch.
     */
    private ExternalPinPadManager(Context context) throws Exception {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        mService = IExternalPinPad.Stub.asInterface(service);
        Log.d(TAG, "外置密码键盘服务启动: "+ mService);
    }

    /**
     * open, reset and close forward directly; a failure, including a call before the service has
     * started, is printed and otherwise ignored, so callers get no signal that it happened.
     */
    public void open() {
        try {
            mService.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            mService.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            mService.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most calls here, a failure is printed and then rethrown as IllegalStateException
     * wrapping the cause, so callers must handle it; arguments reach the service unchanged and in
     * the same order.
     */
    public void downloadMkey1(byte MkeyID, byte flag,
                              byte flagOfUsenoInit, byte[] mkUserNo , byte[] ZKEY,
                              byte[] originKeyVal) {
        try {
            mService.downloadMkey1(MkeyID, flag,
                    flagOfUsenoInit, mkUserNo , ZKEY,
                    originKeyVal);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("downloadMkey1 failed", e);
        }
    }

    /**
     * Deprecated wrappers such as this one, downTMK and downKEY swallow failures, in contrast with
     * the throwing downloadMkey1 and updateWKey.
     */
    @Deprecated
    public void downloadMkey2(byte KeyGPuBase, byte flag, byte[] originKeyVal) {
        try {
            mService.downloadMkey2(KeyGPuBase, flag, originKeyVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rethrows any failure as IllegalStateException, like downloadMkey1, so a failed update cannot
     * pass silently.
     */
    public void updateWKey(byte MkeyID, byte freeKeyID , byte type , byte[] MkTmkVAl , byte[] keyValue,byte[] randomWorkKey) {
        try {
            mService.updateWKey(MkeyID ,  freeKeyID , type , MkTmkVAl , keyValue,randomWorkKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("updateWKey failed", e);
        }
    }

    @Deprecated
    public void downTMK(byte[] tekValue , byte[] tekValue1, byte checkFlag) {
        try {
            mService.downTMK(tekValue , tekValue1, checkFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void downKEY(byte[] tmkValue) {
        try {
            mService.downKEY(tmkValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's byte array as is; null means either the service returned null or the
     * call threw, and callers cannot tell the two apart.
     */
    public byte[] getMac(byte keyID, byte dataFlag, byte macFlag, byte[] macOriBuffer,  byte[] disperseVal) {
        try {
            return mService.getMac(keyID, dataFlag, macFlag, macOriBuffer,  disperseVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deprecated PIN entry variants pass minLen, maxLen and timeout through unchanged; no range
     * checking happens in this class, and null is returned on any failure.
     */
    @Deprecated
    public byte[] getPinModeOne(byte keyID, int minLen, int maxLen, byte[] atr,
                              byte[] info,int timeout) {
        try {
            return mService.getPinModeOne(keyID, minLen, maxLen, atr,
                    info, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getPinModeOne but also forwards mode and apdu, in the service's argument order.
     */
    @Deprecated
    public byte[] getPinModeOneWithDisperse(byte keyID, byte mode, int minLen,
                                          int maxLen, byte[] atr, byte[] apdu, byte[] info,int timeout) {
        try {
            return mService.getPinModeOneWithDisperse(keyID, mode, minLen,
                    maxLen, atr, apdu, info,  timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public byte[] getPinModeTwo(byte keyID, int minLen, int maxLen, byte[] atr,
                              byte[] info,int timeout) {
        try {
            return mService.getPinModeTwo(keyID, minLen, maxLen, atr,
                    info, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public byte[] getPinModeTwoWithDisperse(byte keyID, byte mode, int minLen,
                                          int maxLen, byte[] atr, byte[] apdu, byte[] info,int timeout) {
        try {
            return mService.getPinModeTwoWithDisperse(keyID, mode, minLen,
                    maxLen, atr, apdu, info,  timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the service result directly, or null on any exception.
     */
    public byte[] termMkeyParallelDownload(byte keyID, byte[] MkTmkVAl, byte[] KeydownValue) {
        try {
            return mService.termMkeyParallelDownload(keyID, MkTmkVAl, KeydownValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The log line is written before the remote call, so it appears even when the call then fails
     * and null is returned.
     */
    public byte[] getRandom() {
        try {
            Log.e(TAG, "获取随机数");
            return mService.getRandom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Void forwarding calls such as this one, clearWKey and tranEncryptData give no result and
     * report failure only through the printed stack trace.
     */
    public void disperseWkey(byte keyID, byte preKeyID, byte CKind, byte[] randomTerm, byte[] appName, byte[] MkTmkVAl) {
        try {
            mService.disperseWkey(keyID, preKeyID, CKind, randomTerm, appName, MkTmkVAl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearWKey(byte managerKeyID, byte workingKeyID, byte[] MkTmkVAl) {
        try {
            mService.clearWKey(managerKeyID, workingKeyID, MkTmkVAl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tranEncryptData(byte keyID, byte encFlag, byte[] Encryptdata) {
        try {
            mService.tranEncryptData(keyID, encFlag, Encryptdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four boolean flags and both byte arrays go to the service exactly as given.
     */
    public void display(boolean LedModeFlag, boolean setBackLEDFlag, boolean supperSoundFlag, boolean impactFlag, byte[] arysMessage , byte[] arysEncr) {
        try {
            mService.display(LedModeFlag, setBackLEDFlag, supperSoundFlag, impactFlag, arysMessage , arysEncr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * factoryLogo, publishPINPad, restorePINPad and getTime return the service's array directly,
     * or null when the call throws.
     */
    public byte[] factoryLogo() {
        try {
            return mService.factoryLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] publishPINPad(byte[] DirectoryCluster, byte[] DirectoryCpin, byte PinType, byte[] PublishData , byte[] DirectoryKey) {
        try {
            return mService.publishPINPad(DirectoryCluster, DirectoryCpin, PinType, PublishData , DirectoryKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] restorePINPad(byte[] Buffer , byte[] ByteArray) {
        try {
            return mService.restorePINPad(Buffer , ByteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] getTime() {
        try {
            return mService.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void selectDirectory(byte DirectoryType) {
        try {
             mService.selectDirectory(DirectoryType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service reply, or null if the call threw.
     */
    public byte[] setBps(byte DesignFact, byte BpsKind , byte[] HostTime) {
        try {
            return mService.setBps(DesignFact, BpsKind , HostTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each date and time part is a separate byte, passed in the same order as the parameter list;
     * no validation of the values is done here.
     */
    public byte[] setTime(byte cc, byte year , byte month , byte day , byte hour , byte minute, byte second , byte reate , byte[] HostTime) {
        try {
            return mService.setTime(cc, year , month , day , hour,minute,second,reate,HostTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the 50-byte version block into hardware, SN, ID, AX, number and firmware fields;
     * returns null when the block is missing or has another length.
     */
    public ExternalPINpadUtil.ExternalPINPadVersion getVersion() {
        try {
            // Created before the remote call; if the block fails the length check it is discarded
            // and null is returned.
            ExternalPINpadUtil.ExternalPINPadVersion externalPINPadVersion = new ExternalPINpadUtil.ExternalPINPadVersion();
            byte[] version = mService.getVersion();
            // Field offsets chain as previous offset plus previous length: 0+8=8, 8+16=24,
            // 24+8=32, 32+8=40, 40+2=42, and 42+8=50. The exact-length check therefore keeps every
            // arraycopy in bounds, and each field gets its own newly allocated array.
            if (version != null && version.length == 50) {
                byte[] bt = new byte[8];
                System.arraycopy(version, 0, bt, 0, 8);
                externalPINPadVersion.setHardware(bt);

                bt = new byte[16];
                System.arraycopy(version, 8, bt, 0, 16);
                externalPINPadVersion.setSn(bt);
                bt = new byte[8];
                System.arraycopy(version, 24, bt, 0, 8);
                externalPINPadVersion.setId(bt);
                bt = new byte[8];
                System.arraycopy(version, 32, bt, 0, 8);
                externalPINPadVersion.setAx(bt);
                bt = new byte[2];
                System.arraycopy(version, 40, bt, 0, 2);
                externalPINPadVersion.setNo(bt);
                bt = new byte[8];
                System.arraycopy(version, 42, bt, 0, 8);
                externalPINPadVersion.setFirm(bt);
                return externalPINPadVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the service's byte, or the fixed value 3 whenever the call throws.
     */
    public byte dirSecurityAuthenticate(byte appName, final byte[] appNoneList , final byte[] atr)  {
        try {
            return mService.dirSecurityAuthenticate(appName,appNoneList ,  atr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3;
    }

    /**
     * Offset and length are single bytes forwarded unchanged; the result is the service's array,
     * or null on failure.
     */
    public byte[] readLog(byte keyID, byte signType, byte logOffset , byte logLength ,  byte[] logbuffer)  {
        try {
            return mService.readLog(keyID, signType, logOffset , logLength , logbuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the service result for the given IDs and byte arrays, or null on any exception.
     */
    public byte[] selectPIK(byte foundKeyID, byte wKeyID , byte[] foundRandom , byte[] foundDisperse) {
        try {
            return mService.selectPIK(foundKeyID , wKeyID , foundRandom , foundDisperse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Forwards the request to the service; any exception is printed and not reported to the
     * caller.
     */
    public void cancelGetPin() {
        try {
            mService.cancelGetPin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The uid array is passed to the service as is, with no length check in this class.
     */
    public void setUID(byte[] uid) {
        try {
            mService.setUID(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back through inputPinCallback rather than a return value; if the remote
     * call throws, the exception is only printed and this class never invokes the callback itself.
     */
    public void getPinWithMethodOne(PinInfo pinInfo,   IPinPadInputPinCallback inputPinCallback) {
        try {
            mService.getPinWithMethodOne(pinInfo, inputPinCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same callback contract as getPinWithMethodOne, forwarded to the service's second method.
     */
    public void getPinWithMethodTwo(PinInfo pinInfo,  IPinPadInputPinCallback inputPinCallback) {
        try {
            mService.getPinWithMethodTwo(pinInfo, inputPinCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lenPSW is sent alongside pswInfo without being compared to the array's length.
     */
    public void setPSW(byte lenPSW, byte[] pswInfo) {
        try {
            mService.setPSW(lenPSW, pswInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * encryptDataWithDisperse and encryptData return the service's output array, or null if the
     * call throws.
     */
    public byte[] encryptDataWithDisperse(byte keyID, byte StandardOrHigh, byte[] myEncodeData, byte[] PIK_UserCard) {
        try {
            return mService.encryptDataWithDisperse(keyID, StandardOrHigh, myEncodeData, PIK_UserCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] encryptData(byte keyID, byte StandardOrHigh, byte[] myEncodeData,byte[] randomWorkKey) {
        try {
            return mService.encryptData(keyID, StandardOrHigh, myEncodeData,randomWorkKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deprecated; all nine arguments, including bClear and timeOut, are forwarded in order, and
     * null is returned on failure.
     */
    @Deprecated
    public byte[] getPinBlockOne(byte keyID, byte standardOrHigh,  int minLen, int maxLen, byte[] atr, int bClear, byte[] transData, byte[] sInfo, int timeOut) {
        try {
            return mService.getPinBlockOne(keyID, standardOrHigh, minLen, maxLen, atr, bClear, transData, sInfo, timeOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same contract as getPinBlockOne, routed to the service's getPinBlockTwo.
     */
    @Deprecated
    public byte[] getPinBlockTwo(byte keyID, byte standardOrHigh,  int minLen, int maxLen, byte[] atr, int bClear, byte[] transData, byte[] sInfo, int timeOut) {
        try {
            return mService.getPinBlockTwo(keyID, standardOrHigh, minLen, maxLen, atr, bClear, transData, sInfo, timeOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
