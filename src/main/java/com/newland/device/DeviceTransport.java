package com.newland.device;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 与K21之间的字节通道
 */
public interface DeviceTransport {

    int connect(Context context) throws IOException;

    int readWithTimeout(byte[] buffer, long timeout, TimeUnit unit) throws IOException, TimeoutException;

    void write(byte[] data) throws IOException;

    int read(byte[] buffer) throws IOException, TimeoutException;

    void clearBuffer() throws IOException;

    void close();
}
