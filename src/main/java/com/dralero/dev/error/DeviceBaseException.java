/*
 * Root of the device exceptions. Each subclass supplies a readable reason, and this class converts
 * itself to an int code through DeviceErrorHandler and puts the reason in front of both the
 * message and the stack trace.
 */
package com.dralero.dev.error;

public abstract class DeviceBaseException extends Exception {
    private static final long serialVersionUID = 1;

    public abstract String getErrorReason();

    public DeviceBaseException() {
    }

    public DeviceBaseException(String message) {
        super(message);
    }

    public int getErrorId() {
        return DeviceErrorHandler.exceptionToCode(this);
    }

    @Override
    public String getMessage() {
        // Without a detail message, the text after the newline is the word null.
        return getErrorReason() + "\n" + super.getMessage();
    }

    @Override
    public void printStackTrace() {
        System.err.println(getErrorReason());
        super.printStackTrace();
    }
}
