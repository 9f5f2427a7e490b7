/*
 * Carries a device id and an error id and packs them into one negative int code that
 * DeviceErrorHandler can turn back into an exception; the int constructor does the reverse split.
 */
package com.dralero.dev.error;

public class DeviceIndicationException extends DeviceBaseException {
    public static final byte DEVICE_BUSY_ERR = -127;
    public static final byte DEVICE_NOT_INIT_ERR = -111;
    public static final byte DEVICE_OPEN_ERR = -110;
    public static final byte DEVICE_TIME_OUT_ERR = -121;
    public static final byte DEVICE_WAKE_UP_ERR = -109;
    /**
     * The subclass error ids defined here start at 129, just above this value.
     */
    protected static final short USER_ERROR_ID_START = 128;
    private static final long serialVersionUID = 1218905775878782539L;
    protected byte mDeviceId;
    protected short mErrorId;

    public DeviceIndicationException(byte deviceId, short errorId) {
        this.mDeviceId = deviceId;
        this.mErrorId = errorId;
    }

    /**
     * The code is negated first because packed codes are negative; for example, -33039 becomes
     * 33039, which gives device 15 and error 129.
     */
    public DeviceIndicationException(int errorCode) {
        // Low byte holds the device id, the next 16 bits the error id
        int code = -errorCode;
        this.mDeviceId = (byte) (code & 255);
        this.mErrorId = (short) ((code >> 8) & 65535);
    }

    /**
     * Leaves both ids at 0, so getErrorCode returns 0, which DeviceErrorHandler.throwException
     * treats as no error.
     */
    public DeviceIndicationException(String detailMessage) {
        super(detailMessage);
    }

    public static byte getDeviceId(int errorCode) {
        return new DeviceIndicationException(errorCode).getDeviceId();
    }

    public static short getErrorId(int errorCode) {
        return (short) new DeviceIndicationException(errorCode).getErrorId();
    }

    public byte getDeviceId() {
        return this.mDeviceId;
    }

    /**
     * The error id fills bits 8 to 23 and the device id fills bits 0 to 7. The mask makes a
     * negative byte such as -127 count as 129. The result is then negated: device 15 with error
     * 129 gives -(33024 | 15) = -33039.
     */
    public int getErrorCode() {
        return -((this.mErrorId << 8) & 16776960 | (this.mDeviceId & 255));
    }

    @Override
    public int getErrorId() {
        return this.mErrorId;
    }

    @Override
    public String getErrorReason() {
        return "DeviceIndicationException 异常";
    }

    @Override
    public void printStackTrace() {
        System.err.println("Device inidication exception, [Device:" + this.mDeviceId + " | Error:" + this.mErrorId + "]");
        super.printStackTrace();
    }

    public void setDeviceId(byte mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public void setErrorId(short mErrorId) {
        this.mErrorId = mErrorId;
    }
}
