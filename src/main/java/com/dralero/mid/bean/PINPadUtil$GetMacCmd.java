/*
 * Builds a MAC calculation command and prepares its input data. getCmd writes the mode, the
 * working key id and the MAC type, then the random block when the mode's low bit is set, then the
 * data. The data can be stored as given, or padded to a block boundary by setData(data, format) or
 * setDataAndType, which choose a padding rule from a format code or from the MAC type. The
 * constructor starts in MODE_SM4_DEFAULT with key id 0, and type stays 0, which is TYPE_X9_9,
 * until it is set.
 */
package com.dralero.mid.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PINPadUtil$GetMacCmd{
    private byte mode;
    private byte wKeyID;
    private byte[] random;
    private byte type;
    private byte[] data;

    public static byte DATA_FORMAT_00 = 0x00;
    public static byte DATA_FORMAT_80 = 0x01;
    public static byte DATA_FORMAT_NOTENOUGH_00 = 0x02;
    public static byte DATA_FORMAT_NOTENOUGH16_00 = 0x03;

    public static byte MODE_SM4_DEFAULT = 0x00;
    public static byte MODE_SM4_DEFINE = 0x01;
    /**
     * MODE_SM4_DEFINE_SR and MODE_DEFINE_SR share the value 0xC1. Both have bit 0 set, so getCmd
     * appends random for them, while MODE_DEFAULT 0x80 and MODE_SM4_DEFAULT 0x00 do not.
     */
    public static byte MODE_SM4_DEFINE_SR = (byte) 0xC1;

    public static byte MODE_DEFAULT = (byte) 0x80;
    public static byte MODE_DEFINE = (byte) 0x81;
    public static byte MODE_DEFINE_SR = (byte) 0xC1;

    public static byte TYPE_X9_9 = 0x00;
    public static byte TYPE_X919 = 0x02;
    public static byte TYPE_CUP_ECB = 0x03;
    public static byte TYPE_X919_MP = 0x04;
    public static byte TYPE_BOC_EXTENED = 0x05;
    public static byte TYPE_X919_00 = 0x06;
    public static byte TYPE_XOR_3DES = 0x07;
    public static byte TYPE_CUP_SM4 = 0x08;

    public PINPadUtil$GetMacCmd(){
        this.mode = MODE_SM4_DEFAULT;
        this.wKeyID = 0x00;
    }

    /**
     * random must be non-null whenever the mode's low bit is set, and data must always be
     * non-null, otherwise the write throws.
     */
    public byte[] getCmd() throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(this.mode);
        outputStream.write(this.wKeyID);
        outputStream.write(this.type);
        // the random block is only sent in the user-defined modes (low bit set)
        if ((this.mode & 0x01) == 0x01){
            outputStream.write(this.random);
        }

        outputStream.write(this.data);
        return outputStream.toByteArray();
    }

    public byte[] getData(){
        return this.data;
    }

    public byte getMode(){
        return this.mode;
    }

    public byte[] getRandom(){
        return this.random;
    }

    public byte getType(){
        return this.type;
    }

    public byte getwKeyID(){
        return this.wKeyID;
    }

    public void setData(byte[] data){
        this.data = data;
    }

    /**
     * Pads into a new stream, so the caller's array is left unchanged. Each branch takes a
     * snapshot of the stream and appends 8 - len % 8 zeros (or 16 - len % 16) only when len is not
     * already a multiple, so the loop bound stays fixed while it writes.
     */
    public void setData(byte[] data, byte format) throws Exception{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 0x00 marker is always added, so 8 input bytes become 9 and are padded to 16, and 5
        // bytes become 6 and are padded to 8.
        if (format == DATA_FORMAT_00){
            out.write(data);
            out.write(0x00);
            byte[] inbuf = out.toByteArray();
            if (inbuf.length % 8 != 0){
                for(int i = 0; i < 8 - inbuf.length % 8; ++i){
                    out.write(0x00);
                }
            }
        } else{
            // Works like the branch above but uses a 0x80 marker: 5 bytes plus 0x80 make 6, and
            // two zeros pad this to 8.
            if (format == DATA_FORMAT_80){
                out.write(data);
                out.write(0x80);
                byte[] paddedBuf = out.toByteArray();
                if (paddedBuf.length % 8 != 0){
                    for(int i = 0; i < 8 - paddedBuf.length % 8; ++i){
                        out.write(0x00);
                    }
                }
            } else{
                // No marker is added, so input that is already a multiple of 8, including an empty
                // array, stays as it is.
                if (format == DATA_FORMAT_NOTENOUGH_00){
                    out.write(data);
                    byte[] rawBuf = out.toByteArray();
                    if (rawBuf.length % 8 != 0){
                        for(int i = 0; i < 8 - rawBuf.length % 8; ++i){
                            out.write(0x00);
                        }
                    }
                } else{
                    if (format == DATA_FORMAT_NOTENOUGH16_00){
                        out.write(data);
                        byte[] rawBuf16 = out.toByteArray();
                        if (rawBuf16.length % 16 != 0){
                            for(int i = 0; i < 16 - rawBuf16.length % 16; ++i){
                                out.write(0x00);
                            }
                        }
                    } else{
                        // Any other format code pads the same way as DATA_FORMAT_NOTENOUGH_00.
                        out.write(data);
                        byte[] defaultBuf = out.toByteArray();
                        if (defaultBuf.length % 8 != 0){
                            for(int i = 0; i < 8 - defaultBuf.length % 8; ++i){
                                out.write(0x00);
                            }
                        }
                    }
                }
            }
        }

        this.data = out.toByteArray();
    }

    /**
     * Stores the type and then replaces the data with its padded form, so getData returns the
     * padded bytes afterwards. Running setDataByType again on that result adds another marker and
     * another block for TYPE_X919 and TYPE_X919_00.
     */
    public void setDataAndType(byte[] data, byte type)throws Exception{
        this.data = data;
        this.type = type;
        this.setDataByType(this.data, this.type);
    }

    /**
     * Chooses the padding from the MAC type but does not change this.type. TYPE_X9_9 and
     * TYPE_X919_MP zero-pad to 8 with no marker, TYPE_X919_00 and TYPE_X919 first add a 0x00 or
     * 0x80 marker, and TYPE_CUP_SM4 zero-pads to 16, so 20 bytes become 32.
     */
    public void setDataByType(byte[] data, byte type)throws Exception{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type == TYPE_X9_9){
            out.write(data);
            byte[] outbuf = out.toByteArray();
            if (outbuf.length % 8 != 0){
                for(int i = 0; i < 8 - outbuf.length % 8; ++i){
                    out.write(0x00);
                }
            }
        } else{
            if (type == TYPE_X919_00){
                out.write(data);
                out.write(0x00);
                byte[] zeroPaddedBuf = out.toByteArray();
                if (zeroPaddedBuf.length % 8 != 0){
                    for(int i = 0; i < 8 - zeroPaddedBuf.length % 8; ++i){
                        out.write(0x00);
                    }
                }
            } else{
                if (type == TYPE_X919){
                    out.write(data);
                    out.write(0x80);
                    byte[] paddedBuf = out.toByteArray();
                    if (paddedBuf.length % 8 != 0){
                        for(int i = 0; i < 8 - paddedBuf.length % 8; ++i){
                            out.write(0x00);
                        }
                    }
                } else{
                    if (type == TYPE_X919_MP){
                        out.write(data);
                        byte[] rawBuf = out.toByteArray();
                        if (rawBuf.length % 8 != 0){
                            for(int i = 0; i < 8 - rawBuf.length % 8; ++i){
                                out.write(0x00);
                            }
                        }
                    } else{
                        if (type == TYPE_CUP_SM4){
                            out.write(data);
                            byte[] sm4Buf = out.toByteArray();
                            if (sm4Buf.length % 16 != 0){
                                for(int i = 0; i < 16 - sm4Buf.length % 16; ++i){
                                    out.write(0x00);
                                }
                            }
                        } else{
                            // TYPE_CUP_ECB, TYPE_BOC_EXTENED, TYPE_XOR_3DES and any unknown code
                            // fall through to here and get plain zero padding to 8.
                            out.write(data);
                            byte[] defaultBuf = out.toByteArray();
                            if (defaultBuf.length % 8 != 0){
                                for(int i = 0; i < 8 - defaultBuf.length % 8; ++i){
                                    out.write(0x00);
                                }
                            }
                        }
                    }
                }
            }
        }

        this.data = out.toByteArray();
    }

    public void setMode(byte mode){
        this.mode = mode;
    }

    public void setRandom(byte[] random){
        this.random = random;
    }

    public void setType(byte type){
        this.type = type;
    }

    public void setwKeyID(byte wKeyID){
        this.wKeyID = wKeyID;
    }
}
