/*
 * Wraps the PIN pad device service behind one shared manager instance: onServiceStart stores the
 * IPinPad proxy, and every public method forwards to it. Most calls follow one pattern: build or
 * pass a request, call the service, hand its return code to DeviceErrorHandler.throwException,
 * then read data or an object from the BinderRet. Key-loading methods check the key type against
 * the constant ranges below before calling, and turn a RemoteException into DeviceUnkownException,
 * while most other methods print it and return null or nothing. PIN entry is asynchronous; its
 * events reach the caller on the main thread through GetPinCallback and mHandler.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

import java.io.ByteArrayOutputStream;

/**
 * pinpad设备管理类
 */
@DeviceName(bName = "dralero_device_pinpad", sName = "DevicePinPadService")
public class PinPadManager extends AbstractDeviceManager {

    /**
     * Set by the first successful getManager call and reused afterwards.
     */
    private static PinPadManager mInstance = null;

    /**
     * Bound to the main looper; GetPinCallback posts every PIN event through it so GetPinListener
     * methods run on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onServiceStart; every public method dereferences it, so none may be called before the
     * service has started.
     */
    private IPinPad mService;

    /**
     * Work Key
     */
    public static final int WKEY_TYPE_PIK = 0x01;

    public static final int WKEY_TYPE_MAK = 0x02;

    public static final int WKEY_TYPE_TDK = 0x03;


    /**
     * Master Key
     */
    public static final int MAINKEY_TYPE_SM4_PIK = 0x06;

    /**
     * loadSm4Mainkey accepts only MAINKEY_TYPE_SM4_PIK to MAINKEY_TYPE_SM4_TDK, 0x06 to 0x08
     * inclusive, so these three values must stay contiguous or that range check must change with
     * them.
     */
    public static final int MAINKEY_TYPE_SM4_MAK = 0x07;

    public static final int MAINKEY_TYPE_SM4_TDK = 0x08;


    /**
     * loadSm4WorkKey accepts only 0x09 to 0x0B, and loadWorkKey only WKEY_TYPE_PIK to
     * WKEY_TYPE_TDK, 0x01 to 0x03, by the same contiguous-range check.
     */
    public static final int WKEY_TYPE_SM4_PIK = 0x09;

    public static final int WKEY_TYPE_SM4_MAK = 0x0A;

    public static final int WKEY_TYPE_SM4_TDK = 0x0B;

    /**
     * TSK加解密模式
     */

    public static final int TSK_ENCRYPT_ECB = 0x00;

    /**
     * These modes are the leading byte that encryptByTsk and decryptByTsk put in front of the
     * data.
     */
    public static final int TSK_DECRYPT_ECB = 0x01;

    public static final int TSK_ENCRYPT_CBC = 0x02;

    public static final int TSK_DECRYPT_CBC = 0x03;

    private PinPadManager(Context c) throws Exception {
        super(c);
    }

    public static PinPadManager getManager(Context c) {
        if (mInstance == null) {
            try {
                // The Context is used only when the instance is first built; later calls return
                // the existing instance whatever Context they pass. If the constructor throws, the
                // error is printed, null is returned and the next call tries again.
                mInstance = new PinPadManager(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    /**
     * 取消pin码输入
     */
    public void cancelGetPin() {
        try {
            // A binder failure here is printed and ignored, with no signal to the caller;
            // confirmGetPin behaves the same way.
            mService.cancelGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认pin码输入
     */
    public void confirmGetPin() {
        try {
            mService.confirmGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解密单条报文
     * @param type  解密的算法类型
     * @param data  解密的单条报文
     * @return      返回解密后的数据
     * @throws DeviceBaseException 设备异常
     */
    public byte[] decryptByTsk(int type, byte[] data) throws DeviceBaseException {
        byte[] result = null;
        try {
            ByteArrayOutputStream bb = new ByteArrayOutputStream();
            // write(int) keeps only the low 8 bits, so type becomes one byte ahead of the data;
            // for TSK_DECRYPT_CBC and data {0xAA, 0xBB} the request is 03 AA BB.
            bb.write(type);
            bb.write(data);
            // This is the same service call as encryptByTsk and encrypt; only the leading mode
            // byte tells the requests apart.
            BinderRet ret = mService.encrypt(bb.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (DeviceBaseException e) {
            // Rethrown so device errors reach the caller instead of being swallowed by the general
            // catch below.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a RemoteException or the NullPointerException from a null
            // data array, is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Deprecated
    public byte[] encrypt(byte[] plainText) throws DeviceBaseException {
        byte[] result = null;
        try {
            // Sends plainText unchanged, with no mode byte in front, unlike encryptByTsk.
            BinderRet ret = mService.encrypt(plainText);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 单条数据的加密，解密，存储
     * @return 返回处理后的数据
     * @throws DeviceBaseException  设备异常
     */
    public byte[] encryptAndDecryptAndStorage(EDSCmd cmd) throws DeviceBaseException {
        byte[] result = null;
        try {
            // The whole EDSCmd goes to the service in one call, and the returned data is whatever
            // that operation produced.
            BinderRet ret = mService.encryptAndDecryptAndStorage(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *RSA加密，解密
     */
    public byte[] encryptAndDecryptRSA(EDRSACmd cmd) throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet ret = mService.encryptAndDecryptRSA(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public byte[] encryptByTsk(int type,byte[] data) throws DeviceBaseException{
        byte[] result = null;
        try {
            ByteArrayOutputStream bb = new ByteArrayOutputStream();
            bb.write(type);
            bb.write(data);
            // Builds the same one-byte mode plus data request as decryptByTsk and handles errors
            // the same way.
            BinderRet ret = mService.encrypt(bb.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (DeviceBaseException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public byte[] encryptData(byte modeFlag, byte KeyID, byte[] KeyOffset, byte[] PlainData) throws DeviceBaseException {
        byte[] result = null;
        try {
            // The request is modeFlag, KeyID, then KeyOffset and PlainData when not null; modeFlag
            // 0x80, KeyID 0x02, no offset and data {0x11, 0x22} give 80 02 11 22.
            ByteArrayOutputStream bb = new ByteArrayOutputStream();
            bb.write(modeFlag);
            bb.write(KeyID);
            if (KeyOffset != null)
                bb.write(KeyOffset, 0, KeyOffset.length);
            if (PlainData != null)
                bb.write(PlainData, 0, PlainData.length);

            BinderRet ret = mService.encryptData(bb.toByteArray());

            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 使用sm4算法进行数据的加密
     */
    public byte[] encryptDataUseSM4(byte wKeyID, byte[] plainData) throws DeviceBaseException {
        // (byte)(0x01 << 7) is 0x80, or -128 as a signed byte, so only the top bit of the mode
        // flag is set; no key offset is sent.
        return this.encryptData((byte) (0x01 << 7), wKeyID, null, plainData);
    }

    public byte[] getAuthCode(byte[] randoms) throws Exception {
        byte[] result = null;
        try {
            BinderRet ret = mService.getAuthCode(randoms);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
        }
        return result;
    }

    public byte[] getMac(GetMacCmd cmd) throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet ret = mService.getMac(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            result = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void getPin(GetPinCmd cmd, GetPinListener l) {
        try {
            // A new callback wraps the listener on each call; this returns at once and results
            // arrive later through the listener. If the binder call fails, the error is only
            // printed and the listener gets no event.
            mService.getPin(cmd, new GetPinCallback(this, l));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public PINPadVersion getPinVersion() throws DeviceBaseException {
        PINPadVersion v = null;
        try {
            BinderRet ret = mService.getPinVersion();
            DeviceErrorHandler.throwException(ret.getRet());
            // The result object is cast to PINPadVersion, so the service must put that type in the
            // BinderRet.
            v = (PINPadVersion) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * 获取PINPAD内的RTC
     * @throws DeviceBaseException
     */
    public long getRTCTime() throws DeviceBaseException {

        long ret;
        try {
            ret = mService.getRTCTime();
            // The service returns the time on success and a negative value as an error code, which
            // is narrowed to int for the error handler; if no exception results, the negative
            // value is returned.
            if (ret < 0) {
                DeviceErrorHandler.throwException((int) ret);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // A binder failure returns -1, the same form as a device error code.
            ret = -1;
        }
        return ret;
    }

    public byte[] getRandom() throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet binder = mService.getRandom();

            DeviceErrorHandler.throwException(binder.getRet());
            result = binder.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加载加密的主密钥
     * @param keyID         密钥id
     * @param plainKeyData  要下载密钥的密文
     * @param keyCV         密钥校验值
     * @throws DeviceBaseException
     */
    public void loadEncryptedMainkey(int keyID, byte[] plainKeyData, byte[] keyCV) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.loadEncryptedMainkey(keyID, plainKeyData, keyCV));
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike the data getters, key loads turn a binder failure into DeviceUnkownException,
            // so a failed call cannot look like a completed void call.
            throw new DeviceUnkownException();
        }
    }

    public void loadKekEncryptedMainkey(byte downloadMode, byte keyLen, byte kekID, byte[] encryptKeyData, byte[] keyCV) throws
            DeviceBaseException {

        try {
            DeviceErrorHandler.throwException(mService.loadKekEncryptedMainKey(downloadMode, keyLen, kekID, encryptKeyData, keyCV));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 对明文密钥加密下载
     *
     * @param keyID         密钥id
     * @param plainKeyData  明文密钥
     * @param keyCV         密钥校验值(KCV)
     * @throws DeviceBaseException
     */
    public void loadMainkey(int keyID, byte[] plainKeyData, byte[] keyCV) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.loadMainkey(keyID, plainKeyData, keyCV));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    public void loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) throws DeviceBaseException {
        try {
            // The type check sits inside the try, but DeviceArgsException is not a
            // RemoteException, so it passes straight to the caller.
            if (keyType < MAINKEY_TYPE_SM4_PIK || keyType > MAINKEY_TYPE_SM4_TDK) {
                throw new DeviceArgsException("SM4 MainKey type must be MAINKEY_TYPE_SM4_MAK," +
                        "MAINKEY_TYPE_SM4_TDK or MAINKEY_TYPE_SM4_PIK");
            }
            DeviceErrorHandler.throwException(mService.loadSm4Mainkey(keyType, keyId, keyValue, checkValue));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    public void loadSm4WorkKey(int keyType, int mainkeyid, int wkeyid, byte[] keyvalue, byte[] kcv) throws
            DeviceBaseException {
        // The type is checked before the try, so no service call is made for an out-of-range
        // value.
        if (keyType < WKEY_TYPE_SM4_PIK || keyType > WKEY_TYPE_SM4_TDK) {
            throw new DeviceArgsException("SM4 MainKey type must be MAINKEY_TYPE_SM4_MAK," +
                    "MAINKEY_TYPE_SM4_TDK or MAINKEY_TYPE_SM4_PIK");
        }
        try {
            DeviceErrorHandler.throwException(mService.loadSm4WorkKey(keyType, mainkeyid, wkeyid, keyvalue, kcv));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 加载工作密钥
     * @throws DeviceBaseException
     */
    public void loadWorkKey(int keyType, int masterKeyIndex, int workKeyIndex, byte[] keyvalue, byte[] checkValue) throws
            DeviceBaseException {
        // Only 0x01 to 0x03 pass here; the SM4 work-key types 0x09 to 0x0B are taken by
        // loadSm4WorkKey.
        if (keyType < WKEY_TYPE_PIK || keyType > WKEY_TYPE_TDK) {
            throw new DeviceArgsException();
        }
        try {
            DeviceErrorHandler.throwException(mService.loadWorkKey(keyType, masterKeyIndex, workKeyIndex, keyvalue, checkValue));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    @Override
    protected void onServiceStart(IBinder s) {
        // Converts the service binder into the IPinPad proxy that every other method uses.
        mService = IPinPad$Stub.asInterface(s);
    }

    public void produceTest(byte mode, final ProduceTestCallBack callback) {

        try {
            // Unlike GetPinCallback, this stub calls the callback directly on the thread that
            // delivers the binder call, not through mHandler, so ProduceTestCallBack code must not
            // assume the main thread.
            mService.produceTest(mode, new IProduceTestCallBack$Stub() {

                @Override
                public void excute(String result) throws RemoteException {
                    callback.excute(result);
                }

                @Override
                public void onFailed(int errcode, String des) throws RemoteException {
                    callback.onFailed(errcode, des);
                }

                @Override
                public void onSuccess() throws RemoteException {
                    callback.onSuccess();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] sendCmd(byte[] cmd) throws DeviceBaseException {
        byte[] data = null;
        try {
            // The command bytes go to the service unchanged, and the response data is returned as
            // is.
            BinderRet ret = mService.sendCmd(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 设置pinpad的输入高度
     *
     * @param pix 高度（像素）
     * @throws DeviceBaseException 设备异常
     */
    public void setPinpadHeight(int pix) throws DeviceBaseException {
        try {
            // Only the return code is checked; a binder failure is printed and the method returns
            // normally, and setRTCTime and signed behave the same.
            DeviceErrorHandler.throwException(mService.setSoftPinPadHeight(pix));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置PINPAD RTC
     * @param sec 设置的时间
     * @throws DeviceBaseException
     */
    public void setRTCTime(long sec) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.setRTCTime(sec));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void signed(PINSignCmd cmd) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(mService.firmwareSignAuth(cmd));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mode     加密参数
     * @param tekID    密钥编号
     * @param tekBlock 密钥块
     * @param checkCV  密钥校验值
     * @throws DeviceBaseException
     */
    public void tekDownload(byte mode, byte tekID, byte[] tekBlock, byte[] checkCV) throws DeviceBaseException {
        try {
            // Like the key loads, a binder failure here becomes DeviceUnkownException.
            DeviceErrorHandler.throwException(mService.tekDownload(mode, tekID, tekBlock, checkCV));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }
    /**
     * pin码输入监听器，在主线程回调
     */
    public interface GetPinListener {
        /**
         * When called through GetPinCallback, these methods run on the main thread, and onSuccess
         * gets an empty array rather than null.
         */
        void onCancel();

        void onFailed(int ret, String msg);

        void onInputChanged(int length);

        void onSuccess(byte[] pinBlock);
    }

    /**
     * 生产测试回调
     */
    public interface ProduceTestCallBack {
        /**
         * These run on the thread that delivers the binder call, as set up in produceTest.
         */
        void excute(String result);

        void onFailed(int errcode, String des);

        void onSuccess();
    }
}
