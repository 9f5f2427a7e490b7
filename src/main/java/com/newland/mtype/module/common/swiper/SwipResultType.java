package com.newland.mtype.module.common.swiper;

/**
 * 刷卡结果类型, 设备以1字节(序号)返回
 */
public enum SwipResultType {
    SUCCESS,
    SWIP_FAILED
}
