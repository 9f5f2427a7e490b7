package com.renletro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;

import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.util.HexUtil2;

import java.net.Socket;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.device.IdCardChip;
import stub.device.SunriseReader;
import stub.server.SunriseDecodeServer;
import stub.server.SunriseLicenceServer;
import stub.server.SunriseManagerServer;

/**
 * The decode chain behind the licence check, driven step by step as BtTransThread does (open, relay A4/A5 until F2,
 * idReturned), the licence refusal, and the server list from the manager server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSunriseBtDevice.class)
public class DecodeRelayTest {

    private static final String KEY = "00112233445566778899AABBCCDDEEFF0011223344556677";
    private static final byte[] SERIAL = HexUtil2.fromHex("0102030405060708");

    private static final String MAC = "20:17:06:01:23:45";

    private final BtPosDriver reader = new BtPosDriver(RuntimeEnvironment.getApplication());
    private SunriseDecodeServer decode;
    private SunriseManagerServer manager;
    private SunriseLicenceServer licence;
    private IdentityCardZ card;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        if (decode != null) decode.close();
        if (manager != null) manager.close();
        if (licence != null) licence.close();
    }

    private static IdCardChip residentChip() {
        byte[] photo = new byte[1024];
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 7);
        return new IdCardChip(SERIAL, "张三", "1", "01", "19900102", "北京市东城区正义路1号", "110101199001021234",
                "北京市公安局东城分局", "20150301", "20350301", photo, null);
    }

    /**
     * Opens the card on the Bluetooth reader stand-in, relays the decode server's APDUs through BtPosDriver as
     * BtTransThread does until F2, and returns the F2 packet. A second chip, if given, is put in the field after opening.
     */
    private Packet relay(String key, IdCardChip opened, IdCardChip swapped) throws Exception {
        decode = new SunriseDecodeServer(0, key);
        SunriseReader device = new SunriseReader("SR-V2.1", "A1F3B20A3F").setCard(opened);
        SunriseReader.register(MAC, device);
        Socket socket = new Socket("127.0.0.1", decode.port());
        socket.setSoTimeout(3000);
        Connection conn = Connection.create(socket, null, null);
        try {
            assertTrue(reader.connect(MAC));
            Packet p = reader.openId();
            if (swapped != null) {
                device.setCard(swapped);
            }
            while (true) {
                p.setChecksum((byte) 0x10);
                conn.send(p);
                p = conn.read();
                if (p.getCommand() == (byte) 0xA4) {
                    p = reader.authId(p);
                } else if (p.getCommand() == (byte) 0xA5) {
                    p = reader.readInfo(p);
                } else {
                    return p;
                }
            }
        } finally {
            conn.close(true);
            reader.close();
        }
    }

    private IdentityCardZ decodeWith(String key, Packet f2) {
        return decodeWith(new ManagerInfo().key(key), f2);
    }

    private IdentityCardZ decodeWith(ManagerInfo mi, Packet f2) {
        IdInfoListener listener = new IdInfoListener() {
            public void idImage(byte[] avatar) { }
            public void idInfo(IdentityCardZ c) { card = c; }
            public void idInfoText(byte[] originalBytes) { }
            public void onNetDelayChange(long delay) { }
        };
        new ReadIDCardDriver(listener, null, null, mi, reader).idReturned(f2);
        return card;
    }

    @Test
    public void relayDecodesTheCard() throws Exception {
        IdCardChip chip = residentChip();
        Packet f2 = relay(KEY, chip, null);
        assertEquals((byte) 0xF2, f2.getCommand());
        assertEquals(0, f2.getSubCommand());

        IdentityCardZ c = decodeWith(KEY, f2);
        assertEquals("张三", c.name);
        assertEquals("男", c.sex);
        assertEquals("汉族", c.ethnicity);
        assertEquals("1990年01月02日", c.birthPrim);
        assertEquals("北京市东城区正义路1号", c.address);
        assertEquals("110101199001021234", c.cardNo);
        assertEquals("2015.03.01-2035.03.01", c.periodPrim);
        assertEquals(1024, c.avatar.length);
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(SERIAL);
        md.update(chip.text());
        byte[] dn = md.digest();
        assertEquals(HexUtil2.toSpacedHex(dn, 0, 0, dn.length), c.dn);
    }

    /** A record that ends before a whole DN after the photo is read without one. */
    @Test
    public void aRecordWithoutAWholeDnKeepsTheCard() {
        byte[] body = new byte[262 + 4 + 3 + 10];
        System.arraycopy(residentChip().text(), 0, body, 3, 256);
        body[260] = 4;
        IdentityCardZ c = decodeWith(new ManagerInfo().key(KEY).authorise(false), new Packet().setCommand((byte) 0xF2).setBody(body));
        assertEquals("张三", c.name);
        assertNull(c.dn);
    }

    @Test
    public void foreignerCardTakesItsLayout() throws Exception {
        byte[] text = IdCardChip.text("SMITH JOHN", 0, 120, "2", 120, 2, "USA110090010120", 122, 30, "USA", 152, 6,
                "史密斯", 158, 30, "20200101", 188, 16, "20300101", 204, 16, "19800505", 220, 16, "I", 248, 2);
        IdCardChip chip = new IdCardChip(SERIAL, text, new byte[1024], null);
        IdentityCardZ c = decodeWith(KEY, relay(KEY, chip, null));
        assertEquals("I", c.idType);
        assertEquals("SMITH JOHN", c.englishName);
        assertEquals("史密斯", c.chineseName);
        assertEquals("USA", c.nationality);
        assertEquals("女", c.sex);
        assertNull(c.name);
    }

    @Test
    public void withoutKeyOnlyTheRawBodyIsKept() throws Exception {
        IdCardChip chip = residentChip();
        Packet f2 = relay("", chip, null);
        IdentityCardZ c = decodeWith("", f2);
        assertNull(c.name);
        assertEquals(new String(f2.getBody()), c.originalStringNotDecode);
    }

    @Test
    public void anotherCardAfterOpeningFails() throws Exception {
        IdCardChip other = new IdCardChip(HexUtil2.fromHex("1112131415161718"), residentChip().text(), new byte[1024], null);
        Packet f2 = relay(KEY, residentChip(), other);
        assertEquals((byte) 0xF2, f2.getCommand());
        assertEquals(1, f2.getSubCommand());
    }

    @Test
    public void licenceAndDecodeLoginRefuse() throws Exception {
        licence = new SunriseLicenceServer(0);
        ReaderAuthenticator.authServers.clear();
        ReaderAuthenticator.authServers.put("127.0.0.1:" + licence.port(), "127.0.0.1");
        ReaderAuthenticator.authPort = licence.port();
        ManagerInfo mi = new ManagerInfo().accessAccount("demo").accessPassword("demo").key(KEY);
        try {
            assertEquals(99, ReaderAuthenticator.INSTANCE.authenticate(mi));
            assertEquals(Collections.singletonList("auth"), licence.actions());
            assertEquals("", mi.token());
        } finally {
            ReaderAuthenticator.authServers.clear();
        }

        decode = new SunriseDecodeServer(0, KEY);
        ServerSession session = new ServerSession(null);
        session.setServer(new ReaderServerInfo().host("127.0.0.1").port(decode.port()));
        assertEquals(21, session.connectSam(mi));
        session.close();
    }

    @Test
    public void managerListsTheDecodeServers() throws Exception {
        decode = new SunriseDecodeServer(0, KEY);
        manager = new SunriseManagerServer(0, decode.port());
        ReaderManagerService service = ReaderManagerService.getManager();
        ManagerInfo saved = service.getManagerInfo();
        try {
            service.setManagerInfo(new ManagerInfo().host("127.0.0.1").port(manager.port()).accessAccount("demo"));
            assertEquals(0, service.getService(true));
            List servers = service.servers();
            assertEquals(1, servers.size());
            assertEquals("127.0.0.1:" + decode.port(), servers.get(0).toString());
            assertEquals(servers.get(0), service.fastServer());
        } finally {
            service.setManagerInfo(saved);
        }
    }

    @Test
    public void managerErrorsKeepTheDefaultServers() throws Exception {
        manager = new SunriseManagerServer(0);
        ReaderManagerService service = ReaderManagerService.getManager();
        ManagerInfo saved = service.getManagerInfo();
        ReaderServerInfo prefer = new ReaderServerInfo().host("127.0.0.1").port(1);
        try {
            service.setManagerInfo(new ManagerInfo().host("127.0.0.1").port(manager.port()).preferServer(prefer));
            assertEquals(-3, service.getService());
            assertEquals(Collections.singletonList(prefer), service.servers());

            service.setManagerInfo(new ManagerInfo().host("127.0.0.1").port(1));
            assertEquals(-1, service.getService());

            service.serverError(prefer, 0);
            assertEquals(Integer.MAX_VALUE, prefer.priority());
            service.setManagerInfo(new ManagerInfo().preferServer(new ReaderServerInfo().host("127.0.0.1").port(2)));
            assertEquals(2, service.fastServer().port());
        } finally {
            service.setManagerInfo(saved);
        }
    }
}
