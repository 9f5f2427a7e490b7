// Stand-in for the external PIN pad service ("dralero_device_externalpinpad_service"): reports the pad's
// identity, gives random numbers, shows messages, keeps the work keys it is sent and computes X9.19 MACs
// under them. The pad's other commands are not emulated (null / nothing).
package com.dralero.standin;

import com.dralero.dev.externalpinpad.ExternalPINpadUtil;
import com.dralero.dev.externalpinpad.IExternalPinPad;
import com.dralero.dev.externalpinpad.IPinPadInputPinCallback;
import com.dralero.dev.externalpinpad.PinInfo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ExternalPinPadStandIn extends IExternalPinPad.Stub {
    private final SecureRandom random = new SecureRandom();
    private final Map<Byte, byte[]> workKeys = new HashMap<>();
    private final String[] identity = {"", "", "", "", "", ""};
    private String message;

    /** The pad's identity: hardware, sn, id, ax, no, firm. */
    public synchronized void setIdentity(String... fields) {
        System.arraycopy(fields, 0, identity, 0, 6);
    }

    /** The message shown last. */
    public synchronized String getMessage() {
        return message;
    }


    @Override
    public void open() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void close() {
    }

    @Override
    public void downloadMkey1(byte mKeyID, byte mode, byte cno, byte[] psw, byte[] key, byte[] authCode) {
    }

    @Override
    public void downloadMkey2(byte mKeyID, byte mode, byte[] key) {
    }

    @Override
    public synchronized void updateWKey(byte mKeyID, byte wKeyID, byte type, byte[] key, byte[] useNo, byte[] authCode) {
        workKeys.put(wKeyID, key.clone());
    }

    @Override
    public void downTMK(byte[] tmk, byte[] checkValue, byte keyId) {
    }

    @Override
    public void downKEY(byte[] kek) {
    }

    /** X9.19 of the data, zero-padded, under the work key, as ExternalPINpadUtil.getAuthCode computes it. */
    @Override
    public synchronized byte[] getMac(byte wKeyID, byte mode, byte type, byte[] data, byte[] authCode) {
        byte[] key = workKeys.get(wKeyID);
        if (key == null) {
            return null;
        }
        try {
            return ExternalPINpadUtil.getAuthCode(key, data, new byte[0], null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] getPinModeOne(byte pKeyID, int min, int max, byte[] cardno, byte[] tips, int timeout) {
        return null;
    }

    @Override
    public byte[] getPinModeOneWithDisperse(byte pKeyID, byte mode, int min, int max, byte[] cardno, byte[] disper, byte[] tips, int timeout) {
        return null;
    }

    @Override
    public byte[] getPinModeTwo(byte pKeyID, int min, int max, byte[] cardno, byte[] tips, int timeout) {
        return null;
    }

    @Override
    public byte[] getPinModeTwoWithDisperse(byte pKeyID, byte mode, int min, int max, byte[] cardno, byte[] disper, byte[] tips, int timeout) {
        return null;
    }

    @Override
    public byte[] termMkeyParallelDownload(byte mKeyID, byte[] key, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] getRandom() {
        byte[] r = new byte[8];
        random.nextBytes(r);
        return r;
    }

    @Override
    public void disperseWkey(byte mKeyID, byte wKeyID, byte mode, byte[] key, byte[] useNo, byte[] authCode) {
    }

    @Override
    public void clearWKey(byte mode, byte wKeyID, byte[] authCode) {
    }

    @Override
    public void tranEncryptData(byte wKeyID, byte flag, byte[] data) {
    }

    @Override
    public synchronized void display(boolean light, boolean lightOnShow, boolean voice, boolean onLine1, byte[] msg, byte[] authCode) {
        message = new String(msg, Charset.forName("GBK"));
    }

    @Override
    public byte[] factoryLogo() {
        return null;
    }

    @Override
    public byte[] publishPINPad(byte[] noneUsed, byte[] serialNo, byte childDirCount, byte[] log, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] restorePINPad(byte[] data, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] getTime() {
        return null;
    }

    @Override
    public void selectDirectory(byte dir) {
    }

    @Override
    public byte[] setBps(byte flag, byte bps, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] setTime(byte century, byte year, byte mon, byte day, byte hour, byte min, byte sec, byte weekOfDay, byte[] authCode) {
        return null;
    }

    /** hardware 8, sn 16, id 8, ax 8, no 2, firm 8: the split ExternalPinPadManager.getVersion does. */
    @Override
    public synchronized byte[] getVersion() {
        byte[] version = new byte[50];
        int at = 0;
        int[] sizes = {8, 16, 8, 8, 2, 8};
        for (int i = 0; i < 6; i++) {
            byte[] field = identity[i].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(field, 0, version, at, Math.min(field.length, sizes[i]));
            at += sizes[i];
        }
        return version;
    }

    @Override
    public byte dirSecurityAuthenticate(byte dir, byte[] time, byte[] authCode) {
        return -1;
    }

    @Override
    public byte[] readLog(byte wKeyID, byte func, byte offset, byte param, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] selectPIK(byte pKeyID, byte pKeyMode, byte[] rfu, byte[] authCode) {
        return null;
    }

    @Override
    public void cancelGetPin() {
    }

    @Override
    public void setUID(byte[] uid) {
    }

    @Override
    public void getPinWithMethodOne(PinInfo pinInfo, IPinPadInputPinCallback callback) {
    }

    @Override
    public void getPinWithMethodTwo(PinInfo pinInfo, IPinPadInputPinCallback callback) {
    }

    @Override
    public void setPSW(byte id, byte[] psw) {
    }

    @Override
    public byte[] encryptDataWithDisperse(byte wKeyID, byte mode, byte[] data, byte[] disper) {
        return null;
    }

    @Override
    public byte[] encryptData(byte wKeyID, byte mode, byte[] data, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] getPinBlockOne(byte pKeyID, byte mode, int min, int max, byte[] cardno, int isDisper, byte[] disper, byte[] tips, int timeout) {
        return null;
    }

    @Override
    public byte[] getPinBlockTwo(byte pKeyID, byte mode, int min, int max, byte[] cardno, int isDisper, byte[] disper, byte[] tips, int timeout) {
        return null;
    }

    @Override
    public byte[] updateMKey1(byte mode, byte mKeyID, byte[] key, byte[] chkval, byte[] authCode) {
        return null;
    }

    @Override
    public byte[] updateMKey2(byte mode, byte pikID, byte[] pik, byte[] pikChkVal, byte makID, byte[] mak, byte[] makChkVal, byte tdkID, byte[] tdk, byte[] tdkChkVal, byte[] authCode) {
        return null;
    }
}
