/*
 * Client-side facade for an EMV card service that is looked up in the Android service registry
 * under the name com.pos.service.emvcore. One eagerly built instance, returned by getDefault,
 * forwards nearly every public method one for one to that service over Binder, and it fetches a
 * fresh handle on each call instead of caching one. A RemoteException is printed and turned into
 * -1 for numeric results, null for reference results, and nothing at all for void methods, so
 * callers must check those values themselves. An EmvCoreListener is registered with the service
 * during construction and again when the first app EventListener is added; the app listeners live
 * in a list guarded by its own lock. EmvEnvInit and EmvEnvRelease both hand the service the same
 * Binder token for the life of the process.
 */
package com.pos.sdk.emvcore;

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

public class PosEmvCoreManager {
	private static final String TAG = "PosEmvCoreManager";
	/**
	 * Read once when the class loads and fixed for the process afterwards; the listener methods
	 * use it to decide whether to log.
	 */
	static final boolean DEBUG = PosConstants.DEBUG;
	/**
	 * Bound to a looper in the constructor, and null when neither the constructing thread nor the
	 * main thread has one, so any code that uses it must allow for null.
	 */
	EventHandler mEventHandler;
	/**
	 * A single Binder created in the constructor and never replaced; because the manager is a
	 * singleton, every EmvEnvInit and EmvEnvRelease call from this process passes the same token.
	 */
	private IBinder mICallBack;

	// msg type in call back
	private static final int EMVCORE_MSG_ONINFO = 1;
	private static final int EMVCORE_MSG_ONERROR = 2;
	private static final int EMVCORE_MSG_DETECTED = 3;

	/**
	 * The four values 1, 2, 4 and 8 are each a single bit, so an OR of any of them can be split
	 * apart again: DEVICC | DEVPICC is 5, and 5 & DEVMAG is 0.
	 */
	public static final int DEVICC = 1;
	public static final int DEVMAG = 2;
	public static final int DEVPICC = 4;
	public static final int DEVENCMAG = 8;

	/**
	 * The first eight codes, 0x01 to 0x80, are each one bit.
	 */
	public static final int EMV_CASH = 0x01;
	public static final int EMV_GOODS = 0x02;
	public static final int EMV_SERVICE = 0x04;
	public static final int EMV_CASHBACK = 0x08;
	public static final int EMV_INQUIRY = 0x10;
	public static final int EMV_TRANSFER = 0x20;
	public static final int EMV_PAYMENT = 0x40;
	public static final int EMV_ADMIN = 0x80;
	/**
	 * The codes 144 to 148 are 0x90 to 0x94 and share bits with the single-bit codes above; for
	 * example, 144 has the same bits as EMV_ADMIN | EMV_INQUIRY. They are therefore whole values
	 * and not flags to combine.
	 */
	public static final int EMV_CASHDEPOSIT = 144;
	public static final int EMV_LOAD = 145;
	public static final int EMV_PREAUTH = 146;
	public static final int EMV_LOAD_SPEC = 147;
	public static final int EMV_LOAD_UNSPEC = 148;

	/**
	 * The five file types are distinct low bits, 0x0001 to 0x0010, so together they fill only the
	 * mask 0x001F.
	 */
	public static final int EMV_PARAM_FILE_TYPE_TRANSLOG = 0x0001;
	public static final int EMV_PARAM_FILE_TYPE_TERMPARAM = 0x0002;
	public static final int EMV_PARAM_FILE_TYPE_TERMINFO = 0x0004;
	public static final int EMV_PARAM_FILE_TYPE_APPLIST = 0x0008;
	public static final int EMV_PARAM_FILE_TYPE_CAPK = 0x0010;

	/**
	 * Sets all 16 low bits. That covers every type above, and any mask test against it succeeds
	 * for each of them.
	 */
	public static final int EMV_PARAM_FILE_TYPE_ALL = 0xFFFF;

	/**
	 * These three support values, 1, 2 and 4, are also separate bits.
	 */
	public static int SUPPORT_ICC = 0x01; // ICC接触式卡
	public static int SUPPORT_PICC = 0x02; // 非接触式卡
	public static int SUPPORT_QPBOC = 0x04; // 小额快速支付

	/**
	 * Built when the class initializes, so the constructor runs on whichever thread first touches
	 * the class. That thread's looper decides where events are handled, and the service has to be
	 * reachable at that point for the first registration to succeed.
	 */
	private static PosEmvCoreManager mInstance = new PosEmvCoreManager();

	/**
	 * Package-visible and guarded by synchronizing on the list itself; registerListener and
	 * unregisterListener both take that lock before they change it.
	 */
	ArrayList<EventListener> mListeners = new ArrayList<EventListener>();

	/**
	 * App callbacks added through registerListener; each callback receives the manager instance
	 * together with the integer codes for the event.
	 */
	public interface EventListener {
		void onCardDetected(PosEmvCoreManager manager, int category);

		void onInfo(PosEmvCoreManager manager, int what, int extra);

		void onError(PosEmvCoreManager manager, int what, int extra);
	}

	private EmvCoreListener mEmvCoreListener;

	/**
	 * Private, so getDefault is the only way to obtain an instance.
	 */
	private PosEmvCoreManager() {
		Looper looper;
		// Prefers the calling thread's looper and falls back to the main looper. If the class is
		// first used on a worker thread that has no looper, events are therefore routed to the
		// main thread.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, this, looper);
		} else {
			mEventHandler = null;
		}
		// Created before any service call is made, so EmvEnvInit always has a non-null token to
		// send.
		mICallBack = new Binder();
		mEmvCoreListener = new EmvCoreListener(this);
		try {
			// The service listener is registered here even before any app listener exists. If this
			// fails, the error is only printed and the singleton is still created.
			getService().registerListener(mEmvCoreListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		PosUtils.checkVersion("PosEmvCoreManager");
	}

	public static PosEmvCoreManager getDefault() {
		return mInstance;
	}

	/**
	 * Looks the service up again on every call, so a restarted service is picked up on the next
	 * method call with no reset step. The returned interface is a local object when caller and
	 * service share a process, and a Binder proxy otherwise.
	 */
	private IPosEmvCoreService getService() {
		return IPosEmvCoreService$Stub.asInterface(ServiceManager
				.getService("com.pos.service.emvcore"));
	}

	/**
	 * Returns the service's result, or -1 when the transaction throws RemoteException; a service
	 * that returns -1 itself cannot be told apart from a transport failure.
	 */
	public int EmvAddCapk(PosEmvCapk capkList) {
		try {
			return getService().EmvAddCapk(capkList);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Void wrappers like this one swallow RemoteException after printing it, so the caller gets no
	 * sign that the call failed.
	 */
	public void EmvAddCapkRevoc(PosEmvRevocList List) {
		try {
			getService().EmvAddCapkRevoc(List);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvAddExceptionFile(byte[] PanArray) {
		try {
			getService().EmvAddExceptionFile(PanArray);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvAddSmCapk(PosEmvSmCapk List) {
		try {
			return getService().EmvAddSmCapk(List);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvAddTermSptApp(PosEmvAppList AppList) {
		try {
			return getService().EmvAddTermSptApp(AppList);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvCardAuth() {
		try {
			return getService().EmvCardAuth();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvCheckException() {
		try {
			return getService().EmvCheckException();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvCheckPinCnt() {
		try {
			return getService().EmvCheckPinCnt();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvCheckTermSuptPrint() {
		try {
			return getService().EmvCheckTermSuptPrint();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvClearMagData(int step) {
		try {
			getService().EmvClearMagData(step);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvCreateAppList(int ReadLogFlag) {
		try {
			return getService().EmvCreateAppList(ReadLogFlag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvDelAllCapk() {
		try {
			getService().EmvDelAllCapk();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvDelAllExceptionFile() {
		try {
			getService().EmvDelAllExceptionFile();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvDelAllTermSptApp() {
		try {
			return getService().EmvDelAllTermSptApp();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The key index and RID array are passed through unchanged; no length or null check is made on
	 * this side.
	 */
	public void EmvDelCapk(byte KeyIndex, byte RID[]) {
		try {
			getService().EmvDelCapk(KeyIndex, RID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvDelCapkRevoc(byte ucIndex, byte pucRID[]) {
		try {
			getService().EmvDelCapkRevoc(ucIndex, pucRID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvDelExceptionFile(byte[] PanArray) {
		try {
			getService().EmvDelExceptionFile(PanArray);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The AID array and its length travel separately and are not compared with each other here, so
	 * the service receives exactly the len that was given.
	 */
	public int EmvDelTermSptApp(byte[] aid, int len) {
		try {
			return getService().EmvDelTermSptApp(aid, len);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Because this method returns a value, the Binder transaction is synchronous, and the calling
	 * thread waits until the service replies, including any time spent in TimeOut.
	 */
	public int EmvDevDetect(int Entry, int TimeOut) {
		try {
			return getService().EmvDevDetect(Entry, TimeOut);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same as EmvDevDetect with a card-number string added; the -1 failure value is shared with
	 * any -1 the service returns.
	 */
	public int EmvDevDetectExt(int Entry, int TimeOut, String CardNo) {
		try {
			return getService().EmvDevDetectExt(Entry, TimeOut, CardNo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvDevRelease() {
		try {
			getService().EmvDevRelease();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvDoHolderVerify() {
		try {
			return getService().EmvDoHolderVerify();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Sends the shared mICallBack token, so the service sees the same identity here as in
	 * EmvEnvRelease.
	 */
	public void EmvEnvInit() {
		try {
			getService().EmvEnvInit(mICallBack);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same token as EmvEnvInit; because the field is never reassigned, releases always
	 * match the earlier init from this process.
	 */
	public void EmvEnvRelease() {
		try {
			getService().EmvEnvRelease(mICallBack);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvGetAppListNum() {
		try {
			return getService().EmvGetAppListNum();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * null means the transaction failed; the index is not range-checked here before being sent.
	 */
	public String EmvGetAppName(int i) {
		try {
			return getService().EmvGetAppName(i);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetAppSelFlag() {
		try {
			return getService().EmvGetAppSelFlag();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetBatchCapture() {
		try {
			return getService().EmvGetBatchCapture();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String EmvGetCheckSum() {
		try {
			return getService().EmvGetCheckSum();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetCvmList(byte[] cvm_list) {
		try {
			return getService().EmvGetCvmList(cvm_list);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetDefaultDdol() {
		try {
			return getService().EmvGetDefaultDdol();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public byte[] EmvGetDefaultDdolValue() {
		try {
			return getService().EmvGetDefaultDdolValue();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetDefaultTdol() {
		try {
			return getService().EmvGetDefaultTdol();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public byte[] EmvGetDefaultTdolValue() {
		try {
			return getService().EmvGetDefaultTdolValue();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetEcBalance() {
		try {
			return getService().EmvGetEcBalance();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetEcBalanceLimit() {
		try {
			return getService().EmvGetEcBalanceLimit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public PosEmvTmecParam EmvGetEcPara() {
		try {
			return getService().EmvGetEcPara();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetExceptionFileCount() {
		try {
			return getService().EmvGetExceptionFileCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns long while EmvSetFloorLimit takes an int; on failure the result is -1L.
	 */
	public long EmvGetFloorLimit() {
		try {
			return getService().EmvGetFloorLimit();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetForceOnline() {
		try {
			return getService().EmvGetForceOnline();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetForcePrint() {
		try {
			return getService().EmvGetForcePrint();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetLanguage() {
		try {
			return getService().EmvGetLanguage();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetMaxTargetPer() {
		try {
			return getService().EmvGetMaxTargetPer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String EmvGetMerchantID() {
		try {
			return getService().EmvGetMerchantID();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The long size is -1 when the transaction throws.
	 */
	public long EmvGetParamFileSize(int fileType) {
		try {
			return getService().EmvGetParamFileSize(fileType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetProcOpt() {
		try {
			return getService().EmvGetProcOpt();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public PosEmvQPbocParam EmvGetQPbocParam() {
		try {
			return getService().EmvGetQPbocParam();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public PosEmvAppList[] EmvGetReadyAppList() {
		try {
			return getService().EmvGetReadyAppList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] EmvGetScriptResult() {
		try {
			return getService().EmvGetScriptResult();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String EmvGetServerIp() {
		try {
			return getService().EmvGetServerIp();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String EmvGetServerPort() {
		try {
			return getService().EmvGetServerPort();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] EmvGetSysTime() {
		try {
			return getService().EmvGetSysTime();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] EmvGetTacDefault() {
		try {
			return getService().EmvGetTacDefault();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] EmvGetTacDenial() {
		try {
			return getService().EmvGetTacDenial();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public byte[] EmvGetTacOnline() {
		try {
			return getService().EmvGetTacOnline();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetTargetPer() {
		try {
			return getService().EmvGetTargetPer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public PosTermInfo EmvGetTermInfo() {
		try {
			return getService().EmvGetTermInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public PosEmvParam EmvGetTermPara() {
		try {
			return getService().EmvGetTermPara();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetTermPinPassStatus() {
		try {
			return getService().EmvGetTermPinPassStatus();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvGetTermTransType() {
		try {
			return getService().EmvGetTermTransType();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String EmvGetTerminalID() {
		try {
			return getService().EmvGetTerminalID();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetThreshold() {
		try {
			return getService().EmvGetThreshold();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The tag is sent as a plain int. The array comes from the service, or null when the call
	 * fails.
	 */
	public byte[] EmvGetTlvData(int Tag) {
		try {
			return getService().EmvGetTlvData(Tag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvGetTransChannel() {
		try {
			return getService().EmvGetTransChannel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvIfAdviceNeed() {
		try {
			return getService().EmvIfAdviceNeed();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvInputAmt(String authamt, String backamt) {
		try {
			return getService().EmvInputAmt(authamt, backamt);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Arrays and their lengths are forwarded in pairs (IcData/ICLen, IccRspData/IccRspDataLen,
	 * Script/ScriptLen) without any check that each length fits its array.
	 */
	public int EmvOnlineTrans(int OnlineResult, byte[] ResponseCode,
			byte[] IcData, int ICLen, byte[] IccRspData, int IccRspDataLen,
			byte[] Script, int ScriptLen) {
		try {
			return getService().EmvOnlineTrans(OnlineResult, ResponseCode,
					IcData, ICLen, IccRspData, IccRspDataLen, Script, ScriptLen);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvPiccTermProc() {
		try {
			return getService().EmvPiccTermProc();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvPreProc(String amount) {
		try {
			return getService().EmvPreProc(amount);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvProcRestric() {
		try {
			return getService().EmvProcRestric();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String EmvReadCardLog(int Type) {
		try {
			return getService().EmvReadCardLog(Type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvReadEcBalance() {
		try {
			return getService().EmvReadEcBalance();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public byte[] EmvReadMagData(int Step) {
		try {
			return getService().EmvReadMagData(Step);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int EmvReadRecordData() {
		try {
			return getService().EmvReadRecordData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvRiskManagement() {
		try {
			getService().EmvRiskManagement();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvSelectApp(int SuptAppSel, int ReadLogFlag) {
		try {
			return getService().EmvSelectApp(SuptAppSel, ReadLogFlag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSelectAppForLog(int nBlack, int ReadLogFlag, int chooseApp) {
		try {
			return getService()
					.EmvSelectAppForLog(nBlack, ReadLogFlag, chooseApp);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetAppSelFlag(int Flag) {
		try {
			return getService().EmvSetAppSelFlag(Flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetBatchCapture(int flag) {
		try {
			return getService().EmvSetBatchCapture(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvSetCertVerifyResult(int flag) {
		try {
			getService().EmvSetCertVerifyResult(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvSetDefaultDdol(int Flg) {
		try {
			return getService().EmvSetDefaultDdol(Flg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetDefaultDdolValue(String DDol) {
		try {
			return getService().EmvSetDefaultDdolValue(DDol);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetDefaultTdol(int Flg) {
		try {
			return getService().EmvSetDefaultTdol(Flg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetDefaultTdolValue(String TDol) {
		try {
			return getService().EmvSetDefaultTdolValue(TDol);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvSetEcBalanceLimit(int Balance) {
		try {
			getService().EmvSetEcBalanceLimit(Balance);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetEcPara(PosEmvTmecParam Param) {
		try {
			getService().EmvSetEcPara(Param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetEncryPinResult(int result) {
		try {
			getService().EmvSetEncryPinResult(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetFingerResult(int result) {
		try {
			getService().EmvSetFingerResult(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes an int limit, so values above Integer.MAX_VALUE cannot be set through this method even
	 * though the getter returns a long.
	 */
	public int EmvSetFloorLimit(int limit) {
		try {
			return getService().EmvSetFloorLimit(limit);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetForceOnline(int flag) {
		try {
			return getService().EmvSetForceOnline(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvSetForcePrint(int flag) {
		try {
			getService().EmvSetForcePrint(flag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvSetLanguage(int Language) {
		try {
			return getService().EmvSetLanguage(Language);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetMaxTargetPer(int MAXtargetPer) {
		try {
			return getService().EmvSetMaxTargetPer(MAXtargetPer);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetMerchantID(String MerchantID) {
		try {
			return getService().EmvSetMerchantID(MerchantID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The PIN block bytes go to the service as given, and the result of the call is not reported
	 * back to the caller.
	 */
	public void EmvSetOnlinePinBlk(byte[] pPinBlock) {
		try {
			getService().EmvSetOnlinePinBlk(pPinBlock);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetOnlinePinResult(int result) {
		try {
			getService().EmvSetOnlinePinResult(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetPlainVerifyResult(int result) {
		try {
			getService().EmvSetPlainVerifyResult(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvSetQPbocParam(PosEmvQPbocParam param) {
		try {
			return getService().EmvSetQPbocParam(param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvSetServerIp(String Ip) {
		try {
			getService().EmvSetServerIp(Ip);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetServerPort(String Port) {
		try {
			getService().EmvSetServerPort(Port);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The time string is forwarded unparsed; the result is the service's code, or -1 on a
	 * transport failure.
	 */
	public int EmvSetSysTime(String Time) {
		try {
			return getService().EmvSetSysTime(Time);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetTacDefault(String TacDef) {
		try {
			return getService().EmvSetTacDefault(TacDef);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetTacDenial(String TacDeclie) {
		try {
			return getService().EmvSetTacDenial(TacDeclie);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetTacOnline(String TacOnline) {
		try {
			return getService().EmvSetTacOnline(TacOnline);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetTargetPer(int targetPer) {
		try {
			return getService().EmvSetTargetPer(targetPer);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvSetTermFunc(int TermF) {
		try {
			getService().EmvSetTermFunc(TermF);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void EmvSetTermInfo(PosTermInfo TermInfo) {
		try {
			getService().EmvSetTermInfo(TermInfo);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvSetTermPara(PosEmvParam Param) {
		try {
			return getService().EmvSetTermPara(Param);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetTermTransType(int TransType) {
		try {
			return getService().EmvSetTermTransType(TransType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetTerminalID(String TerminalID) {
		try {
			return getService().EmvSetTerminalID(TerminalID);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvSetThreshold(int Threshold) {
		try {
			return getService().EmvSetThreshold(Threshold);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void EmvSetTransChannel(int Channel) {
		try {
			getService().EmvSetTransChannel(Channel);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int EmvTermActAnalyse() {
		try {
			return getService().EmvTermActAnalyse();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int EmvTransProc() {
		try {
			return getService().EmvTransProc();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The finger bytes and len are sent together with the two PosByteArray holders; the int result
	 * is -1 when the transaction throws.
	 */
	public int EmvVerifyFinger(byte[] finger, int len, PosByteArray data,
			PosByteArray len1) {
		try {
			return getService().EmvVerifyFinger(finger, len, data, len1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int PiccDoGPOAfterFlashCard() {
		try {
			return getService().PiccDoGPOAfterFlashCard();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int PiccSelectAppNoGPO(int ReadLogFlag) {
		try {
			return getService().PiccSelectAppNoGPO(ReadLogFlag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int QPbocDoCvm() {
		try {
			return getService().QPbocDoCvm();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int QPbocFdda() {
		try {
			return getService().QPbocFdda();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int QPbocFlashCardReadLastRecord() {
		try {
			return getService().QPbocFlashCardReadLastRecord();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int QPbocFlashCardReadPan() {
		try {
			return getService().QPbocFlashCardReadPan();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns a long amount, with -1L shared between transport failure and any -1 the service
	 * reports.
	 */
	public long QPbocGetAvailableOffSpdAmt() {
		try {
			return getService().QPbocGetAvailableOffSpdAmt();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public byte[] QPbocGetTerminalTransAttr() {
		try {
			return getService().QPbocGetTerminalTransAttr();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int QPbocIfOffToOnline() {
		try {
			return getService().QPbocIfOffToOnline();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String QPbocReadCardLog(int Type) {
		try {
			return getService().QPbocReadCardLog(Type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int QPbocReadPanByReadRecord() {
		try {
			return getService().QPbocReadPanByReadRecord();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int QPbocReadRecordData() {
		try {
			return getService().QPbocReadRecordData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Void, so a failed transaction leaves the caller unaware that the attribute bytes never
	 * reached the service.
	 */
	public void QPbocSetTerminalTransAttr(byte[] pubStr) {
		try {
			getService().QPbocSetTerminalTransAttr(pubStr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int QPbocTerminalProcess() {
		try {
			return getService().QPbocTerminalProcess();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int QPbocTrans() {
		try {
			return getService().QPbocTrans();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The record bytes, their length and the map string are forwarded unchanged; -1 means failure
	 * on either side.
	 */
	public int loadRecordToTlv(byte[] records, int len, String oMap) {
		try {
			return getService().loadRecordToTlv(records, len, oMap);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Null listeners and listeners already in the list are ignored, so adding the same listener
	 * twice keeps a single entry.
	 */
	public void registerListener(EventListener listener) {
		if (DEBUG) {
			PosLog.d(TAG, "registerListener listener= " + listener);
		}
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				PosServiceManager sm = PosServiceManager.getDefault();
				// Without multi-user callback support the list is cleared first, so only the
				// newest listener remains.
				if (!sm.isSupportMultiUsersCallback()) {
					mListeners.clear();
				}
				mListeners.add(listener);
				// Re-registers the service listener whenever the list goes from empty to one
				// entry. Without multi-user support that is true after every add: adding A and
				// then B gives [A] and then [B], and each add re-registers. With support, adding B
				// after A gives [A, B] and makes no service call.
				if (mListeners.size() == 1) {
					try {
						getService().registerListener(mEmvCoreListener);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Removing a listener that is absent, or null, leaves the list unchanged. The service listener
	 * stays registered even when the list becomes empty.
	 */
	public void unregisterListener(EventListener listener) {
		synchronized (mListeners) {
			if (DEBUG) {
				PosLog.d(TAG, "unregisterListener listener= " + listener);
			}
			mListeners.remove(listener);
		}
	}
}
