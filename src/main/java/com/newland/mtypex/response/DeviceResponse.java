package com.newland.mtypex.response;

import com.newland.mtypex.command.CommandResponse;

/**
 * 请求类指令的应答, 即{@link CommandResponse}
 */
public class DeviceResponse extends CommandResponse {
}
