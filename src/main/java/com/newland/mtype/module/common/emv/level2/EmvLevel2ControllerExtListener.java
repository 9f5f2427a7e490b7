package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.EmvControllerListener;

/**
 * 二级内核交易回调, 可自行生成交易序号
 */
public interface EmvLevel2ControllerExtListener extends EmvControllerListener {

    boolean isTransferSequenceGenerateInterceptor();
}
