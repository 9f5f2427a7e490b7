package com.newland.mtype.module.common.pin;

/**
 * 密码输入时的按键音参数
 */
public class KeySoundParams {
}
