package com.newland.mtypex.request;

import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.response.DeviceResponse;

/**
 * 请求类指令, 即{@link CancelableCommand}
 */
public abstract class DeviceRequest<R extends DeviceResponse> extends CancelableCommand<R> {
}
