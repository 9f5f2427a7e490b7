package com.newland.me.command.printer;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;

/**
 * 打印机初始化
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x02 }, responseClass = CommandResponse.class)
public class ConnectedThread extends AbstractCommand<CommandResponse> {
}
