package com.newland.mtype.module.common.pin;

/**
 * 密码输入时监听的外设
 */
public class PeripheralMonitor {
}
