package com.renletro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.naming.JsonArray;
import com.renletro.naming.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.IdCardChip;

/** The resident-ID text parser, the card model's layouts and formats, the card crypto and the wire frames. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTextTest {

    @Test
    public void residentTextIsParsed() {
        byte[] text = IdCardChip.text("张三", 0, 30, "1", 30, 2, "01", 32, 4, "19900102", 36, 16,
                "北京市东城区正义路1号", 52, 70, "110101199001021234", 122, 36, "北京市公安局东城分局", 158, 30,
                "20150301", 188, 16, "长期", 204, 16);
        Map map = IdCardParser.parseIdCard(text, null);
        assertEquals("张三", map.get("ID_NAME"));
        assertEquals("男", map.get("ID_GENDER_NAME"));
        assertEquals("汉族", map.get("ID_NATION_NAME"));
        assertEquals("19900102", map.get("ID_BIRTHDAY"));
        assertEquals("北京市东城区正义路1号", map.get("ID_ADDRESS"));
        assertEquals("110101199001021234", map.get("ID_NUMBER"));
        assertEquals("长期", map.get("ID_VALID_TO"));
    }

    @Test
    public void foreignerAndPermitLayouts() {
        byte[] foreigner = IdCardChip.text("SMITH JOHN", 0, 120, "2", 120, 2, "USA110090010120", 122, 30, "USA", 152, 6,
                "史密斯", 158, 30, "20200101", 188, 16, "20300101", 204, 16, "19800505", 220, 16, "02", 236, 4,
                "1100", 240, 8, "I", 248, 2);
        assertEquals("I", IdentityCardZ.extract(foreigner, 248, 2));
        Map<String, String> f = IdentityCardZ.extractFPRIDInfo(foreigner, null);
        assertEquals("SMITH JOHN", f.get("ID_NAME"));
        assertEquals("女", f.get("ID_GENDER_NAME"));
        assertEquals("USA110090010120", f.get("ID_NUMBER"));
        assertEquals("USA", f.get("ID_NATION_NAME"));
        assertEquals("史密斯", f.get("ID_CHINESE_NAME"));
        assertEquals("19800505", f.get("ID_BIRTHDAY"));
        assertEquals("1100", f.get("ID_ASSIGN_ORG"));

        byte[] permit = IdCardChip.text("陈大文", 0, 30, "1", 30, 2, "19851212", 36, 16, "香港九龙", 52, 70,
                "810000198512120011", 122, 36, "公安部出入境管理局", 158, 30, "20190101", 188, 16, "20240101", 204, 16,
                "H12345678", 220, 18, "01", 238, 4, "J", 248, 2);
        Map<String, String> j = IdentityCardZ.extractGATIDInfo(permit, null);
        assertEquals("陈大文", j.get("ID_NAME"));
        assertEquals("男", j.get("ID_GENDER_NAME"));
        assertEquals("香港九龙", j.get("ID_ADDRESS"));
        assertEquals("810000198512120011", j.get("ID_NUMBER"));
        assertEquals("H12345678", j.get("ID_ACESSNUM"));
        assertEquals("01", j.get("ID_SIGNNUM"));
    }

    @Test
    public void birthAndPeriodFormats() {
        IdentityCardZ card = new IdentityCardZ();
        assertEquals("1990年01月02日", card.formatBirth("19900102"));
        assertEquals("2015.03.01-2035.03.01", card.formatPeriod("20150301", "20350301"));
        assertEquals("2015.03.01-长期", card.formatPeriod("20150301", "长期"));
    }

    @Test
    public void cardCryptoTakesDoubleAndTripleLengthKeys() throws Exception {
        byte[] plain = "0123456789ABCDEF".getBytes("US-ASCII");
        byte[] k24 = HexUtil2.fromHex("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
        byte[] k16 = HexUtil2.fromHex("00112233445566778899AABBCCDDEEFF");
        byte[] k16as24 = HexUtil2.fromHex("00112233445566778899AABBCCDDEEFF0011223344556677");
        assertArrayEquals(plain, new CardCrypto().decrypt(encrypt(plain, k24), k24));
        assertArrayEquals(plain, new CardCrypto().decrypt(encrypt(plain, k16as24), k16));
    }

    @Test
    public void framesSurviveTheConnection() throws Exception {
        PipedOutputStream toReader = new PipedOutputStream();
        PipedInputStream fromWriter = new PipedInputStream(toReader, 4096);
        Connection out = Connection.wrap(null, new DataOutputStream(toReader));
        Connection in = Connection.wrap(new DataInputStream(fromWriter), null);

        JsonPacket json = new JsonPacket().put("ACCESS_ACCOUNT", "demo")
                .put("SERVICES", new JsonArray().add(new JsonObject().put("IP", "127.0.0.1").put("PORT", 18600)));
        json.setCommand((byte) 0x02);
        out.send(json);
        out.send(new Packet().setCommand((byte) 0xA4).setSubCommand((byte) 0).setBody((byte) 0x00, (byte) 0xCA));

        Packet first = in.read();
        assertTrue(first instanceof JsonPacket);
        assertEquals("demo", ((JsonPacket) first).getValue("ACCESS_ACCOUNT"));
        JsonArray services = (JsonArray) ((JsonPacket) first).getValue("SERVICES");
        assertEquals(Integer.valueOf(18600), services.getJsonObject(0).getInteger("PORT"));
        Packet second = in.read();
        assertEquals((byte) 0xA4, second.getCommand());
        assertArrayEquals(new byte[]{0x00, (byte) 0xCA}, second.getBody());
    }

    private static byte[] encrypt(byte[] plain, byte[] key24) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key24)),
                new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7}));
        return cipher.doFinal(plain);
    }
}
