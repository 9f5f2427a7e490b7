package com.newland.device;

/**
 * 指令结果
 */
public enum ResultCode {
    SUCCESS,
    FAILED,
    USER_CANCEL,
    PACKAGE_ERROR,
    /** 通知报文, 指令尚未结束 */
    CONTINUE
}
