/*
 * Reports Memory4442 card errors under device id 14, mapped to this class; the switch has only a
 * default, so every id gets the same text plus the number.
 */
package com.dralero.dev.error;

public class Memory4442CardException extends DeviceIndicationException {
    private static final long serialVersionUID = 5609543998278347822L;

    public Memory4442CardException(short errorId) {
        super((byte) 14, errorId);
    }

    @Override
    public String getErrorReason() {
        switch (this.mErrorId) {
            default:
                return "Memory4442卡错误：" + getErrorId();
        }
    }
}
