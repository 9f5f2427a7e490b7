package com.newland.me.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.newland.K21Terminal;
import android.os.Handler;

import com.newland.device.K21Fixture;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.BaseDevice;

import java.math.BigDecimal;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardModuleTest {

    private final K21Fixture k21 = new K21Fixture();
    private final KeyBoardModule keyboard = new KeyBoardModule(new BaseDevice(k21.app));
    private final BlockingQueue<KeyBoardReadingEvent> events = new LinkedBlockingQueue<>();
    private final DeviceEventListener<KeyBoardReadingEvent> listener = new DeviceEventListener<KeyBoardReadingEvent>() {
        @Override
        public void onEvent(KeyBoardReadingEvent event, Handler handler) {
            events.add(event);
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    };

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void readAmtReportsTheAmountAtEachKeyThenTheEnd() throws Exception {
        k21.terminal.press((byte) '1', (byte) '2', (byte) '3', (byte) '4', K21Terminal.KEY_ENTER);
        keyboard.readAmt(DispType.NORMAL, "请输入金额", null, 1, 8, 5, TimeUnit.SECONDS, listener);

        KeyBoardReadingEvent event = null;
        for (int i = 0; i < 4; i++) {
            event = next();
            assertFalse(event.isFinished());
        }
        assertEquals(new BigDecimal("12.34"), event.getValue());
        assertTrue(next().isFinished());
    }

    @Test
    public void readNumberReportsTheDigits() throws Exception {
        k21.terminal.press((byte) '0', (byte) '7', K21Terminal.KEY_ENTER);
        keyboard.readNumber(DispType.NORMAL, "数量", null, 1, 4, 5, TimeUnit.SECONDS, listener);
        next();
        assertEquals(new BigDecimal("7"), next().getValue());
        assertTrue(next().isFinished());
    }

    @Test
    public void readPwdReportsTheText() throws Exception {
        k21.terminal.press((byte) '9', (byte) '5', K21Terminal.KEY_ENTER);
        keyboard.readPwd(DispType.NORMAL, "密码", null, 2, 6, 5, TimeUnit.SECONDS, listener);
        next();
        assertEquals("95", next().getValue());
        assertTrue(next().isFinished());
    }

    @Test
    public void theCancelKeyCancelsTheReading() throws Exception {
        k21.terminal.press((byte) '5', K21Terminal.KEY_CANCEL);
        keyboard.readAmt(DispType.NORMAL, "请输入金额", null, 1, 8, 5, TimeUnit.SECONDS, listener);
        next();
        KeyBoardReadingEvent cancelled = next();
        assertFalse(cancelled.isFinished());
        assertNull(cancelled.getValue());
    }

    @Test
    public void readGivesOneKey() {
        k21.terminal.press((byte) '3');
        assertEquals('3', keyboard.read(2, TimeUnit.SECONDS));
    }

    private KeyBoardReadingEvent next() throws InterruptedException {
        KeyBoardReadingEvent event = events.poll(5, TimeUnit.SECONDS);
        if (event == null) {
            throw new AssertionError("no event");
        }
        return event;
    }
}
