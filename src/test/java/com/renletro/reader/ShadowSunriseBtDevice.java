package com.renletro.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import stub.device.SunriseReader;

/**
 * Joins an RFCOMM socket to the SunriseReader stand-in registered for the device's address: a new socket per call
 * (Robolectric's one static socket cannot be reconnected once closed), one device thread per socket, which reads the
 * app's frames and writes the reader's answers until the socket closes.
 */
@Implements(BluetoothDevice.class)
public class ShadowSunriseBtDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        SunriseReader reader = SunriseReader.at(device.getAddress());
        if (reader == null) {
            shadow.setConnectException(new IOException("no reader at " + device.getAddress()));
            socket.close(); // Robolectric's connect() throws that exception only on a closed socket
            return socket;
        }
        PipedInputStream fromApp = shadow.getOutputStreamSink();
        PipedOutputStream toApp = shadow.getInputStreamFeeder();
        Thread thread = new Thread(() -> serve(reader, new DataInputStream(fromApp), toApp), "sunrise-reader");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private static void serve(SunriseReader reader, DataInputStream in, PipedOutputStream out) {
        byte[] head = new byte[4];
        while (true) {
            try {
                in.readFully(head);
                int len = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
                byte[] frame = new byte[4 + len + 1];
                System.arraycopy(head, 0, frame, 0, 4);
                in.readFully(frame, 4, len + 1);
                out.write(reader.answer(frame));
                out.flush();
            } catch (IOException e) {
                String m = String.valueOf(e.getMessage());
                if (m.contains("Write end dead") || m.contains("Pipe broken")) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    continue;
                }
                return;
            }
        }
    }
}
