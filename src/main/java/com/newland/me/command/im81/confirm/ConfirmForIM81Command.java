package com.newland.me.command.im81.confirm;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;

/**
 * IM81下的确认指令
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x09 }, responseClass = CommandResponse.class)
public class ConfirmForIM81Command extends AbstractCommand<CommandResponse> {
}
