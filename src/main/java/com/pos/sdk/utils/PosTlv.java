package com.pos.sdk.utils;

import java.util.Arrays;

/**
 * BER-TLV walker: the object at the start of a buffer; nextObject() moves on to the one after it.
 * Tags of one or more bytes; lengths of 1 byte, 81 xx or 82 xx xx.
 */
public class PosTlv {
    private final byte[] mBuffer;
    private int mOffset;
    private int mTag;
    private int mValueOffset;
    private int mLength = -1;

    public PosTlv(byte[] buffer) {
        mBuffer = buffer;
        mOffset = 0;
        parse();
    }

    private void parse() {
        mLength = -1;
        if (mBuffer == null || mOffset >= mBuffer.length) {
            return;
        }
        int i = mOffset;
        int tag = mBuffer[i] & 0xFF;
        boolean more = (tag & 0x1F) == 0x1F;
        i++;
        while (more) {
            if (i >= mBuffer.length) {
                return;
            }
            int b = mBuffer[i++] & 0xFF;
            tag = (tag << 8) | b;
            more = (b & 0x80) != 0;
        }
        if (i >= mBuffer.length) {
            return;
        }
        int len = mBuffer[i++] & 0xFF;
        if (len == 0x81 || len == 0x82) {
            int n = len - 0x80;
            if (i + n > mBuffer.length) {
                return;
            }
            len = 0;
            for (int k = 0; k < n; k++) {
                len = (len << 8) | (mBuffer[i++] & 0xFF);
            }
        } else if (len > 0x7F) {
            return;
        }
        if (i + len > mBuffer.length) {
            return;
        }
        mTag = tag;
        mValueOffset = i;
        mLength = len;
    }

    public boolean isValidObject() {
        return mLength >= 0;
    }

    public int getTag() {
        return mTag;
    }

    public byte[] getData() {
        if (!isValidObject()) {
            return null;
        }
        return Arrays.copyOfRange(mBuffer, mValueOffset, mValueOffset + mLength);
    }

    public void nextObject() {
        if (isValidObject()) {
            mOffset = mValueOffset + mLength;
            parse();
        }
    }
}
