package com.renletro.protocol;

/**
 * 联通接入的报文封装：02 | 长度(2字节,低位在前)=数据长度+2 | 数据 | 03
 */
public class ReaderConfig {

    static byte mode;
    static byte slot;
    static byte format;
    static byte length;
    static byte commandCode;
    static byte[] serialNumber;
    static byte[] sequence;
    static byte[] payload;

    public static void setMode(byte value) {
        mode = value;
    }

    public static void setSlot(byte value) {
        slot = value;
    }

    public static void setFormat(byte value) {
        format = value;
    }

    public static void setLength(byte value) {
        length = value;
    }

    public static void setCommandCode(byte value) {
        commandCode = value;
    }

    public static void setSerialNumber(byte[] value) {
        serialNumber = value;
    }

    public static void setSequence(byte[] value) {
        sequence = value;
    }

    public static void setPayload(byte[] value) {
        payload = value;
    }

    /**
     * 组包
     *
     * @return 0成功，-1输出缓冲不足
     */
    public static int pack(byte[] in, short len, byte[] out, short[] outLen, int type) {
        if (len + 4 > out.length) {
            return -1;
        }
        out[0] = 0x02;
        out[1] = (byte) (len + 2);
        out[2] = (byte) ((len + 2) >> 8);
        System.arraycopy(in, 0, out, 3, len);
        out[3 + len] = 0x03;
        outLen[0] = (short) (len + 4);
        return 0;
    }

    /**
     * 解包
     *
     * @return 0成功，-1格式不正确
     */
    public static int unpack(byte[] in, short len, byte[] out, short[] outLen, int type) {
        if (len < 4 || in[0] != 0x02 || in[len - 1] != 0x03) {
            outLen[0] = 0;
            return -1;
        }
        int n = ((in[1] & 0xFF) | (in[2] & 0xFF) << 8) - 2;
        if (n < 0 || n + 4 > len || n > out.length) {
            outLen[0] = 0;
            return -1;
        }
        System.arraycopy(in, 3, out, 0, n);
        outLen[0] = (short) n;
        return 0;
    }

    /**
     * 生成命令报文
     */
    public static int buildCommand(byte[] in, short len, byte[] out, short[] outLen, int type) {
        return pack(in, len, out, outLen, type);
    }
}
