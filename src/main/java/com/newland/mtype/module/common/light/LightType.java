package com.newland.mtype.module.common.light;

/**
 * 指示灯, 设备以1字节(序号)接收
 */
public enum LightType {
    RED_LIGHT,
    GREEN_LIGHT
}
