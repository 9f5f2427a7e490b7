// Stand-in for the POS terminal's EMV/PBOC/qPBOC kernel service "com.pos.service.emvcore": a TLV and
// parameter store, not a kernel. It keeps the terminal parameters and tables it is given, parses records
// into its TLV store, detects the card of standin.IsoCard and reads its magnetic tracks; the kernel's
// transaction steps answer -1 (or null), except the PBOC and qPBOC steps the renletro EMV layer drives on the card
// in the field (application selection, records, CVM list, cardholder verification, card log, EC balance, the qPBOC
// limit checks, CVM and fDDA) and a GENERATE AC it computes itself (a digest, not the card's keys): no EMV kernel
// runs on this host.
package com.pos.service.emvcore;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pos.sdk.emvcore.IPosEmvCoreListener;
import com.pos.sdk.emvcore.IPosEmvCoreService$Stub;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosEmvQPbocParam;
import com.pos.sdk.emvcore.PosEmvRevocList;
import com.pos.sdk.emvcore.PosEmvSmCapk;
import com.pos.sdk.emvcore.PosEmvTmecParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.FieldWatcher;
import standin.IsoCard;

public class PosEmvCoreService extends IPosEmvCoreService$Stub {
    private final List<IPosEmvCoreListener> listeners = new ArrayList<IPosEmvCoreListener>();
    private boolean envInit;
    private boolean devOpen;
    private Thread worker;

    private PosTermInfo termInfo = new PosTermInfo();
    private PosEmvParam termPara = new PosEmvParam();
    private PosEmvQPbocParam qpbocParam;
    private PosEmvTmecParam ecPara;
    private final Map<String, Integer> ints = new LinkedHashMap<String, Integer>();
    private final Map<String, String> strings = new LinkedHashMap<String, String>();
    private final Map<String, PosEmvAppList> apps = new LinkedHashMap<String, PosEmvAppList>();
    private final Map<String, PosEmvCapk> capks = new LinkedHashMap<String, PosEmvCapk>();
    private final Map<String, PosEmvSmCapk> smCapks = new LinkedHashMap<String, PosEmvSmCapk>();
    private final Map<String, PosEmvRevocList> revocs = new LinkedHashMap<String, PosEmvRevocList>();
    private final Map<String, byte[]> exceptionFile = new LinkedHashMap<String, byte[]>();
    private final Map<Integer, byte[]> tlv = new LinkedHashMap<Integer, byte[]>();
    private final List<String> candidates = new ArrayList<String>();
    private String selectedDf;
    private Integer verifyResult;

    // ---- listener, environment, card detection

    public synchronized void registerListener(IPosEmvCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(IPosEmvCoreListener listener) {
        listeners.remove(listener);
    }

    public synchronized void EmvEnvInit(IBinder callback) {
        envInit = true;
    }

    public synchronized void EmvEnvRelease(IBinder callback) {
        envInit = false;
        tlv.clear();
    }

    public synchronized void EmvDevRelease() {
        devOpen = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    /** entry is the DEV mask (ICC 1, MAG 2, PICC 4); the detected card is reported as ICC 1, PICC 2, MAG 4. */
    public synchronized int EmvDevDetect(final int entry, final int timeoutMs) {
        devOpen = true;
        if (detect(entry)) {
            return 0;
        }
        if (worker != null) {
            worker.interrupt();
        }
        worker = FieldWatcher.start("PosEmvCoreService-detect", timeoutMs, () -> detect(entry), () -> {
            for (IPosEmvCoreListener l : listeners()) {
                try {
                    l.onError(1, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    public int EmvDevDetectExt(int entry, int timeoutMs, String cardNo) {
        return EmvDevDetect(entry, timeoutMs);
    }

    private boolean detect(int entry) {
        IsoCard card = IsoCard.inField();
        if (card == null) {
            return false;
        }
        int category = card.category();
        int dev = category == IsoCard.CATEGORY_ICC ? PosEmvCoreManager.DEVICC
                : category == IsoCard.CATEGORY_MAG ? PosEmvCoreManager.DEVMAG : PosEmvCoreManager.DEVPICC;
        if ((entry & dev) == 0) {
            return false;
        }
        card.activate();
        for (IPosEmvCoreListener l : listeners()) {
            try {
                l.onCardDetected(category);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private synchronized IPosEmvCoreListener[] listeners() {
        return listeners.toArray(new IPosEmvCoreListener[0]);
    }

    /** Track 1..3 of the magnetic card in the field. */
    public byte[] EmvReadMagData(int track) {
        IsoCard card = IsoCard.inField();
        String data = card == null || card.category() != IsoCard.CATEGORY_MAG ? null : card.track(track);
        return data == null ? null : data.getBytes(StandardCharsets.US_ASCII);
    }

    // ---- TLV store

    /** Parses BER-TLV records (templates opened) into the store; -1 if they are malformed. */
    public synchronized int loadRecordToTlv(byte[] records, int len, String oMap) {
        if (records == null || len < 0 || len > records.length) {
            return -1;
        }
        Map<Integer, byte[]> parsed = new LinkedHashMap<Integer, byte[]>();
        if (!parse(java.util.Arrays.copyOf(records, len), parsed)) {
            return -1;
        }
        tlv.putAll(parsed);
        return 0;
    }

    private static boolean parse(byte[] data, Map<Integer, byte[]> into) {
        PosTlv obj = new PosTlv(data);
        int used = 0;
        while (obj.isValidObject()) {
            int tag = obj.getTag();
            byte[] value = obj.getData();
            int first = tag > 0xFFFF ? tag >> 16 : tag > 0xFF ? tag >> 8 : tag;
            if ((first & 0x20) != 0) {
                if (!parse(value, into)) {
                    return false;
                }
            } else {
                into.put(tag, value);
            }
            used += (tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1) + (value.length < 0x80 ? 1 : value.length < 0x100 ? 2 : 3) + value.length;
            obj.nextObject();
        }
        return used == data.length;
    }

    /** The tag is read as 16 bits: the renletro layer passes tags such as (short) 0x9F26, negative as an int. */
    public synchronized byte[] EmvGetTlvData(int tag) {
        return tlv.get(tag & 0xFFFF);
    }

    /** Amounts as n12 BCD in 9F02 (authorised) and 9F03 (other). */
    public synchronized int EmvInputAmt(String authAmt, String otherAmt) {
        byte[] auth = n12(authAmt);
        byte[] other = n12(otherAmt == null || otherAmt.isEmpty() ? "0" : otherAmt);
        if (auth == null || other == null) {
            return -1;
        }
        tlv.put(0x9F02, auth);
        tlv.put(0x9F03, other);
        return 0;
    }

    private static byte[] n12(String digits) {
        if (digits == null || !digits.matches("[0-9]{1,12}")) {
            return null;
        }
        return IsoCard.hex(String.format("%12s", digits).replace(' ', '0'));
    }

    public synchronized byte[] QPbocGetTerminalTransAttr() {
        byte[] attr = tlv.get(0x9F66);
        return attr == null ? new byte[4] : attr.clone();
    }

    public synchronized void QPbocSetTerminalTransAttr(byte[] attr) {
        tlv.put(0x9F66, attr.clone());
    }

    // ---- parameters: each Set/Get pair round-trips

    private static <T extends Parcelable> T copy(T value, Parcelable.Creator<?> creator) {
        if (value == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            value.writeToParcel(p, 0);
            p.setDataPosition(0);
            @SuppressWarnings("unchecked")
            T copy = (T) creator.createFromParcel(p);
            return copy;
        } finally {
            p.recycle();
        }
    }

    public synchronized void EmvSetTermInfo(PosTermInfo info) {
        termInfo = copy(info, PosTermInfo.CREATOR);
    }

    public synchronized PosTermInfo EmvGetTermInfo() {
        return copy(termInfo, PosTermInfo.CREATOR);
    }

    public synchronized int EmvSetTermPara(PosEmvParam param) {
        termPara = copy(param, PosEmvParam.CREATOR);
        return 0;
    }

    public synchronized PosEmvParam EmvGetTermPara() {
        return copy(termPara, PosEmvParam.CREATOR);
    }

    public synchronized int EmvSetQPbocParam(PosEmvQPbocParam param) {
        qpbocParam = copy(param, PosEmvQPbocParam.CREATOR);
        return 0;
    }

    public synchronized PosEmvQPbocParam EmvGetQPbocParam() {
        return copy(qpbocParam, PosEmvQPbocParam.CREATOR);
    }

    public synchronized void EmvSetEcPara(PosEmvTmecParam param) {
        ecPara = copy(param, PosEmvTmecParam.CREATOR);
    }

    public synchronized PosEmvTmecParam EmvGetEcPara() {
        return copy(ecPara, PosEmvTmecParam.CREATOR);
    }

    private synchronized int setInt(String key, int value) {
        ints.put(key, value);
        return 0;
    }

    private synchronized int getInt(String key) {
        Integer value = ints.get(key);
        return value == null ? 0 : value;
    }

    private synchronized int setString(String key, String value) {
        strings.put(key, value);
        return 0;
    }

    private synchronized String getString(String key) {
        return strings.get(key);
    }

    private synchronized byte[] getHex(String key) {
        String value = strings.get(key);
        return value == null ? null : IsoCard.hex(value);
    }

    public int EmvSetTacDefault(String tac) { return setString("TacDefault", tac); }
    public byte[] EmvGetTacDefault() { return getHex("TacDefault"); }
    public int EmvSetTacDenial(String tac) { return setString("TacDenial", tac); }
    public byte[] EmvGetTacDenial() { return getHex("TacDenial"); }
    public int EmvSetTacOnline(String tac) { return setString("TacOnline", tac); }
    public byte[] EmvGetTacOnline() { return getHex("TacOnline"); }
    public int EmvSetDefaultDdolValue(String dol) { return setString("Ddol", dol); }
    public byte[] EmvGetDefaultDdolValue() { return getHex("Ddol"); }
    public int EmvSetDefaultTdolValue(String dol) { return setString("Tdol", dol); }
    public byte[] EmvGetDefaultTdolValue() { return getHex("Tdol"); }
    public int EmvSetSysTime(String time) { return setString("SysTime", time); }
    public byte[] EmvGetSysTime() { return getHex("SysTime"); }
    public int EmvSetMerchantID(String id) { return setString("MerchantID", id); }
    public String EmvGetMerchantID() { return getString("MerchantID"); }
    public int EmvSetTerminalID(String id) { return setString("TerminalID", id); }
    public String EmvGetTerminalID() { return getString("TerminalID"); }
    public void EmvSetServerIp(String ip) { setString("ServerIp", ip); }
    public String EmvGetServerIp() { return getString("ServerIp"); }
    public void EmvSetServerPort(String port) { setString("ServerPort", port); }
    public String EmvGetServerPort() { return getString("ServerPort"); }
    public int EmvSetFloorLimit(int limit) { return setInt("FloorLimit", limit); }
    public int EmvGetFloorLimit() { return getInt("FloorLimit"); }
    public int EmvSetThreshold(int threshold) { return setInt("Threshold", threshold); }
    public int EmvGetThreshold() { return getInt("Threshold"); }
    public int EmvSetTargetPer(int per) { return setInt("TargetPer", per); }
    public int EmvGetTargetPer() { return getInt("TargetPer"); }
    public int EmvSetMaxTargetPer(int per) { return setInt("MaxTargetPer", per); }
    public int EmvGetMaxTargetPer() { return getInt("MaxTargetPer"); }
    public int EmvSetLanguage(int language) { return setInt("Language", language); }
    public int EmvGetLanguage() { return getInt("Language"); }
    public int EmvSetForceOnline(int flag) { return setInt("ForceOnline", flag); }
    public int EmvGetForceOnline() { return getInt("ForceOnline"); }
    public void EmvSetForcePrint(int flag) { setInt("ForcePrint", flag); }
    public int EmvGetForcePrint() { return getInt("ForcePrint"); }
    public int EmvSetBatchCapture(int flag) { return setInt("BatchCapture", flag); }
    public int EmvGetBatchCapture() { return getInt("BatchCapture"); }
    public int EmvSetAppSelFlag(int flag) { return setInt("AppSelFlag", flag); }
    public int EmvGetAppSelFlag() { return getInt("AppSelFlag"); }
    public int EmvSetDefaultDdol(int flag) { return setInt("DefaultDdol", flag); }
    public int EmvGetDefaultDdol() { return getInt("DefaultDdol"); }
    public int EmvSetDefaultTdol(int flag) { return setInt("DefaultTdol", flag); }
    public int EmvGetDefaultTdol() { return getInt("DefaultTdol"); }
    public void EmvSetTransChannel(int channel) { setInt("TransChannel", channel); }
    public int EmvGetTransChannel() { return getInt("TransChannel"); }
    public int EmvSetTermTransType(int type) { return setInt("TermTransType", type); }
    public int EmvGetTermTransType() { return getInt("TermTransType"); }
    public void EmvSetEcBalanceLimit(int limit) { setInt("EcBalanceLimit", limit); }
    public int EmvGetEcBalanceLimit() { return getInt("EcBalanceLimit"); }

    // ---- tables

    private static String key(byte[] id, int len) {
        return id == null ? "" : IsoCard.toHex(java.util.Arrays.copyOf(id, Math.min(len, id.length)));
    }

    public synchronized int EmvAddTermSptApp(PosEmvAppList app) {
        apps.put(key(app.AID, app.AidLen), copy(app, PosEmvAppList.CREATOR));
        return 0;
    }

    public synchronized int EmvDelTermSptApp(byte[] aid, int len) {
        return apps.remove(key(aid, len)) == null ? -1 : 0;
    }

    public synchronized int EmvDelAllTermSptApp() {
        apps.clear();
        return 0;
    }

    public synchronized int EmvAddCapk(PosEmvCapk capk) {
        capks.put(key(capk.RID, 5) + String.format("%02X", capk.KeyID), copy(capk, PosEmvCapk.CREATOR));
        return 0;
    }

    public synchronized void EmvDelCapk(byte keyIndex, byte[] rid) {
        capks.remove(key(rid, 5) + String.format("%02X", keyIndex));
    }

    public synchronized void EmvDelAllCapk() {
        capks.clear();
    }

    public synchronized int EmvAddSmCapk(PosEmvSmCapk capk) {
        smCapks.put(key(capk.RID, 5) + String.format("%02X", capk.KeyID), copy(capk, PosEmvSmCapk.CREATOR));
        return 0;
    }

    public synchronized void EmvAddCapkRevoc(PosEmvRevocList revoc) {
        revocs.put(key(revoc.ucRid, 5) + String.format("%02X", revoc.ucIndex), copy(revoc, PosEmvRevocList.CREATOR));
    }

    public synchronized void EmvDelCapkRevoc(byte index, byte[] rid) {
        revocs.remove(key(rid, 5) + String.format("%02X", index));
    }

    public synchronized void EmvAddExceptionFile(byte[] pan) {
        exceptionFile.put(key(pan, pan.length), pan.clone());
    }

    public synchronized void EmvDelExceptionFile(byte[] pan) {
        exceptionFile.remove(key(pan, pan.length));
    }

    public synchronized void EmvDelAllExceptionFile() {
        exceptionFile.clear();
    }

    public synchronized int EmvGetExceptionFileCount() {
        return exceptionFile.size();
    }

    /** The size in bytes of the stored parameter files of fileType (the marshalled entries). */
    public synchronized long EmvGetParamFileSize(int fileType) {
        long size = 0;
        if ((fileType & PosEmvCoreManager.EMV_PARAM_FILE_TYPE_TERMPARAM) != 0) {
            size += size(termPara);
        }
        if ((fileType & PosEmvCoreManager.EMV_PARAM_FILE_TYPE_TERMINFO) != 0) {
            size += size(termInfo);
        }
        if ((fileType & PosEmvCoreManager.EMV_PARAM_FILE_TYPE_APPLIST) != 0) {
            for (PosEmvAppList app : apps.values()) {
                size += size(app);
            }
        }
        if ((fileType & PosEmvCoreManager.EMV_PARAM_FILE_TYPE_CAPK) != 0) {
            for (PosEmvCapk capk : capks.values()) {
                size += size(capk);
            }
        }
        return size;
    }

    private static int size(Parcelable value) {
        if (value == null) {
            return 0;
        }
        Parcel p = Parcel.obtain();
        try {
            value.writeToParcel(p, 0);
            return p.dataSize();
        } finally {
            p.recycle();
        }
    }

    // ---- PBOC steps on the card in the field: application selection, records, log and balance

    /** SELECTs candidate i by its AID; its FCI name goes to 4F and 84. */
    private synchronized int select(int i) {
        if (i < 0 || i >= candidates.size()) {
            return -1;
        }
        String aid = candidates.get(i);
        byte[] rsp = transmit("00A40400" + String.format("%02X", aid.length() / 2) + aid);
        if (rsp == null) {
            return -1;
        }
        selectedDf = aid;
        verifyResult = null;
        tlv.put(0x4F, IsoCard.hex(aid));
        tlv.put(0x84, IsoCard.hex(aid));
        return 0;
    }

    /** READ RECORD 1.. of SFI 1 into the TLV store; 0 once a record was read. */
    private synchronized int readRecords() {
        if (selectedDf == null) {
            return -1;
        }
        int n = 0;
        byte[] rsp;
        while ((rsp = transmit("00B2" + String.format("%02X", n + 1) + "0C00")) != null) {
            if (!parse(rsp, tlv)) {
                return -1;
            }
            n++;
        }
        return n > 0 ? 0 : -1;
    }

    /** The card's data for an APDU answered 9000, else null. */
    private static byte[] transmit(String apdu) {
        IsoCard card = IsoCard.inField();
        byte[] rsp = card == null ? null : card.transmit(IsoCard.hex(apdu));
        if (rsp == null || rsp.length < 2 || rsp[rsp.length - 2] != (byte) 0x90 || rsp[rsp.length - 1] != 0) {
            return null;
        }
        return java.util.Arrays.copyOf(rsp, rsp.length - 2);
    }

    // ---- kernel steps and the rest: no kernel on this host

    public synchronized int EmvCardAuth() {
        return selectedDf == null ? -1 : 0;
    }

    public int EmvCheckException() {
        return -1;
    }

    public int EmvCheckPinCnt() {
        return -1;
    }

    public int EmvCheckTermSuptPrint() {
        return -1;
    }

    public void EmvClearMagData(int step) {
    }

    /** The candidate list: the card's applications (DF names) that the terminal supports. */
    public synchronized int EmvCreateAppList(int ReadLogFlag) {
        IsoCard card = IsoCard.inField();
        candidates.clear();
        selectedDf = null;
        if (card == null || !card.isActivated()) {
            return -1;
        }
        for (String key : card.fixture().stringPropertyNames()) {
            String aid = card.fixture().getProperty(key);
            if (key.startsWith("df.") && apps.containsKey(aid.toUpperCase())) {
                candidates.add(aid.toUpperCase());
            }
        }
        java.util.Collections.sort(candidates);
        return 0;
    }

    /** The result the terminal set for the cardholder method, once it has set one. */
    public synchronized int EmvDoHolderVerify() {
        return verifyResult == null ? -1 : verifyResult;
    }

    public synchronized int EmvGetAppListNum() {
        return candidates.size();
    }

    public String EmvGetAppName(int i) {
        return null;
    }

    public String EmvGetCheckSum() {
        return null;
    }

    /** The CV rules of the card's CVM list (8E) as method codes: 1 plain PIN, 2 online PIN, 30/31, 32 certificate. */
    public synchronized int EmvGetCvmList(byte[] cvm_list) {
        byte[] list = tlv.get(0x8E);
        int n = 0;
        for (int i = 8; list != null && i + 1 < list.length && n < cvm_list.length; i += 2) {
            cvm_list[n++] = (byte) (list[i] & 0x3F);
        }
        return n;
    }

    public int EmvGetEcBalance() {
        return -1;
    }

    public synchronized int EmvGetProcOpt() {
        return selectedDf == null ? -1 : 0;
    }

    public synchronized PosEmvAppList[] EmvGetReadyAppList() {
        PosEmvAppList[] list = new PosEmvAppList[candidates.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = copy(apps.get(candidates.get(i)), PosEmvAppList.CREATOR);
        }
        return list;
    }

    public byte[] EmvGetScriptResult() {
        return null;
    }

    public int EmvGetTermPinPassStatus() {
        return -1;
    }

    public int EmvIfAdviceNeed() {
        return -1;
    }

    /** Second GENERATE AC after the host's answer: a TC for an approval ("00"), else an AAC and -11. */
    public synchronized int EmvOnlineTrans(int OnlineResult, byte[] ResponseCode, byte[] IcData, int ICLen, byte[] IccRspData, int IccRspDataLen, byte[] Script, int ScriptLen) {
        if (tlv.get(0x9F26) == null || ResponseCode == null) {
            return -1;
        }
        tlv.put(0x8A, ResponseCode.clone());
        if (OnlineResult == 0 && "00".equals(new String(ResponseCode, StandardCharsets.US_ASCII))) {
            generateAc(0x40);
            return 0;
        }
        generateAc(0x00);
        return -11;
    }

    public int EmvPiccTermProc() {
        return -1;
    }

    public int EmvPreProc(String amount) {
        return EmvInputAmt(amount, null);
    }

    public synchronized int EmvProcRestric() {
        return selectedDf == null ? -1 : 0;
    }

    /** Log record Type (1..) of the selected application (SFI 0B), in hex; null past the last one. */
    public synchronized String EmvReadCardLog(int Type) {
        byte[] rsp = selectedDf == null ? null : transmit("00B2" + String.format("%02X", Type) + "5C00");
        return rsp == null ? null : IsoCard.toHex(rsp);
    }

    /** The card's electronic cash balance (GET DATA 9F79, n12). */
    public synchronized int EmvReadEcBalance() {
        byte[] rsp = selectedDf == null ? null : transmit("80CA9F7900");
        return rsp == null || rsp.length < 3 ? -1 : Integer.parseInt(IsoCard.toHex(java.util.Arrays.copyOfRange(rsp, 3, rsp.length)));
    }

    public int EmvReadRecordData() {
        return readRecords();
    }

    public void EmvRiskManagement() {
    }

    public int EmvSelectApp(int SuptAppSel, int ReadLogFlag) {
        return select(SuptAppSel);
    }

    public int EmvSelectAppForLog(int nBlack, int ReadLogFlag, int chooseApp) {
        return select(chooseApp);
    }

    public synchronized void EmvSetCertVerifyResult(int flag) {
        verifyResult = flag;
    }

    public void EmvSetEncryPinResult(int result) {
    }

    public void EmvSetFingerResult(int result) {
    }

    public void EmvSetOnlinePinBlk(byte[] pPinBlock) {
    }

    public synchronized void EmvSetOnlinePinResult(int result) {
        verifyResult = result;
    }

    public synchronized void EmvSetPlainVerifyResult(int result) {
        verifyResult = result;
    }

    public void EmvSetTermFunc(int TermF) {
    }

    public int EmvTermActAnalyse() {
        return -1;
    }

    /** Terminal risk and action analysis, then GENERATE AC: this card always asks to go online (ARQC), -31. */
    public synchronized int EmvTransProc() {
        if (selectedDf == null || tlv.get(0x5A) == null) {
            return -1;
        }
        terminalData();
        generateAc(0x80);
        return -31;
    }

    /** The terminal's data of a first GENERATE AC: TVR, TSI, date, type, capabilities, country, currency, a challenge. */
    private void terminalData() {
        tlv.put(0x95, new byte[5]);
        tlv.put(0x9B, IsoCard.hex("E800"));
        tlv.put(0x9A, IsoCard.hex(new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date())));
        tlv.put(0x9C, new byte[] {termInfo.bTransType});
        tlv.put(0x9F33, termPara.Capability.clone());
        tlv.put(0x9F1A, termPara.CountryCode.clone());
        tlv.put(0x5F2A, termPara.TransCurrCode.clone());
        tlv.put(0x9F37, transmit("0084000004"));
    }

    /** The amount authorised (9F02), in minor units. */
    private long amount() {
        byte[] amt = tlv.get(0x9F02);
        return amt == null ? 0 : Long.parseLong(IsoCard.toHex(amt));
    }

    /** The card's cryptogram (9F26) of the given type (9F27: 80 ARQC, 40 TC, 00 AAC) over amount, number, ATC and PAN. */
    private void generateAc(int cid) {
        tlv.put(0x9F27, new byte[] {(byte) cid});
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
            for (int tag : new int[] {0x9F27, 0x9F02, 0x9F37, 0x9F36, 0x5A}) {
                byte[] v = tlv.get(tag);
                md.update(v == null ? new byte[0] : v);
            }
            tlv.put(0x9F26, java.util.Arrays.copyOf(md.digest(), 8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public int EmvVerifyFinger(byte[] finger, int len, PosByteArray data, PosByteArray len1) {
        return -1;
    }

    public int PiccDoGPOAfterFlashCard() {
        return -1;
    }

    public int PiccSelectAppNoGPO(int ReadLogFlag) {
        return select(0);
    }

    /** The tapped card's CVM: online PIN (-70005) over the application's CVM limit (DF21), else none (0). */
    public synchronized int QPbocDoCvm() {
        return selectedDf == null ? -1 : amount() > apps.get(selectedDf).TermDoCvmMoneyLimit ? -70005 : 0;
    }

    /** fDDA: 0 for a card whose AIP (82) gives DDA; no card keys exist on this host to check its signature with. */
    public synchronized int QPbocFdda() {
        byte[] aip = tlv.get(0x82);
        return aip == null || (aip[0] & 0x20) == 0 ? -1 : 0;
    }

    public int QPbocFlashCardReadLastRecord() {
        return -1;
    }

    public int QPbocFlashCardReadPan() {
        return -1;
    }

    /** The card's available offline amount: its electronic cash balance (9F79). */
    public long QPbocGetAvailableOffSpdAmt() {
        return EmvReadEcBalance();
    }

    public int QPbocIfOffToOnline() {
        return -1;
    }

    public String QPbocReadCardLog(int Type) {
        return null;
    }

    public int QPbocReadPanByReadRecord() {
        return readRecords();
    }

    public int QPbocReadRecordData() {
        return readRecords();
    }

    /**
     * The reader's limit check (pre-processing) for the selected application: 9F66 byte 2 bit 8 ("online cryptogram
     * required") is set when the amount is over its contactless offline floor limit (DF19), cleared otherwise; then
     * -70008: the application goes on to the qPBOC transaction.
     */
    public synchronized int QPbocTerminalProcess() {
        if (selectedDf == null) {
            return -1;
        }
        byte[] attr = QPbocGetTerminalTransAttr();
        attr[1] = (byte) (attr[1] & 0x7F | (amount() > apps.get(selectedDf).ContactlessOfflineTransMoneyLimit ? 0x80 : 0));
        tlv.put(0x9F66, attr);
        return -70008;
    }

    /**
     * The tapped card's GPO: its records into the TLV store, then its cryptogram: an ARQC (2) when the reader requires one
     * or the amount is over the card's balance (9F79), else a TC (1).
     */
    public synchronized int QPbocTrans() {
        if (readRecords() != 0) {
            return -1;
        }
        terminalData();
        boolean online = (QPbocGetTerminalTransAttr()[1] & 0x80) != 0 || amount() > EmvReadEcBalance();
        generateAc(online ? 0x80 : 0x40);
        return online ? 2 : 1;
    }
}
