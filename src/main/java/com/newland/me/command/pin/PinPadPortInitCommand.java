package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 外接密码键盘串口初始化
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x0A }, responseClass = CommandResponse.class)
public class PinPadPortInitCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "波特率", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte baudrate;
	@CommandField(description = "数据位", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte dataBit;
	@CommandField(description = "校验方式", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte oddEvenCheck;
	@CommandField(description = "停止位", index = 3, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte stopBit;

	public PinPadPortInitCommand(BaudrateType baudrate, DataBitType dataBit, OddEvenCheckType oddEvenCheck, StopBitType stopBit) {
		this.baudrate = baudrate.getCode();
		this.dataBit = dataBit.getCode();
		this.oddEvenCheck = oddEvenCheck.getCode();
		this.stopBit = stopBit.getCode();
	}
}
