package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.symevan.utils.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.device.SymevanReader;

/** The audio-jack reader (J6) through SwipeHandler and Settings, on the audio-modem stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SwipeHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SymevanReader reader = new SymevanReader("SYM0042", "ffff9876543210e00001", 0x5a);
    private final List<SwipeEvent> parsed = new CopyOnWriteArrayList<>();
    private SwipeHandler handler;

    @Before
    public void plugIn() {
        SymevanReader.plugIntoJack(reader);
        handler = new SwipeHandler(context);
        handler.addSwipeListener(new SwipeListener() {
            public void onStarted(SwipeEvent e) { }
            public void onStopped(SwipeEvent e) { }
            public void onConnected(SwipeEvent e) { }
            public void onDisconnected(SwipeEvent e) { }
            public void onICDetected(SwipeEvent e) { }
            public void onParseData(SwipeEvent e) { parsed.add(e); }
            public void onReadData(SwipeEvent e) { }
        });
        handler.setUpload(false);
        headset(1);
    }

    @After
    public void unplug() {
        handler.powerOff();
        SymevanReader.plugIntoJack(null);
    }

    private void headset(int state) {
        context.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readerAnswersCommandsOverTheJack() {
        assertTrue(handler.isConnected());
        handler.powerOnWithDefaultEnvironment();
        Settings settings = new Settings(handler);
        String sn = settings.getSN();
        assertEquals("SYM0042", StringUtils.covertHexToASCII(sn.replace(" ", "")));
        assertEquals("ff ff 98 76 54 32 10 e0 00 01", settings.getKSN());
        assertTrue(settings.writeTMK("0123456789abcdef"));
    }

    @Test
    public void swipedCardReachesTheListener() throws Exception {
        handler.powerOnWithDefaultEnvironment();
        reader.swipe(";6222021234567890123=49121010000000000?");
        for (int i = 0; i < 100 && parsed.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(SwipeEvent.TYPE_PARSEDATA, parsed.get(0).getType());
        assertEquals(";6222021234567890123=49121010000000000??MAGP",
                StringUtils.covertHexToASCII(parsed.get(0).getValue().replace(" ", "")));
    }

    @Test
    public void keyDependentCommandGetsTheParseErrorAfterRetries() {
        handler.powerOnWithDefaultEnvironment();
        assertEquals("ff 3f 00 00 00 00 00 00", new Settings(handler).getEncryptKSN());
    }

    @Test
    public void detectionFindsAReadableAndWritableReader() {
        assertTrue(handler.test());
        assertTrue(handler.isReadable());
        assertTrue(handler.isWritable());
    }

    @Test
    public void unpluggedJackStopsTheReader() {
        handler.powerOnWithDefaultEnvironment();
        headset(0);
        assertFalse(handler.isConnected());
        assertFalse(handler.isPowerOn());
        assertNull(new Settings(handler).getSN());
    }

    @Test
    public void quickTestWithoutReaderFails() {
        SymevanReader.plugIntoJack(null);
        assertFalse(handler.quickTest());
    }
}
