/*
 * Runs a PBOC/EMV chip-card transaction through the terminal's EMV kernel, held in the static
 * emvCore. getInstance creates the shared controller, AppConfig and initialised kernel.
 * prepareEmvTransaction writes terminal settings and the amount into the kernel and builds the
 * card's application list. It then posts the outcome to the handler. selectApplication either
 * picks a lone application itself or publishes the list of names through ResultNotifier, so it
 * depends on the readLogMode and appListReady values set during preparation. After card
 * processing, buildField55 and buildReverseField55 gather kernel TLV data into field 55 byte
 * blocks.
 */
package com.renletro.emv;

import android.content.Intent;
import android.os.Handler;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.ByteUtil;
import com.renletro.emv2.HexUtil3;
import com.renletro.emv2.PosHelper;
import com.renletro.hardware.ServiceManager2;
import com.renletro.intent.CardType;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PbocController {
	private static String activityTag = "PbocAppActivity";
	private static String aidlTag = "AIDLPBOC";
	/**
	 * Shared by every caller. It is set lazily by getInstance or setEmvCore, and each kernel call
	 * in this class goes through it.
	 */
	public static PosEmvCoreManager emvCore = null;
	private static PbocController instance = null;

	/**
	 * AppConfig singleton that supplies the data store, merchant store and keyEntries array read
	 * and written throughout this class.
	 */
	static AppConfig app = null;
	/**
	 * Never negative, because setMode clamps negative input to 0.
	 */
	int mode;

	/**
	 * Application names for the selection list, one slot per kernel application index.
	 * selectApplication clears all 32 slots before filling them, and getAppNameList reads them up
	 * to the first null slot.
	 */
	private String[] appNames = new String[32];
	int retryCount = 0;

	byte[] tagBuffer = new byte[32];
	byte[] scratchBuffer = new byte[512];
	byte[] responseBuffer = new byte[512];
	byte[] workBuffer = new byte[512];
	byte[] tempBuffer = new byte[100];

	int aidIndex = 0;
	int slotIndex = 0;
	int logFlag = 0;
	/**
	 * Fetched from the kernel on the first prepareEmvTransaction call and then reused. Later calls
	 * change this same object and write it back.
	 */
	PosTermInfo termInfo = null;
	public int resultCode = 0;
	/**
	 * 1 when the transaction type is 281, otherwise 0. It decides how the application list is
	 * built and which kernel select call selectApplication uses.
	 */
	int readLogMode = 0;
	public Intent resultIntent = null;
	/**
	 * Set to true only after EmvCreateAppList returns a non-negative result. selectApplication
	 * needs it to auto-select a single application.
	 */
	boolean appListReady = false;

	/**
	 * Built with the main looper of the application context, so messages posted here (100, 102,
	 * 9998, 9999) are handled on that looper's thread and not on the caller's.
	 */
	Handler handler = new AClosure(this, AppConfig.getInstance().context
			.getMainLooper());

	/**
	 * Lazily sets up three statics in order: the AppConfig, the controller and the kernel, with
	 * EmvEnvInit run once when the kernel is first obtained. The other methods read the static app
	 * and emvCore, so get the controller through this method, which makes sure both are set.
	 */
	public static PbocController getInstance() {
		if (app == null) {
			Logger.logError(PbocController.class, "获取posapplication");
			app = AppConfig.getInstance();
		}
		if (instance == null) {
			Logger.logError(PbocController.class, "实例化PbocAppActivity");
			instance = new PbocController();
		}
		if (emvCore == null) {
			Logger.logError(PbocController.class, "初始化emv内核");
			emvCore = PosEmvCoreManager.getDefault();
			emvCore.EmvEnvInit();
		}
		return instance;
	}

	/**
	 * Reads up to ten card transaction log entries (indices 1 to 10) from the kernel. It returns
	 * them in a list and also stores that list in the data store's records. The records are first
	 * cleared to null, so an earlier list does not remain while the new one is being read.
	 */
	final List getLastTenLogs() {
		Logger.logError(this.getClass(), "getLastTenDetailInquiryInfo() >>>>>");
		app.dataStore.setRecords(null);
		String str = null;
		List localList = new ArrayList();
		for (int i = 1;; i++) {
			// Normal end: all ten indices were read without a null result, so the list holds
			// exactly ten entries.
			if (i >= 11) {
				app.dataStore.setRecords(localList);
				Logger.logError(this.getClass(),
						"end getLastTenDetailInquiryInfo()");
				return localList;
			}
			try {
				str = emvCore.EmvReadCardLog(i);

			} catch (Exception localException) {
				Logger.logError(this.getClass(),
						"读取日志出现异常 = " + localException.getMessage());
			}
			System.out.println("%%%5pboc读取数据:" + str);
			// A null entry is taken as the end of the log. For example, if index 4 returns null,
			// the loop stops and indices 1 to 3 are stored and returned.
			if (str != null) {
				localList.add(str);
			} else {
				break;
			}
		}
		Logger.logError(this.getClass(), "log is null ....");
		app.dataStore.setRecords(localList);
		Logger.logError(this.getClass(), "end getLastTenDetailInquiryInfo()");
		return localList;
	}

	/**
	 * Maps bits 5 and 4 of the given byte (mask 0x30) to a one-byte value. buildField55 uses this
	 * to produce a 0x9F27 value when the kernel has none.
	 */
	public byte getCryptogramType(byte paramByte) {
		int i = 0;
		// Worked values: 0x10 gives (0x10 & 0x30) >> 4 = 1, which returns 0x40. 0x20 gives 2,
		// which returns 0x80 (stored as -128). 0x30 gives 3, which returns 0x20. Any byte with
		// both bits clear returns 0x00.
		switch ((byte) ((paramByte & 0x30) >> 4)) {
		case 1:
			i = 64;
			break;
		case 2:
			i = -128;
			break;
		case 3:
			i = 32;
			break;
		default:
			break;
		}
		return (byte) i;
	}

	/**
	 * Walks a TLV byte block from offset 0 and logs each element's tag, length and value in hex.
	 * It only logs and always returns 0.
	 */
	public int parseField55(byte[] data) {
		int num = 0;
		Logger.logError(this.getClass(), "parseF55 ..");
		Logger.logError(this.getClass(), "F55 len = " + data.length);
		while (num < data.length) {
			// The result is read as {tag, value offset, value length}. The next element starts
			// right after the current value.
			short[] arrTagInfo = PosHelper.parseTlvInfo(data, num);
			// Parsing stops at the first element that cannot be parsed or whose value would run
			// past the end of the array. The elements before it have already been logged.
			if (arrTagInfo != null && arrTagInfo.length == 3
					&& data.length >= arrTagInfo[1] + arrTagInfo[2]) {
				byte[] tmpByDate = new byte[arrTagInfo[2]];
				System.arraycopy(data, arrTagInfo[1], tmpByDate, 0,
						arrTagInfo[2]);
				Logger.logError(this.getClass(),
						"TLVParse ["
								+ HexUtil3.toHex(
										PosHelper.tagToBytes(arrTagInfo[0]),
										false) + "][" + arrTagInfo[2] + "]["
								+ HexUtil3.toHex(tmpByDate) + "]");
				// Moves past this element's value. For example, a value at offset 3 with length 8
				// puts the next tag at offset 11.
				num = arrTagInfo[1] + arrTagInfo[2];
			} else {
				break;
			}
		}
		return 0;
	}

	/**
	 * Negative modes are stored as 0. Any other value is kept as given.
	 */
	public void setMode(int mode) {
		if (mode < 0) {
			this.mode = 0;
		} else {
			this.mode = mode;
		}
	}

	/**
	 * A non-null core is taken only when no kernel is held yet, so an existing kernel is kept. A
	 * null argument always replaces the kernel with the default one and runs EmvEnvInit on it
	 * again.
	 */
	public void setEmvCore(PosEmvCoreManager core) {
		if (emvCore == null) {
			emvCore = core;
		}
		if (core == null) {
			emvCore = PosEmvCoreManager.getDefault();
			emvCore.EmvEnvInit();
		}
	}

	/**
	 * Turns a kernel return code into a user message. Each message has Chinese and English text,
	 * and LanguageUtils chooses between them.
	 */
	public String getErrorMessage(int paramInt) {
		Logger.logInfo(this.getClass(), "in ProcErr,ret=" + paramInt);
		String msg;
		switch (paramInt) {
		case -70022:
			msg = LanguageUtils.getInstance().selectText("余额不足，交易失败",
					"The balance was insufficient and the transaction failed");
			break;
		case -70004:
			msg = LanguageUtils.getInstance().selectText("该卡被列入黑名单",
					"The card was blacklisted");
			break;
		case -29:
		case -9:
		case -4:
			Logger.logError(this.getClass(), " %%%% 发生错误，交易终止");
			msg = LanguageUtils.getInstance().selectText("发生错误,交易终止",
					"An error occurred and the transaction terminated");
			break;
		case -20:
			msg = LanguageUtils.getInstance().selectText("记录文件不存在",
					"The record file does not exist");
			break;
		case -19:
			msg = LanguageUtils.getInstance().selectText("无交易日志",
					"No transaction log");
			break;
		case -11:
			msg = LanguageUtils.getInstance().selectText("交易拒绝",
					"Trading is not acceptable");
			break;
		case -10:
			msg = LanguageUtils.getInstance().selectText("交易不被接受",
					"Trading is not acceptable");
			break;
		case -8:
			msg = LanguageUtils.getInstance().selectText("超时,交易终止",
					"Timeout, trade terminates");
			break;
		case -7:
			msg = LanguageUtils.getInstance().selectText("交易被取消,交易终止",
					"The transaction was cancelled and the transaction terminated");
			break;
		case -6:
			msg = LanguageUtils
					.getInstance()
					.selectText("没有找到应用,请使用磁条卡进行操作",
							"No application is found, please use the magnetic stripe card for operation");
			break;
		case -5:
			msg = LanguageUtils.getInstance().selectText("应用被锁定",
					"Application locked");
			break;
		case -3:
			msg = LanguageUtils.getInstance().selectText("IC 卡已被锁,交易终止",
					"The IC card has been locked and the transaction terminated");
			break;
		case -2:
			msg = LanguageUtils.getInstance().selectText(
					"IC 卡命令错误,交易终止",
					"IC card command error, transaction terminated");
			break;
		case -1:
			msg = LanguageUtils.getInstance().selectText("读卡错误,请使用磁条卡进行操作",
					"Read card error, please use the magnetic stripe card to operate");
			break;
		// Both 0 and 5 are treated as approval.
		case 0:
		case 5:
			msg = LanguageUtils.getInstance().selectText("批准", "approval");
			break;
		// Any code not listed above gets the generic termination message.
		default:
			msg = LanguageUtils.getInstance().selectText("交易终止",
					"Trading terminates");
		}
		return msg;
	}

	/**
	 * Sets up the kernel for one transaction and builds the application list. The order is:
	 * terminal info, terminal parameters, amount pre-processing, then list creation. The result is
	 * posted to the handler as 102 on success, 9998 for the magnetic-stripe fallback codes, or
	 * 9999 for any other failure.
	 */
	public void prepareEmvTransaction() {
		emvCore.EmvSetTransChannel(1);
		if (this.termInfo == null)
			termInfo = emvCore.EmvGetTermInfo();
		// The force-online flag is always rewritten here as the inverse of the disabled setting.
		// It then decides bForcedOnline just below.
		if (app.dataStore.isForceOnlineDisabled()) {
			Logger.logError(getClass(), "设置不强制联机");
			app.dataStore.setForceOnline(false);
		} else {
			Logger.logError(getClass(), "设置强制联机");
			app.dataStore.setForceOnline(true);
		}

		if (app.dataStore.isForceOnline())
			termInfo.bForcedOnline = 1;
		else {
			termInfo.bForcedOnline = 0;
		}
		termInfo.bTermEcSpt = 1; // 终端是否支持电子现金
		termInfo.bSurportPSESel = 1; // 终端是否支持选择PSE，1是0否
		termInfo.bBypassPIN = 1;
		// Default transaction type. The flagM/flagN checks and the transaction-type switch below
		// can each overwrite it, and the switch runs last, so its value wins. For example, type
		// 289 gives 148 whatever the flags say.
		termInfo.bTransType = 0x02;

		if (AppConfig.getInstance().flagM) {
			termInfo.bTransType = (byte) 147;
		} else if (AppConfig.getInstance().flagN) {
			termInfo.bTransType = (byte) 148;
		}

		termInfo.bHolderConfirm = 1; // 是否持卡人确认有效

		// some function types override the transaction type
		switch (app.dataStore.getTransactionType()) {
		case 261:
			termInfo.bTransType = (byte) 146;
			break;
		case 283:
			termInfo.bTransType = (byte) 0x10;
			break;
		case 287:
		case 290:
			termInfo.bTransType = (byte) 145;
			break;
		case 288:
			termInfo.bTransType = (byte) 147;
			break;
		case 289:
			termInfo.bTransType = (byte) 148;
			break;
		}

		Logger.logError(getClass(), "设置到EMV内核的termInfo1:"
				+ termInfo.toString());
		emvCore.EmvSetTermInfo(termInfo);
		Logger.logError(getClass(),
				"终端参数1:" + emvCore.EmvGetTermInfo().toString());

		PosEmvParam localPosEmvParam = emvCore.EmvGetTermPara();
		// ORs 0x40 into byte 3 of the additional capabilities. The other bits already in that byte
		// are kept.
		localPosEmvParam.ExCapability[3] = (byte) (0x40 | localPosEmvParam.ExCapability[3]);
		// Byte 1 of the terminal capabilities ends up as 0xE9 | 0x20, which is 0xE9.
		localPosEmvParam.Capability[1] = (byte) 0xE9;
		localPosEmvParam.Capability[1] = (byte) (0x20 | localPosEmvParam.Capability[1]);
		String str = app.store.getName();

		byte[] merchantNameByte = null;
		try {
			// The merchant name is encoded as GB2312. If that encoding is unsupported, the catch
			// block skips EmvSetTermPara, so the kernel keeps its previous terminal parameters.
			merchantNameByte = str.getBytes("gb2312");
			// pad the merchant name with spaces before copying it in
			Arrays.fill(localPosEmvParam.MerchName, " ".getBytes("gb2312")[0]);
			// The copy is cut to the shorter of the two lengths. A name longer than MerchName
			// keeps only its leading bytes, and a shorter one is followed by the space padding.
			System.arraycopy(merchantNameByte, 0, localPosEmvParam.MerchName, 0,
					Math.min(merchantNameByte.length, localPosEmvParam.MerchName.length));
			emvCore.EmvSetTermPara(localPosEmvParam);
			Logger.logError(getClass(),
					"emv内核参数:" + emvCore.EmvGetTermPara().toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String amt = null;
		Logger.logError(
				getClass(),
				" >>11mApp.mCurrTran.isCashCollection() : "
						+ app.dataStore.isCashCollection());
		// For cash collection, the amount from CardType replaces the stored amount before it goes
		// to the kernel.
		if (app.dataStore.isCashCollection()) {
			Logger.logError(getClass(), "金额的为 ：" + CardType.amount);
			app.dataStore.setAmt(CardType.amount);
		}
		Logger.logError(getClass(), " 111 交易金额  mApp.mCurrTran.getAmt()  : "
				+ app.dataStore.getAmt());

		// The stored amount is normalised by PosHelper into the form passed to EmvPreProc.
		amt = PosHelper.normalizeAmount(app.dataStore.getAmt());
		Logger.logError(getClass(), "amtAfterProc : " + amt);
		int iiret = emvCore.EmvPreProc(amt);
		Logger.logError(getClass(), "iiret  :" + iiret);
		// Each kernel result is reported to the PBOC service. Any exception from that call is only
		// printed and does not stop the transaction flow.
		try {
			ServiceManager2.getInstance().getPbocService().reportResult(iiret);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset on every call so a previous log-read transaction does not carry over. Only type
		// 281 switches to log mode, which also resets logFlag.
		this.readLogMode = 0;
		if (app.dataStore.getTransactionType() == 281)
		{
			this.readLogMode = 1;
			this.logFlag = 0;
		}

		Logger.logError(getClass(), "readlog = " + this.readLogMode);
		Logger.logError(getClass(), "EmvGetAppListNum() = "
				+ emvCore.EmvGetAppListNum());

		int ret = emvCore.EmvCreateAppList(this.readLogMode);
		Logger.logError(getClass(),
				"mPosEmv.EmvCreateAppList() >>>> ret :" + ret);
		try {
			ServiceManager2.getInstance().getPbocService().reportResult(ret);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret < 0) {
			// These four codes take the fallback path: the data store is marked as coming from
			// EMV, and message 9998 is posted without storing a result code.
			if (ret == -1 || ret == -2 || ret == -6 || ret == -4) {
				Logger.logInfo(getClass(), "pls use the magcard");
				app.dataStore.setFromEmv(true);
				app.dataStore.setMessage(getErrorMessage(ret));
				handler.sendEmptyMessage(9998);
			} else {
				app.dataStore.setMessage(getErrorMessage(ret));
				app.dataStore.setResultCode(ret);
				handler.sendEmptyMessage(9999);
			}
		} else {
			// Success path: marks the list as ready so that selectApplication can auto-select a
			// single application.
			appListReady = true;
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * Chooses the card application once the list exists. With no applications it reports code 771.
	 * With one ready application it selects index 0 and posts 100 on success or reports 771 on
	 * failure. Otherwise it sends the name list to the user with notifyResult(3, ...).
	 */
	public void selectApplication() {
		try {
			int appnum = emvCore.EmvGetAppListNum();
			Logger.logError(getClass(), "appnum = " + appnum);
			byte[] namebytes = new byte[100];

			if (appnum == 0) {
				Logger.logInfo(getClass(), "no app in Applist");
				app.dataStore.setMessage(LanguageUtils.getInstance().selectText(
						"应用列表不存在", "The application list does not exist"));
				Intent resultIntent = new Intent();
				resultIntent.putExtra("state", "PBOC");
				resultIntent.putExtra("code", 771);
				ResultNotifier.getInstance().notifyResult(0,
						resultIntent, null);
			} else {
				// Auto-selection needs both exactly one application and a successful list build in
				// prepareEmvTransaction. Without appListReady, a single application goes through
				// the name-list path below.
				if (appnum == 1 && appListReady) {
					int ret = 0;
					// Log mode uses the log-specific select call on index 0, matching the
					// readLogMode passed to EmvCreateAppList.
					if (this.readLogMode == 0) {
						ret = emvCore.EmvSelectApp(0, 0);
					} else {
						ret = emvCore.EmvSelectAppForLog(0, 1, 0);
					}
					try {
						ServiceManager2.getInstance().getPbocService().reportResult(ret);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Both -4 and any other non-zero result send the same code 771 notification.
					// Only 0 continues to message 100.
					if (ret == -4) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("state", "PBOC");
						resultIntent.putExtra("code", 771);
						ResultNotifier.getInstance().notifyResult(
								0, resultIntent, null);
					} else if (ret != 0) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("state", "PBOC");
						resultIntent.putExtra("code", 771);
						ResultNotifier.getInstance().notifyResult(
								0, resultIntent, null);
					} else {
						handler.sendEmptyMessage(100);
					}
				} else {
					// Counts ready applications whose first five AID bytes give the hex string
					// A000000333. The count is only logged.
					PosEmvAppList[] appList = emvCore.EmvGetReadyAppList();
					if (appList != null) {
						Logger.logError(getClass(), "EMV_APPLIST" + "-------"
								+ "1");
						int matchCount = 0;
						for (int h = 0; h < appList.length; h++) {
							if ("A000000333"
									.equals(ByteUtil.toHexString(
											appList[h].AID, 0, 5))) {
								Logger.logError(getClass(), "EMV_APPLIST" + "("
										+ "i = " + h + ")");
								matchCount++;
							}
						}
					}

					// All 32 slots are cleared first so that names from an earlier, longer list
					// are not returned by getAppNameList.
					for (int k = 0; k < 32; k++) {
						appNames[k] = null;
					}
					// Slot j holds the name for kernel application index j. More than 32
					// applications make the array index throw, which the catch block turns into
					// the 65297 notification.
					for (int j = 0; j < appnum; j++) {
						Arrays.fill(namebytes, (byte) 0);
						String appName = emvCore.EmvGetAppName(j);
						Logger.logError(getClass(), "EmvGetAppName(" + "i = "
								+ j + ") " + "name:" + appName);
						// A missing name is replaced with a default label plus the index, for
						// example the label followed by 2 for index 2. This leaves no null gap
						// that would cut the list short.
						if (appName == null) {
							appNames[j] = LanguageUtils.getInstance()
									.selectText("默认设置:应用", "Default Settings: application")
									+ Integer.toString(j);
						} else {
							appNames[j] = appName;
						}
					}
					ResultNotifier.getInstance().notifyResult(
							3,
							this.getAppNameList());
				}
			}
		} catch (Exception e) {
			// Any exception during selection is reported as code 65297 with state PBOC.
			Logger.logInfo(this.getClass(), "PBOC流程出错" + e.getMessage());
			Intent resultIntent = new Intent();
			resultIntent.putExtra("state", "PBOC");
			resultIntent.putExtra("code", 65297);
			ResultNotifier.getInstance().notifyResult(0,
					resultIntent);
		}
	}

	/**
	 * Returns the names from slot 0 up to the first null slot, in index order. For example, after
	 * selectApplication fills three names, slot 3 is null and the list has three entries.
	 */
	public List getAppNameList() {
		Logger.logError(this.getClass(), "准备传递Applist---21");
		int i;
		for (i = 0; i < appNames.length; i++) {
			if (appNames[i] == null) {
				break;
			}
		}

		Logger.logError(this.getClass(), "准备传递Applist---22" + "  i = " + i);
		List provinces = new ArrayList();
		for (int j = 0; j < i; j++) {
			Logger.logError(this.getClass(), "provinces[i] = " + appNames[j]);
			provinces.add(appNames[j]);
		}
		Logger.logError(this.getClass(), "准备传递Applist---23");
		return provinces;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Builds the field 55 TLV block from kernel data, but only for the transaction types listed in
	 * the switch. The result is stored in app.keyEntries[55] and 0 is returned. For any other type
	 * it returns -1 and leaves keyEntries[55] unchanged.
	 */
	public int buildField55() {
		int res = -1;
		Logger.logError(this.getClass(), "setF55_BILL...");

		// Working buffer of 256 bytes. pos is the next free offset, and each appendTlv call
		// returns the offset just past the element it wrote.
		byte[] field55 = new byte[256];
		int pos = 0;

		int funType = app.dataStore.getTransactionType();
		Logger.logError(this.getClass(), "funType = " + funType);
		switch (app.dataStore.getTransactionType()) {
		case 258:
		case 259:
		case 260:
		case 261:
		case 270:
		case 274:
		case 275:
		case 276:
		case 278:
		case 279:
		case 283:
		case 287:
		case 288:
		case 289:
		case 290:

			Logger.logError(this.getClass(), " %%%%     mPosEmv : "
					+ emvCore);

			// Tags are appended in a fixed order, and most are skipped when the kernel returns
			// null. The last appendTlv argument is the value length: a fixed size such as 8 for
			// 0x9F26, or the kernel data's own length for variable tags like 0x9F10.
			byte[] tmpByData = emvCore.EmvGetTlvData(0x9F26);
			if (tmpByData != null) {
				Logger.logError(this.getClass(), "0x9F26[appCryp]:"
						+ ByteUtil.toSpacedHex(tmpByData, tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F26, tmpByData, 0, field55,
						pos, 8);

			}

			tmpByData = emvCore.EmvGetTlvData(0x9F10);
			byte[] iadData = tmpByData;
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x9F10[IAD]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F10, tmpByData, 0, field55,
						pos, tmpByData.length);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9F27);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"1>>>>0x9F27[CID]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F27, tmpByData, 0, field55,
						pos, 1);
			} else if (iadData != null) {
				// no CID from the card: derive it from the IAD
				tmpByData = new byte[1];
				// Byte 4 of the IAD is passed to getCryptogramType. For example, an IAD byte 4 of
				// 0x10 gives a one-byte 0x9F27 value of 0x40.
				tmpByData[0] = getCryptogramType(iadData[4]);
				Logger.logError(
						this.getClass(),
						"2>>>>0x9F27[CID]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F27, tmpByData, 0, field55,
						pos, 1);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9F37);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x9F37[unpredNum]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F37, tmpByData, 0, field55,
						pos, 4);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9F36);
			if (tmpByData != null) {
				Logger.logError(this.getClass(), "0x9F36[ATC]:"
						+ ByteUtil.toHexString(tmpByData, 0, tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F36, tmpByData, 0, field55,
						pos, 2);
			}

			tmpByData = emvCore.EmvGetTlvData(0x95);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x95[TVR]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x95, tmpByData, 0, field55,
						pos, 5);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9A);
			if (tmpByData != null) {
				Logger.logError(this.getClass(), "0x9A[transDate]: "
						+ ByteUtil.toSpacedHex(tmpByData, tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9A, tmpByData, 0, field55,
						pos, 3);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9C);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x9C[transType]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9C, tmpByData, 0, field55,
						pos, 1);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9F02);
			// When the kernel has no transaction amount, only a log line is written and no 0x9F02
			// element is appended.
			if (tmpByData == null) {
				Logger.logError(this.getClass(), "0x9F02 is null");
				tmpByData = "000000".getBytes();
			} else {
				Logger.logError(
						this.getClass(),
						"0x9F02[transAmount]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F02, tmpByData, 0, field55,
						pos, 6);
			}

			tmpByData = emvCore.EmvGetTlvData(0x5F2A);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x5F2A[currencyCode]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x5F2A, tmpByData, 0, field55,
						pos, 2);
			}

			tmpByData = emvCore.EmvGetTlvData(0x82);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x82[appInter]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x82, tmpByData, 0, field55,
						pos, 2);
			}

			tmpByData = emvCore.EmvGetTlvData(0x9F1A);
			if (tmpByData != null) {
				Logger.logError(
						this.getClass(),
						"0x9F1A[terCounCode]:"
								+ ByteUtil.toHexString(tmpByData, 0,
										tmpByData.length));
				pos = PosHelper.appendTlv((short) 0x9F1A, tmpByData, 0, field55,
						pos, 2);
			}

			// A missing other-amount is sent as six zero bytes, so 0x9F03 is always present in the
			// block.
			tmpByData = emvCore.EmvGetTlvData(0x9F03);
			if (tmpByData == null) {
				tmpByData = new byte[6];
			}
			Logger.logError(this.getClass(), "0x9F03[amountOther]:"
					+ ByteUtil.toHexString(tmpByData, 0, tmpByData.length));
			pos = PosHelper.appendTlv((short) 0x9F03, tmpByData, 0, field55, pos,
					6);

			// 0x9F33 is appended without a null check, unlike the tags before it.
			tmpByData = emvCore.EmvGetTlvData(0x9F33);
			Logger.logError(this.getClass(), "0x9F33[terCapab]:"
					+ ByteUtil.toHexString(tmpByData, 0, tmpByData.length));
			pos = PosHelper.appendTlv((short) 0x9F33, tmpByData, 0, field55, pos,
					3);

			// The electronic-cash path and the standard path append different tag sets. Only the
			// standard path adds 0x91, 0x71, 0x72 and 0xDF31, and only the EC path adds 0x9F74 and
			// 0x8A.
			if (app.dataStore.isEcTrans()) {
				tmpByData = emvCore.EmvGetTlvData(0x9F1E);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F1E[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F1E, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x84);
				if (tmpByData != null) {
					Logger.logError(this.getClass(), "0x84[DataOut]:"
							+ ByteUtil.toHexString(tmpByData, 0,
									tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x84, tmpByData, 0, field55,
							pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F09);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F09[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F09, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F41);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F41[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F41, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F34);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F34[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F34, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F35);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F35[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F35, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F74);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F74[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F74, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F63);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F63[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F63, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x8A);
				if (tmpByData != null) {
					Logger.logError(this.getClass(), "0x8A[authResCode]:"
							+ ByteUtil.toHexString(tmpByData, 0,
									tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x8A, tmpByData, 0, field55,
							pos, 2);
				} else {
					// With no kernel value, 0x8A is filled with the two ASCII bytes "Y1".
					pos = PosHelper.appendTlv((short) 0x8A, "Y1".getBytes(), 0,
							field55, pos, 2);
				}
			} else {
				tmpByData = emvCore.EmvGetTlvData(0x9F34);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F34[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F34, tmpByData, 0,
							field55, pos, tmpByData.length);
				} else {
					// On the standard path a missing 0x9F34 becomes three zero bytes, so the tag
					// is always present there.
					pos = PosHelper.appendTlv((short) 0x9F34, new byte[3], 0,
							field55, pos, 3);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F35);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F35[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F35, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F1E);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F1E[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F1E, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x84);
				if (tmpByData != null) {
					Logger.logError(this.getClass(), "0x84[DataOut]:"
							+ ByteUtil.toHexString(tmpByData, 0,
									tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x84, tmpByData, 0, field55,
							pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F09);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F09[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F09, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F41);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F41[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F41, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x91);
				if (tmpByData != null) {
					Logger.logError(this.getClass(), "0x91[DataOut]:"
							+ ByteUtil.toHexString(tmpByData, 0,
									tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x91, tmpByData, 0, field55,
							pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x71);
				if (tmpByData != null) {
					Logger.logError(this.getClass(), "0x71[DataOut]:"
							+ ByteUtil.toHexString(tmpByData, 0,
									tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x71, tmpByData, 0, field55,
							pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x72);
				if (tmpByData != null) {
					Logger.logError(this.getClass(), "0x72[DataOut]:"
							+ ByteUtil.toHexString(tmpByData, 0,
									tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x72, tmpByData, 0, field55,
							pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0xDF31);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0xDF31[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0xDF31, tmpByData, 0,
							field55, pos, tmpByData.length);
				}

				tmpByData = emvCore.EmvGetTlvData(0x9F63);
				if (tmpByData != null) {
					Logger.logError(
							this.getClass(),
							"0x9F63[DataOut]:"
									+ ByteUtil.toHexString(tmpByData, 0,
											tmpByData.length));
					pos = PosHelper.appendTlv((short) 0x9F63, tmpByData, 0,
							field55, pos, tmpByData.length);
				}
			}

			// Trims the buffer to the bytes actually written. For example, pos 120 gives a
			// 120-byte field.
			byte[] field55Temp = new byte[pos];
			System.arraycopy(field55, 0, field55Temp, 0, field55Temp.length);
			Logger.logError(this.getClass(), "Field55: "
					+ ByteUtil.toSpacedHex(field55Temp, field55Temp.length));
			// Decodes the finished block again for logging only. Its return value is ignored.
			this.parseField55(field55Temp);
			// Marks field 55 as present and stores the trimmed bytes and their length, which is
			// how the block is passed on from this method.
			app.keyEntries[55].present = true;
			app.keyEntries[55].data = field55Temp;
			app.keyEntries[55].length = field55Temp.length;
			res = 0;
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Builds a smaller field 55 block from 0x95 (5 bytes), then 0x9F1E and 0x9F10 when the kernel
	 * has them. Unlike buildField55 it does not check the transaction type and does not write to
	 * keyEntries; it only returns the trimmed bytes.
	 */
	public byte[] buildReverseField55() {
		Logger.logError(this.getClass(), "setReverseF55 ....");

		byte[] field55 = new byte[256];
		int pos = 0;
		int tmpValue = 0x95;
		byte[] tmpByData = emvCore.EmvGetTlvData(tmpValue);
		// 0x95 is appended without a null check, so it is always the first element of the block.
		pos = PosHelper.appendTlv((short) tmpValue, tmpByData, 0, field55, pos, 5);

		tmpValue = 0x9F1E;
		tmpByData = emvCore.EmvGetTlvData(tmpValue);
		if (tmpByData != null) {
			pos = PosHelper.appendTlv((short) tmpValue, tmpByData, 0, field55, pos,
					tmpByData.length);
		}

		tmpValue = 0x9F10;
		tmpByData = emvCore.EmvGetTlvData(tmpValue);
		if (tmpByData != null) {
			pos = PosHelper.appendTlv((short) tmpValue, tmpByData, 0, field55, pos,
					tmpByData.length);
		}

		// Only the first pos bytes are returned. For example, a block with only 0x95 written is 5
		// value bytes plus that element's tag and length bytes.
		byte[] field55Temp = new byte[pos];
		System.arraycopy(field55, 0, field55Temp, 0, pos);
		Logger.logError(this.getClass(),
				"revers55 = " + ByteUtil.toSpacedHex(field55Temp, pos));
		return field55Temp;
	}
}
