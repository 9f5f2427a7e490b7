package com.newland.me.swiper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.newland.device.K21Fixture;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.BaseDevice;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwiperImplTest {

    private final K21Fixture k21 = new K21Fixture();
    private final SwiperImpl swiper = new SwiperImpl(new BaseDevice(k21.app));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void readPlainResultGivesTheSwipedTracks() {
        k21.terminal.peripherals.swipe("B6222020000000001^ZHANG/SAN^2512101", "6222020000000001=2512101", null);
        SwipResult result = swiper.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK});

        assertEquals(SwipResultType.SUCCESS, result.getRsltType());
        assertArrayEquals("6222020000000001=2512101".getBytes(StandardCharsets.US_ASCII), result.getSecondTrackData());
        assertEquals(0, result.getFirstTrackData().length);
        assertEquals("6222020000000001", result.getAccount());
    }

    @Test
    public void readingWithoutASwipeFails() {
        SwipResult result = swiper.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK});
        assertEquals(SwipResultType.SWIP_FAILED, result.getRsltType());
    }
}
