package com.cyrelio.sdk.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;

import com.cyrelio.sdk.IDCardItem;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.KaerDecodeServer;

/** J1 through NfcReadClient: the decode server stand-in reads the ID card on the phone through the client's relay. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowNfcB.class)
public class NfcReadClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NfcReadClient client = NfcReadClient.getInstance();
    private KaerDecodeServer server;

    @Before
    public void setUp() throws Exception {
        server = KaerNfcStandIns.start(app, 0);
    }

    @After
    public void tearDown() throws Exception {
        client.disconnectServer();
        server.close();
    }

    private static Intent cardIntent(int... techs) {
        return new Intent().putExtra(NfcAdapter.EXTRA_TAG, KaerNfcStandIns.tag(techs));
    }

    @Test
    public void readsTheIdentityFromTheCard() throws Exception {
        assertEquals(0, client.connectServer(app, "127.0.0.1", server.getPort(), "demo", "demo", false));
        IDCardItem item = client.readCardWithIntent(cardIntent(TagTechnology.NFC_B));
        assertEquals(1, item.retCode);
        assertEquals("张三", item.partyName);
        assertEquals("男", item.gender);
        assertEquals("汉族", item.nation);
        assertEquals("19900101", item.bornDay);
        assertEquals("110101199001011234", item.certNumber);
        assertEquals("北京市公安局东城分局", item.certOrg);
        assertEquals("20400101", item.expDate);
        assertEquals("", item.idCardType);
        assertEquals("1122334455667788", item.dn);
        assertNotNull(item.picBitmap);
        assertEquals(51, item.picBitmap.getWidth());
        assertEquals(64, item.nfcSignature.length());
    }

    @Test
    public void wrongPasswordIsRefused() {
        assertEquals(182, client.connectServer(app, "127.0.0.1", server.getPort(), "demo", "nope", false));
        assertEquals(0, client.getConnect());
    }

    @Test
    public void tagWithoutNfcBIsNotAnIdCard() {
        assertEquals(0, client.connectServer(app, "127.0.0.1", server.getPort(), "demo", "demo", false));
        assertEquals(211, client.readCardWithIntent(cardIntent(TagTechnology.ISO_DEP)).retCode);
    }

    @Test
    public void cardTakenAwayMidReadIsReported() {
        AtomicInteger left = new AtomicInteger(3);
        UnaryOperator<byte[]> card = ShadowNfcB.card;
        ShadowNfcB.card = apdu -> left.decrementAndGet() >= 0 ? card.apply(apdu) : null;
        assertEquals(0, client.connectServer(app, "127.0.0.1", server.getPort(), "demo", "demo", false));
        assertEquals(209, client.readCardWithIntent(cardIntent(TagTechnology.NFC_B)).retCode);
    }

    @Test
    public void readBeforeLoginIsRefused() {
        assertEquals(7, client.readCardWithIntent(cardIntent(TagTechnology.NFC_B)).retCode);
    }

    @Test
    public void packetWithAnErrorStatusGivesThatCode() {
        byte[] packet = new byte[9];
        packet[2] = 0x41;
        assertEquals(0x41, new IDCardItem(packet).retCode);
    }
}
