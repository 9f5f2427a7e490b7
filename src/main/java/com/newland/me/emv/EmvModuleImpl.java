/*
 * Implements the EMV module over legacy device commands. It covers AID and CA key management,
 * terminal parameters, tag queries, transaction and second-issuance processing, last-trade data,
 * encrypted card reads and PBOC log retrieval. Add, clear, delete and parameter methods turn any
 * exception into false, while fetch methods let exceptions propagate. The package-private helpers
 * readCardInfo, processTrans, processSecondIssuance, readTradeInfo and sendFlag are overridden by
 * ExtendedEmvModule to send mode-aware commands. fetchPbocLog runs a controller with
 * PbocLogListener and polls until the listener clears fetchingLog.
 */
package com.newland.me.emv;

import com.newland.me.command.emv.LegacyAidCommand;
import com.newland.me.command.emv.LegacyAidQueryResult;
import com.newland.me.command.emv.LegacyCaKeyCommand;
import com.newland.me.command.emv.LegacyCaKeyQueryResult;
import com.newland.me.command.emv.LegacyLastTradeInfoCommand;
import com.newland.me.command.emv.LegacyLastTradeInfoResult;
import com.newland.me.command.emv.LegacySecondIssuanceCommand;
import com.newland.me.command.emv.LegacySecondIssuanceResult;
import com.newland.me.command.emv.LegacySwitchCommand;
import com.newland.me.command.emv.LegacyTagQueryCommand;
import com.newland.me.command.emv.LegacyTagQueryResult;
import com.newland.me.command.emv.LegacyTransCommand;
import com.newland.me.command.emv.LegacyTransResult;
import com.newland.me.command.emv.LegacyTrmnlParamsCommand;
import com.newland.me.command.swiper.ReadEncryptCommand;
import com.newland.me.command.swiper.ReadEncryptCommand.ReadEncryptResult;
import com.newland.me.emv.internal.EmvTransControllerImpl;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.ModuleManager;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EmvModuleImpl extends AbstractEmvModule implements EmvModule {

	/**
	 * Sixty-second limit for tag queries, transactions and second issuance; readEncryptResult uses
	 * its own 15 s limit.
	 */
	private static final int TIMEOUT_SECONDS = 60;
	/**
	 * Separate packager backing this class's getSystemSupportTagRef override.
	 */
	private static final EmvPackager PACKAGER2 = ISOUtils.newEmvPackager();
	/**
	 * Backing field for the overridden setOnlinePinConfig/getOnlinePinConfig pair; the inherited
	 * field is not touched by those overrides.
	 */
	private volatile OnlinePinConfig onlinePinConfig2;


	/**
	 * Loop flag for fetchPbocLog: set to true at the start of each fetch and cleared by
	 * PbocLogListener when the transaction ends, errors or falls back.
	 */
	Boolean fetchingLog = true;
	/**
	 * Also used by PbocLogListener through its owner reference.
	 */
	DeviceLogger logger = DeviceLoggerFactory.getLogger(EmvModuleImpl.class);

	public EmvModuleImpl(ModuleManager moduleManager) {
		super(moduleManager);
	}

	/**
	 * Concatenates the bytes of each tag in the set's iteration order; an empty set gives an empty
	 * array. Elements must be Integer, or the cast throws ClassCastException. The checked
	 * IOException from write is mapped to DeviceRTException code -100.
	 */
	static byte[] toTagBytes(Set requiredTagList) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (Iterator iterator = requiredTagList.iterator(); iterator.hasNext();) {
			int tag2 = (Integer) iterator.next();
			byte[] bs = ISOUtils.intToBytes(tag2, true);
			try {
				baos.write(bs);
			} catch (IOException e) {
				throw new DeviceRTException(-100, "init trans context required tag failed!");
			}
		}
		return baos.toByteArray();
	}

	EmvCardInfo readCardInfo(Set requiredTagList) {
		// A HashSet union means a tag asked for by the caller and also needed by EmvCardInfo is
		// sent only once. The order sent follows HashSet iteration, not the caller's order.
		Set requiredList = new HashSet();
		requiredList.addAll(requiredTagList);
		// Adds the tags EmvCardInfo declares it needs, so the result can be built even when the
		// caller asks for none.
		requiredList.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));

		LegacyTagQueryCommand cmd = new LegacyTagQueryCommand(toTagBytes(requiredList));
		// Blocks for up to 60 seconds; the cast assumes the device answers with a tag query
		// result.
		LegacyTagQueryResult result = (LegacyTagQueryResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);

		return result.getCardInfo();
	}

	@Override
	protected EmvTransController newTransController(EmvControllerListener emvControllerListener) {
		// basicTypes is GENERAL then ENTRY; this factory serves getAccountInfo, while
		// getEmvTransController uses contactlessTypes.
		return new EmvTransControllerImpl(getOwner(), emvControllerListener,
				TransControllerType.basicTypes());
	}

	EmvTransInfo processTrans(EmvParamsPackage transParams, EmvTransInfo partialResult) {
		LegacyTransCommand cmd = new LegacyTransCommand(transParams);
		LegacyTransResult result = (LegacyTransResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		// partialResult is handed to the result so it can be combined with what the device
		// returns.
		return result.getTransInfo(partialResult);
	}

	EmvTransInfo processSecondIssuance(SecondIssuanceRequest request, EmvTransInfo partialResult) {
		LegacySecondIssuanceCommand cmd = new LegacySecondIssuanceCommand(request);
		LegacySecondIssuanceResult result = (LegacySecondIssuanceResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return result.getTransInfo(partialResult);
	}

	EmvTransInfo readTradeInfo(Set requiredTagList, EmvTransInfo partialResult) {

		Set requiredList = new HashSet();
		requiredList.addAll(requiredTagList);
		// Unlike readCardInfo, the required tags come from an instance of EmvTransInfo rather than
		// a static lookup.
		requiredList.addAll(new EmvTransInfo().getRelativeTags());

		LegacyTagQueryCommand cmd = new LegacyTagQueryCommand(toTagBytes(requiredList));
		LegacyTagQueryResult result = (LegacyTagQueryResult) executeWithTimeout(cmd, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		return result.getTransInfo(partialResult);
	}

	@Override
	OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig2;
	}

	void sendFlag(boolean fullFlag) {
		// Uses execute without an explicit timeout, unlike the transaction helpers.
		LegacySwitchCommand cmd = new LegacySwitchCommand(fullFlag);
		execute(cmd);
	}

	@Override
	public boolean addAID(AIDConfig aidConfig) {
		// The same pattern is used by every add, clear and delete method below: true only if
		// execute returned without throwing, and false on any exception, which is discarded.
		try {
			LegacyAidCommand cmd = LegacyAidCommand.add(aidConfig);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean addAIDWithDataSource(byte[] aid) {
		try {
			LegacyAidCommand cmd = LegacyAidCommand.addWithDataSource(aid);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
		try {
			LegacyCaKeyCommand cmd = LegacyCaKeyCommand.add(rid, caPublicKey);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;

	}

	@Override
	public boolean addCAPublicKeyWithDataSource(byte[] ridwithIndex) {
		try {
			LegacyCaKeyCommand cmd = LegacyCaKeyCommand.addWithDataSource(ridwithIndex);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean clearAllAID() {
		try {
			LegacyAidCommand cmd = LegacyAidCommand.clearAll();
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean clearAllCAPublicKey() {
		try {
			// A null rid selects the clear-all form; clearCAPublicKeyByRid passes its rid through
			// unchanged.
			LegacyCaKeyCommand cmd = LegacyCaKeyCommand.clear(null);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean clearCAPublicKeyByRid(byte[] rid) {
		try {
			LegacyCaKeyCommand cmd = LegacyCaKeyCommand.clear(rid);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean deleteAID(byte[] aid) {
		try {
			LegacyAidCommand cmd = LegacyAidCommand.delete(aid);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean deleteCAPublicKey(byte[] rid, int index) {
		try {
			LegacyCaKeyCommand cmd = LegacyCaKeyCommand.delete(rid, index);
			execute(cmd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public List fetchAllAID() {
		LegacyAidCommand cmd = LegacyAidCommand.fetchAll();
		// Fetch methods do not catch; device errors and a wrong result type propagate to the
		// caller.
		LegacyAidQueryResult result = (LegacyAidQueryResult) execute(cmd);
		return result.getAidList();
	}

	@Override
	public List fetchAllCAPublicKey() {
		LegacyCaKeyCommand cmd = LegacyCaKeyCommand.fetchAll();
		LegacyCaKeyQueryResult result = (LegacyCaKeyQueryResult) execute(cmd);
		return result.getCaPublicKeyList();
	}

	@Override
	public byte[] fetchLastTradeInfo(EmvDataType emvDataType) {
		LegacyLastTradeInfoCommand cmd = new LegacyLastTradeInfoCommand(emvDataType);
		LegacyLastTradeInfoResult result = (LegacyLastTradeInfoResult) execute(cmd);
		return result.getData();
	}

	@Override
	public List fetchPbocLog(EmvControllerListener emvControllerListener) {

		// Reset first so a flag left false by an earlier fetch does not end the loop before this
		// transaction starts.
		fetchingLog = true;

		PbocLogListener fetchPbloLogListener = new PbocLogListener(this);

		EmvTransController emvTransController = new EmvTransControllerImpl(getOwner(), fetchPbloLogListener,
				TransControllerType.basicTypes());

		// Five-argument start with both amounts zero; the listener collects the log records during
		// the transaction.
		emvTransController.startEmv(0, 10, new BigDecimal(0),new BigDecimal( 0), false);


		// awaitResult waits at most 60 ms per call, so this loop polls. It ends only when a
		// listener callback clears fetchingLog, and wait exceptions are logged and the loop
		// continues.
		while (fetchingLog){
			try {
				fetchPbloLogListener.awaitResult();
			} catch (Exception e) {
				logger.error("MEEmvModule fetchPbocLog 线程等待异常："+e);
			}
		}
		List result = null;
		// finished is true only when onEmvFinished reported success. An error is logged and null
		// returned rather than thrown, unlike getAccountInfo.
		if (fetchPbloLogListener.finished) {
			result = fetchPbloLogListener.logs;
		} else if (fetchPbloLogListener.error != null) {
			logger.error("MEEmvModule fetchPbocLog fetchPbloLogListener抛异常："+fetchPbloLogListener.error);
		}
		return result;
	}

	@Override
	public AIDConfig fetchSpecifiedAID(byte[] aid) {
		LegacyAidCommand cmd = LegacyAidCommand.fetch(aid);
		LegacyAidQueryResult result = (LegacyAidQueryResult) execute(cmd);
		return result.getAidConfig();
	}

	@Override
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
		LegacyCaKeyCommand cmd = LegacyCaKeyCommand.fetch(rid, index);
		LegacyCaKeyQueryResult result = (LegacyCaKeyQueryResult) execute(cmd);
		return result.getCaPublicKey();
	}

	@Override
	public byte[] getEmvData(int tag) {

		// Always throws; tag data is reachable through the tag query helpers instead.
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public EmvTransController getEmvTransController(EmvControllerListener controllerListener) {
		// contactlessTypes is GENERAL, ICC, EXTENDED, a different list from the one
		// newTransController uses.
		return new EmvTransControllerImpl(getOwner(), controllerListener,
				TransControllerType.contactlessTypes());
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_EMV;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int tag) {

		return (EmvTagRef) PACKAGER2.getSupportTagMapping().get(tag);
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public SwipResult readEncryptResult(SwiperReadModel[] swiperReadModel, WorkingKey workingKey,
			MSDAlgorithm msdAlgorithm) {

		ReadEncryptCommand cmd = new ReadEncryptCommand(swiperReadModel, workingKey,
				msdAlgorithm);
		// Blocks up to 15 seconds for the device's reply.
		ReadEncryptResult result = (ReadEncryptResult) executeWithTimeout(cmd, 15, TimeUnit.SECONDS);

		// Success builds a full SwipResult from the read models, second and third track data, KSN
		// and extra info. Any other result type is passed on as is, and a null reply becomes
		// SWIP_FAILED.
		if (result != null) {
			if (result.getResultType() == SwipResultType.SUCCESS) {
				return new SwipResult(result.getReadModels(), null, result.getSecondTrackData(), result.getThirdTrackData(),
						result.getKsn(), null, null, null, null, result.getExtInfo());
			} else {
				return new SwipResult(result.getResultType());
			}
		}

		return new SwipResult(SwipResultType.SWIP_FAILED);
	}

	@Override
	public boolean setEmvData(int tag, byte[] pboctagdata) {
		// Always throws, like getEmvData.
		throw new UnsupportedOperationException("not support this method!");
	}

	@Override
	public void setOnlinePinConfig(OnlinePinConfig config) {
		this.onlinePinConfig2 = config;
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig terminalConfig) {

		// Any exception while building or executing the command yields false.
		try {
			LegacyTrmnlParamsCommand cmd = new LegacyTrmnlParamsCommand(terminalConfig);
			execute(cmd);
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void setWorkingMode(EmvWorkingMode emvWorkingMode) {
		// The legacy commands here do not take the mode; only ExtendedEmvModule's commands read
		// it.
		this.workingMode = emvWorkingMode;
	}
}
