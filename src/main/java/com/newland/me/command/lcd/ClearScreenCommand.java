package com.newland.me.command.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 清屏
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x01 }, responseClass = CommandResponse.class)
public class ClearScreenCommand extends AbstractCommand<CommandResponse> {
}
