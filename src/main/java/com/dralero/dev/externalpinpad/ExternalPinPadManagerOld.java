package com.dralero.dev.externalpinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;

/* -------------------------------------------------------------------------
 *    @description
 *          外接小键盘。
 *
 * ------------------------------------------------------------------------- */
@DeviceName(sName = "DeviceExternalPinPadService",
            bName = "dralero_device_externalpinpad_service")
public class ExternalPinPadManagerOld extends AbstractDeviceManager {
    
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IExternalPinPad mService;
    private static ExternalPinPadManagerOld mInstance = null;

    /**
     * Private so that instances come only from getManager.
     */
    private ExternalPinPadManagerOld(Context ctx) throws Exception {
        super(ctx);
    }

    /**
     * Lazily builds the single instance on first use. Only the Context from that first successful
     * call reaches super; later contexts are ignored. If the constructor throws, null is returned
     * and mInstance stays null, so the next call tries again.
     */
    public static ExternalPinPadManagerOld getManager(Context context) {
        if (mInstance == null) {
            try {
                mInstance = new ExternalPinPadManagerOld(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        // mService stays null until this runs. Any wrapper called earlier hits a
        // NullPointerException inside its own try and returns its failure value: null, 3, or
        // nothing.
        mService = IExternalPinPad.Stub.asInterface(binder);
    }

    /**
     * 打开外接小键盘
     */
    public void open() {
        // Like most void wrappers here, remote and binder failures are printed and swallowed, so
        // the caller gets no signal that the pad did not open.
        try {
            mService.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭外接小键盘
     */
    public void close() {
        try {
            mService.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消输pin
     */
    public void cancelGetPin() {
        try {
            mService.cancelGetPin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearWKey(byte mode, byte wKeyID, byte[] authcode) {
        try {
            mService.clearWKey(mode, wKeyID, authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入目录
     *
     * @param dir 目录
     * @return 成功失败（异常时返回3）
     */
    public byte dirSecurityAuthenticate(byte dir, byte[] time, byte[] authcode) {
        // 3 is returned whenever the remote call throws, including before the service is bound.
        // The caller cannot tell it apart from a 3 that the pad itself returned.
        byte result = 3;
        try {
            result = mService.dirSecurityAuthenticate(dir, time, authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void disperseWkey(byte mKeyID, byte wKeyID, byte mode, byte[] key, byte[] useNo, byte[] authCode) {
        try {
            mService.disperseWkey(mKeyID, wKeyID, mode, key, useNo, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 让PinPAD显示信息
     *
     * @param voice   是否开声音
     * @param onLine1 信息写在第1行或者第2行
     */
    public void display(boolean light, boolean lightOnShow, boolean voice, boolean onLine1, byte[] msg, byte[] authCode) {
        try {
            mService.display(light, lightOnShow, voice, onLine1, msg, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载kek
     *
     * @param kek 密钥
     */
    public void downKEY(byte[] kek) {
        try {
            // Failures are swallowed, so a failed kek download is indistinguishable from a
            // successful one to the caller.
            mService.downKEY(kek);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadMkey1(byte MkeyID, byte mode, byte cno, byte[] psw, byte[] key,
            byte[] authCode) {
        try {
            mService.downloadMkey1(MkeyID, mode, cno, psw, key, authCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike most wrappers, a failed master key download is rethrown as
            // IllegalStateException with the original as cause, so callers must catch it or the
            // failure propagates.
            throw new IllegalStateException("downloadMkey1 failed", e);
        }
    }

    @Deprecated
    public void downloadMkey2(byte MkeyID, byte mode, byte[] key) {
        try {
            // Failures here are only printed, unlike downloadMkey1, which rethrows.
            mService.downloadMkey2(MkeyID, mode, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encryptData(byte wKeyID, byte mode, byte[] disper, byte[] authcode) {
        // null means the remote call threw. A null that the service returned itself looks the same
        // to the caller.
        byte[] result = null;
        try {
            result = mService.encryptData(wKeyID, mode, disper, authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public byte[] encryptDataWithDisperse(byte wKeyID, byte mode, byte[] data,
            byte[] disper) {
        byte[] result = null;
        try {
            result = mService.encryptDataWithDisperse(wKeyID, mode, data, disper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置TMK
     *
     * @param tmk        明文tmk
     * @param checkvalue 校验值
     * @param keyid      存储区域
     */
    public void downTMK(byte[] tmk, byte[] checkvalue, byte keyid) {
        try {
            // Passes the plain TMK, its check value and storage slot straight through. A failure
            // is only printed, so the caller cannot see whether the key was stored.
            mService.downTMK(tmk, checkvalue, keyid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启
     */
    public void reset() {
        try {
            mService.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取出厂标识
     *
     * @return 出厂标识，失败返回null
     */
    public byte[] factoryLogo() {
        byte[] result = null;
        try {
            result = mService.factoryLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取mac
     *
     * @param wKeyID   要使用的key在密钥内存中的位置
     * @param mode     算法模式
     * @param type     类型
     * @param disper   分散因子
     * @param authcode 授权码
     * @return mac，失败返回null
     */
    public byte[] getMac(byte wKeyID, byte mode, byte type, byte[] disper, byte[] authcode) {
        byte[] result = null;
        try {
            result = mService.getMac(wKeyID, mode, type, disper, authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * GetPIN 方式1
     *
     * @param pKeyID   输入pin码用PinKey的Key Index
     * @param mode     密钥加密方式
     * @param min      最小输的pin码
     * @param max      最大输的pin码
     * @param cardno   用户卡号
     * @param isDisper 是否分散
     * @param disper   分散因子
     * @param tips     提示信息
     * @param timeout  超时时间
     * @return pinBlock
     */
    public byte[] getPinBlockOne(byte pKeyID, byte mode, int min, int max,
            byte[] cardno, int isDisper, byte[] disper, byte[] tips, int timeout) {
        // null on any exception, including a call made before the service is bound. min, max and
        // timeout are passed through without any range check.
        byte[] result = null;
        try {
            result = mService.getPinBlockOne(pKeyID, mode, min, max, cardno,
                    isDisper, disper, tips, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * GetPIN方式2
     *
     * @param pKeyID   输入pin码用PinKey的Key Index
     * @param mode     密钥加密方式
     * @param min      最小输的pin码
     * @param max      最大输的pin码
     * @param cardno   用户卡号
     * @param isDisper 是否分散
     * @param disper   分散因子
     * @param tips     提示信息
     * @param timeout  超时时间
     * @return pinBlock
     */
    public byte[] getPinBlockTwo(byte pKeyID, byte mode, int min, int max,
            byte[] cardno, int isDisper, byte[] disper, byte[] tips, int timeout) {
        // Same contract as getPinBlockOne: unchecked arguments, null on failure.
        byte[] result = null;
        try {
            result = mService.getPinBlockTwo(pKeyID, mode, min, max, cardno,
                    isDisper, disper, tips, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 方式1
     *
     * @param pKeyID  密钥索引
     * @param min     最小输的pin码
     * @param max     最大输的pin码
     * @param cardno  用户卡号
     * @param tips    提示信息
     * @param timeout 超时时间
     * @return pinBlock
     */
    public byte[] getPinModeOne(byte pKeyID, int min, int max, byte[] cardno, byte[] tips,
            int timeout) {
        byte[] result = null;
        try {
            // The variant without a mode argument leaves the encryption mode to the service. It
            // returns null when the call throws.
            result = mService.getPinModeOne(pKeyID, min, max, cardno, tips, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 方式1（带分散因子）
     *
     * @param pKeyID 密钥索引
     * @param mode   加解密方式
     * @return PINBlock
     */
    public byte[] getPinModeOneWithDisperse(byte pKeyID, byte mode, int min, int max, byte[] cardno,
            byte[] disper, byte[] tips, int timeout) {
        byte[] result = null;
        try {
            // Adds mode and disper to the mode-one call; any exception still becomes a null
            // result.
            result = mService.getPinModeOneWithDisperse(pKeyID, mode, min, max, cardno, disper, tips, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 方式2
     *
     * @param pKeyID  密钥索引
     * @param min     最小输的pin码
     * @param max     最大输的pin码
     * @param cardno  用户卡号
     * @param tips    提示信息
     * @param timeout 超时时间
     * @return pinBlock
     */
    public byte[] getPinModeTwo(byte pKeyID, int min, int max, byte[] cardno, byte[] tips,
            int timeout) {
        byte[] result = null;
        try {
            result = mService.getPinModeTwo(pKeyID, min, max, cardno, tips, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 方式2（带分散因子）
     *
     * @param pKeyID  密钥索引
     * @param mode    加解密方式
     * @param min     最小输的pin码
     * @param max     最大输的pin码
     * @param cardno  用户卡号
     * @param disper  分散因子
     * @param tips    提示信息
     * @param timeout 超时时间
     * @return PINBlock
     */
    public byte[] getPinModeTwoWithDisperse(byte pKeyID, byte mode, int min, int max, byte[] cardno,
            byte[] disper, byte[] tips, int timeout) {
        byte[] result = null;
        try {
            result = mService.getPinModeTwoWithDisperse(pKeyID, mode, min, max, cardno, disper, tips, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取随机数
     *
     * @return 随机数，失败返回null
     */
    public byte[] getRandom() {
        byte[] result = null;
        try {
            // null means the call threw or the service returned null; both cases look the same
            // here.
            result = mService.getRandom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取时间
     *
     * @return 时间，失败返回null
     */
    public byte[] getTime() {
        byte[] result = null;
        try {
            result = mService.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取键盘版本信息
     *
     * @return 参考{@link ExternalPINpadUtil.ExternalPINPadVersion}，数据无效或失败时返回null
     */
    public ExternalPINpadUtil.ExternalPINPadVersion getVersion() {

        ExternalPINpadUtil.ExternalPINPadVersion obj = null;
        try {

            // obj is created before the remote call so the setters have a target. The length check
            // and the catch both reset it to null, so callers get either a fully filled object or
            // null.
            obj = new ExternalPINpadUtil.ExternalPINPadVersion();
            // The service reply is read once; its length alone decides whether it is parsed.
            byte[] ModeData = mService.getVersion();

            // Only a reply of exactly 50 bytes is parsed. A null, shorter or longer reply yields
            // null rather than a partly filled version object.
            if (ModeData != null && ModeData.length == 50) {

                // The 50-byte reply has a fixed layout: bytes 0-7 hardware, 8-23 sn, 24-31 id,
                // 32-39 ax, 40-41 no and 42-49 firm. The lengths add up as 8+16+8+8+2+8 = 50.
                // Resizing any field shifts every later offset and breaks the length check above.
                byte[] hardware = new byte[8];
                System.arraycopy(ModeData, 0, hardware, 0, 8);
                obj.setHardware(hardware);

                byte[] sn = new byte[16];
                System.arraycopy(ModeData, 8, sn, 0, 16);
                obj.setSn(sn);

                byte[] id = new byte[8];
                System.arraycopy(ModeData, 24, id, 0, 8);
                obj.setId(id);

                byte[] ax = new byte[8];
                System.arraycopy(ModeData, 32, ax, 0, 8);
                obj.setAx(ax);

                byte[] no = new byte[2];
                System.arraycopy(ModeData, 40, no, 0, 2);
                obj.setNo(no);

                byte[] firm = new byte[8];
                System.arraycopy(ModeData, 42, firm, 0, 8);
                obj.setFirm(firm);

            } else {
                obj = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception from the service or from a setter discards whatever fields were already
            // set.
            obj = null;
        }
        return obj;
    }

    /**
     * 键盘发行
     *
     * @param noneUsed      未使用
     * @param serialNo      序列号
     * @param childDirCount 子目录个数
     * @param log           标识数据
     * @param authcode      授权码
     * @return 结果，失败返回null
     */
    public byte[] publishPINPad(byte[] noneUsed, byte[] serialNo, byte childDirCount, byte[] log, byte[] authcode) {
        byte[] result = null;
        try {
            // noneUsed is still forwarded to the service unchanged. null on exception.
            result = mService.publishPINPad(noneUsed, serialNo, childDirCount, log, authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取日志
     *
     * @param authCode 授权码
     * @return logInfo
     */
    public byte[] readLog(byte wKeyID, byte func, byte offset, byte param, byte[] authCode) {
        byte[] result = null;
        try {
            result = mService.readLog(wKeyID, func, offset, param, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 恢复密码键盘出厂设置
     *
     * @param data     恢复出厂设置数据
     * @param authCode 授权认证数据
     * @return 结果，失败返回null
     */

    public byte[] restorePINPad(byte[] data, byte[] authCode) {
        byte[] result = null;
        try {
            result = mService.restorePINPad(data, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 选择目录
     *
     * @param dir 目录
     */

    public void selectDirectory(byte dir) {
        try {
            mService.selectDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置PIK
     *
     * @param pKeyID   Pin Key存储的位置
     * @param pKeyMode Pin Key模式
     * @param RFU      保留
     * @param authCode 授权码
     * @return 结果，失败返回null
     */
    public byte[] selectPIK(byte pKeyID, byte pKeyMode, byte[] RFU, byte[] authCode) {
        byte[] result = null;
        try {
            result = mService.selectPIK(pKeyID, pKeyMode, RFU, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置波特率
     *
     * @param bps      波特率
     * @param authCode 授权码
     * @return 结果，失败返回null
     */
    public byte[] setBps(byte flag, byte bps, byte[] authCode) {
        byte[] result = null;
        try {
            // flag and bps go to the service unchecked. A null result means the call failed.
            result = mService.setBps(flag, bps, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置PIN PAD密码
     *
     * @param id  目录
     * @param psw 新密码
     */
    public void setPSW(byte id, byte[] psw) {
        try {
            mService.setPSW(id, psw);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置时间
     */
    public byte[] setTime(byte century, byte year, byte mon, byte day, byte hour,
            byte min, byte sec, byte weekofday, byte[] authcode) {
        byte[] result = null;
        try {
            // The date and time fields are passed as separate bytes with no range checks on month,
            // day or hour. null on exception.
            result = mService.setTime(century, year, mon, day, hour, min, sec, weekofday,
                    authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 写入UID数据
     *
     * @param uid UID数据
     */
    public void setUID(byte[] uid) {
        try {
            mService.setUID(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载明文主密钥
     *
     * @param mKeyID   保存的地址
     * @param key      密钥
     * @param authCode 授权码
     * @return 结果，失败返回null
     */
    public byte[] termMkeyParallelDownload(byte mKeyID, byte[] key, byte[] authCode) {
        byte[] result = null;
        try {
            result = mService.termMkeyParallelDownload(mKeyID, key, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加密传输数据
     *
     * @param wKeyID 密钥索引
     * @param flag   标志
     * @param data   要处理的文本
     */
    public void tranEncryptData(byte wKeyID, byte flag, byte[] data) {
        try {
            mService.tranEncryptData(wKeyID, flag, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新主密钥 方式1
     *
     * @param mode     模式
     * @param mKeyID   主密钥索引
     * @param key      主密钥密文
     * @param chkval   校验值
     * @param authcode 授权码
     * @return 结果，失败返回null
     */
    public byte[] updateMKey1(byte mode, byte mKeyID, byte[] key, byte[] chkval, byte[] authcode) {
        byte[] result = null;
        try {
            result = mService.updateMKey1(mode, mKeyID, key, chkval, authcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新主密钥 方式2，分别写入PIN、MAC、TDK密钥
     *
     * @param mode      模式
     * @param pikID     PIN密钥索引
     * @param pik       PIN密钥
     * @param pikChkVal PIN密钥校验值
     * @param makID     MAC密钥索引
     * @param mak       MAC密钥
     * @param makChkVal MAC密钥校验值
     * @param tdkID     TDK密钥索引
     * @param tdk       TDK密钥
     * @param tdkChkVal TDK密钥校验值
     * @param authCode  授权码
     * @return 结果，失败返回null
     */
    public byte[] updateMKey2(byte mode, byte pikID, byte[] pik, byte[] pikChkVal, byte makID, byte[] mak,
            byte[] makChkVal, byte tdkID, byte[] tdk, byte[] tdkChkVal, byte[] authCode) {
        byte[] result = null;
        try {
            result = mService.updateMKey2(mode, pikID, pik, pikChkVal, makID, mak, makChkVal,
                    tdkID, tdk, tdkChkVal, authCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新工作密钥
     *
     * @param mKeyID   下装工作密钥用的TMK/MK的地址
     * @param wKeyID   工作密钥地址
     * @param type     工作密钥类型
     * @param key      密钥密文
     * @param useNo    用途
     * @param authCode 授权码
     */
    public void updateWKey(byte mKeyID, byte wKeyID, byte type, byte[] key, byte[] useNo, byte[] authCode) {
        try {
            mService.updateWKey(mKeyID, wKeyID, type, key, useNo, authCode);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed work key update is rethrown as IllegalStateException, matching
            // downloadMkey1. The other key download wrappers swallow their failures instead.
            throw new IllegalStateException("updateWKey failed", e);
        }
    }

    /**
     * 方式1
     *
     * @param pinInfo     需要获取pin相关信息
     * @param listener    pin回调
     */
    public void getPinWithMethodOne(PinInfo pinInfo, IPinPadInputPinCallback listener) {
        try {
            // The listener is handed to the service as is. If this call throws, the failure is
            // only printed, and the method returns nothing that would tell the caller.
            mService.getPinWithMethodOne(pinInfo, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方式2
     *
     * @param pinInfo     需要获取pin相关信息
     * @param listener    pin回调
     */
    public void getPinWithMethodTwo(PinInfo pinInfo, IPinPadInputPinCallback listener) {
        try {
            // Same as getPinWithMethodOne: an exception here is printed and not reported through
            // the return value.
            mService.getPinWithMethodTwo(pinInfo, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
