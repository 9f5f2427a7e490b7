package com.newland.me.command.lcd;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 刷新屏幕
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x07 }, responseClass = CommandResponse.class)
public class FlushCommand extends AbstractCommand<CommandResponse> {
}
