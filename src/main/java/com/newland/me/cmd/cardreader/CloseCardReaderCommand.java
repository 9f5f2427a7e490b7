package com.newland.me.cmd.cardreader;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;

/**
 * 关闭读卡器
 */
@CommandEntity(commandCode = { (byte) 0xE7, (byte) 0x01 }, responseClass = CommandResponse.class)
public class CloseCardReaderCommand extends AbstractCommand<CommandResponse> {
}
