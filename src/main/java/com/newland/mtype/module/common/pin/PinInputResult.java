package com.newland.mtype.module.common.pin;

/**
 * 加密后的PIN块及KSN
 */
public class PinInputResult {
    private final byte[] pinBlock;
    private final byte[] ksn;

    public PinInputResult(byte[] pinBlock, byte[] ksn) {
        this.pinBlock = pinBlock;
        this.ksn = ksn;
    }
}
