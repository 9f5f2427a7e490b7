package com.newland.mtype.module.common.lcd;

/**
 * 矩形: 左上角及宽高
 */
public class PicRectangle extends Picture {

    private final Point point;
    private final int width;
    private final int height;

    public PicRectangle(Point point, int width, int height) {
        this.point = point;
        this.width = width;
        this.height = height;
    }

    @Override
    public byte[] toBytes() {
        byte[] b = new byte[8];
        PicBitmap.put(b, 0, point.getX(), point.getY(), width, height);
        return b;
    }
}
