package com.renletro.reader;

/**
 * 读卡重试策略
 */
public interface RetryPolicy {

    /**
     * @param count 下一次是第几次读取
     * @return 是否再试
     */
    boolean tryAgain(int count);
}
