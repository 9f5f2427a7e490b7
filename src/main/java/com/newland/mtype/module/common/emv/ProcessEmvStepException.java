package com.newland.mtype.module.common.emv;

/**
 * EMV步骤处理异常, 带内核结果码
 */
public class ProcessEmvStepException extends RuntimeException {

    public ProcessEmvStepException(int code, String message) {
        super(code + ": " + message);
    }
}
