/*
 * Implements the EmvTransController API by delegating to a Level2Module that is looked up on the
 * device each time it is needed. That module runs the transaction, second issuance, finishing and
 * card or transaction queries, and it supplies the PBOC log records. Results of user input (AID
 * choice, amount, PIN) are not processed here but handed to callbacks in transContext. The running
 * step must have stored those callbacks before the input methods are called.
 */
package com.newland.me.emv.internal;

import com.newland.me.emv.AbstractEmvModule;
import com.newland.me.emv.EmvParamsPackage;
import com.newland.me.emv.EmvTransControllerBase;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PbocTransFormat;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EmvTransControllerImpl extends EmvTransControllerBase implements
		EmvTransController {

	/** transfer session context */
	volatile EmvTransContext transContext = new EmvTransContext();

	public EmvTransControllerImpl(Device device,
			EmvControllerListener controllerListener) {
		super(device, controllerListener);
	}

	public EmvTransControllerImpl(Device device,
			EmvControllerListener controllerListener, List aidlist) {
		super(device, controllerListener, aidlist);
	}

	@Override
	protected int getDefaultMediaType() {
		// A module type stored via setModuleType picks the medium; a null or any other module type
		// falls back to the base class default.
		ModuleType moduleType = transContext.getModuleType();
		if (moduleType != null) {
			if (moduleType == ModuleType.COMMON_CARDREADER) {
				// contact IC card
				return 0;
			}
			if (moduleType == ModuleType.COMMON_RFCARDREADER) {
				// RF card
				return 1;
			}
		}
		return super.getDefaultMediaType();
	}

	@Override
	public EmvTransInfo processTrans(EmvParamsPackage pack, EmvTransInfo info) {
		return initStepActions().transfer(pack, info);
	}

	@Override
	protected EmvTransInfo processSecondIssuance(EmvParamsPackage emvParam,
			SecondIssuanceRequest secondIssuanceRequest, EmvTransInfo transInfo) {
		return initStepActions().secondIssuance(emvParam,
				secondIssuanceRequest, transInfo);
	}

	@Override
	protected void startTrans(EmvParamsPackage emvParam) {
	}

	@Override
	protected void doFinish(EmvParamsPackage emvParam, boolean suspended) {
		initStepActions().setSuspended(emvParam, suspended);
	}

	@Override
	protected void setRfEnabled(boolean emvTransmit) {
		// The flag only chooses which of two native suspend calls runs, both with argument 0.
		if (emvTransmit) {
			initStepActions().jni.jniemvrfsuspend(0);
		} else {
			initStepActions().jni.jniemvSuspend(0);
		}
	}

	@Override
	public EmvCardInfo getCardInfo(Set cardInfoTypes) {
		return (EmvCardInfo) initStepActions().query(EmvCardInfo.class, null,
				cardInfoTypes);
	}

	@Override
	public List<PbocTransLog> getPbocLog() {
		// The count and the record format are read first; with no format the list stays empty
		// whatever the count.
		List<PbocTransLog> pbocTransLogList = new ArrayList<PbocTransLog>();
		int count = initStepActions().getPbocLogCount();
		PbocTransFormat transFormat = initStepActions().getPbocTransFormat();
		if (transFormat != null) {
			// Records are numbered from 1, so a count of 3 reads indices 1, 2 and 3.
			for (int i = 1; i <= count; i++) {
				PbocTransLog log = initStepActions().readPbocLog(i, transFormat);
				// The first missing record ends the read: if record 2 is null with a count of 3,
				// only record 1 is returned.
				if (log == null) {
					return pbocTransLogList;
				}
				pbocTransLogList.add(log);
			}
		}
		return pbocTransLogList;
	}

	@Override
	public EmvTransInfo getTransferInfo(Set transferInfoTypes) {
		return (EmvTransInfo) initStepActions().query(EmvTransInfo.class,
				getTransInfo(), transferInfoTypes);
	}

	@Override
	protected AbstractEmvModule createPbocParam() {
		return initStepActions();
	}

	/**
	 * The module is fetched by name on every call rather than cached, so each call site pays for
	 * one lookup; a module of another type fails the cast.
	 */
	protected Level2Module initStepActions() {
		return (Level2Module) (getDevice().getExModule(
				"EMV_INNERLEVEL2"));
	}

	void processSecondIssuance() {
		initStepActions().processTransInfo(getTransInfo());
	}

	protected int readIccData() {
		byte[] apptype = new byte[1]; // 应用类型
		int[] returnval = new int[1]; // 返回值
		// The native call fills the one-element arrays as out parameters.
		int retu = initStepActions().jni.jniemvICCgetdata(0x02, apptype, returnval);
		// The application type comes back as a signed byte widened to int, and a non-zero native
		// return code gives -1.
		return retu == 0 ? apptype[0] : -1;
	}

	@Override
	public void selectApplication(byte[] aid) {
		// Without a registered callback no step is waiting for this input, so the call fails with
		// code -107.
		if (transContext == null || transContext.aidSelectCallback == null) {
			throw new DeviceRTException(-107,
					"aidselectRunnable should not be null!");
		}
		transContext.aidSelectCallback.onAidSelected(aid);
	}

	@Override
	public void sendAmtInputResult(BigDecimal amount) {
		if (transContext == null || transContext.amountEntryCallback == null) {
			throw new DeviceRTException(-107,
					"amtEntryRunnable should not be null!");
		}
		transContext.amountEntryCallback.onAmountEntered(amount);
	}

	@Override
	public void sendPinInputResult(byte[] pinBlock) {
		if (transContext == null || transContext.pinEntryCallback == null) {
			throw new DeviceRTException(-107,
					"pinEntryRunnable should not be null!");
		}
		// A null block is forwarded with length -1, while an empty block is forwarded with length
		// 0.
		int pinLength = pinBlock != null ? pinBlock.length : -1;
		transContext.pinEntryCallback.onPinEntered(pinLength, pinBlock);
	}

}
