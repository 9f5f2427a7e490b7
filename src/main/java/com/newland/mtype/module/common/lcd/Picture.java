package com.newland.mtype.module.common.lcd;

/**
 * LCD上绘制的图形, 以其字节下发
 */
public abstract class Picture {

    /**
     * @return 下发的图形数据
     */
    public abstract byte[] toBytes();
}
