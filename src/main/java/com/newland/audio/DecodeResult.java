/*
 * Holds what one decode pass yields: the frames as byte arrays, an error code that starts at -1,
 * and a mode value. Adding any non-null frame sets the code to 0, and setErrorCode is ignored once
 * a frame exists.
 */
package com.newland.audio;

import java.util.ArrayList;

final class DecodeResult {
    public int errorCode = -1;
    public int mode = 0;

    public ArrayList frames;

    public DecodeResult(int mode) {
        this.mode = mode;
        frames = new ArrayList(3);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        if (frames.size() <= 0)
            this.errorCode = errorCode;
    }

    public void addFrame(byte[] f) {
        if (f != null) {
            frames.add(f);
            errorCode = 0;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public byte[] getFrame(int i) {
        if (i < frames.size()) {
            return (byte[]) frames.get(i);
        }
        return null;
    }
}
