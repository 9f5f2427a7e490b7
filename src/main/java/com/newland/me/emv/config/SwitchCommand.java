/*
 * Builds the device command with code 0x1C 0x07, which sends an end state byte followed by an EMV
 * working mode; its reply is decoded by ConfigCodec. Both constructors fill both fields, so the
 * command is complete as soon as it is built.
 */
package com.newland.me.emv.config;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 应用状态切换命令，下发结束状态及EMV工作模式
 *
 */
@CommandEntity(commandCode = { (byte) 0x1C,
		0x07 }, responseClass = ConfigCodec.class)
public class SwitchCommand extends AbstractCommand {

	// Sent as one byte. The boolean constructor limits it to 0 or 1, while the byte constructor
	// passes any value through unchanged.
	@CommandField(description = "结束状态", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte endState;

	@CommandField(description = "标识", index = 1, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode emvAlgorithmType;

	/**
	 * 构造交易信息
	 * 
	 * 
	 * @param endState
	 *            结束状态
	 * @param emvAlgorithmType
	 *            EMV工作模式
	 * 
	 *
	 */
	public SwitchCommand(EmvWorkingMode emvAlgorithmType, byte endState)

	{
		this.endState = endState;
		this.emvAlgorithmType =emvAlgorithmType;

	}

	/**
	 * @param emvAlgorithmType
	 *            EMV工作模式
	 * @param isReady
	 *            为true时结束状态为0，为false时结束状态为1。
	 */
	public SwitchCommand(EmvWorkingMode emvAlgorithmType, boolean isReady)

	{
		// Ready maps to 0 and not ready maps to 1. For example, new SwitchCommand(mode, false)
		// sends end state 1.
		this.endState = isReady ? (byte) 0 : (byte) 1;
		this.emvAlgorithmType = emvAlgorithmType;
	}

}
