package com.newland.mtype.module.common.emv;

/**
 * 联机PIN设置
 */
public class OnlinePinConfig {
}
