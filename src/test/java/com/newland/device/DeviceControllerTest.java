package com.newland.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.newland.K21Terminal;

import com.newland.mtypex.protocol.CommandCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {

    private final K21Fixture k21 = new K21Fixture();
    private final DeviceController controller = k21.controller();

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void openGivesAPreparedDevice() throws Exception {
        controller.open();
        assertTrue(controller.isConnected());
        assertEquals(DeviceStatus.PREPARED, controller.getStatus());
    }

    @Test
    public void openIsRefusedAfterASecurityAttack() {
        k21.nlManager.setK21Status(ProtocolCommands.SECURITY_ATTACK_CODE);
        try {
            controller.open();
            fail();
        } catch (DeviceException e) {
            assertEquals(DeviceStatus.SECURITY_ATTACK, controller.getStatus());
        }
    }

    @Test
    public void sendCommandPassesNotificationsThenReturnsTheFinalFrame() throws Exception {
        controller.open();
        k21.terminal.press((byte) '4', (byte) '2', K21Terminal.KEY_ENTER);
        // KeypadReading A301: timeout 5000 ms, amount mode, 1..6 characters, display 0, no prompts
        final byte[] frame = CommandCodec.pack(new byte[]{(byte) 0xa3, 0x01},
                new byte[]{0, 0, 0x13, (byte) 0x88, 1, 1, 6, 0, 0, 0, 0, 0});
        final List<Response2> notifications = new ArrayList<>();
        Response2 rsp = controller.sendCommand(() -> frame, 5, TimeUnit.SECONDS, notifications::add);

        assertEquals(ResultCode.SUCCESS, rsp.getResultCode());
        assertEquals(2, notifications.size());
        assertEquals(ResultCode.CONTINUE, notifications.get(1).getResultCode());
        byte[] last = rsp.getData();
        assertArrayEquals(new byte[]{(byte) 0xa3, 0x01}, Arrays.copyOfRange(last, 3, 5));
        assertEquals("00", new String(last, 7, 2, "US-ASCII"));
        assertEquals(CommandCodec.lrc(last, 1, last.length - 1), last[last.length - 1]);
    }

    @Test
    public void cancelEndsTheWaitingCommandAsUserCancel() throws Exception {
        controller.open();
        final byte[] frame = CommandCodec.pack(new byte[]{(byte) 0xa3, 0x01},
                new byte[]{0, 0, 0x13, (byte) 0x88, 1, 1, 6, 0, 0, 0, 0, 0});
        final Response2[] rsp = new Response2[1];
        Thread sender = new Thread(() -> rsp[0] = controller.sendCommand(() -> frame, 5, TimeUnit.SECONDS, null));
        sender.start();
        while (!k21.terminal.isBusy()) {
            Thread.sleep(10);
        }
        controller.cancel();
        sender.join();
        assertEquals(ResultCode.USER_CANCEL, rsp[0].getResultCode());
    }

    @Test
    public void aBadFrameIsRefusedBeforeSending() throws Exception {
        controller.open();
        Response2 rsp = controller.sendCommand(() -> new byte[]{0x02, 0x00, 0x03, 0x1c, 0x07, 0x2f, 0x00, 0x00},
                1, TimeUnit.SECONDS, null);
        assertEquals(ResultCode.PACKAGE_ERROR, rsp.getResultCode());
        assertNull(rsp.getData());
    }

    @Test
    public void transactionTimeoutIsReported() throws Exception {
        controller.open();
        CountDownLatch timedOut = new CountDownLatch(1);
        controller.setTimeout(1, TimeUnit.SECONDS, timedOut::countDown);
        assertTrue(timedOut.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void closeDisconnects() throws Exception {
        controller.open();
        controller.close();
        assertEquals(DeviceStatus.DIS_CONNECTED, controller.getStatus());
    }
}
