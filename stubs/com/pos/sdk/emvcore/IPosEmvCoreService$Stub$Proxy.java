// Stand-in for the binder proxy of the POS EMV core service (IPosEmvCoreService$Stub$Proxy): used only when
// the service binder is not local. This host has no remote EMV service, so every call fails as a dead binder
// would, and PosEmvCoreManager turns that into -1 or null.
package com.pos.sdk.emvcore;

import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

class IPosEmvCoreService$Stub$Proxy implements IPosEmvCoreService {
    private final IBinder mRemote;

    IPosEmvCoreService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    private static RemoteException remote() {
        return new RemoteException("IPosEmvCoreService: no remote service on this host");
    }

    public int EmvAddCapk(PosEmvCapk capkList) throws RemoteException { throw remote(); }
    public void registerListener(IPosEmvCoreListener listener) throws RemoteException { throw remote(); }
    public void unregisterListener(IPosEmvCoreListener listener) throws RemoteException { throw remote(); }
    public void EmvAddCapkRevoc(PosEmvRevocList List) throws RemoteException { throw remote(); }
    public void EmvAddExceptionFile(byte[] PanArray) throws RemoteException { throw remote(); }
    public int EmvAddSmCapk(PosEmvSmCapk List) throws RemoteException { throw remote(); }
    public int EmvAddTermSptApp(PosEmvAppList AppList) throws RemoteException { throw remote(); }
    public int EmvCardAuth() throws RemoteException { throw remote(); }
    public int EmvCheckException() throws RemoteException { throw remote(); }
    public int EmvCheckPinCnt() throws RemoteException { throw remote(); }
    public int EmvCheckTermSuptPrint() throws RemoteException { throw remote(); }
    public void EmvClearMagData(int step) throws RemoteException { throw remote(); }
    public int EmvCreateAppList(int ReadLogFlag) throws RemoteException { throw remote(); }
    public void EmvDelAllCapk() throws RemoteException { throw remote(); }
    public void EmvDelAllExceptionFile() throws RemoteException { throw remote(); }
    public int EmvDelAllTermSptApp() throws RemoteException { throw remote(); }
    public void EmvDelCapk(byte KeyIndex, byte[] RID) throws RemoteException { throw remote(); }
    public void EmvDelCapkRevoc(byte ucIndex, byte[] pucRID) throws RemoteException { throw remote(); }
    public void EmvDelExceptionFile(byte[] PanArray) throws RemoteException { throw remote(); }
    public int EmvDelTermSptApp(byte[] aid, int len) throws RemoteException { throw remote(); }
    public int EmvDevDetect(int Entry, int TimeOut) throws RemoteException { throw remote(); }
    public int EmvDevDetectExt(int Entry, int TimeOut, String CardNo) throws RemoteException { throw remote(); }
    public void EmvDevRelease() throws RemoteException { throw remote(); }
    public int EmvDoHolderVerify() throws RemoteException { throw remote(); }
    public void EmvEnvInit(IBinder callback) throws RemoteException { throw remote(); }
    public void EmvEnvRelease(IBinder callback) throws RemoteException { throw remote(); }
    public int EmvGetAppListNum() throws RemoteException { throw remote(); }
    public String EmvGetAppName(int i) throws RemoteException { throw remote(); }
    public int EmvGetAppSelFlag() throws RemoteException { throw remote(); }
    public int EmvGetBatchCapture() throws RemoteException { throw remote(); }
    public String EmvGetCheckSum() throws RemoteException { throw remote(); }
    public int EmvGetCvmList(byte[] cvm_list) throws RemoteException { throw remote(); }
    public int EmvGetDefaultDdol() throws RemoteException { throw remote(); }
    public byte[] EmvGetDefaultDdolValue() throws RemoteException { throw remote(); }
    public int EmvGetDefaultTdol() throws RemoteException { throw remote(); }
    public byte[] EmvGetDefaultTdolValue() throws RemoteException { throw remote(); }
    public int EmvGetEcBalance() throws RemoteException { throw remote(); }
    public int EmvGetEcBalanceLimit() throws RemoteException { throw remote(); }
    public PosEmvTmecParam EmvGetEcPara() throws RemoteException { throw remote(); }
    public int EmvGetExceptionFileCount() throws RemoteException { throw remote(); }
    public int EmvGetFloorLimit() throws RemoteException { throw remote(); }
    public int EmvGetForceOnline() throws RemoteException { throw remote(); }
    public int EmvGetForcePrint() throws RemoteException { throw remote(); }
    public int EmvGetLanguage() throws RemoteException { throw remote(); }
    public int EmvGetMaxTargetPer() throws RemoteException { throw remote(); }
    public String EmvGetMerchantID() throws RemoteException { throw remote(); }
    public long EmvGetParamFileSize(int fileType) throws RemoteException { throw remote(); }
    public int EmvGetProcOpt() throws RemoteException { throw remote(); }
    public PosEmvQPbocParam EmvGetQPbocParam() throws RemoteException { throw remote(); }
    public PosEmvAppList[] EmvGetReadyAppList() throws RemoteException { throw remote(); }
    public byte[] EmvGetScriptResult() throws RemoteException { throw remote(); }
    public String EmvGetServerIp() throws RemoteException { throw remote(); }
    public String EmvGetServerPort() throws RemoteException { throw remote(); }
    public byte[] EmvGetSysTime() throws RemoteException { throw remote(); }
    public byte[] EmvGetTacDefault() throws RemoteException { throw remote(); }
    public byte[] EmvGetTacDenial() throws RemoteException { throw remote(); }
    public byte[] EmvGetTacOnline() throws RemoteException { throw remote(); }
    public int EmvGetTargetPer() throws RemoteException { throw remote(); }
    public PosTermInfo EmvGetTermInfo() throws RemoteException { throw remote(); }
    public PosEmvParam EmvGetTermPara() throws RemoteException { throw remote(); }
    public int EmvGetTermPinPassStatus() throws RemoteException { throw remote(); }
    public int EmvGetTermTransType() throws RemoteException { throw remote(); }
    public String EmvGetTerminalID() throws RemoteException { throw remote(); }
    public int EmvGetThreshold() throws RemoteException { throw remote(); }
    public byte[] EmvGetTlvData(int Tag) throws RemoteException { throw remote(); }
    public int EmvGetTransChannel() throws RemoteException { throw remote(); }
    public int EmvIfAdviceNeed() throws RemoteException { throw remote(); }
    public int EmvInputAmt(String authamt, String backamt) throws RemoteException { throw remote(); }
    public int EmvOnlineTrans(int OnlineResult, byte[] ResponseCode, byte[] IcData, int ICLen, byte[] IccRspData, int IccRspDataLen, byte[] Script, int ScriptLen) throws RemoteException { throw remote(); }
    public int EmvPiccTermProc() throws RemoteException { throw remote(); }
    public int EmvPreProc(String amount) throws RemoteException { throw remote(); }
    public int EmvProcRestric() throws RemoteException { throw remote(); }
    public String EmvReadCardLog(int Type) throws RemoteException { throw remote(); }
    public int EmvReadEcBalance() throws RemoteException { throw remote(); }
    public byte[] EmvReadMagData(int Step) throws RemoteException { throw remote(); }
    public int EmvReadRecordData() throws RemoteException { throw remote(); }
    public void EmvRiskManagement() throws RemoteException { throw remote(); }
    public int EmvSelectApp(int SuptAppSel, int ReadLogFlag) throws RemoteException { throw remote(); }
    public int EmvSelectAppForLog(int nBlack, int ReadLogFlag, int chooseApp) throws RemoteException { throw remote(); }
    public int EmvSetAppSelFlag(int Flag) throws RemoteException { throw remote(); }
    public int EmvSetBatchCapture(int flag) throws RemoteException { throw remote(); }
    public void EmvSetCertVerifyResult(int flag) throws RemoteException { throw remote(); }
    public int EmvSetDefaultDdol(int Flg) throws RemoteException { throw remote(); }
    public int EmvSetDefaultDdolValue(String DDol) throws RemoteException { throw remote(); }
    public int EmvSetDefaultTdol(int Flg) throws RemoteException { throw remote(); }
    public int EmvSetDefaultTdolValue(String TDol) throws RemoteException { throw remote(); }
    public void EmvSetEcBalanceLimit(int Balance) throws RemoteException { throw remote(); }
    public void EmvSetEcPara(PosEmvTmecParam Param) throws RemoteException { throw remote(); }
    public void EmvSetEncryPinResult(int result) throws RemoteException { throw remote(); }
    public void EmvSetFingerResult(int result) throws RemoteException { throw remote(); }
    public int EmvSetFloorLimit(int limit) throws RemoteException { throw remote(); }
    public int EmvSetForceOnline(int flag) throws RemoteException { throw remote(); }
    public void EmvSetForcePrint(int flag) throws RemoteException { throw remote(); }
    public int EmvSetLanguage(int Language) throws RemoteException { throw remote(); }
    public int EmvSetMaxTargetPer(int MAXtargetPer) throws RemoteException { throw remote(); }
    public int EmvSetMerchantID(String MerchantID) throws RemoteException { throw remote(); }
    public void EmvSetOnlinePinBlk(byte[] pPinBlock) throws RemoteException { throw remote(); }
    public void EmvSetOnlinePinResult(int result) throws RemoteException { throw remote(); }
    public void EmvSetPlainVerifyResult(int result) throws RemoteException { throw remote(); }
    public int EmvSetQPbocParam(PosEmvQPbocParam param) throws RemoteException { throw remote(); }
    public void EmvSetServerIp(String Ip) throws RemoteException { throw remote(); }
    public void EmvSetServerPort(String Port) throws RemoteException { throw remote(); }
    public int EmvSetSysTime(String Time) throws RemoteException { throw remote(); }
    public int EmvSetTacDefault(String TacDef) throws RemoteException { throw remote(); }
    public int EmvSetTacDenial(String TacDeclie) throws RemoteException { throw remote(); }
    public int EmvSetTacOnline(String TacOnline) throws RemoteException { throw remote(); }
    public int EmvSetTargetPer(int targetPer) throws RemoteException { throw remote(); }
    public void EmvSetTermFunc(int TermF) throws RemoteException { throw remote(); }
    public void EmvSetTermInfo(PosTermInfo TermInfo) throws RemoteException { throw remote(); }
    public int EmvSetTermPara(PosEmvParam Param) throws RemoteException { throw remote(); }
    public int EmvSetTermTransType(int TransType) throws RemoteException { throw remote(); }
    public int EmvSetTerminalID(String TerminalID) throws RemoteException { throw remote(); }
    public int EmvSetThreshold(int Threshold) throws RemoteException { throw remote(); }
    public void EmvSetTransChannel(int Channel) throws RemoteException { throw remote(); }
    public int EmvTermActAnalyse() throws RemoteException { throw remote(); }
    public int EmvTransProc() throws RemoteException { throw remote(); }
    public int EmvVerifyFinger(byte[] finger, int len, PosByteArray data, PosByteArray len1) throws RemoteException { throw remote(); }
    public int PiccDoGPOAfterFlashCard() throws RemoteException { throw remote(); }
    public int PiccSelectAppNoGPO(int ReadLogFlag) throws RemoteException { throw remote(); }
    public int QPbocDoCvm() throws RemoteException { throw remote(); }
    public int QPbocFdda() throws RemoteException { throw remote(); }
    public int QPbocFlashCardReadLastRecord() throws RemoteException { throw remote(); }
    public int QPbocFlashCardReadPan() throws RemoteException { throw remote(); }
    public long QPbocGetAvailableOffSpdAmt() throws RemoteException { throw remote(); }
    public byte[] QPbocGetTerminalTransAttr() throws RemoteException { throw remote(); }
    public int QPbocIfOffToOnline() throws RemoteException { throw remote(); }
    public String QPbocReadCardLog(int Type) throws RemoteException { throw remote(); }
    public int QPbocReadPanByReadRecord() throws RemoteException { throw remote(); }
    public int QPbocReadRecordData() throws RemoteException { throw remote(); }
    public void QPbocSetTerminalTransAttr(byte[] pubStr) throws RemoteException { throw remote(); }
    public int QPbocTerminalProcess() throws RemoteException { throw remote(); }
    public int QPbocTrans() throws RemoteException { throw remote(); }
    public int loadRecordToTlv(byte[] records, int len, String oMap) throws RemoteException { throw remote(); }
}
