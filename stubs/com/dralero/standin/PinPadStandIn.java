// Stand-in for the terminal's PIN pad service ("dralero_device_pinpad"): keeps the master and work keys
// loaded into it (checked by their KCV), computes MACs (X9.19, CUP ECB) and, from the keys pressed on it,
// ISO 9564 format 0 PIN blocks under the PIN key. SM4, RSA, signing, TEK and raw commands are not emulated.
package com.dralero.standin;

import android.os.Parcel;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.pinpad.EDRSACmd;
import com.dralero.dev.pinpad.EDSCmd;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.pinpad.GetPinCmd;
import com.dralero.dev.pinpad.IGetPinListener;
import com.dralero.dev.pinpad.IPinPad$Stub;
import com.dralero.dev.pinpad.IProduceTestCallBack;
import com.dralero.dev.pinpad.PINPadVersion;
import com.dralero.dev.pinpad.PINSignCmd;
import com.dralero.dev.util.ParcelableUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PinPadStandIn extends IPinPad$Stub {
    private static final int DEV_ID = 1;
    private static final int WKEY_TYPE_PIK = 1;
    private static final int WKEY_TYPE_MAK = 2;
    private static final int PIN_ENCRYPT_FAILED = 0x82;
    private static final int PIN_BLOCK_FAILED = 0x83;
    // the stand-in's own error ids
    private static final int KCV_ERROR = 0x10;
    private static final int NO_KEY = 0x11;

    private final DeviceWorker worker = new DeviceWorker("pinpad-standin");
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, byte[]> mainKeys = new HashMap<>();
    private final Map<String, byte[]> workKeys = new HashMap<>();
    private final String[] version = {"", "", "", "", "", ""};
    private long rtcOffset;
    private GetPinCmd pinCmd;
    private IGetPinListener pinListener;
    private final StringBuilder pin = new StringBuilder();

    /** The pad's identity: boot hardware/software/build time, then app hardware/software/build time. */
    public synchronized void setVersion(String... fields) {
        System.arraycopy(fields, 0, version, 0, 6);
    }

    /** Digit keys pressed on the pad while it is getting a PIN. */
    public synchronized void pressDigits(String digits) {
        for (char c : digits.toCharArray()) {
            if (pinListener == null) {
                return;
            }
            pin.append(c);
            IGetPinListener l = pinListener;
            int n = pin.length();
            worker.post(() -> l.onInputChanged(n));
            if (n >= pinCmd.getMax()) {
                finishPin();
            }
        }
    }

    public synchronized void pressConfirm() {
        if (pinListener != null) {
            finishPin();
        }
    }

    public synchronized void pressCancel() {
        if (pinListener != null) {
            IGetPinListener l = pinListener;
            pinListener = null;
            worker.post(l::onCancel);
        }
    }

    private void finishPin() {
        IGetPinListener l = pinListener;
        pinListener = null;
        if (pin.length() < pinCmd.getMin()) {
            worker.post(() -> l.onFailed(PIN_BLOCK_FAILED, "获取pinblock失败"));
            return;
        }
        byte[] pik = workKeys.get(WKEY_TYPE_PIK + ":" + pinCmd.getwKeyId());
        if (pik == null) {
            worker.post(() -> l.onFailed(PIN_ENCRYPT_FAILED, "获取密钥失败"));
            return;
        }
        try {
            byte[] block = tdes(Cipher.ENCRYPT_MODE, pik, iso0(pin.toString(), pinCmd.getCardNo()));
            worker.post(() -> l.onSuccess(block));
        } catch (Exception e) {
            worker.post(() -> l.onFailed(PIN_ENCRYPT_FAILED, e.toString()));
        }
    }

    /** ISO 9564 format 0: PIN field (0, length, digits, F...) XOR PAN field (0000 + 12 digits). */
    static byte[] iso0(String pin, byte[] cardNo) {
        StringBuilder field = new StringBuilder("0").append(Integer.toHexString(pin.length())).append(pin);
        while (field.length() < 16) {
            field.append('F');
        }
        byte[] block = hex(field.toString());
        if (cardNo != null) {
            byte[] pan = hex(new String(cardNo, StandardCharsets.US_ASCII));
            for (int i = 0; i < 8; i++) {
                block[i] ^= pan[i];
            }
        }
        return block;
    }

    @Override
    public synchronized void getPin(GetPinCmd cmd, IGetPinListener listener) {
        pinCmd = cmd;
        pinListener = listener;
        pin.setLength(0);
    }

    @Override
    public void confirmGetPin() {
        pressConfirm();
    }

    @Override
    public void cancelGetPin() {
        pressCancel();
    }

    @Override
    public synchronized int loadMainkey(int keyID, byte[] plainKeyData, byte[] keyCV) {
        if (!kcvOk(plainKeyData, keyCV)) {
            return DeviceWorker.error(KCV_ERROR, DEV_ID);
        }
        mainKeys.put(keyID, plainKeyData.clone());
        return 0;
    }

    @Override
    public synchronized int loadWorkKey(int keyType, int masterKeyIndex, int workKeyIndex, byte[] keyValue,
            byte[] checkValue) {
        byte[] mk = mainKeys.get(masterKeyIndex);
        if (mk == null) {
            return DeviceWorker.error(NO_KEY, DEV_ID);
        }
        try {
            byte[] wk = tdes(Cipher.DECRYPT_MODE, mk, keyValue);
            if (!kcvOk(wk, checkValue)) {
                return DeviceWorker.error(KCV_ERROR, DEV_ID);
            }
            workKeys.put(keyType + ":" + workKeyIndex, wk);
            return 0;
        } catch (Exception e) {
            return -6;
        }
    }

    /** The command is read as GetMacCmd(Parcel) reads it: mode, wKeyID, type, random, data, useSm4. */
    @Override
    public synchronized BinderRet getMac(GetMacCmd cmd) {
        Parcel p = Parcel.obtain();
        try {
            cmd.writeToParcel(p, 0);
            p.setDataPosition(0);
            p.readByte();
            byte wKeyID = p.readByte();
            byte type = p.readByte();
            ParcelableUtil.readByteArray(p);
            byte[] data = ParcelableUtil.readByteArray(p);
            byte useSm4 = p.readByte();
            // GetMacCmd.setUseSm4(true) writes 0
            if (useSm4 == 0) {
                return new BinderRet(-1);
            }
            byte[] mak = workKeys.get(WKEY_TYPE_MAK + ":" + wKeyID);
            if (mak == null) {
                return new BinderRet(DeviceWorker.error(NO_KEY, DEV_ID));
            }
            byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
            if (type == GetMacCmd.TYPE_X919) {
                return new BinderRet(0, x919(mak, padded), null);
            }
            if (type == GetMacCmd.TYPE_CUP_ECB) {
                return new BinderRet(0, cupEcb(mak, padded), null);
            }
            return new BinderRet(-1);
        } catch (Exception e) {
            return new BinderRet(-6);
        } finally {
            p.recycle();
        }
    }

    /** X9.19: DES CBC-MAC under the left key, the last block decrypted under the right key and encrypted again. */
    static byte[] x919(byte[] key, byte[] data) throws Exception {
        byte[] left = Arrays.copyOfRange(key, 0, 8);
        byte[] right = key.length >= 16 ? Arrays.copyOfRange(key, 8, 16) : left;
        byte[] mac = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= data[i + j];
            }
            mac = des(Cipher.ENCRYPT_MODE, left, mac);
        }
        return des(Cipher.ENCRYPT_MODE, left, des(Cipher.DECRYPT_MODE, right, mac));
    }

    /** CUP ECB: XOR of the blocks, hex; left half encrypted, XOR right half, encrypted; first 8 hex digits. */
    static byte[] cupEcb(byte[] key, byte[] data) throws Exception {
        byte[] xor = new byte[8];
        for (int i = 0; i < data.length; i++) {
            xor[i % 8] ^= data[i];
        }
        byte[] hex = ApduCard.hex(xor).getBytes(StandardCharsets.US_ASCII);
        byte[] e = tdes(Cipher.ENCRYPT_MODE, key, Arrays.copyOfRange(hex, 0, 8));
        for (int i = 0; i < 8; i++) {
            e[i] ^= hex[8 + i];
        }
        e = tdes(Cipher.ENCRYPT_MODE, key, e);
        return Arrays.copyOfRange(ApduCard.hex(e).getBytes(StandardCharsets.US_ASCII), 0, 8);
    }

    private static boolean kcvOk(byte[] key, byte[] kcv) {
        if (kcv == null || kcv.length == 0) {
            return true;
        }
        try {
            byte[] check = tdes(Cipher.ENCRYPT_MODE, key, new byte[8]);
            return Arrays.equals(Arrays.copyOf(check, kcv.length), kcv);
        } catch (Exception e) {
            return false;
        }
    }

    /** 3DES ECB under a single (8), double (16, K1K2K1) or triple (24) length key. */
    static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[i % key.length];
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Override
    public BinderRet getRandom() {
        byte[] r = new byte[8];
        random.nextBytes(r);
        return new BinderRet(0, r, null);
    }

    @Override
    public synchronized long getRTCTime() {
        return System.currentTimeMillis() / 1000 + rtcOffset;
    }

    @Override
    public synchronized int setRTCTime(long sec) {
        rtcOffset = sec - System.currentTimeMillis() / 1000;
        return 0;
    }

    @Override
    public synchronized BinderRet getPinVersion() {
        PINPadVersion v = new PINPadVersion();
        v.setBootHardVer(version[0].getBytes(StandardCharsets.US_ASCII));
        v.setBootSoftVer(version[1].getBytes(StandardCharsets.US_ASCII));
        v.setBootBuildTime(version[2].getBytes(StandardCharsets.US_ASCII));
        v.setAppHardVer(version[3].getBytes(StandardCharsets.US_ASCII));
        v.setAppSoftVer(version[4].getBytes(StandardCharsets.US_ASCII));
        v.setAppBuildTime(version[5].getBytes(StandardCharsets.US_ASCII));
        return new BinderRet(0, null, v);
    }

    @Override
    public BinderRet sendCmd(byte[] cmd) {
        return new BinderRet(-1);
    }

    @Override
    public int firmwareSignAuth(PINSignCmd cmd) {
        return -1;
    }

    @Override
    public BinderRet encrypt(byte[] data) {
        return new BinderRet(-1);
    }

    @Override
    public BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) {
        return new BinderRet(-1);
    }

    @Override
    public BinderRet encryptAndDecryptRSA(EDRSACmd cmd) {
        return new BinderRet(-1);
    }

    @Override
    public BinderRet getAuthCode(byte[] randoms) {
        return new BinderRet(-1);
    }

    @Override
    public BinderRet encryptData(byte[] data) {
        return new BinderRet(-1);
    }

    @Override
    public void produceTest(byte mode, IProduceTestCallBack callback) {
        worker.post(() -> callback.onFailed(-1, "not emulated"));
    }

    @Override
    public int loadEncryptedMainkey(int keyID, byte[] keyData, byte[] keyCV) {
        return -1;
    }

    @Override
    public int tekDownload(byte mode, byte tekID, byte[] tekBlock, byte[] checkCV) {
        return -1;
    }

    @Override
    public int loadKekEncryptedMainKey(byte downloadMode, byte keyLen, byte kekID, byte[] encryptKeyData,
            byte[] keyCV) {
        return -1;
    }

    @Override
    public int setSoftPinPadHeight(int pix) {
        return -1;
    }

    @Override
    public int loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) {
        return -1;
    }

    @Override
    public int loadSm4WorkKey(int keyType, int mainKeyId, int wKeyId, byte[] keyValue, byte[] kcv) {
        return -1;
    }
}
