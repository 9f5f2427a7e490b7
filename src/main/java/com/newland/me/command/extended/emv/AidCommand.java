package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyAidCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * AID参数的增, 删, 清, 查, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x01 }, responseClass = AidQueryResult.class)
public class AidCommand extends LegacyAidCommand {

	private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

	@CommandField(description = "EMV工作模式", index = 2, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	private AidCommand(EmvWorkingMode workingMode, byte operation, byte[] data) {
		super(operation, data);
		this.workingMode = workingMode;
	}

	public static AidCommand add(EmvWorkingMode workingMode, AIDConfig aidConfig) {
		return new AidCommand(workingMode, ADD, PACKAGER.pack(aidConfig));
	}

	public static AidCommand addWithDataSource(EmvWorkingMode workingMode, byte[] aid) {
		return new AidCommand(workingMode, ADD_WITH_DATA_SOURCE, aid);
	}

	public static AidCommand clearAll(EmvWorkingMode workingMode) {
		return new AidCommand(workingMode, CLEAR_ALL, null);
	}

	public static AidCommand delete(EmvWorkingMode workingMode, byte[] aid) {
		return new AidCommand(workingMode, DELETE, aid);
	}

	public static AidCommand fetchAll(EmvWorkingMode workingMode) {
		return new AidCommand(workingMode, FETCH_ALL, null);
	}

	public static AidCommand fetch(EmvWorkingMode workingMode, byte[] aid) {
		return new AidCommand(workingMode, FETCH, aid);
	}
}
