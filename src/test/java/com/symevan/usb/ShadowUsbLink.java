package com.symevan.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stub.device.SymevanReader;

/**
 * The USB cable to the reader stand-in: OUT transfers are the frames for the reader (8-byte pieces, zero padded),
 * IN transfers give its packets in 8-byte pieces, or 0 when it has nothing to send. (Robolectric's own shadow answers
 * IN transfers with the length and no data, so a read loop never ends.)
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbLink {
    static SymevanReader reader;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<byte[]> in = new ArrayDeque<>();

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            out.write(buffer, 0, length);
            byte[] b = out.toByteArray();
            if (b.length > 1 && b[0] == 0x02 && b.length >= (b[1] & 0xff) + 3) {
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < (b[1] & 0xff) + 3; i++) {
                    hex.append(String.format("%02x", b[i] & 0xff));
                }
                out.reset();
                reader.frame(hex.toString());
            } else if (b.length > 0 && b[0] != 0x02) {
                out.reset();
            }
            return length;
        }
        if (in.isEmpty()) {
            String text = reader.poll(0);
            if (text == null) {
                return 0;
            }
            String packet = SymevanReader.packet(text);
            for (int i = 0; i < packet.length(); i += 16) {
                byte[] piece = new byte[8];
                for (int j = 0; j < 8 && i + j * 2 < packet.length(); j++) {
                    piece[j] = (byte) Integer.parseInt(packet.substring(i + j * 2, i + j * 2 + 2), 16);
                }
                in.add(piece);
            }
        }
        System.arraycopy(in.poll(), 0, buffer, 0, Math.min(8, length));
        return Math.min(8, length);
    }
}
