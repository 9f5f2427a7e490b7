package com.newland.mtypex.protocol;

/**
 * 协议层应答, 即{@link com.newland.mtypex.command.CommandResponse}
 */
public class CommandResponse extends com.newland.mtypex.command.CommandResponse {
}
