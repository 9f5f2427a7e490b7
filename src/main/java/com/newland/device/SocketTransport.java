/*
 * DeviceTransport over an Android LocalSocket obtained from a platform system service. connect
 * opens the streams only when the service reports status 0, and until then every read, write and
 * drain throws IOException. Reads poll available() until the whole buffer can be filled or the
 * timeout passes. clearBuffer discards input until the stream stays empty for a while, and close
 * releases the streams and socket and clears the references.
 */
package com.newland.device;

import android.content.Context;
import android.net.LocalSocket;
import android.newland.NlManager;
import android.os.SystemClock;
import android.util.Log;

import com.newland.codec.HexUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SocketTransport implements DeviceTransport {

    private static final String TAG = SocketTransport.class.getSimpleName();
    private static final int MAX_IDLE_POLLS = 10;

    private NlManager nlManager = null;
    private LocalSocket localSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    public SocketTransport() { }

    @Override
    public int connect(Context context) throws IOException {
        int status = 0;

        nlManager = (NlManager) context.getSystemService("k21_service");
        // The service's status is returned to DeviceController.open unchanged; only 0 opens the
        // socket, and a null socket becomes an IOException.
        status = nlManager.getK21Status();
        Log.e(TAG, "{k21Status}" + status);

        if (status == 0) {
            localSocket = nlManager.connect(context);
            if (localSocket == null) {
                throw new IOException("Device connect exception");
            }
            inputStream = localSocket.getInputStream();
            outputStream = localSocket.getOutputStream();
        }

        return status;
    }

    @Override
    public int readWithTimeout(byte[] buffer, long timeout, TimeUnit unit) throws IOException, TimeoutException {
        if (inputStream == null) {
            throw new IOException("No socket is connected!");
        }

        // Busy-waits in 1 ms steps until enough bytes are buffered; a 2-byte buffer with a 10 ms
        // timeout throws TimeoutException if fewer than 2 bytes are available after about 10 ms.
        int timeoutMs = (int) unit.toMillis(timeout);
        long startTime = System.currentTimeMillis();
        while (inputStream.available() < buffer.length) {
            if (System.currentTimeMillis() - startTime > timeoutMs) {
                throw new TimeoutException("Read buffer timeout！");
            }
            SystemClock.sleep(1);
        }

        return inputStream.read(buffer);
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (outputStream == null) {
            throw new IOException("No socket is connected!");
        }

        outputStream.write(data);
    }

    @Override
    public int read(byte[] buffer) throws IOException, TimeoutException {
        // Default timeout of 10 seconds.
        return readWithTimeout(buffer, 10, TimeUnit.SECONDS);
    }

    @Override
    public void clearBuffer() throws IOException {
        if (inputStream == null) {
            throw new IOException("No socket is connected!");
        }

        byte[] temp = new byte[512];
        // Reads up to 512 bytes per pass and resets the counter whenever data is found, so it
        // returns only after 10 consecutive empty 1 ms polls.
        int idlePolls = MAX_IDLE_POLLS;
        while (idlePolls > 0) {
            int count = inputStream.available();
            if (count > 0) {
                inputStream.read(temp, 0, (count > temp.length) ? temp.length : count);
                Log.e(TAG, "{clearBuffer}" + HexUtil2.toHexString(temp));
                idlePolls = MAX_IDLE_POLLS;
            } else {
                SystemClock.sleep(1);
                idlePolls--;
            }
        }
    }

    @Override
    public void close() {
        try {
            // If one close throws, later closes in the try are skipped, but the finally nulls all
            // three so later calls report no connection.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (localSocket != null) {
                localSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            inputStream = null;
            outputStream = null;
            localSocket = null;
        }
    }
}
