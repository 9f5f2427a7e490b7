package com.cyrelio.sdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.nfc.KaerNfcStandIns;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.device.KaerReader;
import stub.server.KaerDecodeServer;
import stub.server.KaerFirmwareServer;

/** The Kaer serial reader (J2, J3) through SerialReadClient, on the serial-port and reader stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SerialReadClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SerialReadClient client = SerialReadClient.getInstance();
    private final KaerReader reader = new KaerReader("0042", "89860012345678901234");
    private String port;

    @Before
    public void setUp() throws Exception {
        File tty = File.createTempFile("ttyS", "");
        tty.deleteOnExit();
        port = tty.getAbsolutePath();
        KaerReader.register(port, reader);
        reader.putCard(KaerNfcStandIns.chip());
        assertEquals(0, client.openSerialPort(port, 115200));
    }

    @After
    public void tearDown() throws Exception {
        client.disconnectServer();
        client.closeSerialPort();
        KaerReader.register(port, null);
        Thread.sleep(300);
    }

    private static void assertIdentity(IDCardItem item) {
        assertEquals(1, item.retCode);
        assertEquals("张三", item.partyName);
        assertEquals("110101199001011234", item.certNumber);
        assertEquals("北京市东城区景山前街4号", item.certAddress);
    }

    @Test
    public void onlineReadThroughTheDecodeServer() throws Exception {
        try (KaerDecodeServer server = new KaerDecodeServer(0, Collections.singletonMap("demo", "demo"))) {
            assertEquals(0, client.connectServer(app, "wss://127.0.0.1:" + server.getPort(), "demo", "demo"));
            IDCardItem item = client.readCertWithNet();
            assertIdentity(item);
            assertEquals("1122334455667788", item.dn);
        }
    }

    @Test
    public void offlineReadByTheReader() {
        assertIdentity(client.readCertWithoutNet());
    }

    @Test
    public void offlineReadWithoutCard() {
        reader.putCard(null);
        assertEquals(128, client.readCertWithoutNet().retCode);
    }

    @Test
    public void maintenanceCommands() {
        DeviceInfo info = client.getDeviceInfo();
        assertEquals("KT8003", info.deviceType);
        assertEquals("V1.05", info.softVersion);
        assertEquals(0, client.fingerModuleOper(1));
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        assertEquals(0, client.I2C_WriteCrypt(data, data.length));
        byte[] back = new byte[16];
        assertEquals(0, client.I2C_ReadCrypt(back, 0));
        assertArrayEquals(data, back);
        client.closeSerialPort();
        assertEquals(225, client.getDeviceInfo().retCode);
    }

    @Test
    public void firmwareUpdateFromTheServer() throws Exception {
        byte[] firmware = new byte[2500];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        List<Integer> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        try (KaerFirmwareServer server = new KaerFirmwareServer(0, 106, firmware)) {
            client.checkUpdate(app, handler, "http://127.0.0.1:" + server.getPort() + "/update.json");
            for (int i = 0; i < 300 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        assertEquals(List.of(4099), results);
        assertEquals(3, reader.getFirmwarePackets());
    }
}
