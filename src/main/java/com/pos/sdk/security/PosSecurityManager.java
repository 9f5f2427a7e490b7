/*
 * Client-side front end for the system security service that ServiceManager publishes as
 * "com.pos.service.security". One instance is built eagerly. Its constructor picks a Looper for an
 * EventHandler, creates a Binder token and registers a SecurityListener stub with the service.
 * Every public wrapper looks the service up again through getService, forwards its arguments, and
 * returns a fallback (-1, null, false or 0) when the remote call throws RemoteException. Service
 * callbacks reach the stub, which turns each into a message on mEventHandler. registerListener and
 * unregisterListener maintain the app-level EventListener list under that list's own monitor.
 */
package com.pos.sdk.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pos.sdk.PosConstants;
import com.pos.sdk.PosLog;
import com.pos.sdk.servicemanager.PosServiceManager;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

import java.util.ArrayList;

/**
 * Only one instance exists, reached through getDefault, because the constructor is private.
 */
public class PosSecurityManager {
    /**
     * The masks are distinct single bits: MAG 0x1, ICC 0x2, PICC 0x4, FLASH 0x8 and KEY 0x10. ALL
     * is 0xff, which has every one of those bits set.
     */
    public static final int HW_SELF_CHECK_MASK_ALL = 0xff;
    public static final int HW_SELF_CHECK_MASK_FLASH = 0x8;
    public static final int HW_SELF_CHECK_MASK_ICC = 0x2;
    public static final int HW_SELF_CHECK_MASK_KEY = 0x10;
    public static final int HW_SELF_CHECK_MASK_MAG = 0x1;
    public static final int HW_SELF_CHECK_MASK_PICC = 0x4;
    /**
     * The four values follow a bit pattern. Bit 0 set means encrypt and bit 1 set means CBC, so 0
     * is ECB decrypt and 3 is CBC encrypt.
     */
    public static final int PED_CALC_DES_MODE_CBC_DEC = 0x2;
    public static final int PED_CALC_DES_MODE_CBC_ENC = 0x3;
    public static final int PED_CALC_DES_MODE_ECB_DEC = 0x0;
    public static final int PED_CALC_DES_MODE_ECB_ENC = 0x1;

    /**
     * Each _NEW command is its base command plus 4, e.g. UNLOCK_TERMINAL_KEY 0x80 becomes 0x84 and
     * ADMIN_B_KEY 0x82 becomes 0x86. KEEP_STATE 0x83 has no _NEW partner.
     */
    public static final int PED_KEY_MANAGE_CMD_ADMIN_A_KEY = 0x81;
    public static final int PED_KEY_MANAGE_CMD_ADMIN_A_KEY_NEW = 0x85;
    public static final int PED_KEY_MANAGE_CMD_ADMIN_B_KEY = 0x82;
    public static final int PED_KEY_MANAGE_CMD_ADMIN_B_KEY_NEW = 0x86;
    public static final int PED_KEY_MANAGE_CMD_KEEP_STATE = 0x83;
    public static final int PED_KEY_MANAGE_CMD_UNLOCK_TERMINAL_KEY = 0x80;
    public static final int PED_KEY_MANAGE_CMD_UNLOCK_TERMINAL_KEY_NEW = 0x84;
    public static final int PED_KEY_MANAGE_ERROR_CHANGE_PASSWD = 0xfe9f;
    public static final int PED_KEY_MANAGE_ERROR_PASSWD = 0xfea0;
    public static final int PED_KEY_MANAGE_ERROR_TRY_PASSWD_EXCEED = 0xfe9e;
    /**
     * Each DUKPT _KSN_INC format is its base format with bit 0x20 cleared, e.g. ISO9564_0 is 0x20
     * and ISO9564_0_KSN_INC is 0x0. The _KSN_INC values therefore coincide with the TPK format
     * values 0 to 3.
     */
    public static final int PED_PINBLOCK_DUKPT_FMT_HKEPS = 0x23;
    public static final int PED_PINBLOCK_DUKPT_FMT_HKEPS_KSN_INC = 0x3;
    public static final int PED_PINBLOCK_DUKPT_FMT_ISO9564_0 = 0x20;
    public static final int PED_PINBLOCK_DUKPT_FMT_ISO9564_0_KSN_INC = 0x0;
    public static final int PED_PINBLOCK_DUKPT_FMT_ISO9564_1 = 0x21;
    public static final int PED_PINBLOCK_DUKPT_FMT_ISO9564_1_KSN_INC = 0x1;
    public static final int PED_PINBLOCK_DUKPT_FMT_ISO9564_2 = 0x22;
    public static final int PED_PINBLOCK_DUKPT_FMT_ISO9564_2_KSN_INC = 0x2;
    /**
     * Fetch modes are 1 for TPK and 2 for DUKPT. They line up with the separate TPK and DUKPT pin
     * block format groups.
     */
    public static final int PED_PINBLOCK_FETCH_MODE_DUKPT = 0x2;
    public static final int PED_PINBLOCK_FETCH_MODE_TPK = 0x1;
    public static final int PED_PINBLOCK_KEYBOARD_INPUT = 0x51;
    public static final int PED_PINBLOCK_KEYBOARD_SHOW = 0x55;
    public static final int PED_PINBLOCK_RET_TYPE_DEFAULT = 0x83;
    public static final int PED_PINBLOCK_RET_TYPE_PSAM = 0x92;
    public static final int PED_PINBLOCK_TPK_FMT_HKEPS = 0x3;
    public static final int PED_PINBLOCK_TPK_FMT_ISO9564_0 = 0x0;
    public static final int PED_PINBLOCK_TPK_FMT_ISO9564_1 = 0x1;
    public static final int PED_PINBLOCK_TPK_FMT_ISO9564_2 = 0x2;
    /**
     * Key type codes are small distinct integers; 7 and 8 are not used by any constant here.
     */
    public static final int PED_TAK = 0x4;
    public static final int PED_TDK = 0x5;
    public static final int PED_TEK = 0x6;
    public static final int PED_TLK = 0x1;
    public static final int PED_TMK = 0x2;
    public static final int PED_TPK = 0x3;
    public static final int PED_TTK = 0x9;
    public static final int PED_VERIFY_PIN_TYPE_CIPHER = 0x87;
    public static final int PED_VERIFY_PIN_TYPE_PLAIN = 0x86;
    /**
     * A write-key result of 0 means OK, and 1 to 3 name the failure kinds. PED_WRITE_KEY_TYPE_*
     * selects which record the result refers to.
     */
    public static final int PED_WRITE_KEY_RESULT_ERROR_CHECK = 0x3;
    public static final int PED_WRITE_KEY_RESULT_ERROR_EMPTY = 0x1;
    public static final int PED_WRITE_KEY_RESULT_ERROR_WRITE = 0x2;
    public static final int PED_WRITE_KEY_RESULT_OK = 0x0;
    public static final int PED_WRITE_KEY_TYPE_SN = 0x1;
    public static final int PED_WRITE_KEY_TYPE_WK = 0x2;
    /**
     * These are the Message.what codes that SecurityListener posts. Integer payloads travel in
     * arg1 and strings in obj.
     */
    private static final int SECURITY_MSG_ONERROR = 0x2;
    private static final int SECURITY_MSG_ONHW_SELFCHECK_RET = 0x7;
    private static final int SECURITY_MSG_ONHW_SENSOR_TRIGGERED = 0x8;
    private static final int SECURITY_MSG_ONINFO = 0x1;
    private static final int SECURITY_MSG_ONKEYBOARD_INPUT = 0x4;
    private static final int SECURITY_MSG_ONKEYBOARD_SHOW = 0x3;
    private static final int SECURITY_MSG_ONPED_KEY_MANAGE = 0x9;
    private static final int SECURITY_MSG_ONPED_PINBLOCK_RET = 0x5;
    private static final int SECURITY_MSG_ONPED_VERIFY_PIN = 0x6;
    /**
     * Status values run from OK 0 upwards. UNKNOW is the only negative value, at -1.
     */
    public static final int SP_STATUS_LOCK = 0x2;
    public static final int SP_STATUS_OK = 0x0;
    public static final int SP_STATUS_TRIGGERED = 0x1;
    public static final int SP_STATUS_UNKNOW = -0x1;
    private static final String TAG = "PosSecurityManager";
    /**
     * This copies PosConstants.DEBUG once at class initialization, and every log call in this
     * class is gated on it.
     */
    static final boolean DEBUG = PosConstants.DEBUG;

    /**
     * The instance is created during class initialization. The constructor therefore runs on
     * whichever thread first touches this class, and that thread's Looper decides where events are
     * handled.
     */
    private static PosSecurityManager mInstance = new PosSecurityManager();
    /**
     * This is a raw list of EventListener objects. It also serves as the lock for register and
     * unregister.
     */
    ArrayList mListeners;

    /**
     * A single Binder created once in the constructor. The same instance goes to every service
     * call that takes a token, such as pin block, cancel, PIN verify, self-check and
     * app-service-state.
     */
    private IBinder mICallBack;
    /**
     * This stays null when neither the current thread nor the process has a Looper.
     */
    EventHandler mEventHandler;
    /**
     * One stub instance for the whole process. It is registered both in the constructor and
     * whenever the listener list grows to one entry.
     */
    private SecurityListener mSecurityListener;

    // Forwards service callbacks to the event handler as messages.
    private class SecurityListener extends IPosSecurityListener$Stub {
        /**
         * Only PosSecurityManager creates this stub, once, in its constructor.
         */
        private SecurityListener() {
        }

        /**
         * Callbacks arrive on a binder thread. Posting a message moves the work onto the handler's
         * Looper thread, with err in arg1 and no obj.
         */
        public void onError(int err) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG, "sn error=" + err);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONERROR, err, 0, null));
        }

        /**
         * The self-check return code goes in arg1 and the info string in obj.
         */
        public void onHwSelftCheckRet(int retCode, String info) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG,
                        "onHwSelftCheckRet retCode=" + retCode);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONHW_SELFCHECK_RET, retCode, 0, info));
        }

        /**
         * The sensor trigger cause is carried in arg1.
         */
        public void onHwSensorTriggered(int triggerCause) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG,
                        "onHwSensorTriggered triggerCause=" + triggerCause);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONHW_SENSOR_TRIGGERED, triggerCause, 0, null));
        }

        /**
         * obtainMessage(what, obj) leaves arg1 at 0, so only the info string is carried.
         */
        public void onInfo(String info) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG, "sn info=" + info);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONINFO, info));
        }

        /**
         * The key code goes in arg1; no string is attached.
         */
        public void onKeyboardInput(int keycode) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG, "sn m_keycode=" + keycode);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONKEYBOARD_INPUT, keycode, 0, null));
        }

        /**
         * The string from the service is attached as obj; arg1 stays 0.
         */
        public void onKeyboardShow(String inputOut) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG, "sn onKeyboardShow");
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONKEYBOARD_SHOW, inputOut));
        }

        /**
         * retCode goes in arg1 and the pin block data string in obj, so a handler needs both to
         * tell success from failure.
         */
        public void onPedGetPinBlockRet(int retCode, String pData) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG,
                        "onPedGetPinBlockRet retCode=" + retCode);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONPED_PINBLOCK_RET, retCode, 0, pData));
        }

        /**
         * retCode goes in arg1 and info in obj.
         */
        public void onPedKeyManage(int retCode, String info) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG, "onPedKeyManage retCode="
                        + retCode);
            }
            mEventHandler.sendMessage(mEventHandler.obtainMessage(
                SECURITY_MSG_ONPED_KEY_MANAGE, retCode, 0, info));
        }

        /**
         * Only the return code is carried, in arg1.
         */
        public void onPedVerifyPinRet(int retCode) {
            if (DEBUG) {
                PosLog.d(PosSecurityManager.TAG, "onPedVerifyPinRet retCode="
                        + retCode);
            }
            mEventHandler
                    .sendMessage(mEventHandler.obtainMessage(SECURITY_MSG_ONPED_VERIFY_PIN,
                            retCode, 0, null));
        }
    }

    /**
     * The order matters. The listener list and handler exist before the stub is registered, so a
     * callback arriving right after registration finds mEventHandler already set.
     */
    private PosSecurityManager() {
        mListeners = new ArrayList();

        // The current thread's Looper wins. The main Looper is the fallback, and if neither exists
        // the handler stays null.
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            mEventHandler = new EventHandler(this, myLooper);
        } else if ((myLooper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, myLooper);
        } else {
            mEventHandler = null;
        }

        mICallBack = new Binder();
        mSecurityListener = new SecurityListener();
        // A RemoteException is only logged, and construction finishes with the stub unregistered.
        // The next registerListener call that brings the list to one entry tries again.
        try {
            getService().registerListener(mSecurityListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        PosUtils.checkVersion("PosSecurityManager");
    }

    /**
     * This returns the eagerly built instance and never creates a new one.
     */
    public static PosSecurityManager getDefault() {
        return mInstance;
    }

    /**
     * There is no caching. Each call asks ServiceManager again and wraps the binder through the
     * Stub's asInterface, so every wrapper works against whatever binder is currently published.
     */
    private IPosSecurityService getService() {
        return IPosSecurityService$Stub.asInterface(ServiceManager
                .getService("com.pos.service.security"));
    }

    /**
     * This is the common wrapper pattern: -1 is returned if the remote call throws, otherwise the
     * service's return value. rspBuf is passed as the response holder.
     */
    public int GmGetInfo(byte[] reqBuf, PosByteArray rspBuf) {
        int ret = -1;
        try {
            ret = getService().GmGetInfo(reqBuf, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null when the remote call fails, so callers must handle null as well as a string.
     */
    public String GmGetVersion() {
        String ret = null;
        try {
            ret = getService().GmGetVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * cleartextData is handed to the service as the output holder. -1 signals a transport failure.
     */
    public int GmSM2Decrypt(byte[] prikey, byte[] cipherData,
            PosByteArray cleartextData) {
        int ret = -1;
        try {
            ret = getService().GmSM2Decrypt(prikey, cipherData, cleartextData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * pubkeyXY, id and data go to the service together, with md as the output holder for the
     * digest.
     */
    public int GmSM2Digest(byte[] pubkeyXY, byte[] id, byte[] data,
            PosByteArray md) {
        int ret = -1;
        try {
            ret = getService().GmSM2Digest(pubkeyXY, id, data, md);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int GmSM2Encrypt(byte[] pubkeyXY, byte[] cleartextData,
            PosByteArray cipherData) {
        int ret = -1;
        try {
            ret = getService().GmSM2Encrypt(pubkeyXY, cleartextData,
                    cipherData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * signature is the output holder; a caller checks the returned code before reading it.
     */
    public int GmSM2Sign(byte[] prikey, byte[] dataHash,
            PosByteArray signature) {
        int ret = -1;
        try {
            ret = getService().GmSM2Sign(prikey, dataHash, signature);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike the other SM2 calls there is no output holder, so the result is the returned int
     * alone, and -1 also covers a transport failure.
     */
    public int GmSM2Verify(byte[] pubkeyXY, byte[] data, byte[] signature) {
        int ret = -1;
        try {
            ret = getService().GmSM2Verify(pubkeyXY, data, signature);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int GmSM3Digest(byte[] orgData, PosByteArray md) {
        int ret = -1;
        try {
            ret = getService().GmSM3Digest(orgData, md);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int GmTransmitData(byte[] reqBuf, PosByteArray rspBuf) {
        int ret = -1;
        try {
            ret = getService().GmTransmitData(reqBuf, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * mode takes one of the PED_CALC_DES_MODE_* values, and dataBuf receives the result.
     */
    public int PedCalDes(int keyIdx, int mode, byte[] data, PosByteArray dataBuf) {
        int ret = -1;
        try {
            ret = getService().PedCalDes(keyIdx, mode, data, dataBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * This passes the same mICallBack token that PedGetPinBlock and PedGetPsamPinBlock send, so
     * the cancel carries the identical token object.
     */
    public int PedCancelPinBlock() {
        int ret = -1;
        try {
            ret = getService().PedCancelPinBlock(mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedDeleteKeyEntry(String keyName) {
        int ret = -1;
        try {
            ret = getService().PedDeleteKeyEntry(keyName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * ksnBuf and desBuf are both output holders, so a single call yields the KSN and the DES
     * result.
     */
    public int PedDukptDes(int keyGrpId, int keyType, byte[] vec, int mode,
            byte[] data, PosByteArray ksnBuf, PosByteArray desBuf) {
        int ret = -1;
        try {
            ret = getService().PedDukptDes(keyGrpId, keyType, vec, mode, data,
                    ksnBuf, desBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes only the key group id and returns the service code, or -1.
     */
    public int PedDukptIncreaseKsn(int keyGrpId) {
        int ret = -1;
        try {
            ret = getService().PedDukptIncreaseKsn(keyGrpId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Takes no arguments; the outcome is known only from the returned code.
     */
    public int PedErase() {
        int ret = -1;
        try {
            ret = getService().PedErase();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedGetDukptKsn(int keyGrpId, PosByteArray ksnBuf) {
        int ret = -1;
        try {
            ret = getService().PedGetDukptKsn(keyGrpId, ksnBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedGetKcv(int keyType, int keyIdx, PedKcvInfo kcvInfo,
            PosByteArray rspBuf) {
        int ret = -1;
        try {
            ret = getService().PedGetKcv(keyType, keyIdx, kcvInfo, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedGetKeyEntry(String keyName, PosByteArray keyEntry) {
        int ret = -1;
        try {
            ret = getService().PedGetKeyEntry(keyName, keyEntry);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The fallback here is 0 rather than -1, so a transport failure looks the same as a size of
     * zero.
     */
    public long PedGetKeyEntrySize(String keyNamePre) {
        long ret = 0;

        try {
            ret = getService().PedGetKeyEntrySize(keyNamePre);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public int PedGetMac(int keyIdx, int mode, byte[] data, PosByteArray lrcBuf) {
        int ret = -1;
        try {
            ret = getService().PedGetMac(keyIdx, mode, data, lrcBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Both lrcBuf and ksnBuf are output holders for the MAC and the KSN used.
     */
    public int PedGetMacDukpt(int keyGrpId, int mode, byte[] data,
            PosByteArray lrcBuf, PosByteArray ksnBuf) {
        int ret = -1;
        try {
            ret = getService().PedGetMacDukpt(keyGrpId, mode, data, lrcBuf,
                    ksnBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * keyIdxOrGrpId is one parameter used for both fetch modes. The mICallBack token is appended
     * after the caller's arguments.
     */
    public int PedGetPinBlock(int fetchMode, int keyIdxOrGrpId, int pinBlockFmt,
            int timeoutMs, byte[] data, String expPinLenInd) {
        int ret = -1;
        try {
            ret = getService().PedGetPinBlock(fetchMode, keyIdxOrGrpId,
                    pinBlockFmt, timeoutMs, data, expPinLenInd, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same shape as PedGetPinBlock, but with a PSAM index and an APDU command, and the same
     * mICallBack token.
     */
    public int PedGetPsamPinBlock(int psamIdx, int pinBlockFmt, int timeoutMs,
            byte[] data, String expPinLenInd, byte[] apduCmd) {
        int ret = -1;
        try {
            ret = getService().PedGetPsamPinBlock(psamIdx, pinBlockFmt,
                    timeoutMs, data, expPinLenInd, apduCmd, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedGetRandom(int len, PosByteArray retNum) {
        int ret = -1;
        try {
            ret = getService().PedGetRandom(len, retNum);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * keyType takes a PED_WRITE_KEY_TYPE_* value. A result of -1 cannot be mistaken for the
     * PED_WRITE_KEY_RESULT_* codes, which run from 0 to 3.
     */
    public int PedGetWriteKeyResult(int keyType) {
        int ret = -1;
        try {
            ret = getService().PedGetWriteKeyResult(keyType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * cmd takes one of the PED_KEY_MANAGE_CMD_* values.
     */
    public int PedKeyManage(int cmd) {
        int ret = -1;
        try {
            ret = getService().PedKeyManage(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns null on a transport failure, which looks the same as the service returning null.
     */
    public String[] PedListKeyEntry(String keyNamePre) {
        String[] ret = null;

        try {
            ret = getService().PedListKeyEntry(keyNamePre);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public int PedRsaRecover(int keyIdx, byte[] encData, PosByteArray decData) {
        int ret = -1;
        try {
            ret = getService().PedRsaRecover(keyIdx, encData, decData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedSetIntervalTime(int tpkTimer, int takTimer) {
        int ret = -1;
        try {
            ret = getService().PedSetIntervalTime(tpkTimer, takTimer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedSetKeyEntry(String keyName, byte[] keyEntry) {
        int ret = -1;
        try {
            ret = getService().PedSetKeyEntry(keyName, keyEntry);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedSetKeyLayout(byte[] layout, int tpType) {
        int ret = -1;
        try {
            ret = getService().PedSetKeyLayout(layout, tpType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedSetKeyTag(byte[] reqBuf) {
        int ret = -1;
        try {
            ret = getService().PedSetKeyTag(reqBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The method returns void, so a RemoteException leaves the caller with no sign that the write
     * failed.
     */
    public void PedSetWriteKeyResult(int keyType, int result) {
        try {
            getService().PedSetWriteKeyResult(keyType, result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the mICallBack token as the last argument, as PedVerifyPlainPin does.
     */
    public int PedVerifyCipherPin(int psamIdx, int mode,
            int timeoutMs, String expPinLenInd, PedRsaPinKey pedRsaPinKey) {
        int ret = -1;
        try {
            ret = getService().PedVerifyCipherPin(psamIdx, mode,
                    timeoutMs, expPinLenInd, pedRsaPinKey, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedVerifyPlainPin(int psamIdx, int mode,
            int timeoutMs, String expPinLenInd) {
        int ret = -1;
        try {
            ret = getService().PedVerifyPlainPin(psamIdx,
                    mode, timeoutMs, expPinLenInd, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedWriteKey(PedKeyInfo keyInfo, PedKcvInfo kcvInfo) {
        int ret = -1;
        try {
            ret = getService().PedWriteKey(keyInfo, kcvInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedWriteKeyVar(int keyType, int keyIdx, byte[] data) {
        int ret = -1;
        try {
            ret = getService().PedWriteKeyVar(keyType, keyIdx, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedWriteRsaKey(int keyIdx, byte[] number, byte[] expo) {
        int ret = -1;
        try {
            ret = getService().PedWriteRsaKey(keyIdx, number, expo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int PedWriteTIK(int keyGrpIdx, int tlkIdx, int tikLen,
            byte[] data, byte[] ksnData, PedKcvInfo kcvInfo) {
        int ret = -1;
        try {
            ret = getService().PedWriteTIK(keyGrpIdx, tlkIdx, tikLen, data,
                    ksnData, kcvInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * rspData is the output holder; -1 signals a transport failure.
     */
    public int SysActSecurityFun(byte[] reqData, PosByteArray rspData) {
        int ret = -1;
        try {
            ret = getService().SysActSecurityFun(reqData, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns false on a transport failure, which looks the same as the state being off.
     */
    public boolean SysGetAppServiceState() {
        boolean ret = false;
        try {
            ret = getService().SysGetAppServiceState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int SysGetWriteKeyResult() {
        int ret = -1;
        try {
            ret = getService().SysGetWriteKeyResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * hwDevice takes HW_SELF_CHECK_MASK_* bits. The token is passed along as it is for the other
     * interactive calls.
     */
    public int SysHwSelfCheck(int hwDevice) {
        int ret = -1;
        try {
            ret = getService().SysHwSelfCheck(hwDevice, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * reqBuf is filled as the output holder here, even though its name suggests input.
     */
    public int SysRemoteUnlockReq(int mode, PosByteArray reqBuf) {
        int ret = -1;
        try {
            ret = getService().SysRemoteUnlockReq(mode, reqBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int SysRemoteUnlockRsp(int mode, byte[] rspData) {
        int ret = -1;
        try {
            ret = getService().SysRemoteUnlockRsp(mode, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int SysSensorCheck(byte[] reqData, PosByteArray rspBuf) {
        int ret = -1;
        try {
            ret = getService().SysSensorCheck(reqData, rspBuf);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The method returns void, so failures are only logged; the token goes with the state.
     */
    public void SysSetAppServiceState(boolean appServiceIn) {
        try {
            getService().SysSetAppServiceState(appServiceIn, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method returns void; a failure is only logged.
     */
    public void SysSetWriteKeyResult(int result) {
        try {
            getService().SysSetWriteKeyResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * null and already-present listeners are ignored. Without multi-user callback support the list
     * is cleared first, so it holds at most one listener, the newest.
     */
    public void registerListener(EventListener listener) {
        synchronized (mListeners) {
            if (DEBUG) {
                PosLog.d(TAG, "registerListener listener= " + listener);
            }
            if (listener != null && !mListeners.contains(listener)) {
                if (!PosServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    mListeners.clear();
                }
                mListeners.add(listener);
                // This is true on the first add. In single-listener mode it is also true on every
                // replacement: A is added (size 1, register), then B clears A and is added (size
                // 1, register again).
                if (mListeners.size() == 1) {
                    try {
                        getService().registerListener(mSecurityListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removing a listener that is absent, or null, leaves the list unchanged. The stub stays
     * registered with the service even when the list empties.
     */
    public void unregisterListener(EventListener listener) {
        if (DEBUG) {
            PosLog.d(TAG, "unregisterListener listener= " + listener);
        }
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }
}
