package com.renletro.av;

/**
 * 处理结果状态
 */
public class ResultStatus {

    public final int code;
    public final String message;

    public ResultStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
