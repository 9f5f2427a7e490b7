/*
 * Constants for the device protocol: connect result codes, single-byte control codes that
 * DeviceController writes (A0, A1, A2, A7, FE), lead bytes that ResponseReader matches (A4, A5,
 * A8, A9, AA, B0, F1 to F4, FF), and an XOR checksum helper.
 */
package com.newland.device;

public class ProtocolCommands {
    public static final String MPOS_TYPE = "MPOS";
    public static final String CANCEL_TYPE = "CANCEL";
    public static final String NDK_TYPE = "NDK";

    /**
     * DeviceController.open compares the value from transport.connect with this and with
     * CONNECT_ERROR_CODE; any other value counts as a successful connect.
     */
    public static final int SECURITY_ATTACK_CODE = -2;

    public static final int CONNECT_ERROR_CODE = -1;

    public static final String STATUS_SUCCESS_TAG = "S";
    public static final String STATUS_WAIT_TAG = "W";

    public static final int OK_CODE = 0;

    /// 设置交易超时时间
    public static final byte[] CODE_A0 = {(byte) 0xa0};
    /// 取消交易
    public static final byte[] CODE_A1 = {(byte) 0xa1};
    /// cancel当前有没交易都发
    public static final byte[] CODE_A2 = {(byte) 0xa2};

    /// 0xa4: //设备转入交易中
    public static final byte[] CODE_A4 = {(byte) 0xa4};
    /// 0xa5: // 交易结束
    public static final byte[] CODE_A5 = {(byte) 0xa5};

    /// 0xaa: // 用户取消
    public static final byte[] CODE_AA = {(byte) 0xaa};
    /// 0xff: // busy
    public static final byte[] CODE_FF = {(byte) 0xff};
    public static final byte[] CODE_A6 = {(byte) 0xa6};
    /// 0xfe: // 关闭mpos命令
    public static final byte[] CODE_FE = {(byte) 0xfe};

    public static final byte[] CODE_AB = {(byte) 0xab};
    public static final byte[] CODE_AC = {(byte) 0xac};
    public static final byte[] CODE_AD = {(byte) 0xad};

    ///0xa9 断线
    public static final byte[] CODE_A9 = {(byte) 0xa9};

    /// 准备好，空闲
    public static final byte[] CODE_A8 = {(byte) 0xa8};

    ///0xa7 查询状态
    public static final byte[] CODE_A7 = {(byte) 0xa7};
    ///0xb0 被攻击
    public static final byte[] CODE_B0 = {(byte) 0xb0};

    public static final byte[] CMD_PACKET_Q = {0x02, 0x00, 0x04, 0x1d, 0x08, 0x2f, 0x01, 0x03, 0x3c};
    public static final byte[] CMD_PACKET_R = {0x02, 0x00, 0x04, (byte) 0xb1, 0x01, 0x2f, 0x7b, 0x03, (byte) 0xe3};

    /// respond frame header response code, for parsing response
    public static final byte[] CODE_F1 = {(byte) 0xf1}; // BUSY_IN_TRANSACTION
    public static final byte[] CODE_F2 = {(byte) 0xf2}; // HOLD_TRANSACTION
    public static final byte[] CODE_F3 = {(byte) 0xf3}; // TRANSACTION_FINISHED
    public static final byte[] CODE_F4 = {(byte) 0xf4}; // pending transacion timeout
    public static final byte[] CODE_F5 = {(byte) 0xf5};

    public static byte spareValue = 0x02;
    /**
     * Start index for xorChecksum; being public and mutable, a change here alters every checksum
     * computed afterwards.
     */
    public static int checksumOffsetA = 1;
    public static int checksumOffsetB = 3;

    /**
     * 异或校验
     */
    public static byte xorChecksum(byte[] data) {
        // XORs bytes from checksumOffsetA up to but not including the last byte, so byte 0 and the
        // final byte are left out; {0x02, 0x01, 0x03, 0x00} gives 0x01 ^ 0x03 = 0x02, and arrays
        // shorter than two bytes give 0.
        byte result = 0;
        for (int i = checksumOffsetA; i < data.length - 1; i++) {
            result = (byte) ((result) ^ data[i]);
        }
        return result;
    }

}
