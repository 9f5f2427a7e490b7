/*
 * Drives a PBOC or qPBOC card transaction for a web page through shared singletons.
 * startTransaction loads AIDs and CAPKs if AppConfig reports them missing, resets and fills
 * AppConfig and its dataStore from the ReaderOptions, registers the ResultListener and starts
 * device detection. After that the page moves the flow on step by step. Each import, confirm or
 * select call posts a numbered message to the PbocController handler, or to the QpbocTransaction
 * handler when AppConfig.entryCount is 260. stopTransfer tears the session down.
 */
package com.renletro.hardware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pos.sdk.card.PosCardManager;
import com.renletro.emv.EmvManager;
import com.renletro.emv.PbocController;
import com.renletro.emv.QpbocTransaction;
import com.renletro.aidl.ResultListener;
import com.renletro.emv.ResultNotifier;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.EmvParamLoader;
import com.renletro.emv2.PosHelper;
import com.renletro.language.LanguageUtils;
import com.renletro.intent.ReaderOptions;
import com.renletro.log.Logger;
import com.renletro.reader.HttpClient;
import com.renletro.validation.ParamValidator;

/**
 *         pboc交易,直接走pboc流程
 * 
 */
public class PbocService extends ParamValidator {
	private PbocController pbocCtrller = PbocController.getInstance();// pboc
	private QpbocTransaction m_QpbocData = QpbocTransaction.getInstance();// qpboc
	private EmvManager m_QpbocFlow = EmvManager.getInstance();// 流程控制
	private AppConfig m_EmvStatus = AppConfig.getInstance();// 配置信息
	private boolean iszeroTransTerm = false;
	public int index = -1;
	private int lastResult = 0;

	public PbocService(Context ctx) {
		super();
		Logger.logInfo(getClass(), "获取一次PBOC_SERVICE！！！");
		this.context = ctx;
	}

	/**
	 * 
	 * 描述：stopTransfer描述
	 * 
	 * @throws Exception
	 */
	@JavascriptInterface
	public void stopTransfer() throws Exception {
		Logger.logError(getClass(), "stopTransfer");
		// The card manager is closed and the device released first; PosHelper.endTransaction then
		// pairs with the PosHelper.startTransaction call in startTransaction.
		PosCardManager.getDefault().close();
		m_QpbocFlow.releaseDevice();
		PosHelper.endTransaction();
	}

	/**
	 * 
	 * 描述：选择应用
	 * 
	 * @param index
	 *            index
	 * @throws Exception
	 */
	@JavascriptInterface
	public void selectApplication(int index) throws Exception {
		// Per the message, entryCount 258 marks the magnetic-stripe path, where application
		// selection is refused with an exception.
		if (m_EmvStatus.entryCount == 258) {
			throw new Exception(LanguageUtils.getInstance().selectText("磁条卡流程直接不需要走selectApplication接口，请直接联机", "The magnetic stripe card process does not need to take the selectApplication interface directly,Please go online"));
		} else {
			Logger.logError(getClass(), "selectApplication " + index);
			// The caller's index is one-based and setMode takes it zero-based, so index 1 selects
			// mode 0; message 2 then resumes the flow.
			pbocCtrller.setMode(index - 1);
			pbocCtrller.getHandler().sendEmptyMessage(2);
		}
	}

	/**
	 * 
	 * 描述：startTransaction描述
	 */
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void startTransaction(int transType, Intent tlv, final ResultListener listener) throws Exception {

		// Both checks run before any shared state is touched.
		checkNotNull(tlv, "intent");
		checkNotNull(listener, "listener");

		if (!AppConfig.getInstance().isAidInit()) {
			EmvParamLoader.getInstance().writeAllAids();
		}

		if (!AppConfig.getInstance().isCapkInit()) {
			EmvParamLoader.getInstance().writeAllCapks();
		}

		PosHelper.startTransaction();
		ReaderOptions mParam = new ReaderOptions(tlv);

		Logger.logError(getClass(), ">>PBOC开始金额为 " + mParam.getAmount());
		// Clearing first keeps fields from an earlier transaction out of this one before the
		// amount and time are set.
		AppConfig.getInstance().config.clear();
		AppConfig.getInstance().config.amount = mParam.getAmount() + "";
		AppConfig.getInstance().config.transTime = HttpClient.INSTANCE.currentTime();
		AppConfig.getInstance().retryCount = mParam.getTimeout();
		Logger.logError(getClass(), ">>寻卡超时时间为 " + AppConfig.getInstance().retryCount);
		AppConfig.getInstance().enabled = mParam.isQpbocSupported();
		Logger.logError(getClass(), ">>是否支持QPBOC为 " + AppConfig.getInstance().enabled);
		AppConfig.getInstance().flagM = mParam.isEmvLoadSpec();
		Logger.logError(getClass(), ">>是否为指定账户圈存交易 " + AppConfig.getInstance().flagM);
		AppConfig.getInstance().flagN = mParam.isEmvLoadUnspec();
		Logger.logError(getClass(), ">>是否为非指定账户圈存交易 " + AppConfig.getInstance().flagN);
		// The listener is registered before detection starts, so the flow has it from its first
		// step.
		ResultNotifier.getInstance().setListener(listener);
		m_QpbocData.setApp(m_EmvStatus);

		m_EmvStatus.dataStore.setTransactionType(transType);
		m_EmvStatus.dataStore.setAmt(mParam.getAmount() + "");
		m_EmvStatus.dataStore.setReader(mParam);
		Logger.logError(getClass(), ">>是否支持EC交易 " + mParam.isEcSupported());
		m_EmvStatus.dataStore.setEcSupported(mParam.isEcSupported());

		Logger.logError(getClass(), "PBOC开始金额为 " + m_EmvStatus.dataStore.getAmt());

		// Null, empty or non-positive amounts count as zero-amount. An amount string that is not a
		// whole number, such as "1.50", makes Long.parseLong throw out of startTransaction.
		if (m_EmvStatus.dataStore.getAmt() == null || m_EmvStatus.dataStore.getAmt().isEmpty() || Long.parseLong(m_EmvStatus.dataStore.getAmt()) <= 0) {
			iszeroTransTerm = true;
		} else {
			iszeroTransTerm = false;
		}

		EmvManager.cardDetectHandled = false;

		// Any card session still open is closed before detectDevice begins a new one.
		PosCardManager.getDefault().close();
		m_QpbocFlow.detectDevice();
	}

	@JavascriptInterface
	public void setSelectedApplicationIndex(int index) {
		this.index = index;
	}

	/**
	 * 记录内核最近一次的返回值
	 */
	public void reportResult(int ret) {
		lastResult = ret;
	}

	/**
	 * 
	 * 描述：onNotify之后输入交易金额
	 */
	@JavascriptInterface
	public void importAmount(String amount) {
		m_EmvStatus.dataStore.setAmt(amount);
		pbocCtrller.getHandler().sendEmptyMessage(3);
	}

	/**
	 * 
	 * 描述：onSimpleFlowResult之后确认卡号，继续脱机数据认证；不确认请调用stopTransfer
	 */
	@JavascriptInterface
	public void confirmCardInfo() {
		pbocCtrller.getHandler().sendEmptyMessage(5);
	}

	/**
	 * 
	 * 描述：onStatusResult之后导入联机PIN或脱机明文PIN的输入结果
	 */
	@JavascriptInterface
	public void importPinResult(boolean online, int result) {
		if (m_EmvStatus.entryCount == 260) {
			// For entryCount 260 the qPBOC handler takes message 21, and the PBOC kernel receives
			// no PIN result.
			m_QpbocData.getHandler().sendEmptyMessage(21);
			return;
		}
		// The online flag chooses which kernel setter gets result; either way the flow then
		// resumes with message 11.
		if (online) {
			PbocController.emvCore.EmvSetOnlinePinResult(result);
		} else {
			PbocController.emvCore.EmvSetPlainVerifyResult(result);
		}
		pbocCtrller.getHandler().sendEmptyMessage(11);
	}

	/**
	 * 
	 * 描述：onTextResult之后导入持卡人证件核对结果
	 */
	@JavascriptInterface
	public void importCertResult(boolean match) {
		// A match becomes 0 and a mismatch becomes -1 before the flow resumes with message 11.
		PbocController.emvCore.EmvSetCertVerifyResult(match ? 0 : -1);
		pbocCtrller.getHandler().sendEmptyMessage(11);
	}

	/**
	 * 
	 * 描述：onProcessResult之后导入联机结果（respCode，authCode，icData）
	 */
	@JavascriptInterface
	public void importOnlineResult(Intent data) {
		if (m_EmvStatus.entryCount == 260) {
			// The Intent is stored on the handler's owner before the message is posted, so it is
			// already in place when the message is handled.
			m_QpbocData.resultIntent = data;
			m_QpbocData.getHandler().sendEmptyMessage(8);
		} else {
			pbocCtrller.resultIntent = data;
			pbocCtrller.getHandler().sendEmptyMessage(9000);
		}
	}

	/**
	 * 
	 * 描述：onFinish之后获取发卡行脚本执行结果
	 */
	@JavascriptInterface
	public byte[] getScriptResult() {
		return m_EmvStatus.dataStore.getTlvData();
	}

}
