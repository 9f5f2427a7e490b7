package com.newland.me.cmd.cardreader;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 关闭读卡器
 */
@CommandEntity(commandCode = { (byte) 0xD1, 0x02 }, responseClass = CommandResponse.class)
public class CloseCardReaderCommand extends AbstractCommand<CommandResponse> {
}
