/*
 * Checked base exception, extending Exception, that the device and printer exceptions here
 * subclass.
 */
package com.dralero.mid.exception;

/**
 * mid 异常
 *
 */
public class DraleroApiException extends Exception {

    public DraleroApiException() {
        super();
    }

    public DraleroApiException(String msg) {
        super(msg);
    }
}
