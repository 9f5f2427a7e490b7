package com.renletro.reader.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyrelio.read.client.PosServices;
import com.renletro.hardware.ServiceManager2;

import standin.IsoCard;

/** The PAX (Baifu), JB (card service) and Nordemex (Huazhirong) contactless readers on the simulated ID card. */
@RunWith(RobolectricTestRunner.class)
public class PosReaderTest {

    private static final byte[] SELECT_ID_DF = IsoCard.hex("00A4040006D15600000105");

    private IsoCard card;

    @Before
    public void setUp() throws Exception {
        card = IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties"));
        IsoCard.present(card);
    }

    @After
    public void tearDown() {
        IsoCard.remove();
    }

    @Test
    public void baifuReaderFindsTheCardAndTransceives() throws Exception {
        BaifuPosReader reader = new BaifuPosReader();
        reader.init();
        AtomicBoolean found = new AtomicBoolean();
        assertTrue(reader.findIDCard(tag -> found.set(true)));
        long end = System.currentTimeMillis() + 10000;
        while (!found.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(found.get());
        byte[] fci = IsoCard.hex("6F088406" + card.fixture().getProperty("df.1001"));
        assertArrayEquals(IsoCard.concat(fci, IsoCard.hex("900000")), reader.transceive(SELECT_ID_DF));
        reader.stopFindIDCard();
    }

    @Test
    public void jbReaderFindsTheCardAndTransceives() throws Exception {
        PosServices.register();
        ServiceManager2.getInstance().init(RuntimeEnvironment.getApplication());
        JBPosNFC reader = new JBPosNFC();
        reader.init();
        AtomicBoolean found = new AtomicBoolean();
        assertTrue(reader.findIDCard(tag -> found.set(true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(found.get());
        byte[] fci = IsoCard.hex("6F088406" + card.fixture().getProperty("df.1001"));
        assertArrayEquals(IsoCard.concat(fci, IsoCard.hex("900000")), reader.transceive(SELECT_ID_DF));
        assertTrue(reader.icCardPowerOn());
        assertArrayEquals(IsoCard.concat(fci, IsoCard.hex("9000")), reader.icCardTransmitApdu(SELECT_ID_DF));
        reader.icCardPowerOff();
        ServiceManager2.getInstance().getCardReader().close();
    }

    /** Without the network time check of init() (never run: it reaches an outside host) the expiry check refuses. */
    @Test
    public void huazhirongReaderRefusesBehindItsExpiryCheck() {
        HuazhirongPosReader reader = new HuazhirongPosReader(RuntimeEnvironment.getApplication());
        AtomicBoolean found = new AtomicBoolean();
        assertFalse(reader.findIDCard(tag -> found.set(true)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(found.get());
    }
}
