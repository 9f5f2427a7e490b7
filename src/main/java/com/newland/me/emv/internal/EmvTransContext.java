/*
 * Holds the per-transaction state of one EMV controller: the card slot and type (IC1 and CPU card
 * by default), the RF result, the module type, the callbacks for pending user input, and an
 * Android context with a main-looper handler. init must run first, because until then getContext,
 * getHandler and getSequenceGenerator return null. fromController recovers this object from an
 * EmvTransControllerImpl. Fields are volatile, so a value written on one thread is seen when
 * another thread reads it.
 */
package com.newland.me.emv.internal;

import android.content.Context;
import android.os.Handler;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtype.module.common.rfcard.RFResult;

/**
 * transfer session context
 */
public class EmvTransContext {

	private volatile ICCardSlot cardSlot = ICCardSlot.IC1;
	private volatile ICCardType cardType = ICCardType.CPUCARD;
	private volatile RFResult rfResult;
	/**
	 * These callbacks are package-visible because EmvTransControllerImpl calls them directly;
	 * while one is null, the matching input method there throws.
	 */
	volatile PinEntryCallback pinEntryCallback = null;
	volatile AidSelectCallback aidSelectCallback = null;
	volatile AmountEntryCallback amountEntryCallback = null;

	private Context context;
	private Handler handler;
	private SequenceGenerator sequenceGenerator;
	private ModuleType moduleType;

	public static EmvTransContext fromController(
			final EmvTransController controller) {
		// Any other controller implementation yields null, so callers must check the result.
		if (controller instanceof EmvTransControllerImpl) {
			return ((EmvTransControllerImpl) controller).transContext;
		}
		return null;
	}

	public ICCardSlot getCardSlot() {
		return cardSlot;
	}

	public void setModuleType(ModuleType moduleType) {
		this.moduleType = moduleType;
	}

	public void init(final EmvTransController controller, Context context) {
		// A null context means the module was never initialised with a context, so init fails
		// before any state is set.
		if (context == null) {
			throw new EmvTransferException(
					"must run:EmvModule.initEmvModule(android.content.Context) before getEmvController!");
		}
		this.context = context;
		// Posting to this handler runs work on the application's main thread.
		handler = new Handler(context.getMainLooper());
		if (controller instanceof EmvTransControllerImpl) {
			EmvLevel2ControllerExtListener listener = null;
			if (((EmvTransControllerImpl) controller).getListener() instanceof EmvLevel2ControllerExtListener)
				listener = (EmvLevel2ControllerExtListener) ((EmvTransControllerImpl) controller)
						.getListener();
			// The generator is created only when the listener is not an ext listener or does not
			// intercept sequence generation; otherwise it stays null.
			if (listener == null || !listener.isTransferSequenceGenerateInterceptor())
				sequenceGenerator = new SequenceGenerator(context);
		}
	}

	public void setCardSlot(ICCardSlot cardSlot) {
		this.cardSlot = cardSlot;
	}

	public void setCardType(ICCardType cardType) {
		this.cardType = cardType;
	}

	public void setRfResult(RFResult rfResult) {
		this.rfResult = rfResult;
	}

	public ICCardType getCardType() {
		return cardType;
	}

	Context getContext() {
		return context;
	}

	Handler getHandler() {
		return handler;
	}

	public SequenceGenerator getSequenceGenerator() {
		return sequenceGenerator;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}

	public RFResult getRfResult() {
		return rfResult;
	}

}
