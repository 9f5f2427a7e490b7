/*
 * Drives an EMV chip-card transaction through a native kernel and hands its decisions to
 * registered EMVListener callbacks. kernelInit must run first: it stores the EMVParam and loads
 * the terminal configuration and apps into the kernel, and process later reads that param for the
 * slot, CA keys, revocation entries and the read-only switch. process starts an ApduExchangeTask
 * thread, then calls the kernel steps in order: app selection, final selection, GPO, read data,
 * card authentication, cardholder verification, action analysis and online handling. After most
 * steps it checks cancelFlag and the status field. whileFlag marks a run in progress,
 * finishProcess clears it and stops the APDU exchange, and cancel and icOff spin until it is
 * clear.
 */
package com.symevan.emv;

import android.content.Context;
import android.util.Log;

import com.symevan.ApduExchangeTask;
import com.symevan.JsonMapper;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.RandomUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import static com.symevan.emv.EMVConstants.*;

/**
 * This is class of EMV processing. This class can interact with User Listener.
 * It handles user's selection, PIN input, etc.
 */
public class EMVHandler extends SwipeHandler{
    // Default log tag
    private static final String TAG = "EMVHandler";
    static {
        // JNI Kernel for EMV
        System.loadLibrary("JNIEMV");
    }

    // Used to save User Listener
    private List _listeners = new ArrayList();
    // Counter of EMV Process
    private long counter = 0;
    // Used to indicate the status of EMV Process
    private volatile boolean whileFlag = false;
    /**
     * Nothing in this class sets this flag; cancel and icOff busy-wait while it is true, so any
     * code that sets it must clear it again or those calls never return.
     */
    public volatile boolean sendFlag = false;
    /**
     * Set by cancel and polled by process after most kernel calls; process, kernelInit and icReset
     * reset it to false so a new run does not inherit an old cancel.
     */
    private boolean cancelFlag = false;
    /**
     * Gates every Log.d call in this class except the key index log before CA key loading.
     */
    private boolean showFlag = false;
    /**
     * Raised only while pinEntryProcess runs inside process.
     */
    private boolean verfityFlag = false;
    /**
     * When true, process fetches a KSN before touching the card, getTLVData routes values through
     * the device cipher call, and the card-data log after read data is skipped.
     */
    private boolean encrypt = false;

    // Default EMV Data Component
    private int emvType = Settings.EMV_DATA_ENCRYPT;
    /**
     * First 14 hex characters of the device KSN, taken at the start of an encrypted run; stays
     * null until such a run.
     */
    private String curKSN = null;

    // Used to indicate the device is blue-tooth or not
    private boolean isBlueTooth = false;
    // Used to indicate the OTG mode is on
    private boolean isUsbOTG = false;
    // Param used in EMV
    private EMVParam param;
    // EMV Result code
    private int status = 0x000000ff;
    // EMV Result message
    private String msg = "";
    // Settings for device
    private Settings settings = new Settings(this);

    /*
     * Getter
     */
    public int getEmvType() {
        return emvType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public String getKSN(){
        return curKSN;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return msg;
    }

    /*
     * Setter
     */
    public void setEmvType(int emvType) {
        // Chooses the 7001 or 7002 prefix that getTLVData puts on a value; any other value adds no
        // prefix.
        this.emvType = emvType;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;

    }

    public void setBlueTooth(boolean isBlueTooth){
        this.isBlueTooth = isBlueTooth;
    }

    public void setUsbOTG(boolean isUsbOTG) {
        this.isUsbOTG = isUsbOTG;
    }

    public boolean isUsbOTG() {
        return isUsbOTG;
    }

    public boolean isBlueTooth(){
        return isBlueTooth;
    }

    public void setShowAPDU(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public boolean isShowAPDU() {
        return showFlag;
    }

    public boolean isRunning(){
        return whileFlag;
    }

    public void addEMVListener(EMVListener listener) {
        // A listener already present is ignored, so each callback reaches a listener at most once
        // per dispatch, in order of registration.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeEMVListener(EMVListener listener) {
        _listeners.remove(listener);
    }

    public void cancel(){
        // The flag is set first so that process takes its user-cancel exit at its next check.
        cancelFlag = true;
        // Stops the native APDU exchange, then spins until sendFlag and whileFlag drop; whileFlag
        // drops only in finishProcess or the KSN-error branch, so cancel returns only once process
        // has left.
        finishExchangeAPDU();

        while(sendFlag) ;

        while(whileFlag);
    }

    public EMVHandler(Context context) {
        super(context);
    }

    /* Initialize EMV Kernel */
    public void kernelInit(EMVParam param){
        // process dereferences this param later, so kernelInit must run before process.
        this.param = param;
        /* Initialize Terminal Configuration */
        kernelInit(param.getBaseParam(),param.getTransData());
        /* Add AID List*/
        for(Object app:param.getApps()){
            // getApps is untyped, so each entry is cast to EMVApp and added to the kernel in list
            // order.
            addApp((EMVApp)app);
        }
        /* Reset*/
        msg = "";
        // Clearing these lets a handler reused after a cancel or failure start a new run clean.
        cancelFlag = false;
    }

    /**
     * Initialize Terminal Configuration <br/>
     * <br/>
     * 初始化终端匹配参数
     * @param baseParam 终端配置对象
     * @param transData 交易信息对象
     */
    private native void kernelInit(EMV_Param baseParam, EMV_TransData transData);
    /**
     * Add AID(Application Identifier)<br/>
     * 增加应用支持
     */
    private native void addApp(EMVApp app);
    /**
     * Add CAPK(Certification Authority Public Key)<br/>
     * 增加CA 公钥
     */
    private native void addCapk(EMVCapk capk);

    private void addCapk(String keyID_Str, String rid_Str) {
        // The key index arrives from tag 8F as hex text, so "08" gives 8; trim drops surrounding
        // spaces, and non-hex text throws NumberFormatException.
        byte keyID = (byte) Integer.parseInt(keyID_Str.trim(), 16);
        List<EMVCapk> capks = param.getCapks();
        EMVCapk binCapk = null;
        for (EMVCapk capk : capks) {
            // Matches on key index and on the CAPK RID being a case-insensitive prefix of the tag
            // 9F06 value, so RID A000000003 matches A0000000031010; only the first match goes to
            // the kernel, and with no match nothing is added and status is left as it was.
            if (keyID == capk.getKeyID() && rid_Str.toLowerCase().startsWith(capk.getRID().toLowerCase())) {
                binCapk = capk;
                if (capk.getCheckSum() == null || "".equals(capk.getCheckSum())) {
                    // A null or empty checksum is replaced with a fixed 40-hex-digit value so the
                    // native call always receives one.
                    capk.setCheckSum("0000000000000000000000000000000000000000");
                }
                if (isShowAPDU()) {
                    Log.d(TAG, "Add CAPK["
                            + (binCapk.getKeyID()) + "," + binCapk.getRID() + "," + binCapk.getExponent() + "," + binCapk.getModul() + "," + binCapk.getCheckSum() + "]");
                }
                addCapk(binCapk);
                break;
            }
        }
    }
    /**
     * Add RevocList(IssuerCertRevocationList)<br/>
     * 增加废除列表
     */
    private native void addRevoc(EMVRevoc revoc);

    private void addRevoc(String keyID_Str, String rid_Str) {
        // Same lookup as addCapk, but over the revocation list, matching certificate index and RID
        // prefix; only the first match is added.
        byte keyIDRev = (byte) Integer.parseInt(keyID_Str.trim(), 16);
        List<EMVRevoc> revocs = param.getRevocs();
        EMVRevoc binRevoc = null;

        for (EMVRevoc revoc : revocs) {
            if (keyIDRev == (revoc.getUCIndex()) && rid_Str.toLowerCase().startsWith(revoc.getUCRID().toLowerCase())) {
                binRevoc = revoc;
                if (isShowAPDU()) {
                    Log.d(TAG, "Add Revoc["
                            + (binRevoc.getUCIndex()) + "," + binRevoc.getUCRID() + "," + binRevoc.getUCCertSn() + "]");
                }
                addRevoc(binRevoc);
                break;
            }
        }
    }

    public native String getCapkCheckSum(EMVCapk capk);

    /** 应用选择，即选择支持的多个应用中的某一个<br/>
     * <br/>
     * App Select
     *
     * @return List<String>
     */
    private native List appSelect(int slot);
    /**
     * Final Select<br/>
     * 终端最终选择某一个应用
     * @param index
     */
    private native void finalSelect(int index);
    /**
     * Get processed data<br/>
     * 获得处理过后的数据
     */
    private native void getFinalApp();
    /**
     * Get processing option<br/>
     * 获得处理的选项
     */
    private native void getProcessOption();
    /**
     * Read Data(Tag, length, value)
     */
    private native void readAppData();

    /** Card authentication */
    private native void cardAuth();
    /** Transaction Process */
    private native int transProcess();
    /** Verify the PIN of the given PIN type */
    private native void pinVerify(int pinType, String pin);
    /** Terminal action analysis, returns the AC type */
    private native int actionAnalyse();

    /**
     * Process the issuer script and the online result
     */
    private native void onlineDataProcess(String issScript, int actionAnalyse, int onlineData);
    /**
     * 方法功能描述：设置TLV格式数据<br>
     * 参数：
     *     1.tag：TLV中的Tag
     *     2.data：TLV中的Value
     * 返回类型：无<br>
     * 异常：无
     */
    public native void setTLVData(int tag, String data);
    /** Get TLV Data */
    private native String getTLVDataByTag(int tag);
    /** Get script result */
    public native String getScriptResult();
    /* Execute processing flow */
    public int process(){
        while(whileFlag);
        // whileFlag is claimed only after the spin above sees it clear; every exit after this
        // point clears it again, through finishProcess or the KSN-error branch.
        whileFlag = true;
        msg = "";
        cancelFlag = false;
        verfityFlag = false;
        /* Check EncryptEnable */
        if (isEncrypt()) {
            if(isShowAPDU()){
                Log.d(TAG,"Get current KSN...");
            }
            /* GetKSN */
            curKSN = settings.getEncryptKSN().replaceAll(" ", "");
            if(isShowAPDU()){
                Log.d(TAG,"Current KSN:"+curKSN);
            }
            /* Check KSN response */
            if (!checkResponse(curKSN))
            {
                if(isShowAPDU()){
                    Log.d(TAG,"get KSN error...");
                }
                whileFlag = false;
                // The APDU thread has not started yet, so the flag is cleared directly instead of
                // through finishProcess.
                return EMV_ERROR;
            }
            // Keeps the first 14 hex characters, so a 20-digit KSN keeps its first 14.
            curKSN = curKSN.replaceAll(" ", "").substring(0, 14);
        }

        /* Execute Apdu Exchange Task */
        exchangeAPDU();
        /* Start select applications */
        if(isShowAPDU()){
            Log.d(TAG,"App Slt...");
        }
        // The kernel returns candidate apps as JSON strings. Java code here assigns status only
        // inside pinEntryProcess, so the status checked after each kernel call comes from the
        // native side.
        List applist = appSelect(param.getSlot());
        /* Check cancel */
        if(cancelFlag){
            if(isShowAPDU()){
                Log.d(TAG,"Cancel the process");
            }
            finishProcess();
            msg = "Trans Terminated!";
            return EMV_USER_CANCEL;
        }
        /* Check App Slt status
         * If success, execute final selection
         * If fail, terminate process */
        if(status==STATUS_OK && applist!=null && !applist.isEmpty()) {
            if(isShowAPDU()){
                Log.d(TAG,"App Slt Ok!");
            }
            if(isShowAPDU()){
                Log.d(TAG,"Final Slt...");
            }
            /* Trying a Application select until pass */
            List listsorts = null;
            // Each pass tries one app. Reselect results from final selection or GPO remove that
            // app and loop again, and every other path leaves through a return.
            while (true) {
                int selIdx = -1;
                /* Only has one application, get the Priority */
                try {
                    if (applist.size() == 1) {
                        if(isShowAPDU()){
                            Log.d(TAG,"App: "+applist.get(0));
                        }
                        JSONObject obj = new JSONObject((String) applist.get(0));
                        // A single app is chosen without asking when it has no priority, or when
                        // bit 0x80 of its priority is clear; for example, priority 0x01
                        // auto-selects while 0x81 goes to the listeners.
                        if (obj.getInt("priorityExistFlg") == 0 || (obj.getInt("priority") & 0x80) == 0) {
                            selIdx = 0;
                        }
                    }
                } catch (Exception e) {
                    // A JSON error leaves selIdx at -1, so the listener prompt handles the app
                    // instead.
                    if(isShowAPDU()){
                        Log.d(TAG,"Final Slt Fail[" + e.getLocalizedMessage() + "]");
                    }
                }
                /* select application by user */
                if(selIdx <0 && applist.size() > 0) {
                    // The sorted list is built once and kept in step with applist by removing
                    // rejected apps from both, so listeners see the same ordering on each retry.
                    if (listsorts == null) {
                        JsonMapper mapper = new JsonMapper();
                        List applications1 = new ArrayList();
                        for(String list:(List<String>)applist){
                            if(isShowAPDU()){
                                Log.d(TAG,"App: "+list);
                            }
                            // Collections.sort orders by AppBean's compareTo, which sets the order
                            // listeners see; content keeps the raw JSON so the choice can be
                            // mapped back.
                            AppBean bean = (AppBean) mapper.fromJson(list, AppBean.class);
                            bean.content = list;
                            applications1.add(bean);
                        }
                        Collections.sort(applications1);
                        listsorts = new ArrayList();
                        for (AppBean applicationchoice : (List<AppBean>) applications1) {
                            listsorts.add(applicationchoice.content);
                        }
                        applications1.clear();
                    }
                    for (EMVListener listener : (List<EMVListener>) _listeners) {
                        // Listeners are asked in registration order. The first in-range index
                        // wins, and a listener returning -1 or an out-of-range index passes the
                        // choice to the next one.
                        selIdx = listener.onSelectApp(listsorts);
                        if (selIdx >= 0 && selIdx < listsorts.size()) {
                            break;
                        }
                    }
                    if (selIdx >= 0 && selIdx < listsorts.size()) {
                        // Maps the index in the sorted list back to the kernel order that
                        // finalSelect expects; for sorted [B, A], applist [A, B] and choice 0, the
                        // result is index 1.
                        selIdx = applist.indexOf(listsorts.get(selIdx));
                    } else {
                        selIdx = -1;
                    }
                    if(isShowAPDU()){
                        Log.d(TAG,"Sel Idx " + selIdx);
                    }
                }
                if(cancelFlag){
                    if(isShowAPDU()){
                        Log.d(TAG,"Cancel the process");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return EMV_USER_CANCEL;
                }
                // Reached with -1 when no listener chose, or when reselection removed every app:
                // an empty applist skips the prompt, so the run ends as a user cancel.
                if (selIdx < 0 || selIdx >= applist.size()) {
                    if(isShowAPDU()){
                        Log.d(TAG,"Final Slt Cancel");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return EMV_USER_CANCEL;
                }
                /* Final select of selected index */
                finalSelect(selIdx);
                if(cancelFlag){
                    if(isShowAPDU()){
                        Log.d(TAG,"Cancel the process");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return EMV_USER_CANCEL;
                }
                if (status == EMV_RESELECT_APP) {
                    if(isShowAPDU()){
                        Log.d(TAG,"ReSel App");
                    }
                    // Removing by index returns the JSON string, which is then removed from the
                    // sorted list by equality.
                    String app = (String) applist.remove(selIdx);
                    if (listsorts != null) {
                        listsorts.remove(app);
                    }
                    continue;
                } else if (status!=STATUS_OK) {
                    if(isShowAPDU()){
                        Log.d(TAG,"Final Slt Fail");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return status;
                }
                /* Get Final App info */
                if(isShowAPDU()){
                    Log.d(TAG,"Get Final Slt");
                }
                getFinalApp();
                if(cancelFlag){
                    if(isShowAPDU()){
                        Log.d(TAG,"Cancel the process");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return EMV_USER_CANCEL;
                }
                if (status!=STATUS_OK) {
                    if(isShowAPDU()){
                        Log.d(TAG,"GetFinalApp Fail!");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return status;
                }
                if(isShowAPDU()){
                    Log.d(TAG,"Account Slt...");
                }
                /*
                 * Account type selection is not implemented
                 */
                if(isShowAPDU()){
                    Log.d(TAG,"GPO Proccess...");
                }
                StringBuffer sb = new StringBuffer();
                // The counter loaded by icReset goes into tag 9F41 as four decimal digits: 511
                // gives "0511", and 123456 gives "3456" after the modulo.
                sb.append(Long.toString(counter%10000));
                int len = 4 - sb.length();
                for(int i=0; i<len; i++){
                    sb.insert(0, "0");
                }

                setTLVData(0x9F41, sb.toString());
                // Both tags are written again on every loop pass, before each GPO attempt.
                setTLVData(0x9F39, "05");
                /* Start processing flow */
                getProcessOption();
                if(cancelFlag){
                    if(isShowAPDU()){
                        Log.d(TAG,"Cancel the process");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return EMV_USER_CANCEL;
                }
                /* Check GPOProc Status
                 * If success, start Read App data
                 * If fail, Re-select */
                if(status!=STATUS_OK){
                    // Only these two GPO results lead to reselection; any other failure ends the
                    // run with that status.
                    if (status != ICC_RSP_6985 && status != EMV_RSP_ERR) {
                        if(isShowAPDU()){
                            Log.d(TAG,"GPO Proc Fail!");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return status;
                    }
                    if(isShowAPDU()){
                        Log.d(TAG,"ReSel App");
                    }
                    String app = (String) applist.remove(selIdx);
                    if(listsorts!=null){
                        listsorts.remove(app);
                    }
                    continue;
                }
                if (listsorts != null) {
                    // Once GPO succeeds the loop will not retry, so the sorted list is no longer
                    // needed.
                    listsorts.clear();
                }
                if(isShowAPDU()){
                    Log.d(TAG,"Read Data...");
                }
                /* Start read app data */
                readAppData();
                if(cancelFlag){
                    if(isShowAPDU()){
                        Log.d(TAG,"Cancel the process");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return EMV_USER_CANCEL;
                }
                /* Check read app data status
                 * If success, continue the transaction
                 * If fail, terminate process */
                if (status != STATUS_OK) {
                    if(isShowAPDU()){
                        Log.d(TAG,"Read Data Fail!");
                    }
                    finishProcess();
                    msg = "Trans Terminated!";
                    return status;
                }else{
                    // Card data is logged only when APDU display is on and encryption is off.
                    if(isShowAPDU()&&!isEncrypt()){
                        Log.d(TAG,"Read Data OK!");
                        Log.d(TAG,"Terminal Capabilities: "+getTLVDataByTag(0x9f33));
                        Log.d(TAG,"Additional Terminal Capabilities: "+getTLVDataByTag(0x9f40));
                        Log.d(TAG,"Card No: "+getTLVDataByTag(0x5A));
                        String holder = getTLVDataByTag(0x5F20);
                        if(holder!=null&&!"".equals(holder)){
                            // Tag 5F20 comes back as hex text and is decoded to bytes so it can be
                            // logged as characters.
                            Log.d(TAG,"Card Holder: "+new String(StringUtils.convertHexToBytes(holder)));
                        }else{
                            Log.d(TAG,"Card Holder: ");
                        }
                        Log.d(TAG,"Expiration Date: "+getTLVDataByTag(0x5F24));
                        Log.d(TAG,"Service Code: "+getTLVDataByTag(0x5F30));
                    }
                    // A read-only run returns STATUS_OK with msg still empty from the reset at the
                    // start. It skips CA key loading, authentication and every listener call after
                    // app selection.
                    if(param.isReadOnly()){// When readonly is true, it will return and the processing end
                        finishProcess();
                        return STATUS_OK;
                    }
                    // display is true when any listener's onReadData accepts; with no listeners,
                    // or all declining, the run ends as a user cancel.
                    if(!display()){
                        if(isShowAPDU()){
                            Log.d(TAG,"Cancel the process");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return EMV_USER_CANCEL;
                    }
                    if(isShowAPDU()){
                        Log.d(TAG,"Add CAPK...");
                    }
                    /* Add CA Publick Key */
                    String id = getTLVDataByTag(0x8f);
                    Log.d(TAG,"keyId====>:"+id);
                    // CA key and revocation loading are skipped without failing when tag 8F or
                    // 9F06 is absent or its read leaves status not OK; card authentication then
                    // runs with no key added here.
                    if(status==STATUS_OK&&id!=null){
                        String rid = getTLVDataByTag(0x9f06);
                        if(status==STATUS_OK&&rid!=null){
                            addCapk(id, rid);
                            // status here is whatever the native addCapk left; a lookup with no
                            // match does not change it.
                            if(status!=STATUS_OK){
                                if(isShowAPDU()){
                                    Log.d(TAG,"Add CAPK Fail!");
                                }
                                finishProcess();
                                msg = "Add CAPK Fail, Trans Terminated!";
                                return status;
                            }
                            if(isShowAPDU()){
                                Log.d(TAG,"Add Revoc...");
                            }
                            /* Add revoc */
                            addRevoc(id, rid);
                            if(status!=STATUS_OK){
                                if(isShowAPDU()){
                                    Log.d(TAG,"Add Revoc Fail!");
                                }
                                finishProcess();
                                msg = "Add Revoc Fail, Trans Terminated!";
                                return status;
                            }
                        }
                    }
                    if(cancelFlag){
                        if(isShowAPDU()){
                            Log.d(TAG,"Cancel the process");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return EMV_USER_CANCEL;
                    }
                    if(isShowAPDU()){
                        Log.d(TAG,"Card Auth...");
                    }
                    // Card Authentication
                    cardAuth();
                    if(cancelFlag){
                        if(isShowAPDU()){
                            Log.d(TAG,"Cancel the process");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return EMV_USER_CANCEL;
                    }
                    if(status!=STATUS_OK){
                        if(isShowAPDU()){
                            Log.d(TAG,"Card Auth Fail!");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return status;
                    }
                    if(isShowAPDU()){
                        Log.d(TAG,"TransProcess...");
                    }
                    // transProcess returns the PIN try count. status below STATUS_OK ends the run,
                    // and a CVM code above it can ask for PIN entry.
                    int tryCnt = transProcess();
                    if(cancelFlag){
                        if(isShowAPDU()){
                            Log.d(TAG,"Cancel the process");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return EMV_USER_CANCEL;
                    }
                    if(status<STATUS_OK){
                        if(isShowAPDU()){
                            Log.d(TAG,"TransProcess Fail!");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return status;
                    }else if(status>STATUS_OK
                            &&((status==EMV_CVM_OFF_PLAIN_PIN
                            ||status==EMV_CVM_OFF_ENCRYPT_PIN)&&tryCnt>0
                            ||status==EMV_CVM_ONLINE_PIN&&tryCnt>=0)){
                        if(isShowAPDU()){
                            Log.d(TAG,"PINEntryProc...");
                        }
                        verfityFlag = true;
                        pinEntryProcess(tryCnt);
                        verfityFlag = false;
                        if(cancelFlag){
                            if(isShowAPDU()){
                                Log.d(TAG,"Cancel the process");
                            }
                            finishProcess();
                            msg = "Trans Terminated!";
                            return EMV_USER_CANCEL;
                        }
                        // A user cancel from PIN verification is not fatal here, and the run
                        // continues to action analysis.
                        if(status!=STATUS_OK&&status!=EMV_USER_CANCEL){
                            if(isShowAPDU()){
                                Log.d(TAG,"PINEntryProc Fail!");
                            }
                            finishProcess();
                            msg = "Trans Terminated!";
                            return status;
                        }
                    }
                    if(isShowAPDU()){
                        Log.d(TAG,"ActionAnalyse...");

                    }
                    // Action Analyse process
                    int action = actionAnalyse();
                    if(cancelFlag){
                        if(isShowAPDU()){
                            Log.d(TAG,"Cancel the process");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return EMV_USER_CANCEL;
                    }
                    // Denial, not-accepted and other errors are checked before the AC type, so
                    // each keeps its own msg.
                    if(status == EMV_DENIAL){
                        if(isShowAPDU()){
                            Log.d(TAG,"Trans Declined!");
                        }
                        finishProcess();
                        msg = "Trans Declined!";
                        return status;
                    }else if(status == EMV_NOT_ACCEPT) {
                        if(isShowAPDU()){
                            Log.d(TAG,"Not Accept!");
                        }
                        finishProcess();
                        msg = "Not Accept!";
                        return status;
                    }else if(status != STATUS_OK){
                        if(isShowAPDU()){
                            Log.d(TAG,"Trans Terminated!");
                        }
                        finishProcess();
                        msg = "Trans Terminated!";
                        return status;
                    }else if(action == EMV_AC_TC){
                        // Trans Approved
                        if(isShowAPDU()){
                            Log.d(TAG,"Trans Approved!");
                        }
                        // Offline approval notifies every listener through onConfirmData with no
                        // online call.
                        confirmMsgProcess();
                        finishProcess();
                        msg = "Trans Approved!";
                        return STATUS_OK;
                    }else {
                        // Online Process
                        if(isShowAPDU()){
                            Log.d(TAG,"Trans Online...");
                        }
                        /* Send Online Data */
                        EMVResponse resp = onlineMsgProcess();
                        if(cancelFlag){
                            if(isShowAPDU()){
                                Log.d(TAG,"Cancel the process");
                            }
                            finishProcess();
                            msg = "Trans Terminated!";
                            return EMV_USER_CANCEL;
                        }
                        boolean isOnlineApproved = false;
                        // isReversal starts true and is cleared only by a valid 4-character ARC or
                        // by no response, so it stays true when the response has a missing or
                        // malformed ARC.
                        boolean isReversal = true;
                        boolean isNoResponse = false;
                        int issScriptStatus = ONLINE_DENIAL;
                        /* Check Online Response */
                        if(resp!=null){
                            if(resp.getStatus() == ONLINE_APPROVE){
                                isOnlineApproved = true;
                                issScriptStatus = ONLINE_APPROVE;
                            }
                            // An ARC of exactly four characters after trimming goes to tag 8A;
                            // otherwise the response counts as failed, even if its status was
                            // approve.
                            if(resp.getARC()!=null&&resp.getARC().trim().length()==4){
                                // Set the ARC
                                setTLVData(0x8a, resp.getARC().trim());
                                isReversal = false;
                            }else{
                                isOnlineApproved = false;
                                issScriptStatus = ONLINE_FAILED;
                            }
                            // Set the IAD
                            if(resp.getIAD()!=null&&resp.getIAD().trim().length()>=16&&resp.getIAD().trim().length()<=32){
                                setTLVData(0x91, resp.getIAD().trim());
                            }
                            /* Set Issure Script */
                            onlineDataProcess(resp.getScript()==null?"":resp.getScript().trim(), action, issScriptStatus);
                        }else{
                            isNoResponse = true;
                            isReversal = false;
                            // With no response, the kernel is told the online attempt failed and
                            // receives no script.
                            onlineDataProcess("", action, ONLINE_FAILED);
                        }
                        String scriptResult = getScriptResult();
                        if(scriptResult!=null){
                            // Script results, when the kernel returns any, are stored under tag
                            // DF31 so later tag reads include them.
                            setTLVData(0xDF31, scriptResult);
                        }
                        if(cancelFlag){
                            if(isShowAPDU()){
                                Log.d(TAG,"Cancel the process");
                            }
                            finishProcess();
                            msg = "Trans Terminated!";
                            return EMV_USER_CANCEL;
                        }
                        // Outcome by kernel status. OK with host approval confirms. OK without
                        // host approval sends a reversal and then a confirm. Denial sends a
                        // reversal when the host approved, did not answer, or gave no valid ARC.
                        // Other statuses send a reversal when the host approved or did not answer.
                        if(status == STATUS_OK){
                            if(isOnlineApproved){
                                if(isShowAPDU()){
                                    Log.d(TAG,"Txn Online Approved!");
                                }
                                msg = "Txn Online Approved!";
                            }else{
                                reversalMsgProcess();
                                if(isShowAPDU()){
                                    Log.d(TAG,"Trans Approved!");
                                }
                                msg = "Trans Approved!";
                            }
                            confirmMsgProcess();
                        }else if(status == EMV_DENIAL){
                            if(isShowAPDU()){
                                Log.d(TAG,"Txn Online Declined!");
                            }
                            if(isOnlineApproved || isNoResponse || isReversal){
                                reversalMsgProcess();
                            }
                            msg = "Txn Online Declined!";
                        }else{
                            if(status == EMV_NOT_ACCEPT){
                                if(isShowAPDU()){
                                    Log.d(TAG,"Not Accept!");
                                }
                                msg = "Not Accept!";
                            }else{
                                if(isShowAPDU()){
                                    Log.d(TAG,"Trans Terminated!");
                                }
                                msg = "Trans Terminated!";
                            }
                            if(isOnlineApproved || isNoResponse){
                                reversalMsgProcess();
                            }
                        }
                        finishProcess();
                        return status;
                    }
                }
            }
        }else{
            // Select Application Fail
            if(isShowAPDU()){
                Log.d(TAG,"App Slt Fail!");
            }
            finishProcess();
            msg = "Trans Terminated!";
            return status;
        }
    }

    /* Start the APDU exchange thread */
    private void exchangeAPDU(){
        // A new exchange thread starts on each run; every later exit of process calls
        // finishProcess, which stops the exchange through finishExchangeAPDU.
        new Thread(new ApduExchangeTask(this)).start();
    }
    /**
     * Get APDU Command<br/>
     * <br/>
     * 获取APDU指令
     */
    public native Apdu_Send getApduCommand();
    /** Set the APDU response */
    public native void setApduResult(Apdu_Resp resp);
    /** Stop the APDU exchange */
    private native void finishExchangeAPDU();
    /**
     * TLV Data for confirm transaction<br/>
     * <br/>
     * 交易中可确信的TLV数据
     */
    public String getAllTagValues() {
        // Tag list for a full dump; getIcTAGs writes tags the kernel lacks with length 00.
        int tagAllValues[] = {0x4f, 0x50, 0x57, 0x5a, 0x82, 0x84, 0x89, 0x8a, 0x8e, 0x95, 0x9a, 0x9b, 0x9c, 0x5f20, 0x5f24, 0x5f25,
                0x5f2a, 0x5f30, 0x5f34, 0x9f01, 0x9f02, 0x9f03, 0x9f06, 0x9f07, 0x9f09, 0x9f0d, 0x9f0e, 0x9f0f,
                0x9f10, 0x9f12, 0x9f16, 0x9f1a, 0x9f1c, 0x9f1e, 0x9f21, 0x9f26, 0x9f27, 0x9f33, 0x9f34, 0x9f35,
                0x9f36, 0x9f37, 0x9f39, 0x9f40, 0x9f41, 0x9f4e};
        return getIcTAGs(tagAllValues);
    }

    /**
     * TLV Data for upload to server<br/>
     * <br/>
     * 上送至服务器的TLV数据
     */
    public String getField55() {
        // Tags packed by getField55(int[]); missing ones are skipped, except 9F03, which gets a
        // default value.
        int tagsOfField55[] = {0x9f26, 0x9f27, 0x9f10, 0x9f37, 0x9f36, 0x95, 0x9a, 0x9c, 0x9f02, 0x5f2a, 0x82, 0x9f1a, 0x9f03,
                0x9f33, 0x9f34, 0x9f35, 0x9f1e, 0x84, 0x9f09, 0x9f41, 0x9f63};
        return getField55(tagsOfField55);
    }

    /**
     * Read Data for call-back method<br/>
     * <br/>
     * 返回的TLV格式数据
     */
    private boolean display(){
        // Returns true as soon as one listener accepts, and false when no listener is registered.
        for(EMVListener listener:(List<EMVListener>) _listeners){
            if (listener.onReadData()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Read PIN Data for call-back method<br/>
     * <br/>
     * 返回读卡的密码数据
     */
    private String readPin(int pinType,int tryCnt){
        // The first non-null PIN wins. null means no listener supplied one, which pinEntryProcess
        // treats like a PIN shorter than four characters.
        for(EMVListener listener:(List<EMVListener>) _listeners){
            String pin = listener.onReadPin(pinType, tryCnt);
            if(pin != null){
                return pin;
            }
        }
        return null;
    }
    /**
     * Send Transaction Data for call-back method<br/>
     * <br/>
     * 用于返回交易对应上送TLV数据
     */
    private EMVResponse onlineMsgProcess() {
        for (EMVListener listener : (List<EMVListener>) _listeners) {
            EMVResponse resp = listener.onSubmitData();
            if (resp != null) {
                return resp;
            }
        }
        return null;
    }
    /**
     * Confirm for call-back method<br/>
     * <br/>
     * 用于确认交易
     */
    private void confirmMsgProcess(){
        // Every listener is notified, unlike the query callbacks that stop at the first answer.
        for(EMVListener listener:(List<EMVListener>) _listeners){
            listener.onConfirmData();
        }
    }
    /**
     * Reversal for call-back method<br/>
     * <br/>
     * 用于冲正交易
     */
    private void reversalMsgProcess(){
        for(EMVListener listener:(List<EMVListener>) _listeners){
            listener.onReversalData();
        }
    }
    /**
     * Finish and initialize with disposition<br/>
     * <br/>
     * 初始化状态参数和完成EMV流程
     */
    private void finishProcess(){
        // Clearing whileFlag releases cancel, icOff and any process call waiting to start, so
        // every exit after the APDU thread starts goes through here.
        finishExchangeAPDU();
        whileFlag = false;
    }

    /* Check that the device response is not an error response */
    private boolean checkResponse(String res) {
        // Rejects null and responses that start with any of three fixed prefixes, each tested with
        // and without a space between its bytes.
        return res != null && !res.startsWith("ff3f") && !res.startsWith("ff 3f") && !res.startsWith("323f")
                && !res.startsWith("32 3f") && !res.startsWith("333f") && !res.startsWith("33 3f");
    }

    /* Verify the device by encrypting random data and decrypting the answer */
    private boolean checkSignature() {
        String random = RandomUtils.generateHexString(16).replaceAll("..", "$0 ");
        String ret = getDataWithCipherCode("09 01 " + random.trim());
        if (ret == null || ret.startsWith("32 3f 00 00 00 00 00 00") || ret.startsWith("ff 3f 00 00 00 00 00 00")) {
            return false;
        }
        if (ret.startsWith("33 3f 00 00 00 00 00 00")) {
            return true;
        }
        String plain = random.replaceAll(" ", "");
        String cipher = ret.replaceAll(" ", "");
        cipher = cipher.substring(0, cipher.length() - 18);
        try {
            return plain.equalsIgnoreCase(MessageDigestUtils.decodeTripleDES(cipher, "YOUR_TRIPLE_DES_KEY_HEX"));
        } catch (Exception e) {
            return false;
        }
    }

    /** PinEntry execution flow */
    private void pinEntryProcess(int tryCnt){
        // The online PIN check uses the initial try count
        final int startCnt = tryCnt;
        // pinType starts as the CVM code transProcess left in status, and after each attempt it
        // takes the new status, so the kernel can switch PIN type or return STATUS_OK.
        int pinType = status;
        if(isShowAPDU()){
            Log.d(TAG,"Start Pin Verfity Pin Type="+pinType+" Try Cnt="+tryCnt);
        }
        while (pinType != STATUS_OK){
            // Same entry rule as in process, but the online case tests startCnt, the try count at
            // entry, so online PIN stays allowed after tryCnt has been decremented.
            if(pinType == EMV_CVM_ONLINE_PIN && startCnt>=0
                    ||((pinType == EMV_CVM_OFF_PLAIN_PIN
                    ||pinType == EMV_CVM_OFF_ENCRYPT_PIN)&&tryCnt>0)){
                if(isShowAPDU()){
                    Log.d(TAG,"Pin Verfity Pin Type="+pinType+" Try Cnt="+tryCnt);
                }
                if(pinType == EMV_CVM_ONLINE_PIN){
                    String pin = readPin(EMV_CVM_ONLINE_PIN, tryCnt);
                    // A missing PIN, or one under four characters, is sent as an empty string. A
                    // kernel answer that still asks for online PIN is then turned into STATUS_OK,
                    // so the run continues without one.
                    if(pin==null||pin.length()<4){
                        pinVerify(EMV_CVM_ONLINE_PIN, "");
                        if(status==EMV_CVM_ONLINE_PIN){
                            status=STATUS_OK;
                        }
                    }else{
                        pinVerify(EMV_CVM_ONLINE_PIN, pin);
                    }
                    // Each attempt uses one try, whatever its result.
                    tryCnt--;
                    if(isShowAPDU()){
                        Log.d(TAG,"EMV_CVM_ONLINE_PIN Pin Len="+(pin==null?0:pin.length())+" Status="+status);
                    }
                }else if(pinType == EMV_CVM_OFF_PLAIN_PIN){
                    String pin = readPin(EMV_CVM_OFF_PLAIN_PIN, tryCnt);
                    if(pin==null||pin.length()<4){
                        pinVerify(EMV_CVM_OFF_PLAIN_PIN, "");
                        if(status==EMV_CVM_ONLINE_PIN){
                            status=STATUS_OK;
                        }
                    }else{
                        pinVerify(EMV_CVM_OFF_PLAIN_PIN, pin);
                    }
                    tryCnt--;
                    if(isShowAPDU()){
                        Log.d(TAG,"EMV_CVM_OFF_PLAIN_PIN Pin Len="+(pin==null?0:pin.length())+" Status="+status);
                    }
                }else if(pinType == EMV_CVM_OFF_ENCRYPT_PIN){
                    String pin = readPin(EMV_CVM_OFF_ENCRYPT_PIN, tryCnt);
                    if(pin==null||pin.length()<4){
                        pinVerify(EMV_CVM_OFF_ENCRYPT_PIN, "");
                        if(status==EMV_CVM_ONLINE_PIN){
                            status=STATUS_OK;
                        }
                    }else{
                        pinVerify(EMV_CVM_OFF_ENCRYPT_PIN, pin);
                    }
                    tryCnt--;
                    if(isShowAPDU()){
                        Log.d(TAG,"EMV_CVM_OFF_ENCRYPT_PIN Pin Len="+(pin==null?0:pin.length())+" Status="+status);
                    }
                }else{
                    if(isShowAPDU()){
                        Log.d(TAG,"EMV_CVM_CMD_CANCEL");
                    }
                    return;
                }
                // If verify success, return.
                if(status==STATUS_OK||status==EMV_USER_CANCEL){
                    break;
                }
                // If pin blocked, return
                if(tryCnt<=0){
                    break;
                }
            }else{
                // Any status that is not a PIN request allowed by the rule above ends the loop,
                // for example an offline PIN request with no tries left.
                break;
            }
            pinType = status;
        }
    }

    public void icOff(){
        /* Wait processing is done */
        while(whileFlag);
        while(sendFlag);
        if(isShowAPDU()){
            Log.d(TAG,"IC Off");
        }
        // Waiting first keeps the power-off from cutting into a run or a send still in progress.
        String res = settings.icOff();
        if(isShowAPDU()){
            Log.d(TAG,"Response <= "+res);
        }
        if(isShowAPDU()&&msg!=null&&!"".equals(msg)){
            Log.d(TAG,"MSG = "+msg);
        }
    }

    public String icReset(){
        // Returns null when not connected, when the command below gets no reply, or when the reset
        // answer begins with one of the rejected prefixes.
        if(isConnected()){
            msg = "";
            cancelFlag = false;
            if(isShowAPDU()){
                Log.d(TAG,"SET EMV");
            }
            // This command is sent before the card reset; a null reply ends the method with null.
            String ret = getDataWithCipherCode("03 07 0b 00");
            if(isShowAPDU()){
                Log.d(TAG,"Response <= "+ret);
            }
            if(ret!=null){
                if(isShowAPDU()){
                    Log.d(TAG,"IC RESET");
                }
                String res = settings.icReset();
                if(isShowAPDU()){
                    Log.d(TAG,"Response <= "+res);
                }
                if(res!=null&&!res.startsWith("ff 3f 00 00 00 00 00")&&!res.startsWith("32 3f 00 00 00 00 00")&&!res.startsWith("ff3f0000000000")&&!res.startsWith("323f0000000000")){
                    if(isShowAPDU()){
                        Log.d(TAG,"GET COUNT");
                    }
                    String count = getDataWithCipherCode("03 07 0d 00");
                    if(isShowAPDU()){
                        Log.d(TAG,"Response <= "+count);
                    }
                    // A count reply that starts with "38 " and is longer than 14 characters has
                    // its next four hex bytes combined into counter with weights 1, 0xff, 0xffff
                    // and 0xffffff: "38 01 02 00 00 00" gives 1 + 2*255 = 511.
                    if(count!=null&&count.startsWith("38 ")&&count.length()>14){
                        String[] counts = count.split(" ");
                        counter = Integer.parseInt(counts[1], 16)+Integer.parseInt(counts[2], 16)*0xff+
                                Integer.parseInt(counts[3], 16)*0xffff+Integer.parseInt(counts[4], 16)*0xffffff;
                    }else{
                        // Without a usable count, the counter advances by one, so the 9F41 value
                        // written in process still changes from one reset to the next.
                        counter++;
                    }
                    return res;
                }else{
                    if(isShowAPDU()){
                        Log.d(TAG,"Reset fail!");
                    }
                }
            }
        }
        return null;
    }

    public String getIcPan(){
        String ret = getTLVDataByTag(0x5A);
        // A single trailing lowercase "f" is cut, so "123456789012345f" gives "123456789012345";
        // an uppercase F is kept.
        if(ret!=null&&ret.endsWith("f")){
            ret = ret.substring(0, ret.length()-1);
        }
        return ret;
    }

    public String getICTrack2Data(){
        // Same trailing-f trim, applied to the tag 57 value.
        String ret = getTLVDataByTag(0x57);
        if(ret!=null&&ret.endsWith("f")){
            ret = ret.substring(0, ret.length()-1);
        }
        return ret;
    }

    public String getIcSeq(){
        String ret = getTLVDataByTag(0x5f34);
        // Puts a 0 in front of the sequence number, so "01" becomes "001"; null stays null.
        return ret==null?null:"0"+ret;
    }

    /**
     * Each present tag is appended as its tag, its byte count (hex characters divided by 2)
     * through Settings.getHexString, and its value; a 16-character value reports 8 bytes.
     */
    public String getField55(int[] tags){
        StringBuffer sb = new StringBuffer();
        for(int tag:tags){
            String value = getTLVDataByTag(tag);
            if(value!=null){
                sb.append(Settings.getHexString(tag));
                sb.append(Settings.getHexString(value.length()/2));
                sb.append(value);
            }else{
                // 9F03 is always present in the output: when the kernel has no value, six zero
                // bytes are written instead.
                if(tag==0x9f03){
                    sb.append("9F03");
                    sb.append("06");
                    sb.append("000000000000");
                }
            }
        }
        return sb.toString();
    }

    public String getTLVData(int tag){
        // Without encryption, the kernel's hex value is returned unchanged.
        if(!isEncrypt()){
            return getTLVDataByTag(tag);
        }else{
            String value = getTLVDataByTag(tag);
            if(value==""||value==null || "".equals(value)){
                // Null or empty values return null before any device call.
                return null;
            }else{
                StringBuffer sb = new StringBuffer();
                // The length covers the value plus the two prefix bytes, followed by 7001 or 7002
                // as emvType chooses and then the value; a 2-byte value 1234 gives length 4
                // followed by 7001 and 1234.
                sb.append(Settings.getHexString((value.length()/2)+2));
                if(this.emvType==Settings.EMV_DATA_ENCRYPT){
                    sb.append("7001");
                }else if(this.emvType==Settings.EMV_DATA_DECRYPT){
                    sb.append("7002");
                }
                sb.append(value);
                sb.toString().replaceAll("..", "$0 ");
                // The message is split into space-separated byte pairs for getDataWithCipherCode,
                // and the plain value's byte length is put in front of the device reply.
                String ret = getDataWithCipherCode(sb.toString().replaceAll("..", "$0 "));
                return ret==null?null:Settings.getHexString(value.length()/2)+" "+ret;
            }
        }
    }

    /**
     * return TLV tags from ICC
     * @param tags tag list
     * @return tag and length and value, if the tag does not exist, then the length is 00
     */
    public String getTagValues(int[] tags){
        // Same output as getIcTAGs for the same tag list.
        return getIcTAGs(tags);
    }
    /**
     * return TLV tags from ICC
     * @param tags tag list
     * @return tag and length and value, if the tag does not exist, then the length is 00
     */
    public String getIcTAGs(int[] tags){
        StringBuffer sb = new StringBuffer();
        // Unlike getField55, missing tags are kept as the tag plus length 00, so the output lists
        // every requested tag in order.
        for(int tag:tags){
            String value = getTLVDataByTag(tag);
            if(value!=null){
                sb.append(Settings.getHexString(tag));
                sb.append(Settings.getHexString(value.length()/2));
                sb.append(value);
            }else{
                sb.append(Settings.getHexString(tag));
                sb.append("00");
            }
        }
        return sb.toString();
    }
}
