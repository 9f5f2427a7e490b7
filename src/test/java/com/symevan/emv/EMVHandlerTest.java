package com.symevan.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.symevan.Settings;
import com.symevan.utils.StringUtils;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.device.SymevanReader;

/**
 * EMVHandler's card calls that need no kernel (J7: IC reset, APDU, IC off) on the audio-jack reader. Robolectric
 * instruments com.symevan.emv, so EMVHandler's System.loadLibrary("JNIEMV") is a no-op here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = "com.symevan.emv")
public class EMVHandlerTest {
    private static final byte[] ATR = {0x3b, 0x65, 0x00, 0x00, 0x20, 0x63, (byte) 0xcb, 0x6a, 0x00};
    private final Context context = RuntimeEnvironment.getApplication();
    private final SymevanReader reader = new SymevanReader("SYM0042", "ffff9876543210e00001", 0x5a);
    private EMVHandler handler;

    @Before
    public void plugIn() {
        SymevanReader.plugIntoJack(reader);
        handler = new EMVHandler(context);
        handler.setUpload(false);
        context.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        handler.powerOnWithDefaultEnvironment();
    }

    @After
    public void unplug() {
        handler.powerOff();
        SymevanReader.plugIntoJack(null);
    }

    /** a card whose answer to any APDU is the first 4 bytes of its SHA-256, then 90 00 */
    private static byte[] card(byte[] apdu) {
        try {
            byte[] answer = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(apdu), 6);
            answer[4] = (byte) 0x90;
            answer[5] = 0x00;
            return answer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void icResetGivesTheAtrAndApdusReachTheCard() throws Exception {
        reader.insertChip(ATR, EMVHandlerTest::card);
        assertEquals("3b 65 00 00 20 63 cb 6a 00", handler.icReset());
        byte[] apdu = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
        String expected = StringUtils.convertBytesToHex(card(apdu));
        assertEquals(expected, new Settings(handler).getDataWithAPDU("00 84 00 00 08"));
        handler.icOff();
    }

    @Test
    public void icResetWithoutCardFails() {
        assertNull(handler.icReset());
    }
}
