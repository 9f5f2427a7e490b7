package com.dralero.dev.externalpinpad;

/**
 * 密码输入信息
 */
public class PinInfo {
}
