package com.newland.mtype.module.common.lcd;

/**
 * 直线: 起点及终点
 */
public class PicLine extends Picture {

    private final Point from;
    private final Point to;

    public PicLine(Point from, Point to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public byte[] toBytes() {
        byte[] b = new byte[8];
        PicBitmap.put(b, 0, from.getX(), from.getY(), to.getX(), to.getY());
        return b;
    }
}
