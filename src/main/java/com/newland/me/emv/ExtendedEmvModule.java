/*
 * Variant of EmvModuleImpl that replaces each legacy command with an extended command carrying the
 * current workingMode. Tag queries still merge the caller's tags with those the result type needs,
 * and the transaction calls wait up to 60 seconds. Management methods still report failure as
 * false, and fetch methods still propagate exceptions. Each command reads workingMode when it is
 * built, so setWorkingMode must come before the calls it should affect. getEmvTransController uses
 * the contact controller type list instead of the contactless one.
 */
package com.newland.me.emv;

import com.newland.me.command.extended.emv.AidCommand;
import com.newland.me.command.extended.emv.AidQueryResult;
import com.newland.me.command.extended.emv.CaKeyCommand;
import com.newland.me.command.extended.emv.CaKeyQueryResult;
import com.newland.me.command.extended.emv.LastTradeInfoCommand;
import com.newland.me.command.extended.emv.LastTradeInfoResult;
import com.newland.me.command.extended.emv.SecondIssuanceCommand;
import com.newland.me.command.extended.emv.SecondIssuanceResult;
import com.newland.me.emv.config.SwitchCommand;
import com.newland.me.emv.internal.EmvTransControllerImpl;
import com.newland.me.command.extended.emv.TagQueryCommand;
import com.newland.me.command.extended.emv.TagQueryResult;
import com.newland.me.command.extended.emv.TransCommand;
import com.newland.me.command.extended.emv.TransResult;
import com.newland.me.command.extended.emv.TrmnlParamsCommand;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtypex.ModuleManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ExtendedEmvModule extends EmvModuleImpl implements EmvModule {

	/**
	 * Same 60 s value; the parent's constant is private, so this class keeps its own.
	 */
	private static final int TIMEOUT_SECONDS = 60;

	public ExtendedEmvModule(ModuleManager moduleManager) {
		super(moduleManager);
	}

	@Override
	EmvCardInfo readCardInfo(Set requiredTagList) {

		// Same merge as the parent: caller tags plus those EmvCardInfo needs, without duplicates.
		Set requiredList = new HashSet();
		requiredList.addAll(requiredTagList);
		requiredList.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));

		// The mode is taken now; a later setWorkingMode does not change a command already built.
		TagQueryCommand cmd = new TagQueryCommand(workingMode, toTagBytes(requiredList));
		TagQueryResult result = (TagQueryResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);

		return result.getCardInfo();
	}

	@Override
	EmvTransInfo processTrans(EmvParamsPackage transParams, EmvTransInfo partialResult) {
		// Same flow as the parent, but the transaction command also carries the working mode.
		TransCommand cmd = new TransCommand(workingMode, transParams);
		TransResult result = (TransResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return result.getTransInfo(partialResult);
	}

	@Override
	EmvTransInfo processSecondIssuance(SecondIssuanceRequest request, EmvTransInfo partialResult) {
		SecondIssuanceCommand cmd = new SecondIssuanceCommand(workingMode, request);
		SecondIssuanceResult result = (SecondIssuanceResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return result.getTransInfo(partialResult);
	}

	@Override
	EmvTransInfo readTradeInfo(Set requiredTagList, EmvTransInfo partialResult) {
		Set requiredList = new HashSet();
		requiredList.addAll(requiredTagList);
		requiredList.addAll(new EmvTransInfo().getRelativeTags());

		TagQueryCommand cmd = new TagQueryCommand(workingMode, toTagBytes(requiredList));
		TagQueryResult result = (TagQueryResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return result.getTransInfo(partialResult);
	}
	
	@Override
	void sendFlag(boolean fullFlag) {
		// Unlike the parent's legacy switch command, this command also carries the current mode.
		SwitchCommand cmd = new SwitchCommand(workingMode, fullFlag);
		execute(cmd);
	}
	
	@Override
	public boolean addAID(AIDConfig aidConfig) {
		try {
			// As in the parent, true only if execute returned without throwing, and false on any
			// exception.
			AidCommand cmd = AidCommand.add(this.workingMode, aidConfig);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean addAIDWithDataSource(byte[] aid) {
		try {
			AidCommand cmd = AidCommand.addWithDataSource(this.workingMode, aid);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
		try {
			CaKeyCommand cmd = CaKeyCommand.add(this.workingMode, rid, caPublicKey);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;

	}

	@Override
	public boolean addCAPublicKeyWithDataSource(byte[] ridwithIndex) {
		try {
			CaKeyCommand cmd = CaKeyCommand.addWithDataSource(this.workingMode, ridwithIndex);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean clearAllAID() {
		try {
			AidCommand cmd = AidCommand.clearAll(this.workingMode);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}


	@Override
	public boolean clearAllCAPublicKey() {
		try {
			// A null rid selects the clear-all form under the current mode.
			CaKeyCommand cmd = CaKeyCommand.clear(this.workingMode, null);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean clearCAPublicKeyByRid(byte[] rid) {
		try {
			CaKeyCommand cmd = CaKeyCommand.clear(this.workingMode, rid);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean deleteAID(byte[] aid) {
		try {
			AidCommand cmd = AidCommand.delete(this.workingMode, aid);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean deleteCAPublicKey(byte[] rid, int index) {
		try {
			CaKeyCommand cmd = CaKeyCommand.delete(this.workingMode, rid, index);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public List fetchAllAID() {
		// Not guarded: errors and a wrong result type propagate.
		AidCommand cmd = AidCommand.fetchAll(this.workingMode);
		AidQueryResult result = (AidQueryResult) execute(cmd);
		return result.getAidList();
	}

	@Override
	public List fetchAllCAPublicKey() {
		CaKeyCommand cmd = CaKeyCommand.fetchAll(this.workingMode);
		CaKeyQueryResult result = (CaKeyQueryResult) execute(cmd);
		return result.getCaPublicKeyList();
	}

	@Override
	public byte[] fetchLastTradeInfo(EmvDataType emvDataType) {
		// This factory takes the data type first and the mode second, the reverse of the other
		// commands' argument order.
		LastTradeInfoCommand cmd = new LastTradeInfoCommand(emvDataType, this.workingMode);
		LastTradeInfoResult result = (LastTradeInfoResult) execute(cmd);
		return result.getData();
	}

	@Override
	public AIDConfig fetchSpecifiedAID(byte[] aid) {
		AidCommand cmd = AidCommand.fetch(this.workingMode, aid);
		AidQueryResult result = (AidQueryResult) execute(cmd);
		return result.getAidConfig();
	}

	@Override
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
		CaKeyCommand cmd = CaKeyCommand.fetch(this.workingMode, rid, index);
		CaKeyQueryResult result = (CaKeyQueryResult) execute(cmd);
		return result.getCaPublicKey();
	}

	@Override
	public EmvTransController getEmvTransController(EmvControllerListener controllerListener) {
		// contactTypes is GENERAL, ICC, ENTRY, EXTENDED, which adds ENTRY to the contactless list
		// the parent returns.
		return new EmvTransControllerImpl(getOwner(), controllerListener,
				TransControllerType.contactTypes());
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig terminalConfig) {

		try {
			TrmnlParamsCommand cmd = new TrmnlParamsCommand(this.workingMode, terminalConfig);
			execute(cmd);
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void setWorkingMode(EmvWorkingMode emvWorkingMode) {
		// Assigns the protected field inherited from AbstractEmvModule, which every command
		// factory above reads.
		this.workingMode = emvWorkingMode;
	}
}
