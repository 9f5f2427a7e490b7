package com.newland.device;

/**
 * K21的一次应答: 设备状态, 结果码及完整报文
 */
public class Response2 {

    private DeviceStatus status;
    private ResultCode resultCode;
    private byte[] data;
    private Throwable throwable;

    public Response2() {
    }

    public Response2(DeviceStatus status, ResultCode resultCode, byte[] data, Throwable throwable) {
        this.status = status;
        this.resultCode = resultCode;
        this.data = data;
        this.throwable = throwable;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
