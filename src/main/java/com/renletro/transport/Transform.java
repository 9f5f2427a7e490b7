/*
 * process handles a byte range of a response; onComplete reports success with a Marker.
 */
package com.renletro.transport;

public interface Transform {
    void onComplete(boolean success, Marker marker);

    byte[] process(byte[] response, int start, int length) throws DecodeException;
}
