package com.newland.me.pin2;

import static com.newland.me.pin.Des.checkValue;
import static com.newland.me.pin.Des.encrypt3;
import static com.newland.me.pin.Des.hex;
import static com.newland.me.pin.Des.x919;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.newland.K21Pin;
import android.newland.K21Terminal;

import com.newland.device.K21Fixture;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.BaseDevice;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalPinInputModuleTest {

    static final byte[] MAIN_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] MAC_KEY = hex("1111111111111111AAAAAAAAAAAAAAAA");
    static final byte[] PIN_KEY = hex("2222222222222222BBBBBBBBBBBBBBBB");

    private final K21Fixture k21 = new K21Fixture();
    private final K21Pin pinPad = new K21Pin(k21.terminal);
    private final ExternalPinInputModule pad = new ExternalPinInputModule(new BaseDevice(k21.app));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void keysLoadedOnThePadGiveTheirCheckValuesAndAMac() throws Exception {
        assertArrayEquals(checkValue(MAIN_KEY), pad.loadMainKey(1, MAIN_KEY));
        byte[] encrypted = encrypt3(MAIN_KEY, MAC_KEY);
        assertArrayEquals(checkValue(MAC_KEY), pad.loadWorkingKey(WorkingKeyType.MAC, 1, 3, encrypted));

        byte[] data = "12345678".getBytes();
        assertArrayEquals(x919(MAC_KEY, data), pad.calcMac(MacAlgorithm.X919, new WorkingKey(3), data, 0));
    }

    @Test
    public void thePinTypedOnThePadComesBackAsAnIso0BlockUnderThePinKey() throws Exception {
        pad.loadMainKey(1, MAIN_KEY);
        pad.loadWorkingKey(WorkingKeyType.PININPUT, 1, 2, encrypt3(MAIN_KEY, PIN_KEY));
        k21.terminal.press((byte) '1', (byte) '2', (byte) '3', (byte) '4', K21Terminal.KEY_ENTER);

        byte[] pinBlock = pad.startExternalPinInput(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT,
                "6225880123456789", 0, null, false, 5, TimeUnit.SECONDS, 0).getEncryptedPin();
        // 041234FFFFFFFFFF xor 0000588012345678
        assertArrayEquals(encrypt3(PIN_KEY, hex("04126C7FEDCBA987")), pinBlock);
    }

    @Test
    public void cancelOnThePadEndsThePinInputWithNoPin() {
        pad.loadMainKey(1, MAIN_KEY);
        k21.terminal.press((byte) '1', K21Terminal.KEY_CANCEL);
        assertNull(pad.startExternalPinInput(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.UNUSE_ACCOUNT, null,
                0, null, false, 5, TimeUnit.SECONDS, 0).getEncryptedPin());
    }
}
