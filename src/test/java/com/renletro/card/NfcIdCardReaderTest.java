package com.renletro.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderAuthenticator;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.pos.YifengPosReader;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.IdCardChip;
import stub.device.YifengRfidService;
import stub.server.SunriseDecodeServer;
import stub.server.SunriseLicenceServer;

/** The Yifeng POS contactless reader on its service stand-in, and the NFC read loop behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class NfcIdCardReaderTest {

    private static final String KEY = "00112233445566778899AABBCCDDEEFF0011223344556677";
    private static final byte[] SERIAL = {1, 2, 3, 4, 5, 6, 7, 8};

    private YifengPosReader reader;
    private SunriseLicenceServer licence;
    private SunriseDecodeServer decode;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        IdCardChip chip = new IdCardChip(SERIAL, "张三", "1", "01", "19900102", "北京市东城区", "110101199001021234",
                "北京市公安局", "20150301", "20350301", new byte[1024], null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.yifeng.aidl").setPackage("com.yifengcom.yfpos"),
                new ComponentName("com.yifengcom.yfpos", "YifengService"), new YifengRfidService(chip));
        reader = new YifengPosReader(app);
        reader.init();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        ReaderAuthenticator.authServers.clear();
        if (licence != null) licence.close();
        if (decode != null) decode.close();
    }

    private static void idleUntil(AtomicBoolean done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void yifengReaderFindsTheCardAndTransceives() throws Exception {
        AtomicBoolean found = new AtomicBoolean();
        assertTrue(reader.findIDCard(tag -> found.set(true)));
        idleUntil(found);
        assertTrue(found.get());
        byte[] answer = reader.transceive(new byte[]{0x00, (byte) 0xCA, 0x00, 0x00, 0x08});
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, (byte) 0x90, 0x00, 0x00}, answer);
    }

    @Test
    public void nfcReadEndsInTheLicenceRefusal() throws Exception {
        licence = new SunriseLicenceServer(0);
        decode = new SunriseDecodeServer(0, KEY);
        ReaderAuthenticator.authServers.put("127.0.0.1:" + licence.port(), "127.0.0.1");
        ReaderAuthenticator.authPort = licence.port();
        ManagerInfo mi = new ManagerInfo().accessAccount("demo").accessPassword("demo").key(KEY);
        mi.theSetServer().add(new ReaderServerInfo().host("127.0.0.1").port(decode.port()));
        NfcIdCardReader nfc = new NfcIdCardReader(RuntimeEnvironment.getApplication(), reader, mi);

        int[] code = {0};
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            code[0] = nfc.readCard(5000);
            done.set(true);
        }).start();
        idleUntil(done);
        assertEquals(-11, code[0]);
        assertEquals(Arrays.asList("auth", "resultUp"), licence.actions());
    }

    /** The steps after the login, driven as runCardSession does: 90 with no serial, A4/A5 through the POS reader. */
    @Test
    public void relayThroughThePosReaderParsesTheCard() throws Exception {
        decode = new SunriseDecodeServer(0, KEY);
        AtomicBoolean found = new AtomicBoolean();
        reader.findIDCard(tag -> found.set(true));
        idleUntil(found);
        java.net.Socket socket = new java.net.Socket("127.0.0.1", decode.port());
        socket.setSoTimeout(3000);
        com.renletro.auth.Connection conn = com.renletro.auth.Connection.create(socket, null, null);
        com.renletro.apdu.Packet p = new com.renletro.apdu.Packet().setCommand((byte) 0x90);
        while (true) {
            conn.send(p);
            p = conn.read();
            if (p.getCommand() != (byte) 0xA4 && p.getCommand() != (byte) 0xA5) {
                break;
            }
            byte[] answer = reader.transceive(p.getBody());
            p = new com.renletro.apdu.Packet().setCommand(p.getCommand()).setBody(Arrays.copyOf(answer, answer.length - 1));
        }
        conn.close(true);
        assertEquals((byte) 0xF2, p.getCommand());
        assertEquals(0, p.getSubCommand());

        NfcIdCardReader nfc = new NfcIdCardReader(RuntimeEnvironment.getApplication(), reader,
                new ManagerInfo().key(KEY));
        nfc.parseIdCard(p.getBody());
        assertEquals("张三", nfc.card.name);
        assertEquals("男", nfc.card.sex);
        assertEquals("汉族", nfc.card.ethnicity);
        assertEquals("2015.03.01-2035.03.01", nfc.card.periodPrim);
        assertEquals(1024, nfc.card.avatar.length);
        assertEquals(32, nfc.card.dn.length());
    }

    @Test
    public void decodeServerLoginIsRefusedBeforeTheRelay() throws Exception {
        decode = new SunriseDecodeServer(0, KEY);
        ManagerInfo mi = new ManagerInfo().accessAccount("demo").accessPassword("demo").key(KEY);
        NfcIdCardReader nfc = new NfcIdCardReader(RuntimeEnvironment.getApplication(), reader, mi);
        assertEquals(null, nfc.runCardSession(new ReaderServerInfo().host("127.0.0.1").port(decode.port())));
        assertEquals(21, nfc.failCode);
    }
}
