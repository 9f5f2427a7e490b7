package com.newland.me.emv.config;

import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * EMV配置类指令的应答, 无域
 */
@ResponseEntity
public class ConfigCodec extends CommandResponse {
}
