/*
 * Holds the settings for one PIN-entry request, moves them between Android components as a
 * Parcelable, and turns an encrypted PIN block into a command byte array. A caller fills the
 * fields through the setters. The receiving side rebuilds the object through CREATOR and the
 * Parcel constructor. getCmd then writes the key index, a packed mode byte from getMode, the PIN
 * block, and, depending on the mode fields, the random bytes and the card number. writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetPinCmd implements Parcelable {


    /**
     * ANSI_98
     */
    public static byte MODE_ISO_ENCRYPT_ZERO = 0x00;
    /**
     * ANSI_98A
     */
    public static byte MODE_ISO_ENCRYPT_ONE = 0x01;
    /**
     * ANSI_98B
     */
    public static byte MODE_ISO_ENCRYPT_TWO = 0x02;
    /**
     * ANSI_98C
     */
    public static byte MODE_ISO_ENCRYPT_THREE = 0x03;
    /**
     * ANSI_98D
     */
    public static byte MODE_ISO_ENCRYPT_FOUR = 0x04;
    /**
     * 是
     */
    public static byte MODE_NEED_CARD = 0x01;
    /**
     * 否
     */
    public static byte MODE_NO_NEED_CARD = 0x00;
    /**
     * 输入一次密码
     */
    public static byte MODE_INPUT_TIMES_ONCE = 0x00;
    /**
     * 输入两次密码
     */
    public static byte MODE_INPUT_TIMES_TWICE = 0x01;
    /**
     * With value 0 in PINMode, getCmd never appends the random bytes.
     */
    public static byte MODE_SELECT_PIN_MODE_WKEY = 0x00;
    /**
     * 离线明文
     */
    public static byte MODE_SELECT_PIN_MODE_PROCESSKEY = 0x01;
    /**
     * 工作密钥加密算法信息 主密钥索引
     */
    private byte wKeyId = 0;
    /**
     * 0-f取值：
     * 0: ANSI98
     * 1: ANSI98A
     * 2: ANSI98B
     * 3: ANSI98C
     * 4: ANSI98D
     */
    private byte encryMode = MODE_ISO_ENCRYPT_ONE;
    /**
     * needCardCalc, PINMode and inputTimes start at 0 and are ORed into getMode without masking,
     * so each must fit its bit field: one bit each for needCardCalc and inputTimes, and bit 0 for
     * PINMode.
     */
    private byte needCardCalc;
    private byte PINMode;
    private byte inputTimes;
    /**
     * 密码最小长度
     */
    private byte min = 6;
    /**
     * 密码最大长度
     */
    private byte max = 6;

    /**
     * 卡号
     */
    private byte[] cardNo = null;
    /**
     * 随机数
     */
    private byte[] random;


    /**
     * 是否可以取消密码键盘
     */
    private boolean cancelable = true;
    /**
     * 是否使用“*”进行输入命令确认
     */
    private boolean showMask = true;
    /**
     * 是否显示*后面的密码输入框
     */
    private boolean showInputBox = false;
    /**
     * 是否使用乱序键盘
     */
    private boolean randomKeybord = false;
    /**
     * 是否退格时清空
     */
    private boolean cleanWhenBackspace = false;
    /**
     * sm4 = 1, sm1 =0;
     */
    private byte isSm4;
    /**
     * 获取密码超时时间
     */
    private int timeout = 60 * 1000;
    /**
     * logo is not written to or read from the Parcel, so an unparceled object always holds this
     * initial value.
     */
    private String logo = "Acme";

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side
     * misaligns every later field.
     */
    GetPinCmd(Parcel in) {
        wKeyId = in.readByte();
        encryMode = in.readByte();
        needCardCalc = in.readByte();
        inputTimes = in.readByte();
        PINMode = in.readByte();
        min = in.readByte();
        max = in.readByte();
        cardNo = ParcelableUtil.readByteArray(in);
        random = ParcelableUtil.readByteArray(in);
        cancelable = in.readInt() == 1;
        showMask = in.readInt() == 1;
        showInputBox = in.readInt() == 1;
        randomKeybord = in.readInt() == 1;
        timeout = in.readInt();
        // The trailing array carries isSm4 at index 0 and cleanWhenBackspace at index 1. If it is
        // null or empty, isSm4 stays 0 and cleanWhenBackspace stays false; with one element only
        // isSm4 is read.
        byte[] arg = ParcelableUtil.readByteArray(in);
        if (arg != null && arg.length > 0) {
            isSm4 = arg[0];
            if (arg.length > 1) {
                cleanWhenBackspace = arg[1] == 1;
            }
        }

    }

    // 模式字节：bit7 sm4, bit4-6 加密方式, bit3 卡号参与, bit2 输入次数, bit1 不可取消, bit0 PIN模式
    private byte getMode() {

        // Example: isSm4=1, encryMode=1, needCardCalc=1, inputTimes=0, cancelable=true, PINMode=0
        // gives 0x80|0x10|0x08 = 0x98. encryMode above 7 would spill into bit 7.
        byte mode = 0x00;
        mode |= isSm4 << 7;
        mode |= encryMode << 4;
        mode |= needCardCalc << 3;
        mode |= inputTimes << 2;
        // The bit is set when the keypad is not cancelable, so the default (cancelable) leaves bit
        // 1 clear.
        mode |= (isCancelable() ? (byte) 0 : (byte) 1) << 1;
        mode |= PINMode;
        return mode;
    }

    /**
     * Android calls createFromParcel to rebuild the object through the package-private Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GetPinCmd createFromParcel(Parcel in) {
            return new GetPinCmd(in);
        }

        @Override
        public GetPinCmd[] newArray(int size) {
            return new GetPinCmd[size];
        }
    };

    public byte[] getCardNo() {
        return cardNo;
    }

    /**
     * Output is wKeyId, mode byte, a one-byte PIN length, and the PIN bytes. Example: an 8-byte
     * block with no random and no card gives 11 bytes. The length is written through write(int),
     * so only its low 8 bits survive.
     */
    public byte[] getCmd(byte[] encryPin) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(wKeyId);
        out.write(getMode());
        out.write((byte) encryPin.length);
        out.write(encryPin, 0, encryPin.length);
        // random is appended only when PINMode is PROCESSKEY and encryMode is not TWO, so random
        // must be set in that case.
        if (encryMode != MODE_ISO_ENCRYPT_TWO && PINMode == MODE_SELECT_PIN_MODE_PROCESSKEY) {//选择明文时候添加随机数
            out.write(random);
        }
        // cardNo must be set when needCardCalc equals MODE_NEED_CARD, usually through setCardNo,
        // which gives 16 bytes.
        if (needCardCalc == MODE_NEED_CARD) {//添加卡号
            out.write(cardNo);
        }
        return out.toByteArray();
    }

    public byte getEncryMode() {
        return encryMode;
    }

    public byte getInputTimes() {
        return inputTimes;
    }


    public String getLogo() {
        return logo;
    }

    public byte getMax() {
        return max;
    }

    public byte getMin() {
        return min;
    }

    public byte getNeedCardCalc() {
        return needCardCalc;
    }

    public byte getPINMode() {
        return PINMode;
    }

    public byte[] getRandom() {
        return random;
    }

    public int getTimeout() {
        return timeout;
    }

    public byte getwKeyId() {
        return wKeyId;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCleanInputWhenBackspace() {
        return cleanWhenBackspace;
    }

    public boolean isRandomKeybord() {
        return randomKeybord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isShowInputBox() {
        return showInputBox;
    }

    public boolean isShowMask() {
        return showMask;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    // 取卡号去掉校验位后的右12位，前补"0000"
    public void setCardNo(byte[] no) {
        // Example: "1234567890123456" gives substring(3,15) = "456789012345", stored as
        // "0000456789012345". Input shorter than 13 characters makes substring throw
        // StringIndexOutOfBoundsException.
        String s = new String(no);
        String s1 = "0000" + s.substring(s.length() - 13, s.length() - 1);
        this.cardNo = s1.getBytes();
    }

    public void setCleanInputWhenBackspace(boolean cleanWhenBackspace) {
        this.cleanWhenBackspace = cleanWhenBackspace;
    }

    public void setEncryMode(byte encryMode) {
        this.encryMode = encryMode;
    }

    public void setInputTimes(byte inputTimes) {
        this.inputTimes = inputTimes;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMax(byte max) {
        this.max = max;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public void setNeedCardCalc(byte needCardCalc) {
        this.needCardCalc = needCardCalc;
    }

    /**
     * Sets the same PINMode field as setPINMode.
     */
    public void setPINEncryMode(byte PINMode) {
        this.PINMode = PINMode;
    }

    public void setPINMode(byte PINMode) {
        this.PINMode = PINMode;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public void setRandomKeybord(boolean randomKeybord) {
        this.randomKeybord = randomKeybord;
    }

    /**
     * Stores the bytes unchanged, without the 12-digit trimming and padding done by setCardNo.
     */
    public void setRawCardNo(byte[] cardNo) {
        this.cardNo = cardNo;
    }

    public void setShowInputBox(boolean showInputBox) {
        this.showInputBox = showInputBox;
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Stores 1 or 0, which getMode shifts into bit 7.
     */
    public void setUseSm4(boolean isSm4) {
        this.isSm4 = (byte) (isSm4 ? 1 : 0);
    }

    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    /**
     * Leaves the defaults: encryMode ONE, min and max 6, a timeout of 60000 ms, cancelable and
     * showMask true, and the other flags false.
     */
    public GetPinCmd() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(wKeyId);
        dest.writeByte(encryMode);
        dest.writeByte(needCardCalc);
        dest.writeByte(inputTimes);
        dest.writeByte(PINMode);
        dest.writeByte(min);
        dest.writeByte(max);
        ParcelableUtil.writeByteArray(dest, cardNo);
        ParcelableUtil.writeByteArray(dest, random);
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeInt(showMask ? 1 : 0);
        dest.writeInt(showInputBox ? 1 : 0);
        dest.writeInt(randomKeybord ? 1 : 0);
        dest.writeInt(timeout);
        // isSm4 and cleanWhenBackspace go into one two-byte array, which the Parcel constructor
        // reads back by index.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(isSm4);
        out.write(cleanWhenBackspace ? 1 : 0);
        ParcelableUtil.writeByteArray(dest, out.toByteArray());
    }


}
