package com.newland.me.pin;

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
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.BaseDevice;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K21PinInputImplTest {

    private static final byte[] MAIN_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] PIN_KEY = hex("2222222222222222BBBBBBBBBBBBBBBB");
    private static final byte[] MAC_KEY = hex("1111111111111111AAAAAAAAAAAAAAAA");

    private final K21Fixture k21 = new K21Fixture();
    private final K21Pin keyStore = new K21Pin(k21.terminal);
    private final K21PinInputImpl pin = new K21PinInputImpl(new BaseDevice(k21.app));

    @Before
    public void loadKeys() throws Exception {
        assertArrayEquals(checkValue(MAIN_KEY), pin.loadMainKey(KekUsingType.PLAINTEXT, 1, MAIN_KEY, null, 0));
        assertArrayEquals(checkValue(PIN_KEY), pin.loadWorkingKey(WorkingKeyType.PININPUT, 2, 1, encrypt3(MAIN_KEY, PIN_KEY), null));
        assertArrayEquals(checkValue(MAC_KEY), pin.loadWorkingKey(WorkingKeyType.MAC, 3, 1, encrypt3(MAIN_KEY, MAC_KEY), null));
    }

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void thePinTypedComesBackAsAnIso0BlockUnderTheLoadedPinKey() throws Exception {
        k21.terminal.press((byte) '1', (byte) '2', (byte) '3', (byte) '4', K21Terminal.KEY_ENTER);
        byte[] block = pin.startStandardPinInput(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT,
                "6225880123456789", 6, null, true, "请输入密码", 5, TimeUnit.SECONDS).getEncryptedPin();
        // 041234FFFFFFFFFF xor 0000588012345678
        assertArrayEquals(encrypt3(PIN_KEY, hex("04126C7FEDCBA987")), block);
    }

    @Test
    public void theMacIsX919UnderTheLoadedMacKey() throws Exception {
        byte[] data = "0200 6225880123456789 000000001234".getBytes();
        assertArrayEquals(x919(MAC_KEY, data),
                pin.calcMac(MacAlgorithm.X919, KeyManageType.MKSK, new WorkingKey(3), data, null).getMac());
    }

    @Test
    public void dataLongerThanABlockIsSentInChainedBlocksForTheSameMac() throws Exception {
        byte[] data = new byte[2500];
        Arrays.fill(data, (byte) 0x5A);
        assertArrayEquals(x919(MAC_KEY, data),
                pin.calcMac(MacAlgorithm.X919, KeyManageType.MKSK, new WorkingKey(3), data, null).getMac());
    }

    @Test
    public void cancelOnTheKeypadGivesNoPin() {
        k21.terminal.press((byte) '1', K21Terminal.KEY_CANCEL);
        assertNull(pin.startStandardPinInput(new WorkingKey(2), KeyManageType.MKSK, AccountInputType.USE_ACCOUNT,
                "6225880123456789", 6, null, true, "请输入密码", 5, TimeUnit.SECONDS));
    }
}
