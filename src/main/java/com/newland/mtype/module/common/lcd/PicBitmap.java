package com.newland.mtype.module.common.lcd;

/**
 * 位图: 位置, 宽高及点阵数据
 */
public class PicBitmap extends Picture {

    private final Point point;
    private final int width;
    private final int height;
    private final byte[] data;

    public PicBitmap(Point point, int width, int height, byte[] data) {
        this.point = point;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    @Override
    public byte[] toBytes() {
        byte[] b = new byte[8 + data.length];
        put(b, 0, point.getX(), point.getY(), width, height);
        System.arraycopy(data, 0, b, 8, data.length);
        return b;
    }

    static void put(byte[] b, int off, int... values) {
        for (int v : values) {
            b[off++] = (byte) (v >> 8);
            b[off++] = (byte) v;
        }
    }
}
