// Stand-in for the POS terminal's PED / security system service "com.pos.service.security". It keeps the
// listener and the "app service state" flag; it holds no keys and no PIN pad, so every key, PIN, MAC, crypto
// and self-check call is refused (-1, or null, false).
package com.pos.service.security;

import android.os.IBinder;

import com.pos.sdk.security.IPosSecurityListener;
import com.pos.sdk.security.IPosSecurityService$Stub;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.List;

public class PosSecurityService extends IPosSecurityService$Stub {
    private final List<IPosSecurityListener> listeners = new ArrayList<IPosSecurityListener>();
    private boolean appServiceState;

    public synchronized void registerListener(IPosSecurityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(IPosSecurityListener listener) {
        listeners.remove(listener);
    }

    public synchronized void SysSetAppServiceState(boolean in, IBinder listener) {
        appServiceState = in;
    }

    public synchronized boolean SysGetAppServiceState() {
        return appServiceState;
    }

    public int PedCalDes(int keyIdx, int type, byte[] src, PosByteArray output) {
        return -1;
    }

    public int PedWriteKey(PedKeyInfo keyInfo, PedKcvInfo kcvInfo) {
        return -1;
    }

    public int PedWriteTIK(int keyGrpIdx, int tlkIdx, int tikLen, byte[] tikData, byte[] ksnData, PedKcvInfo tikChkValue) {
        return -1;
    }

    public int PedGetMac(int keyIdx, int type, byte[] srcData, PosByteArray outputMac) {
        return -1;
    }

    public int PedGetMacDukpt(int grpIdx, int type, byte[] srcData, PosByteArray macData, PosByteArray ksnData) {
        return -1;
    }

    public int PedVerifyPlainPin(int type, int keyIdx, int timeoutMs, String cardNo, IBinder callback) {
        return -1;
    }

    public int PedVerifyCipherPin(int type, int keyIdx, int timeoutMs, String cardNo, PedRsaPinKey rsaPinKey, IBinder callback) {
        return -1;
    }

    public int PedGetKcv(int type, int keyIdx, PedKcvInfo kcvInfo, PosByteArray outputKcv) {
        return -1;
    }

    public int PedWriteKeyVar(int keyType, int keyIdx, byte[] xorData) {
        return -1;
    }

    public int PedSetIntervalTime(int tpkTimeInterval, int takTimeInterval) {
        return -1;
    }

    public int PedSetKeyTag(byte[] keyTag) {
        return -1;
    }

    public int PedErase() {
        return -1;
    }

    public int PedWriteRsaKey(int keyIdx, byte[] modData, byte[] expData) {
        return -1;
    }

    public int PedRsaRecover(int keyIdx, byte[] input, PosByteArray outputData) {
        return -1;
    }

    public int PedDukptDes(int grpIdx, int keyMode, byte[] initVector, int encrypt, byte[] dataIn, PosByteArray ksn, PosByteArray dataOut) {
        return -1;
    }

    public int PedGetDukptKsn(int grpIdx, PosByteArray ksn) {
        return -1;
    }

    public int PedDukptIncreaseKsn(int grpIdx) {
        return -1;
    }

    public int PedGetRandom(int randomLen, PosByteArray randomData) {
        return -1;
    }

    public int PedGetPinBlock(int keyGrp, int keyIdx, int pinBlockFmt, int timeoutMs, byte[] cardNo, String exkeyaPinLenIndlist, IBinder callback) {
        return -1;
    }

    public int PedGetPsamPinBlock(int keyIdx, int pinBlockFmt, int timeoutMs, byte[] cardNo, String exkeyaPinLenIndlist, byte[] cmd, IBinder callback) {
        return -1;
    }

    public int PedCancelPinBlock(IBinder callback) {
        return -1;
    }

    public int PedKeyManage(int type) {
        return -1;
    }

    public int PedSetKeyLayout(byte[] keyLayoutValue, int txDataFormat) {
        return -1;
    }

    public int SysActSecurityFun(byte[] in, PosByteArray out) {
        return -1;
    }

    public int SysSensorCheck(byte[] inparam, PosByteArray outparam) {
        return -1;
    }

    public int SysHwSelfCheck(int type, IBinder listener) {
        return -1;
    }

    public void SysSetWriteKeyResult(int ret) {
    }

    public int SysGetWriteKeyResult() {
        return -1;
    }

    public int GmTransmitData(byte[] inTlvData, PosByteArray outTlvData) {
        return -1;
    }

    public int GmSM2Encrypt(byte[] pPublicKey, byte[] pSourceData, PosByteArray pCipherData) {
        return -1;
    }

    public int GmSM2Decrypt(byte[] pPrivateKey, byte[] pCipherData, PosByteArray pPlainData) {
        return -1;
    }

    public int GmSM2Sign(byte[] pPrivateKey, byte[] pDigest, PosByteArray pSignature) {
        return -1;
    }

    public int GmSM2Verify(byte[] pPublicKey, byte[] pDigest, byte[] pSignature) {
        return -1;
    }

    public int GmSM3Digest(byte[] pSourceData, PosByteArray pDigestData) {
        return -1;
    }

    public int GmSM2Digest(byte[] pPublicKey, byte[] pWithIDData, byte[] pSourceData, PosByteArray pDigest) {
        return -1;
    }

    public String GmGetVersion() {
        return null;
    }

    public int GmGetInfo(byte[] info, PosByteArray out) {
        return -1;
    }

    public int PedSetKeyEntry(String keyName, byte[] keyValue) {
        return -1;
    }

    public int PedGetKeyEntry(String keyName, PosByteArray keyValue) {
        return -1;
    }

    public int SysRemoteUnlockReq(int reqType, PosByteArray reqData) {
        return -1;
    }

    public int SysRemoteUnlockRsp(int rspType, byte[] rspData) {
        return -1;
    }

    public int PedDeleteKeyEntry(String keyName) {
        return -1;
    }

    public String[] PedListKeyEntry(String types) {
        return null;
    }

    public long PedGetKeyEntrySize(String keyName) {
        return -1;
    }

    public void PedSetWriteKeyResult(int type, int result) {
    }

    public int PedGetWriteKeyResult(int type) {
        return -1;
    }
}
