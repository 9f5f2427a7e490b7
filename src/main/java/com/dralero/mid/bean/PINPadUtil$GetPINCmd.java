/*
 * Builds a PIN entry command. The key and option fields are packed into a mode byte, and getCmd
 * writes the key id, that mode byte, the minimum and maximum PIN lengths, then the optional random
 * and card number blocks. The constructor defaults to key id 0 with wMode 0, a fixed length of 6
 * to 6, cancelling allowed and no card number. The mask, input box, random keyboard and logo
 * settings are kept with the command but are not written into its bytes.
 */
package com.dralero.mid.bean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PINPadUtil$GetPINCmd{
    private byte wMode;// 控制位  分散/全局
    private byte wKeyId;
    private byte PINMode;//0x00 工作密钥  0x01 过程密钥
    private byte encryMode;// PIN块格式 0x00~0x03
    private byte needCardCalc;//是否需要PAN密钥     0x01 需要    0x00不需要
    private byte inputTimes;//0x00 输入一次  0x01 输入两次
    private byte cancelable;//0x00:允许退出  0x01:不允许
    private byte min;
    private byte max;
    private byte[] random;
    private byte[] cardNo;

    private boolean showMask = true;
    private boolean showInputBox = true;
    private boolean randomKeybord = false;
    private String logo = "Dralero";

    public static byte MODE_TDES = 0x00;
    public static byte MODE_SM4 = 0x01;

    public static byte MODE_ISO_ENCRYPT_ZERO = 0x00;
    public static byte MODE_ISO_ENCRYPT_ONE = 0x01;
    public static byte MODE_ISO_ENCRYPT_TWO = 0x02;
    public static byte MODE_ISO_ENCRYPT_THREE = 0x03;

    public static byte MODE_NEED_CARD = 0x01;
    public static byte MODE_NO_NEED_CARD = 0x00;

    public static byte MODE_INPUT_TIMES_ONCE = 0x00;
    public static byte MODE_INPUT_TIMES_TWICE = 0x01;

    public static byte MODE_SELECT_PIN_MODE_WKEY = 0x00;
    public static byte MODE_SELECT_PIN_MODE_PROCESSKEY = 0x01;

    public PINPadUtil$GetPINCmd(){
        wMode = 0x00;
        wKeyId = 0x00;
        min = 0x06;
        max = 0x06;
        cardNo = null;
        cancelable = 0x00;
        showMask = true;
        showInputBox = true;
    }

    /**
     * Bit 7 is wMode, bits 4-5 the PIN block format 0x00-0x03, bit 3 the card flag, bit 2 the
     * input count, bit 1 the cancel flag and bit 0 the key selection. Values larger than these
     * ranges would spill into neighbouring bits. For example, wMode 0, format 1, card needed, one
     * entry, cancelable and process key give 0x10|0x08|0x01 = 0x19.
     */
    private byte getMode(){
        byte mode = 0x00;
        mode |= wMode << 7;//是否是分散密钥
        mode |= encryMode << 4;//PIN块格式
        mode |= (needCardCalc << 3);//是否需要PAN密钥     0x01 需要    0x00不需要
        mode |= (inputTimes << 2);//输入次数    0x01 两次   0x00 一次
        mode |= cancelable << 1;// 1 不可取消 0可取消
        mode |= PINMode;//0x00 工作密钥  0x01 过程密钥

        return mode;
    }

    public byte[] getCardNo(){
        return this.cardNo;
    }

    public byte[] getCmd() throws IOException{
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(wKeyId);
        outputStream.write(getMode());
        outputStream.write(min);
        outputStream.write(max);
        // random must be set when the process key is selected, and cardNo when needCardCalc is
        // MODE_NEED_CARD, otherwise write receives null and throws. random is always written
        // before the card number.
        if (this.PINMode == MODE_SELECT_PIN_MODE_PROCESSKEY){
            outputStream.write(random);
        }
        if (this.needCardCalc == MODE_NEED_CARD){
            outputStream.write(cardNo);
        }
        return outputStream.toByteArray();
    }

    public byte getEncryMode(){
        return this.encryMode;
    }

    public byte getInputTimes(){
        return this.inputTimes;
    }

    public String getLogo(){
        return this.logo;
    }

    public byte getMax(){
        return this.max;
    }

    public byte getMin(){
        return this.min;
    }

    public byte getNeedCardCalc(){
        return this.needCardCalc;
    }

    public byte getPINMode(){
        return this.PINMode;
    }

    public byte[] getRandom(){
        return this.random;
    }

    public byte getwKeyId(){
        return this.wKeyId;
    }

    public byte getwMode(){
        return this.wMode;
    }

    /**
     * Turns the byte back into the boolean that setCancelable takes, where true is stored as 0x00.
     */
    public boolean isCancelable(){
        return cancelable == 0 ? true : false;
    }

    public boolean isRandomKeybord(){
        return this.randomKeybord;
    }

    public boolean isShowInputBox(){
        return this.showInputBox;
    }

    public boolean isShowMask(){
        return this.showMask;
    }

    public void setCancelable(boolean flag){
        this.cancelable = flag == true ? (byte) 0x00 : (byte) 0x01;
    }

    public void setCardNo(byte[] cardNo){
        this.cardNo = cardNo;
    }

    public void setEncryMode(byte encryMode){
        this.encryMode = encryMode;
    }

    public void setInputTimes(byte inputTimes){
        this.inputTimes = inputTimes;
    }

    public void setLogo(String logo){
        this.logo = logo;
    }

    public void setMax(byte max){
        this.max = max;
    }

    public void setMin(byte min){
        this.min = min;
    }

    public void setNeedCardCalc(byte needCardCalc){
        this.needCardCalc = needCardCalc;
    }

    /**
     * Sets PINMode, bit 0 of the mode byte, which also decides whether getCmd appends random.
     */
    public void setPINEncryMode(byte PINMode){
        this.PINMode = PINMode;
    }

    public void setRandom(byte[] random){
        this.random = random;
    }

    public void setRandomKeybord(boolean randomKeybord){
        this.randomKeybord = randomKeybord;
    }

    public void setShowInputBox(boolean showInputBox){
        this.showInputBox = showInputBox;
    }

    public void setShowMask(boolean showPwd){
        this.showMask = showPwd;
    }

    public void setwKeyId(byte wKeyId){
        this.wKeyId = wKeyId;
    }

    public void setwMode(byte wMode){
        this.wMode = wMode;
    }
}
