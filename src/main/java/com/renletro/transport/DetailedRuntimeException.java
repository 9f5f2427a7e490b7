/*
 * Unchecked subtype of BaseRuntimeException with the same two constructors.
 */
package com.renletro.transport;

public class DetailedRuntimeException extends BaseRuntimeException {
    public DetailedRuntimeException() {
        super();
    }

    public DetailedRuntimeException(String message) {
        super(message);
    }
}
