/*
 * Unchecked base exception with no-argument and message constructors that pass through to
 * RuntimeException.
 */
package com.renletro.transport;

public class BaseRuntimeException extends RuntimeException {
    public BaseRuntimeException() {
        super();
    }

    public BaseRuntimeException(String message) {
        super(message);
    }
}
