package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyAidCommand;
import com.newland.me.command.emv.LegacyCaKeyCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

import java.util.Arrays;

/**
 * CA公钥的增, 删, 清, 查, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x02 }, responseClass = CaKeyQueryResult.class)
public class CaKeyCommand extends LegacyCaKeyCommand {

	private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();
	private static final int RID_LENGTH = 5;

	@CommandField(description = "EMV工作模式", index = 4, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	private CaKeyCommand(EmvWorkingMode workingMode, byte operation, byte[] rid, int index, byte[] data) {
		super(operation, rid, index, data);
		this.workingMode = workingMode;
	}

	public static CaKeyCommand add(EmvWorkingMode workingMode, byte[] rid, CAPublicKey caPublicKey) {
		return new CaKeyCommand(workingMode, LegacyAidCommand.ADD, rid, 0, PACKAGER.pack(caPublicKey));
	}

	public static CaKeyCommand addWithDataSource(EmvWorkingMode workingMode, byte[] ridwithIndex) {
		return new CaKeyCommand(workingMode, LegacyAidCommand.ADD_WITH_DATA_SOURCE,
				Arrays.copyOf(ridwithIndex, RID_LENGTH), ridwithIndex[RID_LENGTH] & 0xff, null);
	}

	/**
	 * @param rid 为null时清除全部
	 */
	public static CaKeyCommand clear(EmvWorkingMode workingMode, byte[] rid) {
		return new CaKeyCommand(workingMode, LegacyAidCommand.CLEAR_ALL, rid, 0, null);
	}

	public static CaKeyCommand delete(EmvWorkingMode workingMode, byte[] rid, int index) {
		return new CaKeyCommand(workingMode, LegacyAidCommand.DELETE, rid, index, null);
	}

	public static CaKeyCommand fetchAll(EmvWorkingMode workingMode) {
		return new CaKeyCommand(workingMode, LegacyAidCommand.FETCH_ALL, null, 0, null);
	}

	public static CaKeyCommand fetch(EmvWorkingMode workingMode, byte[] rid, int index) {
		return new CaKeyCommand(workingMode, LegacyAidCommand.FETCH, rid, index, null);
	}
}
