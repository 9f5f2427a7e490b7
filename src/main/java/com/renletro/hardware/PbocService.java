package com.renletro.hardware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pos.sdk.card.PosCardManager;
import com.renletro.base.BaseService;
import com.renletro.emv.EmvManager;
import com.renletro.emv.PbocController;
import com.renletro.emv.QpbocTransaction;
import com.renletro.emv.ResultNotifier;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.EmvParamLoader;
import com.renletro.emv2.PosHelper;
import com.renletro.emv2.TimeUtil;
import com.renletro.language.LanguageUtils;
import com.renletro.listener.TransactionListener;
import com.renletro.log.Logger;
import com.renletro.model.TransParams;

/**
 *         pboc交易,直接走pboc流程
 * 
 */
public class PbocService extends BaseService {
	private PbocController pbocCtrller = PbocController.getInstance();// pboc
	private QpbocTransaction m_QpbocData = QpbocTransaction.getInstance();// qpboc
	private EmvManager m_QpbocFlow = EmvManager.getInstance();// 流程控制
	private AppConfig m_EmvStatus = AppConfig.getInstance();// 配置信息
	private boolean iszeroTransTerm = false;
	public int index = -1;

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
		if (m_EmvStatus.entryCount == 258) {
			throw new Exception(LanguageUtils.getInstance().selectText("磁条卡流程直接不需要走selectApplication接口，请直接联机", "The magnetic stripe card process does not need to take the selectApplication interface directly,Please go online"));
		} else {
			Logger.logError(getClass(), "selectApplication " + index);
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
	public void startTransaction(int transType, Intent tlv, final TransactionListener listener) throws Exception {

		checkNotNull(tlv, "intent");
		checkNotNull(listener, "listener");

		if (!AppConfig.getInstance().isAidInit()) {
			EmvParamLoader.getInstance().writeAllAids();
		}

		if (!AppConfig.getInstance().isCapkInit()) {
			EmvParamLoader.getInstance().writeAllCapks();
		}

		PosHelper.startTransaction();
		TransParams mParam = new TransParams(tlv);

		Logger.logError(getClass(), ">>PBOC开始金额为 " + mParam.getAmount());
		AppConfig.getInstance().transRecord.clear();
		AppConfig.getInstance().transRecord.amount = mParam.getAmount() + "";
		AppConfig.getInstance().transRecord.transTime = TimeUtil.getCurrentTime();
		AppConfig.getInstance().retryCount = mParam.getTimeout();
		Logger.logError(getClass(), ">>寻卡超时时间为 " + AppConfig.getInstance().retryCount);
		AppConfig.getInstance().enabled = mParam.isQpbocSupported();
		Logger.logError(getClass(), ">>是否支持QPBOC为 " + AppConfig.getInstance().enabled);
		AppConfig.getInstance().flagM = mParam.isDesignatedAccountLoad();
		Logger.logError(getClass(), ">>是否为指定账户圈存交易 " + AppConfig.getInstance().flagM);
		AppConfig.getInstance().flagN = mParam.isUndesignatedAccountLoad();
		Logger.logError(getClass(), ">>是否为非指定账户圈存交易 " + AppConfig.getInstance().flagN);
		ResultNotifier.getInstance().setListener(listener);
		m_QpbocData.setApp(m_EmvStatus);

		m_EmvStatus.dataStore.setTransType(transType);
		m_EmvStatus.dataStore.setAmount(mParam.getAmount() + "");
		m_EmvStatus.dataStore.setParams(mParam);
		Logger.logError(getClass(), ">>是否支持EC交易 " + mParam.isEcSupported());
		m_EmvStatus.dataStore.setEcSupported(mParam.isEcSupported());

		Logger.logError(getClass(), "PBOC开始金额为 " + m_EmvStatus.dataStore.getAmount());

		if (m_EmvStatus.dataStore.getAmount() == null || m_EmvStatus.dataStore.getAmount().isEmpty() || Long.parseLong(m_EmvStatus.dataStore.getAmount()) <= 0) {
			iszeroTransTerm = true;
		} else {
			iszeroTransTerm = false;
		}

		EmvManager.cardDetectHandled = false;

		PosCardManager.getDefault().close();
		m_QpbocFlow.detectDevice();
	}

	@JavascriptInterface
	public void setSelectedApplicationIndex(int index) {
		this.index = index;
	}

}
