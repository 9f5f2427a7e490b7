package com.newland.me.cardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.newland.device.K21Fixture;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.K21CardReaderEvent;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.BaseDevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K21CardReaderImplTest {

    private static final ModuleType[] IC_OR_SWIPE = {ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARDREADER};

    private final K21Fixture k21 = new K21Fixture();
    private final K21CardReaderImpl reader = new K21CardReaderImpl(new BaseDevice(k21.app));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void openCardReaderDetectsTheInsertedCard() {
        k21.terminal.peripherals.insert(ModuleType.COMMON_ICCARDREADER);
        assertNotNull(reader.openCardReader("请插卡", IC_OR_SWIPE, null, false, true, 5, TimeUnit.SECONDS));
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_ICCARDREADER}, reader.getLastReaderTypes());
        reader.closeCardReader();
        assertEquals(false, k21.terminal.peripherals.isReaderOpen());
    }

    @Test
    public void asyncOpenWithTracksNotifiesEachTrackThenTheSwipe() throws Exception {
        final BlockingQueue<DeviceEvent> events = new LinkedBlockingQueue<>();
        k21.terminal.peripherals.swipe(null, "6222020000000001=2512101", "996222020000000001");
        reader.openCardReaderAndCheckTrackData("请刷卡", IC_OR_SWIPE, false,
                new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK},
                5, TimeUnit.SECONDS, new Listener(events));
        for (int i = 0; i < 3; i++) {
            assertTrue(events.poll(5, TimeUnit.SECONDS) instanceof K21CardReaderEvent);
        }
        assertArrayEquals(new ModuleType[]{ModuleType.COMMON_SWIPER}, reader.getLastReaderTypes());
    }

    @Test
    public void cancelledReadingGivesNull() throws Exception {
        new Thread(() -> {
            try {
                while (!k21.terminal.isBusy()) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            reader.cancelCardRead();
        }).start();
        assertEquals(null, reader.openCardReader("请插卡", IC_OR_SWIPE, null, false, true, 5, TimeUnit.SECONDS));
    }

    static class Listener implements DeviceEventListener<DeviceEvent> {
        private final BlockingQueue<DeviceEvent> events;

        Listener(BlockingQueue<DeviceEvent> events) {
            this.events = events;
        }

        @Override
        public void onEvent(DeviceEvent event, Handler handler) {
            events.add(event);
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    }
}
