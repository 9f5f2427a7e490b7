package com.newland.mtype.module.common.rfcard;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/**
 * 非接卡模块
 */
public interface RFCardModule extends Module {

    RFResult powerOn(RFCardType[] cardTypes, int timeout, TimeUnit unit);
}
