package com.pos.sdk.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyrelio.read.client.PosServices;
import com.pos.sdk.utils.PosByteArray;

import standin.IsoCard;

@RunWith(RobolectricTestRunner.class)
public class PosCardManagerTest {

    private final List<String> events = new ArrayList<String>();
    private final PosCardManager$EventListener listener = new PosCardManager$EventListener() {
        public void onCardDetected(PosCardManager manager, int cardType) {
            events.add("detected " + cardType);
        }

        public void onError(PosCardManager manager, int what, int extra) {
            events.add("error " + what + " " + extra);
        }

        public void onInfo(PosCardManager manager, int what, int extra) {
            events.add("info " + what + " " + extra);
        }
    };
    private IsoCard card;
    private PosCardManager manager;

    @Before
    public void setUp() throws Exception {
        PosServices.register();
        card = IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties"));
        manager = PosCardManager.getDefault();
        manager.registerListener(listener);
    }

    @After
    public void tearDown() {
        manager.unregisterListener(listener);
        manager.close();
        IsoCard.remove();
    }

    private Bundle piccMode(int mode) {
        Bundle params = new Bundle();
        params.putInt(PosCardManager.PICCCARD_READER_KEY_MODE, mode);
        return params;
    }

    private void awaitEvent() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (events.isEmpty() && System.currentTimeMillis() < end);
    }

    @Test
    public void detectsTheCardAndExchangesApdus() throws Exception {
        IsoCard.present(card);
        assertEquals(0, manager.open(PosCardManager.POSCARD_READER_CATEGORY_ICC | PosCardManager.POSCARD_READER_CATEGORY_PICC, null));
        assertEquals(0, manager.detectCard(piccMode(PosCardManager.PICCCARD_READER_DETECT_CARD_MODE_EMV), 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("detected " + PosCardManager.POSCARD_READER_CATEGORY_PICC), events);

        PosByteArray data = new PosByteArray();
        PosByteArray sw = new PosByteArray();
        byte[] select = IsoCard.hex("00A4000C021001");
        assertEquals(0, manager.transmitApduToCard(select, select.length, data, sw));
        assertArrayEquals(IsoCard.hex("9000"), sw.buffer);
        assertEquals(0, data.len);
        byte[] selectEf = IsoCard.hex("00A4020C020101");
        manager.transmitApduToCard(selectEf, selectEf.length, data, sw);
        byte[] read = IsoCard.hex("00B0000000");
        assertEquals(0, manager.transmitApduToCard(read, read.length, data, sw));
        assertArrayEquals(IsoCard.hex(card.fixture().getProperty("ef.1001.0101")), data.buffer);
        assertArrayEquals(IsoCard.hex("9000"), sw.buffer);
    }

    @Test
    public void aModeOfTheOtherTypeTimesOutAndNoApduGoesThrough() throws Exception {
        IsoCard.present(card);
        manager.open(PosCardManager.POSCARD_READER_CATEGORY_PICC, null);
        assertEquals(0, manager.detectCard(piccMode(PosCardManager.PICCCARD_READER_DETECT_CARD_MODE_A), 50));
        awaitEvent();
        assertEquals(Arrays.asList("error " + PosCardManager.POSCARD_ERROR_DETECT_TIMEOUT + " 0"), events);
        byte[] select = IsoCard.hex("00A4000C021001");
        assertEquals(-1, manager.transmitApduToCard(select, select.length, new PosByteArray(), new PosByteArray()));
    }

    @Test
    public void aCardPutInTheFieldDuringTheSearchIsFound() throws Exception {
        manager.open(PosCardManager.POSCARD_READER_CATEGORY_PICC, null);
        assertEquals(0, manager.detectCard(piccMode(PosCardManager.PICCCARD_READER_DETECT_CARD_MODE_B), 1000));
        IsoCard.present(card);
        awaitEvent();
        assertEquals(Arrays.asList("detected " + PosCardManager.POSCARD_READER_CATEGORY_PICC), events);
    }

    @Test
    public void noOpenReaderDetectsNothing() {
        IsoCard.present(card);
        assertEquals(-1, manager.detectCard(piccMode(PosCardManager.PICCCARD_READER_DETECT_CARD_MODE_B), 50));
    }
}
