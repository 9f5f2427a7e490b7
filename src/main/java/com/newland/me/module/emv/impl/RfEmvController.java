package com.newland.me.module.emv.impl;

/**
 * 标记非接EMV交易控制, 开始交易前先为非接卡上电
 */
public interface RfEmvController {
}
