package com.newland.device;

/**
 * 交易超时回调
 */
public interface TransactionCallback {

    void onTimeout();
}
