package com.newland.me.emv;

/**
 * 交易步骤执行后的结果处理
 */
interface EmvStep {

    void handleResult();
}
