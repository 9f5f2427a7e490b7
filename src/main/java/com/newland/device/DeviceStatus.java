package com.newland.device;

/**
 * K21设备状态
 */
public enum DeviceStatus {
    /** 未连接 */
    DIS_CONNECTED,
    /** 连接失败 */
    CONNECT_FAILED,
    /** 被攻击 */
    SECURITY_ATTACK,
    /** 空闲 */
    PREPARED,
    /** 忙 */
    BUSY,
    /** 交易中忙 */
    BUSY_IN_TRANSACTION,
    /** 交易保持 */
    HOLD_TRANSACTION,
    /** 指令执行中 */
    CMD_INVOKE
}
