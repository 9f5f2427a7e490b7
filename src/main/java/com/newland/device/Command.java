package com.newland.device;

/**
 * 发往K21的指令
 */
public interface Command {

    /**
     * @return 完整报文: 02 | 长度(BCD) | 指令码 | 2F | 域 | 03 | 校验
     */
    byte[] toBytes();
}
