/*
 * Assembles the byte command for an RSA encrypt or decrypt request. The setters fill in the key
 * id, two mode flags and the payload, and getCmd writes them out as the key id, one packed mode
 * byte, then the payload bytes.
 */
package com.dralero.mid.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PINPadUtil$EDRSACmd{
    private byte keyID;
    private byte mode_EncryptOrDecrypt;
    private byte mode_key;
    private byte[] data;
    public static byte MODE_ENCRYPT = 0x00;
    public static byte MODE_DECRYPT = 0x01;

    public static byte KEYMODE_PUBLIC = 0x00;
    public static byte KEYMODE_PRIVATE = 0x01;

    /**
     * Puts the encrypt/decrypt flag in bit 7 and ORs the key mode into the low bits. For example,
     * MODE_DECRYPT with KEYMODE_PRIVATE gives 0x80|0x01 = 0x81.
     */
    private byte getMode(){
        byte mode = 0x00;
        mode = (byte) (mode_EncryptOrDecrypt << 7);
        mode |= mode_key;

        return mode;
    }

    /**
     * data must be set before this call, because writing a null array throws.
     */
    public byte[] getCmd() throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(keyID);
        outputStream.write(getMode());
        outputStream.write(data);
        return outputStream.toByteArray();
    }

    public byte[] getData(){
        return this.data;
    }

    public byte getKeyID(){
        return this.keyID;
    }

    public byte getMode_EncryptOrDecrypt(){
        return this.mode_EncryptOrDecrypt;
    }

    public byte getMode_key(){
        return this.mode_key;
    }

    public void setData(byte[] data){
        this.data = data;
    }

    public void setKeyID(byte keyID){
        this.keyID = keyID;
    }

    public void setMode_EncryptOrDecrypt(byte mode){
        this.mode_EncryptOrDecrypt = mode;
    }

    public void setMode_key(byte mode_key){
        this.mode_key = mode_key;
    }
}
