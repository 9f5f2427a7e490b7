package com.renletro.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyrelio.read.client.PosServices;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.aidl.ResultListener;

import standin.IsoCard;

/**
 * The PBOC jobs of the POS layer, from ServiceManager2.init to PbocService.startTransaction, on the POS stand-in
 * services and the cards of src/test/resources/standin (a magnetic card and a UnionPay chip card).
 */
@RunWith(RobolectricTestRunner.class)
public class PbocServiceTest {

    // the chip card's record (rec.1001.1.1) and log (rec.1001.11.N), balance (data.9F79) and currency (data.9F51)
    private static final String PAN = "6225887766554433";
    private static final String TRACK2 = "6225887766554433D2512101000001234F";

    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

    private final ResultListener listener = new ResultListener() {
        public void onError(Intent data) { events.add(new Object[] {"onError", data}); }
        public void onCardDetected(int cardType, Intent data) { events.add(new Object[] {"onCardDetected", data, cardType}); }
        public void onProcessStart() { events.add(new Object[] {"onProcessStart", null}); }
        public void onListResult(List appNames) { events.add(new Object[] {"onListResult", null, appNames}); }
        public void onTextResult(String tip, String text) { events.add(new Object[] {"onTextResult", null, text}); }
        public void onSimpleFlowResult(Intent data) { events.add(new Object[] {"onSimpleFlowResult", data}); }
        public void onStatusResult(boolean online, int what) { events.add(new Object[] {"onStatusResult", null, online}); }
        public void onProcessResult(Intent data) { events.add(new Object[] {"onProcessResult", data}); }
        public void onFinish(int result, Intent data) { events.add(new Object[] {"onFinish", data, result}); }
        public void onNotify() { events.add(new Object[] {"onNotify", null}); }
        public void onDataResult(Intent data) { events.add(new Object[] {"onDataResult", data}); }
        public void onExtraResult(Intent data) { events.add(new Object[] {"onExtraResult", data}); }
    };

    private final List<Object[]> arrived = new ArrayList<Object[]>();

    private PbocService pboc;

    @Before
    public void setUp() throws Exception {
        PosServices.register();
        ServiceManager2.getInstance().init(RuntimeEnvironment.getApplication());
        pboc = ServiceManager2.getInstance().getPbocService();
    }

    @After
    public void tearDown() throws Exception {
        pboc.stopTransfer();
        PosEmvCoreManager.getDefault().EmvEnvRelease(); // the kernel forgets the card's data
        IsoCard.remove();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IsoCard present(String fixture, String kind) throws Exception {
        IsoCard card = IsoCard.load(getClass().getResourceAsStream(fixture));
        if (kind != null) {
            card.fixture().setProperty("kind", kind);
        }
        IsoCard.present(card);
        return card;
    }

    /**
     * The next callback of that name; the main looper runs the layer's handlers meanwhile. Each callback comes on a
     * thread of its own, so two sent together (onCardDetected, onProcessStart) may arrive in either order.
     */
    private Object[] next(String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Object[] event : arrived) {
                if (event[0].equals(name)) {
                    arrived.remove(event);
                    return event;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Object[] event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                arrived.add(event);
            }
        }
        throw new AssertionError("no " + name + ", got " + arrived.size() + " other callbacks");
    }

    @Test
    public void aSwipedCardGivesItsTracks() throws Exception {
        IsoCard card = present("/standin/pboc-mag-card.properties", null);
        pboc.startTransaction(258, new Intent().putExtra("amount", 100).putExtra("timeout", 30), listener);

        Object[] detected = next("onCardDetected");
        assertEquals(258, detected[2]);
        Intent data = (Intent) detected[1];
        String track2 = card.track(2);
        int sep = track2.indexOf('=');
        assertEquals(track2.substring(0, sep), data.getStringExtra("pan"));
        assertEquals(track2.substring(sep + 3, sep + 5) + track2.substring(sep + 1, sep + 3), data.getStringExtra("expiredDate"));
        assertEquals(track2.substring(sep + 5, sep + 8), data.getStringExtra("serviceCode"));
        assertArrayEquals(new String[] {card.track(1), track2, card.track(3)}, data.getStringArrayExtra("tracks"));
        assertArrayEquals(new boolean[] {true, true, true}, data.getBooleanArrayExtra("hasTrack"));
        // a magnetic stripe transaction goes online with its tracks: there is no application to select
        assertThrows(Exception.class, () -> pboc.selectApplication(1));
    }

    @Test
    public void aSwipedCardWithoutTrack3KeepsItsTrack2() throws Exception {
        IsoCard card = present("/standin/pboc-mag-card.properties", null);
        card.fixture().remove("track.3");
        pboc.startTransaction(258, new Intent().putExtra("amount", 100).putExtra("timeout", 30), listener);

        Intent data = (Intent) next("onCardDetected")[1];
        assertArrayEquals(new boolean[] {true, true, false}, data.getBooleanArrayExtra("hasTrack"));
    }

    @Test
    public void aTappedCardGivesItsCardDataInTheSimpleFlow() throws Exception {
        present("/standin/pboc-chip-card.properties", "PICC");
        pboc.startTransaction(260, new Intent().putExtra("use_device", 4), listener);

        assertEquals(260, next("onCardDetected")[2]);
        Intent data = (Intent) next("onSimpleFlowResult")[1];
        assertEquals(PAN, data.getStringExtra("PAN"));
        assertEquals("622588******4433", data.getStringExtra("maskedPAN"));
        assertEquals(TRACK2, data.getStringExtra("track2"));
        assertEquals("251231", data.getStringExtra("expiredDate"));
        assertEquals("01", data.getStringExtra("cardSequenceNumber"));
    }

    /** A contact purchase up to the host: card data, then the online PIN the card's CVM list asks first, then ARQC. */
    private String goOnline() throws Exception {
        present("/standin/pboc-chip-card.properties", null);
        pboc.startTransaction(258, new Intent().putExtra("amount", 100), listener);
        assertEquals(259, next("onCardDetected")[2]);
        next("onProcessStart");
        assertEquals(PAN, ((Intent) next("onSimpleFlowResult")[1]).getStringExtra("PAN"));
        pboc.confirmCardInfo();
        assertEquals(true, next("onStatusResult")[2]);
        pboc.importPinResult(true, 0);
        Intent request = (Intent) next("onProcessResult")[1];
        String arqc = request.getStringExtra("tcData");
        assertTrue(request.getStringExtra("icData").startsWith("9F2608" + arqc));
        assertEquals("0000000000", request.getStringExtra("TVR"));
        return arqc;
    }

    @Test
    public void aContactPurchaseIsApprovedOnline() throws Exception {
        String arqc = goOnline();
        pboc.importOnlineResult(new Intent().putExtra("respCode", "00"));

        Object[] finish = next("onFinish");
        assertEquals(513, finish[2]);
        Intent result = (Intent) finish[1];
        assertNotEquals(arqc, result.getStringExtra("TC"));
        assertEquals(result.getStringExtra("TC"), result.getStringExtra("tcData"));
        assertEquals("0000000000", result.getStringExtra("TVR"));
        assertTrue(result.getStringExtra("reversalData").startsWith("95050000000000"));
    }

    @Test
    public void aContactPurchaseTheIssuerDeclinesIsDeclined() throws Exception {
        goOnline();
        pboc.importOnlineResult(new Intent().putExtra("respCode", "05"));

        assertEquals(516, next("onFinish")[2]);
    }

    /** A contactless purchase (onCardDetected 260) up to the layer's first onFinish. */
    private Object[] tap(int amount) throws Exception {
        present("/standin/pboc-chip-card.properties", "PICC");
        pboc.startTransaction(258, new Intent().putExtra("use_device", 4).putExtra("amount", amount), listener);
        assertEquals(260, next("onCardDetected")[2]);
        return next("onFinish");
    }

    @Test
    public void aContactlessPurchaseUnderTheFloorLimitIsApprovedOffline() throws Exception {
        Object[] finish = tap(3300);
        assertEquals(513, finish[2]);
        assertTrue(((Intent) finish[1]).getStringExtra("scriptData").contains("9F270140")); // the card's TC
    }

    @Test
    public void aContactlessPurchaseOverTheFloorLimitGoesOnlineAndEndsOnTheHostsAnswer() throws Exception {
        Object[] request = tap(150000);
        assertEquals(0xFB01, request[2]);
        String icData = ((Intent) request[1]).getStringExtra("icData");
        assertTrue(icData.contains("9F270180")); // the card's ARQC
        pboc.importOnlineResult(new Intent().putExtra("respCode", "00"));

        Object[] finish = next("onFinish");
        assertEquals(513, finish[2]);
        assertTrue(icData.startsWith("9F2608" + ((Intent) finish[1]).getStringExtra("tcData")));
    }

    /** The electronic cash balance (9F79) and its currency (9F51), both read from the card of that kind. */
    private void assertBalanceRead(String kind, int cardType) throws Exception {
        present("/standin/pboc-chip-card.properties", kind);
        pboc.startTransaction(280, new Intent(), listener);

        assertEquals(cardType, next("onCardDetected")[2]);
        Intent data = (Intent) next("onDataResult")[1];
        assertEquals(10000, data.getIntExtra("balance", -1));
        assertEquals("0344", data.getStringExtra("currency"));
    }

    @Test
    public void theElectronicCashBalanceIsReadFromTheCard() throws Exception {
        assertBalanceRead(null, 259);
    }

    @Test
    public void theElectronicCashBalanceIsReadFromATappedCard() throws Exception {
        assertBalanceRead("PICC", 260);
    }

    @Test
    public void theCardsTransactionLogIsRead() throws Exception {
        IsoCard card = present("/standin/pboc-chip-card.properties", null);
        pboc.startTransaction(281, new Intent(), listener);

        assertEquals(259, next("onCardDetected")[2]);
        next("onProcessStart");
        Intent data = (Intent) next("onExtraResult")[1];
        assertEquals(2, data.getIntExtra("record_num", -1));
        assertEquals(card.fixture().getProperty("rec.1001.11.1"), data.getStringExtra("record0"));
        assertEquals(card.fixture().getProperty("rec.1001.11.2"), data.getStringExtra("record1"));
        assertNull(data.getStringExtra("record2"));
    }

    @Test
    public void aCardOfAReaderNotInUseIsNotReadAndTheSearchTimesOut() throws Exception {
        present("/standin/pboc-mag-card.properties", null);
        pboc.startTransaction(258, new Intent().putExtra("use_device", 6).putExtra("timeout", 1), listener);

        Intent error = (Intent) next("onError")[1];
        assertEquals("PBOC", error.getStringExtra("state"));
        assertEquals(-8, error.getIntExtra("code", 0));
    }

    @Test
    public void aTappedCardWithoutAUnionPayApplicationIsRefused() throws Exception {
        IsoCard card = present("/standin/pboc-chip-card.properties", "PICC");
        card.fixture().setProperty("df.1001", "A0000000031010");
        pboc.startTransaction(260, new Intent().putExtra("use_device", 4), listener);

        assertEquals(260, next("onCardDetected")[2]);
        Intent error = (Intent) next("onError")[1];
        assertEquals("activate_rf_card", error.getStringExtra("state"));
        assertEquals(143, error.getIntExtra("code", 0));
    }
}
