/*
 * Client-side access to a card-reader system service, found by name, for contact, contactless,
 * magnetic, memory and other card operations. A single instance is built when the class loads; its
 * constructor picks a looper for the event handler, registers an internal binder listener with the
 * service and checks the version. Most operations fetch the service again, forward the call and
 * return its result, or -1 if the remote call throws RemoteException. Card events go from the
 * service into the callback listener, onto the event handler and out to the listeners registered
 * here; the list is shared with the handler under its own lock.
 */
package com.pos.sdk.card;

import android.os.Binder;
import android.os.Bundle;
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
import java.util.Arrays;
import java.util.List;

public class PosCardManager {

    private static final String TAG = "PosCardManager";

    public static final int ICCCARD_READER_BAUDRATE_9600 = 17;
    public static final int ICCCARD_READER_BAUDRATE_19200 = 18;
    public static final int ICCCARD_READER_BAUDRATE_38400 = 19;
    public static final int ICCCARD_READER_BAUDRATE_76800 = 20;
    public static final String ICCCARD_READER_KEY_BAUDRATE = "icccard-baudrate";
    public static final String ICCCARD_READER_KEY_SLOT = "icccard-slot";
    public static final String ICCCARD_READER_RESET_AFTER_DETECT = "icccard-reset-after-detect";

    public static final int MAGCARD_DATA_TYPE_ENCRYPT = 2;
    public static final String MAGCARD_READER_KEY_ENCRYPT_DATA_MODE = "magcard-encrypt-data-mode";
    public static final String MAGCARD_READER_KEY_ENCRYPT_DATA_TTKIDX = "magcard-encrypt-data-ttkidx";
    public static final String MAGCARD_READER_KEY_FETCH_DATA_TYPE = "magcard-fetch-data-type";
    public static final int MAGCARD_DATA_TYPE_PLAIN = 1;
    public static final int MAGCARD_TRACK_TLV_TAG_1 = 1;
    public static final int MAGCARD_TRACK_TLV_TAG_2 = 2;
    public static final int MAGCARD_TRACK_TLV_TAG_3 = 3;

    public static final String MEMORYCARD_READER_KEY_CARD_TYPE = "memorycard-type";
    public static final int MEMORYCARD_TYPE_AT24C01 = 16;
    public static final int MEMORYCARD_TYPE_AT24C02 = 17;
    public static final int MEMORYCARD_TYPE_AT24C04 = 18;
    public static final int MEMORYCARD_TYPE_AT24C08 = 19;
    public static final int MEMORYCARD_TYPE_AT24C16 = 20;
    public static final int MEMORYCARD_TYPE_AT24C32 = 21;
    public static final int MEMORYCARD_TYPE_AT24C64 = 22;
    public static final int MEMORYCARD_TYPE_AT24C128 = 23;
    public static final int MEMORYCARD_TYPE_AT24C256 = 24;
    public static final int MEMORYCARD_TYPE_AT24C512 = 25;
    public static final int MEMORYCARD_TYPE_AT88SC101 = 1;
    public static final int MEMORYCARD_TYPE_AT88SC102 = 2;
    public static final int MEMORYCARD_TYPE_AT88SC1604 = 3;
    public static final int MEMORYCARD_TYPE_AT88SC153 = 4;
    public static final int MEMORYCARD_TYPE_AT88SC1608 = 5;
    public static final int MEMORYCARD_TYPE_SLE4428 = 6;
    public static final int MEMORYCARD_TYPE_SLE4442 = 7;
    public static final int MEMORYCARD_TYPE_UNKNOW = 0;

    public static final int PICCCARD_INFO_OTHER_CARD_DETECTED = 1;
    public static final int PICCCARD_READER_DETECT_CARD_MODE_A = 65;
    public static final int PICCCARD_READER_DETECT_CARD_MODE_B = 66;
    public static final int PICCCARD_READER_DETECT_CARD_MODE_EMV = 1;
    public static final int PICCCARD_READER_DETECT_CARD_MODE_ISO14443 = 0;
    public static final int PICCCARD_READER_DETECT_CARD_MODE_M1 = 77;
    public static final int PICCCARD_READER_REMOVE_CARD_MODE_EMV = 69;
    public static final int PICCCARD_READER_REMOVE_CARD_MODE_HALT = 72;
    public static final int PICCCARD_READER_REMOVE_CARD_MODE_REMOVE = 82;
    public static final String PICCCARD_READER_KEY_LOGICAL_CHANNEL = "picccard-logic-channel";
    public static final String PICCCARD_READER_KEY_MODE = "picccard-mode";

    public static final int POSCARD_ERROR_DETECT_ERROR = 2;
    public static final int POSCARD_ERROR_DETECT_TIMEOUT = 1;

    /**
     * 7 is 1 | 2 | 4, so it covers the ICC, PICC and MAG categories but not MEMORY, which is 8.
     */
    public static final int POSCARD_READER_ALL = 7;
    public static final int POSCARD_READER_CATEGORY_ICC = 1;
    public static final int POSCARD_READER_CATEGORY_MAG = 4;
    public static final int POSCARD_READER_CATEGORY_MEMORY = 8;
    public static final int POSCARD_READER_CATEGORY_PICC = 2;

    public static final int SWITCH_CARD_TYPE_ICC_SLOT0 = 0;
    public static final int SWITCH_CARD_TYPE_ICC_SLOT1 = 1;
    public static final int SWITCH_CARD_TYPE_ICC_SLOT2 = 2;
    public static final int SWITCH_CARD_TYPE_MAG = 4;
    public static final int SWITCH_CARD_TYPE_MEMORY = 5;
    public static final int SWITCH_CARD_TYPE_PICC = 3;

    static final boolean DEBUG = PosConstants.DEBUG;
    /**
     * CardListener and EventHandler use the literals 1, 2 and 3 instead of these constants, so the
     * values must stay equal to those literals.
     */
    private static final int CARD_MSG_ONINFO = 1;
    private static final int CARD_MSG_ONERROR = 2;
    private static final int CARD_MSG_DETECTED = 3;
    /**
     * Eager singleton: the constructor runs when the class is first used, so Looper.myLooper()
     * there returns the looper of whichever thread touches the class first.
     */
    private static PosCardManager mInstance = new PosCardManager();
    /**
     * Package-private so that CardListener can post to it; it stays null when no looper is found,
     * and card events are then dropped.
     */
    PosCardManager$EventHandler mEventHandler;
    /**
     * A single Binder created per manager and passed to every open and close variant, so all of
     * those calls carry the same token.
     */
    private IBinder mICallBack;
    /**
     * Raw list shared with EventHandler; every read and write synchronizes on the list itself.
     */
    ArrayList mListeners = new ArrayList();
    private PosCardManager$CardListener mCardListener;

    private PosCardManager() {
        Looper looper = null;
        // The current thread's looper is preferred; the main looper is the fallback, and with
        // neither the handler stays null.
        looper = Looper.myLooper();
        if (looper != null) {
            this.mEventHandler = new PosCardManager$EventHandler(this, this, looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                this.mEventHandler = new PosCardManager$EventHandler(this, this, looper);
            } else {
                this.mEventHandler = null;
            }
        }

        mICallBack = new Binder();
        mCardListener = new PosCardManager$CardListener(this);

        try {
            // The callback listener is registered here even before any app listener exists;
            // registerListener registers it again when its list grows to one entry.
            getService().registerListener(mCardListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        PosUtils.checkVersion(TAG);
    }

    public static PosCardManager getDefault() {
        return mInstance;
    }

    private IPosCardService getService() {
        // The service is looked up again on every call instead of being cached.
        return IPosCardService$Stub.asInterface(ServiceManager.getService("com.pos.service.card"));
    }

    public int M1CardKeyAuth(int key_type, int addr_block, byte[] pin, byte[] sn) {
        // Pattern shared by every int method below: start at -1, replace it with the service
        // result, and keep -1 if RemoteException is thrown; a -1 returned by the service itself
        // cannot be told apart from that.
        int return_value = -1;
        try {
            return_value = getService().M1CardKeyAuth(key_type, addr_block, pin, sn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int M1CardOperateBlock(int operator_code, int operator_block, int operator_value, int target_block) {
        int return_value = -1;
        try {
            return_value = getService().M1CardOperateBlock(operator_code, operator_block, operator_value, target_block);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /**
     * rspData is handed to the service together with the call, and the caller reads the response
     * from it afterwards.
     */
    public int M1CardReadBlock(int addr_block, PosByteArray rspData) {
        int return_value = -1;
        try {
            return_value = getService().M1CardReadBlock(addr_block, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int M1CardWriteBlock(int addr_block, byte[] data) {
        int return_value = -1;
        try {
            return_value = getService().M1CardWriteBlock(addr_block, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int MemoryCardTransmitCmd(byte[] data, PosByteArray rspData) {
        int return_value = -1;
        try {
            return_value = getService().MemoryCardTransmitCmd(data, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int MifareCardTransmitCmd(byte[] cmd, PosByteArray rspData) {
        int return_value = -1;
        try {
            return_value = getService().MifareCardTransmitCmd(cmd, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int PiccCardTransmitCmd(byte[] data, PosByteArray rspData) {
        int return_value = -1;
        try {
            return_value = getService().PiccCardTransmitCmd(data, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int SidCardGetSidInfo(PosByteArray sid_info) {
        int return_value = -1;
        try {
            return_value = getService().SidCardGetSidInfo(sid_info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int SidCardTransmitCmd(byte[] cmd, PosByteArray rspData) {
        int return_value = -1;
        try {
            return_value = getService().SidCardTransmitCmd(cmd, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int ViccCardTransmitCmd(int cmd_type, byte[] cmd, PosByteArray rspData) {
        int return_value = -1;
        try {
            return_value = getService().ViccCardTransmitCmd(cmd_type, cmd, rspData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int close() {
        int return_value = -1;
        try {
            // The same mICallBack token that the open variants pass is sent here.
            return_value = getService().close(mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int closeEx(int type) {
        int return_value = -1;
        try {
            // Same as close, but the type argument is forwarded along with the token.
            return_value = getService().closeEx(type, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /**
     * The Bundle form of detection; detectCardEx takes the same options as a String.
     */
    public int detectCard(Bundle params, int timeout_ms) {
        int return_value = -1;
        try {
            return_value = getService().detectCard(params, timeout_ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int detectCardEx(String params, int timeout_ms) {
        int return_value = -1;
        try {
            return_value = getService().detectCardEx(params, timeout_ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /**
     * inStruct is passed through to the service, and the caller reads the card information from it
     * after the call.
     */
    public int getCardInfo(int cardType, PosCardInfo inStruct) {
        int return_value = -1;
        try {
            return_value = getService().getCardInfo(cardType, inStruct);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int getCardInfoList(List outList) {
        int return_value = -1;
        try {
            return_value = getService().getCardInfoList(outList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int getCurrentOperation() {
        int return_value = -1;
        try {
            return_value = getService().getCurrentOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public PosCardManager$Parameters getParameters() {
        // If the remote fetch throws, this returns null instead of a partly filled object, so
        // callers must check for null before passing the result to setParameters.
        PosCardManager$Parameters parm = null;
        try {
            parm = new PosCardManager$Parameters(this);
            // The service returns the whole parameter set in flattened form, and unflatten loads
            // it into the new object's key-value store.
            parm.unflatten(getService().getParameters());
        } catch (RemoteException e) {
            e.printStackTrace();
            parm = null;
        }
        return parm;
    }

    public int open(int open_mode, Bundle params) {
        int return_value = -1;
        try {
            // Unlike detectCard and the transmit methods, the open variants also send mICallBack
            // alongside the mode and options.
            return_value = getService().open(open_mode, params, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int openEx(int open_mode, String params) {
        int return_value = -1;
        try {
            return_value = getService().openEx(open_mode, params, mICallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /*
     * 设置监听器
     * 
     * @param listener 监听器
     */
    public void registerListener(PosCardManager$EventListener listener) {
        if (DEBUG) PosLog.d(TAG, "registerListener listener= " + listener);

        // Null listeners and listeners already in the list are ignored, so adding the same
        // listener twice has no effect.
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                // Without multi-user callback support the list is cleared first, so only the
                // newest listener is kept.
                if (!PosServiceManager.getDefault().isSupportMultiUsersCallback()) {
                    mListeners.clear();
                }
                mListeners.add(listener);

                // With multi-user support, adding A to an empty list gives size 1 and registers
                // the callback listener with the service, while adding B gives size 2 and makes no
                // call. Without that support every accepted add clears the list first, so the size
                // is always 1 and every new listener triggers the call.
                if (1 == mListeners.size()) {
                    try {
                        getService().registerListener(mCardListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public int removeCard(Bundle params) {
        int return_value = -1;
        try {
            return_value = getService().removeCard(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int removeCardEx(String params) {
        int return_value = -1;
        try {
            return_value = getService().removeCardEx(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int resetCard() {
        int return_value = -1;
        try {
            return_value = getService().resetCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int resetCardEx(String params) {
        int return_value = -1;
        try {
            return_value = getService().resetCardEx(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public void setParameters(PosCardManager$Parameters parm) {
        try {
            // The whole set is flattened and sent, not only the changed keys; a null parm throws
            // NullPointerException here before any remote call is made.
            getService().setParameters(parm.flatten());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int switchCard(int cardType, Bundle params) {
        int return_value = -1;
        try {
            return_value = getService().switchCard(cardType, params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int switchCardEx(int cardType, String params) {
        int return_value = -1;
        try {
            return_value = getService().switchCardEx(cardType, params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    public int transmitApduToCard(byte[] inApdu, int inlen, PosByteArray outPdu, PosByteArray outSw) {
        int return_value = -1;
        try {
            // Only the first inlen bytes are sent. Arrays.copyOf pads with zeros when inlen
            // exceeds the array length, and throws NegativeArraySizeException for a negative
            // inlen; for example, a 5-byte array with inlen 3 sends its first 3 bytes.
            return_value = getService().transmitApduToCard(Arrays.copyOf(inApdu, inlen), outPdu, outSw);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return return_value;
    }

    /*
     * 去除监听器
     * 
     * @param listener 监听器
     */
    public void unregisterListener(PosCardManager$EventListener listener) {
        if (DEBUG) PosLog.d(TAG, "unregisterListener listener= " + listener);
        synchronized (mListeners) {
            // Removing a listener that is null or absent changes nothing. The service-side
            // callback listener stays registered even when the list becomes empty, so events still
            // reach the handler and are dispatched to no one.
            mListeners.remove(listener);
        }
    }
}
