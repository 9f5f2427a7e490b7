/*
 * Reports Memory102 card errors under device id 17, mapped to this class; the switch has only a
 * default, so every id gets the same text plus the number.
 */
package com.dralero.dev.error;

public class Memory102CardException extends DeviceIndicationException {
    private static final long serialVersionUID = 5609543998278347822L;

    public Memory102CardException(short errorId) {
        super((byte) 17, errorId);
    }

    @Override
    public String getErrorReason() {
        switch (this.mErrorId) {
            default:
                return "Memory102卡错误：" + getErrorId();
        }
    }
}
