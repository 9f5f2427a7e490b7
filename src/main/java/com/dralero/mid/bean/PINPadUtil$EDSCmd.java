/*
 * Builds a symmetric encrypt/decrypt command. Four flag fields are packed into one leading mode
 * byte, followed by the payload and then a MAC block, but the MAC block is written only when one
 * has been set. The constructor sets the 3DES and MAC flags to 0, and the other two flags start at
 * the field default of 0.
 */
package com.dralero.mid.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PINPadUtil$EDSCmd{
    private byte enryptMode;
    private byte enryptOrDecrypt;
    private byte enrypt3DES;
    private byte enryptMAC;
    private byte[] packData;
    private byte[] mac;

    public static byte MODE_ENCRYPT_COMMUNICATION = 0x00;
    public static byte MODE_ENCRYPT_STORAGE = 0x01;

    public static byte MODE_ENCRYPT = 0x00;
    public static byte MODE_DECRYPT = 0x01;

    public static byte MODE_3DES = 0x01;
    public static byte MODE_MAC = 0x01;

    public PINPadUtil$EDSCmd(){
        this.enrypt3DES = 0x00;
        this.enryptMAC = 0x00;
    }

    /**
     * Bit 7 holds the communication/storage choice, bit 6 encrypt/decrypt, bit 1 the 3DES flag and
     * bit 0 the MAC flag, so each field should be 0 or 1. For example, storage, decrypt and 3DES
     * without MAC gives 0x80|0x40|0x02 = 0xC2.
     */
    private byte getMode(){
        byte mode = 0x00;
        mode = (byte) (enryptMode << 7);
        mode |= enryptOrDecrypt << 6;
        mode |= enrypt3DES << 1;
        mode |= enryptMAC;

        return mode;
    }

    public byte[] getCmd() throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(getMode());
        // packData has no null check and must be set first.
        outputStream.write(packData);
        if(mac != null){
            outputStream.write(mac);
        }

        return outputStream.toByteArray();
    }

    public byte getEnrypt3DES(){
        return this.enrypt3DES;
    }

    public byte getEnryptMAC(){
        return this.enryptMAC;
    }

    public byte getEnryptMode(){
        return this.enryptMode;
    }

    public byte getEnryptOrDecrypt(){
        return this.enryptOrDecrypt;
    }

    public byte[] getMac(){
        return this.mac;
    }

    public byte[] getPackData(){
        return this.packData;
    }

    public void setEnrypt3DES(byte enrypt3des){
        this.enrypt3DES = enrypt3des;
    }

    public void setEnryptMAC(byte enryptMAC){
        this.enryptMAC = enryptMAC;
    }

    public void setEnryptMode(byte enryptMode){
        this.enryptMode = enryptMode;
    }

    public void setEnryptOrDecrypt(byte enryptOrDecrypt){
        this.enryptOrDecrypt = enryptOrDecrypt;
    }

    public void setMac(byte[] mac){
        this.mac = mac;
    }

    public void setPackData(byte[] packData){
        this.packData = packData;
    }
}
