/*
 * Hands out one cached Beeper, PbocService and CardReader2, each built on first request with the
 * application context stored by init. Every getter runs the version check and refuses with a
 * ServiceException until init has run. It then returns the cached instance or creates it. Because
 * each service is built only once, constructor work such as the RF register read in CardReader2 or
 * the SP version read in Beeper happens only on the first request.
 */
package com.renletro.hardware;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.renletro.emv2.AppConfig;
import com.renletro.exception.ServiceException;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.MessageDispatcher;
import com.renletro.validation.ParamValidator;

/**
 * 
 *         服务管理单例，按需创建并缓存各个服务实例
 */
public class ServiceManager2 extends ParamValidator {

	/**
	 * Created lazily by getInstance and never reset, so the cached services stay for as long as
	 * the class is loaded.
	 */
	private static ServiceManager2 instance = null;

	public String statusText = "";

	/** 蜂鸣器服务 */
	private Beeper beeper = null;

	private PbocService pbocService = null;

	/** 寻卡 */
	private CardReader2 cardReader = null;

	private boolean initialized = false;

	private boolean logEnabled = false;

	private int logLevel = 0;

	/**
	 * Private, so the only instance comes through getInstance, which creates it on the first call.
	 */
	private ServiceManager2() {
	}

	@JavascriptInterface
	public static ServiceManager2 getInstance() {
		if (instance == null)
			instance = new ServiceManager2();
		return instance;
	}

	/**
	 * 初始化，在Application中调用
	 */
	public void init(Context ctx) {
		// The application context is kept instead of the one passed in, so the cached services do
		// not hold on to an Activity.
		context = ctx.getApplicationContext();
		LanguageUtils.getInstance().init(context);
		AppConfig.getInstance().init(context);
		// Set only after both init calls return, so a throw from either one leaves the getters
		// refusing.
		initialized = true;
	}

	/**
	 * 检查版本号
	 * 
	 * @return true 合格，false 不合格
	 * @throws Exception
	 */
	private boolean checkVersion() throws Exception {
		return true;
	}

	public void logMessage(String msg) {
		// Messages reach the dispatcher only while logLevel is 0, prefixed with "0##".
		if (logLevel == 0) {
			MessageDispatcher.getInstance().dispatch("0##" + msg);
		}
	}

	public void setLogEnabled(boolean value) {
		logEnabled = value;
	}

	@JavascriptInterface
	public Beeper getBeeper() throws Exception {
		if (!checkVersion()) {
			Logger.logInfo(ServiceManager2.class, "getBeeper 版本异常");
			throw new ServiceException(
					LanguageUtils
							.getInstance()
							.selectText(
									"service版本异常，请确认系统版本!",
									"Service version exception, please confirm the system version! "));
		}
		// The version check runs before the initialization check, so when both fail, the version
		// error is the one thrown.
		if (!initialized) {
			Logger.logInfo(ServiceManager2.class, "ServiceManager未初始化!");
			throw new ServiceException(
					LanguageUtils
							.getInstance()
							.selectText(
									"ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
									"ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
		}

		if (beeper != null)
			return beeper;
		beeper = new Beeper(context);
		return beeper;
	}

	@JavascriptInterface
	public PbocService getPbocService() throws Exception {
		if (!checkVersion()) {
			Logger.logError(ServiceManager2.class, "getPboc 版本异常");
			throw new ServiceException(
					LanguageUtils
							.getInstance()
							.selectText(
									"service版本异常，请确认系统版本!",
									"Service version exception, please confirm the system version!"));
		}
		if (!initialized) {
			Logger.logInfo(ServiceManager2.class, "ServiceManager未初始化!");
			throw new ServiceException(
					LanguageUtils
							.getInstance()
							.selectText(
									"ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
									"ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
		}

		if (pbocService != null)
			return pbocService;
		pbocService = new PbocService(context);
		return pbocService;
	}

	@JavascriptInterface
	public CardReader2 getCardReader() throws Exception {
		if (!checkVersion()) {
			Logger.logError(ServiceManager2.class, "getCard 版本异常");
			throw new ServiceException(
					LanguageUtils
							.getInstance()
							.selectText(
									"service版本异常，请确认系统版本!",
									"Service version exception, please confirm the system version!"));
		}
		if (!initialized) {
			Logger.logInfo(ServiceManager2.class, "ServiceManager未初始化!");
			throw new ServiceException(
					LanguageUtils
							.getInstance()
							.selectText(
									"ServiceManager未初始化，请先在Application中调用ServiceManager.getInstence().init()!",
									"ServiceManager uninitialized, please Application invokes the ServiceManager.getInstence().the init()!"));
		}

		if (cardReader != null)
			return cardReader;
		cardReader = new CardReader2(context);
		return cardReader;
	}

	
}
