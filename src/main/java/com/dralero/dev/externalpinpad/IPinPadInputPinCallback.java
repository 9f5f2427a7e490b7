package com.dralero.dev.externalpinpad;

/**
 * 密码输入回调
 */
public interface IPinPadInputPinCallback {
}
