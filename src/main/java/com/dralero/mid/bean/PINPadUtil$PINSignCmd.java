/*
 * Builds a signature command by joining a one-byte type with the hash, signature and message
 * bytes, always in that order.
 */
package com.dralero.mid.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PINPadUtil$PINSignCmd{
    private byte type;
    private byte[] hash;
    private byte[] sign;
    private byte[] msg;

    /**
     * The type codes are grouped by high nibble: 0x1_ for the M3 entries and 0x2_ for the A10
     * entries.
     */
    public static byte TYPE_M3_BOOT = 0x11;
    public static byte TYPE_M3_APP = 0x12;
    public static byte TYPE_A10_BOOT = 0x21;
    public static byte TYPE_A10_SYS = 0x22;
    public static byte TYPE_A10_APP = 0x23;

    public PINPadUtil$PINSignCmd(){
    }

    /**
     * No length fields separate the parts, so the receiver has to know each length. hash, sign and
     * msg must all be set, because writing a null array throws.
     */
    public byte[] getCmd() throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(type);
        outputStream.write(hash);
        outputStream.write(sign);
        outputStream.write(msg);

        return outputStream.toByteArray();
    }

    public byte[] getHash(){
        return this.hash;
    }

    public byte[] getMsg(){
        return this.msg;
    }

    public byte[] getSign(){
        return this.sign;
    }

    public byte getType(){
        return this.type;
    }

    public void setHash(byte[] hash){
        this.hash = hash;
    }

    public void setMsg(byte[] msg){
        this.msg = msg;
    }

    public void setSign(byte[] sign){
        this.sign = sign;
    }

    public void setType(byte type){
        this.type = type;
    }
}
