package com.newland.mtypex.command;

/**
 * 设备指令, 域由{@link com.newland.mtypex.protocol.CommandField}定义,
 * 指令码及应答类由{@link com.newland.mtypex.protocol.CommandEntity}定义
 *
 * @param <R> 应答类型
 */
public abstract class AbstractCommand<R extends CommandResponse> {

    /**
     * @return 执行中通知报文("08")的类型, 无通知的指令为null
     */
    public Class<? extends CommandResponse> getNotificationClass() {
        return null;
    }
}
