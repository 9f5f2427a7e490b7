package com.renletro.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyrelio.read.client.PosServices;
import com.renletro.callback.CardDetectListener;
import com.renletro.language.LanguageUtils;

import standin.IsoCard;

@RunWith(RobolectricTestRunner.class)
public class CardReader2Test {

    private final List<String> results = new ArrayList<String>();
    private final CardDetectListener listener = new CardDetectListener() {
        public void onSuccess(int cardType) {
            results.add("success " + cardType);
        }

        public void onError(int errCode, String message) {
            results.add("error " + errCode + " " + message);
        }
    };
    private IsoCard card;
    private CardReader2 reader;

    @Before
    public void setUp() throws Exception {
        PosServices.register();
        LanguageUtils.getInstance().init(RuntimeEnvironment.getApplication());
        card = IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties"));
        reader = new CardReader2(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        reader.close();
        IsoCard.remove();
    }

    @Test
    public void findsTheCardThenExchangesApdusAndGetsEmvData() {
        IsoCard.present(card);
        reader.openAndDetectCard(5000, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success 2"), results);
        assertEquals(0, reader.transmitApdu(IsoCard.hex("00A4000C021001")).getData().len);
        reader.transmitApdu(IsoCard.hex("00A4020C020101"));
        assertArrayEquals(IsoCard.hex(card.fixture().getProperty("ef.1001.0101")),
                reader.transmitApdu(IsoCard.hex("00B0000000")).getData().buffer);
        assertArrayEquals(IsoCard.hex(card.fixture().getProperty("data.9F79")), reader.emvGetData(0x9F79));
    }

    @Test
    public void noCardWithinTheTimeoutIsReportedAsTimeout() throws Exception {
        reader.openAndDetectCard(50, listener);
        long end = System.currentTimeMillis() + 2000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("error 1 Find card timeout"), results);
        assertNull(reader.transmitApdu(IsoCard.hex("00A4000C021001")));
    }
}
