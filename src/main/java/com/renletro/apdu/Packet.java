/*
 * Frames and unframes binary packets laid out as a magic prefix, a two-byte length, a command
 * byte, a sub-command byte, the body and one checksum byte. parse reads such a frame from a buffer
 * into the fields, and toBytes writes the fields back out. toBytes takes the body from getBody, so
 * subclasses can supply their own encoding. The length field counts the command, sub-command and
 * body bytes; the checksum is stored and emitted as given and is not computed here.
 */
package com.renletro.apdu;

import com.renletro.common.ByteUtil;
import com.renletro.auth.Connection;

import java.io.IOException;

/**
 * 通讯数据包
 *
 */
public class Packet {
    /**
     * Two-byte prefix written first by toBytes; parse overwrites it with the received bytes
     * without checking them.
     */
    private byte[] magic = {(byte) 0x55, (byte) 0xAA};
    private byte[] body = new byte[]{};

    private Connection codec;

    private byte command;

    private byte subCommand;

    private byte checksum = 0;

    public Packet setSubCommand(byte subCommand) {
        this.subCommand = subCommand;

        return this;
    }

    public Packet setCommand(byte command) {
        this.command = command;

        return this;
    }

    public Packet setCodec(Connection codec) {
        this.codec = codec;

        return this;
    }

    public Packet setBody(byte... buffer) {
        return this.setBodyRange(0, buffer.length, buffer);
    }

    public Packet setChecksum(byte checkSum) {
        this.checksum = checkSum;

        return this;
    }

    /**
     * Copies count bytes from source at start into a new body array, clipping count to the bytes
     * available; e.g. a 10-byte source with start 8 and count 5 copies 2 bytes. If start lies past
     * the end, the clipped count is negative and the existing body is kept.
     */
    public Packet setBodyRange(int start, int count, byte... source) {
        if(start + count > source.length) {
            count = source.length - start;
        }

        if(count >= 0) {
            body = new byte[count];

            System.arraycopy(source, start, body, 0, count);
        }

        return this;
    }

    public Packet setMagic(byte... magic) {
        this.magic = magic;

        return this;
    }

    /**
     * 解析数据包
     *
     * @param buffer	需要解析的数据
     * @throws IOException 数据格式不正确
     */
    public void parse(byte[] buffer) throws IOException {
        this.parse(buffer, 0);
    }

    /**
     * 解析数据包
     *
     * @param buffer	需要解析的数据
     * @param offset	解析的数据偏移位置
     * @throws IOException 数据格式不正确
     */
    public void parse(byte[] buffer, int offset) throws IOException {
        // Negative offsets are treated as 0.
        if(offset <= 0) {
            offset = 0;
        }

        // Seven bytes is a frame with an empty body: 2 magic, 2 length, command, sub-command and
        // checksum.
        if(buffer == null || (buffer.length - offset) < 7) {
            throw new IOException("数据格式不正确，长度应当大于7");
        }

        this.setMagic(buffer[offset + 0], buffer[offset + 1]);

        int length = ByteUtil.readInt(false, offset + 2, 2, buffer);

        // The whole frame is length + 5 bytes, so a 3-byte body gives length 5 and needs 10 bytes
        // from offset; a length below 2 cannot cover the command and sub-command.
        if(length < 2 || (buffer.length - offset) < length + 5) {
            throw new IOException("数据格式不正确，长度字段与数据不符");
        }

        this.command = buffer[offset + 4];
        this.subCommand = buffer[offset + 5];

        // The body spans length - 2 bytes right after the sub-command, and the checksum is the
        // byte that follows it, at offset + length + 4.
        this.setBodyRange(offset + 6, length - 2, buffer);

        // 获取校验码
        this.checksum = buffer[offset + 6 + length - 2];
    }

    /**
     * 获取数据包真实数据
     *
     * @return 用于传输的数据
     */
    public byte[] toBytes() {
        byte[] body = this.getBody();
        // Sized from the actual magic length rather than a fixed 2, plus the length field,
        // command, sub-command, body and checksum.
        byte[] buffer = new byte[magic.length + 2 + 2 + body.length + 1];

        int offset = 0;

        System.arraycopy(magic, 0, buffer, offset, magic.length);
        offset += magic.length;

        // Only the first two bytes of writeInt's output are used as the length field, which counts
        // the command and sub-command together with the body.
        System.arraycopy(ByteUtil.writeInt(body.length + 2, false), 0, buffer, offset, 2);
        offset += 2;

        buffer[offset] = this.command;
        offset++;

        buffer[offset] = this.subCommand;
        offset++;

        System.arraycopy(body, 0, buffer, offset, body.length);

        buffer[buffer.length - 1] = checksum;

        return buffer;
    }

    /**
     * @return 包体内容
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * @return 包体长度
     */
    public int getBodyLength() {
        return body == null ? 0 : body.length;
    }

    /**
     * @return 是否控制指令
     */
    public boolean isControl() {
        // A command byte in this list marks a control packet; subclasses such as JsonPacket may
        // override the answer.
        return command == (byte) 0x90 || command == (byte) 0xA5 || command == (byte) 0xA4
            || command == (byte) 0xF2 || command == (byte) 0xA6 || command == (byte) 0xA7;
    }

    /**
     * @return 主命令
     */
    public byte getCommand() {
        return command;
    }

    /**
     * @return 子命令
     */
    public byte getSubCommand() {
        return subCommand;
    }
}
