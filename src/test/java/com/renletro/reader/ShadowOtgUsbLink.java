package com.renletro.reader;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stub.device.SunriseReader;

/**
 * The USB cable to the Sunrise OTG reader (HID 0x2015/0x0008): OUT transfers are 64-byte reports carrying a 55 AA
 * frame for the reader, or a control command (no 55 AA), answered by one report with the length (bytes 2-3, big-endian)
 * and the reader id (bytes 4-8); IN transfers give the answer in 64-byte reports, or 0 when there is none.
 * (Robolectric's own shadow writes IN transfers to its outgoing pipe too.)
 */
@Implements(UsbDeviceConnection.class)
public class ShadowOtgUsbLink {
    static SunriseReader reader;
    static byte[] readerId = {0x20, 0x15, 0x00, 0x08, 0x01};
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayDeque<byte[]> in = new ArrayDeque<>();

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            out.write(buffer, 0, length);
            byte[] b = out.toByteArray();
            if (b[0] != 0x55 || b[1] != (byte) 0xAA) {
                out.reset();
                byte[] report = new byte[64];
                report[3] = 9;
                System.arraycopy(readerId, 0, report, 4, readerId.length);
                in.add(report);
            } else {
                int frameLength = (b[2] & 0xFF) + ((b[3] & 0xFF) << 8) + 5;
                if (b.length >= frameLength) {
                    out.reset();
                    byte[] answer = reader.answer(Arrays.copyOf(b, frameLength));
                    for (int i = 0; i < answer.length; i += 64) {
                        in.add(Arrays.copyOfRange(answer, i, i + 64));
                    }
                }
            }
            return length;
        }
        if (in.isEmpty()) {
            return 0;
        }
        System.arraycopy(in.poll(), 0, buffer, 0, Math.min(64, length));
        return Math.min(64, length);
    }
}
