package com.nordemex.sdk.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.IsoCard;

@RunWith(RobolectricTestRunner.class)
public class CardManagerTest {

    private final CountDownLatch searched = new CountDownLatch(1);
    private final NFcB[] found = new NFcB[1];
    private final CardManager.CardSearchListener listener = new CardManager.CardSearchListener() {
        public void showTips(String msg) {
        }

        public void onCardIdentitySearched(NFcB card) {
            found[0] = card;
            searched.countDown();
        }
    };
    private IsoCard card;

    @Before
    public void setUp() throws Exception {
        card = IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties"));
    }

    @After
    public void tearDown() {
        CardManager.getInstance().release();
        IsoCard.remove();
    }

    @Test
    public void findsTheIdCardAndTransceives() throws Exception {
        IsoCard.present(card);
        CardManager.getInstance().searchCard(RuntimeEnvironment.getApplication(), 1000, listener);
        assertTrue(searched.await(3, TimeUnit.SECONDS));
        assertNotNull(found[0]);
        found[0].transceive(IsoCard.hex("00A4000C021001"));
        found[0].transceive(IsoCard.hex("00A4020C020101"));
        assertArrayEquals(IsoCard.concat(IsoCard.hex(card.fixture().getProperty("ef.1001.0101")), IsoCard.hex("9000")),
                found[0].transceive(IsoCard.hex("00B0000000")));
        IsoCard.remove();
        assertNull(found[0].transceive(IsoCard.hex("00B0000000")));
    }

    @Test
    public void noCardWithinTheTimeoutCallsBackWithNull() throws Exception {
        CardManager.getInstance().searchCard(RuntimeEnvironment.getApplication(), 50, listener);
        assertTrue(searched.await(3, TimeUnit.SECONDS));
        assertNull(found[0]);
    }
}
