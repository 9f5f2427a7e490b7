package com.newland.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.newland.me11.Me11Device;
import com.newland.reader.CardReader2;
import com.renletro.reader.CSwiperControllerState;
import com.renletro.reader.ReaderDevice;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioReaderTest {

    private static final byte[] KSN = {(byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0};
    // ProtocolCommands.CMD_PACKET_Q
    private static final byte[] CMD_PACKET_Q = {0x02, 0x00, 0x04, 0x1D, 0x08, 0x2F, 0x01, 0x03, 0x3C};

    private final Me11Device device = new Me11Device(KSN, 5);
    private final Events events = new Events();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> device.play(pcm);
    private CardReader2 reader;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(speaker);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return device.record(audioData, offsetInShorts, sizeInShorts);
            }
        });
    }

    @After
    public void tearDown() {
        if (reader != null)
            reader.release();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    private void headset(int state) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CardReader2 open() {
        reader = CardReader2.getInstance(RuntimeEnvironment.getApplication(), events);
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    private void plugAndWake() throws InterruptedException {
        headset(1);
        open().startDetect();
        assertEquals("plugged", events.next(1));
        assertEquals("waiting", events.next(1));
        assertEquals("ready", events.next(5));
    }

    @Test
    public void wakeGivesTheKsnAndACommandFrameGetsItsReply() throws Exception {
        plugAndWake();
        assertEquals("FFFF9876543210E0", ((AudioReader) reader).message);
        assertEquals(CSwiperControllerState.STATE_RECORDING, reader.getState());

        assertTrue(reader.sendData(CMD_PACKET_Q));
        assertEquals("data 0200071D082F00303001033F", events.next(5));

        List<byte[]> heard = device.heard();
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x60, 0x02, (byte) 0xF1, 0x00, (byte) 0x93, 0x5A}, heard.get(0));
        byte[] sent = new byte[CMD_PACKET_Q.length + 1];
        sent[0] = 0x11;
        System.arraycopy(CMD_PACKET_Q, 0, sent, 1, CMD_PACKET_Q.length);
        assertArrayEquals(Me11Device.frame(0x60, sent), heard.get(1));
    }

    @Test
    public void plugStartsTheWaitingDetectionAndUnplugStopsIt() throws Exception {
        headset(0);
        open().startDetect();
        assertEquals("unplugged", events.next(1));
        assertEquals("stopped", events.next(1));
        assertNull(events.next(1));

        headset(1);
        assertEquals("plugged", events.next(1));
        assertEquals("waiting", events.next(1));
        assertEquals("ready", events.next(5));

        headset(0);
        assertEquals("unplugged", events.next(1));
        assertEquals("stopped", events.next(1));
        assertEquals(CSwiperControllerState.STATE_IDLE, reader.getState());
    }

    @Test
    public void aDeviceThatDoesNotAnswerTimesOutAfterOneRetry() throws Exception {
        device.setAnswering(false);
        headset(1);
        open().startDetect();
        assertEquals("plugged", events.next(1));
        assertEquals("waiting", events.next(1));
        // ends after two 3.5 s waits, or by the 10 s detection timer: wait past both
        assertEquals("timeout", events.next(15));
        assertEquals(2, device.heard().size());
        assertEquals(CSwiperControllerState.STATE_IDLE, reader.getState());
    }

    @Test
    public void aCommandThatIsNotAcknowledgedIsSentTwiceMoreThenFails() throws Exception {
        plugAndWake();
        device.setAnswering(false);

        assertTrue(reader.sendData(CMD_PACKET_Q));
        assertEquals("failed 2", events.next(10));
        List<byte[]> heard = device.heard();
        assertEquals(4, heard.size());
        assertArrayEquals(heard.get(1), heard.get(3));
    }

    /** The reader's callbacks, in order. */
    static class Events implements ReaderDevice {
        private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();

        String next(int seconds) throws InterruptedException {
            return queue.poll(seconds, TimeUnit.SECONDS);
        }

        @Override
        public void onWaitingForDevice() {
            queue.add("waiting");
        }

        @Override
        public void onDevicePlugged() {
            queue.add("plugged");
        }

        @Override
        public void onDeviceUnplugged() {
            queue.add("unplugged");
        }

        @Override
        public void onDetectStopped() {
            queue.add("stopped");
        }

        @Override
        public void onDeviceReady() {
            queue.add("ready");
        }

        @Override
        public void onTimeout() {
            queue.add("timeout");
        }

        @Override
        public void onError(int code, String message) {
            queue.add("error " + code + " " + message);
        }

        @Override
        public void onDataReceived(byte[] data, int sent) {
            StringBuilder sb = new StringBuilder("data ");
            for (byte b : data)
                sb.append(String.format("%02X", b));
            queue.add(sb.toString());
        }

        @Override
        public void onTransferFailed(int sent) {
            queue.add("failed " + sent);
        }
    }
}
