package com.newland.mtype.module.common.emv;

/**
 * EMV交易异常
 */
public class EmvTransferException extends RuntimeException {

    public EmvTransferException(String message) {
        super(message);
    }

    public EmvTransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
