/*
 * Base class for the EMV modules. It stores a working mode and an online PIN configuration, and
 * looks up tag references in a shared packager. getAccountInfo starts a zero-amount transaction on
 * a controller from newTransController, then blocks on an AccountInfoListener. It then turns the
 * listener's state into card info, an exception or null.
 */
package com.newland.me.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.ModuleManager;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.InputStream;
import java.math.BigDecimal;

public abstract class AbstractEmvModule extends AbstractDeviceModule implements EmvModule {
	/**
	 * Defaults to GENERAL. ExtendedEmvModule passes this value into every command it builds, so it
	 * must be set before those calls.
	 */
	protected EmvWorkingMode workingMode = EmvWorkingMode.GENERAL;
	/**
	 * Volatile, so a config set on one thread is seen by a reader on another thread.
	 */
	private volatile OnlinePinConfig onlinePinConfig;

	/**
	 * Subclasses choose which controller types the returned controller uses; getAccountInfo is the
	 * only caller here.
	 */
	protected abstract EmvTransController newTransController(EmvControllerListener controllerListener);

	/**
	 * One packager shared by all instances; its tag mapping answers getSystemSupportTagRef.
	 */
	static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

	protected static final int BASE_TIMEOUT_MS = 48000;

	public AbstractEmvModule(ModuleManager moduleManager) {
		super(moduleManager);
	}

	OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig;
	}

	@Override
	public EmvCardInfo getAccountInfo(EmvControllerListener emvControllerListener) {

		EmvCardInfo cardInfo = null;
		AccountInfoListener listener = new AccountInfoListener(this);
		EmvTransController transController = newTransController(listener);
		// Amount 0.00; the listener, not the return value, carries what the transaction produces.
		transController.startEmv(new BigDecimal("0.00"), null, false);

		try {
			// An interrupt is swallowed here, so execution always goes on to inspect whatever
			// state the listener reached.
			listener.awaitResult();
		} catch (InterruptedException e) {
		}

		// Three outcomes: finished gives the listener's info, a recorded error is rethrown
		// (wrapped unless it already is an EmvTransferException), and neither gives null.
		if (listener.finished) {
			cardInfo = listener.info;
		} else if (listener.error != null) {
			if (listener.error instanceof EmvTransferException)
				throw (EmvTransferException) listener.error;
			else
				throw new EmvTransferException("failed to get acct info!", listener.error);
		}

		return cardInfo;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int tag) {
		return (EmvTagRef) PACKAGER.getSupportTagMapping().get(tag);
	}

	/**
	 * Both initEmvModule overloads do nothing here.
	 */
	@Override
	public void initEmvModule(Context context) {
	}

	@Override
	public void initEmvModule(Context context, InputStream is) {
	}

	@Override
	public void setOnlinePinConfig(OnlinePinConfig config) {
		this.onlinePinConfig = config;
	}
}
