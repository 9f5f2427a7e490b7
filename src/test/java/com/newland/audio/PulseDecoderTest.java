package com.newland.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.newland.me11.Me11Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PulseDecoderTest {

    private static final byte[] KSN_REPLY = Me11Device.frame(0x60,
            new byte[]{0x3A, 0x05, (byte) 0xFF, (byte) 0xFF, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, (byte) 0xE0});

    private static DecodeResult decode(short[] pcm) {
        SyncInfo sync = PulseDecoder.findStart(pcm, 0, pcm.length);
        return PulseDecoder.decode(sync.clock, pcm, pcm.length);
    }

    @Test
    public void replyInEachLineCodeDecodesToTheFrameSent() {
        for (int clock = 0; clock <= 2; clock++) {
            DecodeResult result = decode(Me11Device.modulate(KSN_REPLY, clock, 8));
            assertEquals("clock " + clock, 0, result.getErrorCode());
            assertArrayEquals("clock " + clock, KSN_REPLY, result.getFrame(0));
        }
    }

    @Test
    public void fewerThanFiveTrailingBitsCutTheFrameShort() {
        assertEquals(-5, decode(Me11Device.modulate(KSN_REPLY, 1, 4)).getErrorCode());
    }
}
