/*
 * DraleroApiException subtype carrying only a message, for when the link to the lower layer is not
 * established.
 */
package com.dralero.mid.exception;

/**
 *  与底层通路未建立
 *
 */
public class DraleroApiException$ModemUnConnectException extends DraleroApiException {

    public DraleroApiException$ModemUnConnectException(String msg) {
        super(msg);
    }
}
