/*
 * Sounds the terminal buzzer for a web page through the POS accessory manager; the constructor
 * caches the default manager and copies its SP version into the shared AppConfig, and beep checks
 * its arguments before passing them on.
 */
package com.renletro.hardware;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.validation.ParamValidator;
import com.renletro.emv2.AppConfig;
import com.renletro.log.Logger;

/**
 * 
 *         蜂鸣器
 */
public class Beeper extends ParamValidator {

	private PosAccessoryManager accessoryManager;

	public Beeper(Context ctx) {
		super();
		Logger.logError(getClass(), "获取BeeperBinder");
		this.context = ctx;
		accessoryManager = PosAccessoryManager.getDefault();
		AppConfig.getInstance().lastValue = PosAccessoryManager.getDefault().getSpVersion();
		Logger.logError(getClass(), "spVersion = " + AppConfig.getInstance().lastValue);
	}

	/**
	 * 描 述： 控制蜂鸣器鸣响
	 * 举 例：
	 * beeper.beep(200,3000,1);//鸣响声音为3000Hz，时间为200ms
	 * 
	 * @throws Exception
	 */
	@JavascriptInterface
	public void beep(int time, int frequence, int volume) throws Exception {
		Logger.logError(getClass(), "beep");
		checkGreaterOrEqual(time, "time", 0);
		checkGreaterOrEqual(frequence, "frequency", 0);
		checkGreaterOrEqual(volume, "voice", 0);
		// Frequency goes before duration here, the reverse of beep's order: beep(200, 3000, 1)
		// becomes setBeep(true, 3000, 200).
		accessoryManager.setBeep(true, frequence, time);
	}

}
