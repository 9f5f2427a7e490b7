package com.newland.mtype.module.common.pin;

/**
 * 工作密钥: 设备中的密钥索引
 */
public class WorkingKey {

    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
