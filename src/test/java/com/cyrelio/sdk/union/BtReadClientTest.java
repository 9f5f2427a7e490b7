package com.cyrelio.sdk.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.nfc.KaerNfcStandIns;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stub.device.KaerReader;
import stub.server.KaerDecodeServer;

/** The Kaer Bluetooth reader (J4, J5) through BtReadClient, over Robolectric's RFCOMM socket to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BtReadClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BtReadClient client = BtReadClient.getInstance();
    private final KaerReader reader = new KaerReader("0042", "89860012345678901234");
    private volatile boolean pumping = true;

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setName("KT8003-BT");
        reader.putCard(KaerNfcStandIns.chip());
        assertTrue(client.connectBt(device));
        BluetoothSocket socket = ReflectionHelpers.getField(client, "socket");
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        reader.connect(bytes -> {
            try {
                toApp.write(bytes);
                toApp.flush();
            } catch (IOException e) {
                // the socket was closed
            }
        });
        Thread pump = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (pumping) {
                try {
                    int n = fromApp.read(buf);
                    if (n > 0) {
                        reader.receive(Arrays.copyOf(buf, n));
                    }
                } catch (IOException e) {
                    sleep();
                }
            }
        }, "reader-pump");
        pump.start();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
    }

    @After
    public void tearDown() {
        client.disconnectServer();
        client.disconnectBt();
        pumping = false;
    }

    @Test
    public void readsTheIdCardThroughTheDecodeServer() throws Exception {
        try (KaerDecodeServer server = new KaerDecodeServer(0, Collections.singletonMap("demo", "demo"))) {
            assertEquals(0, client.connectServer(app, "127.0.0.1", server.getPort(), "demo", "demo", false));
            IDCardItem item = client.readCard();
            assertEquals(1, item.retCode);
            assertEquals("张三", item.partyName);
            assertEquals("110101199001011234", item.certNumber);
        }
    }

    @Test
    public void writtenImsiIsReadBack() {
        byte[] imsi = "460011234567890".getBytes(StandardCharsets.US_ASCII);
        assertEquals(1, client.WriteIMSI(imsi, new byte[] {0x01}));
        byte[] mno = new byte[1];
        byte[] read = new byte[15];
        byte[] len = new byte[1];
        byte[] record = new byte[8];
        byte[] recordLen = new byte[1];
        assertEquals(1, client.ReadIMSI((byte) 0, mno, read, len, record, recordLen));
        assertArrayEquals(imsi, read);
        assertEquals(1, recordLen[0]);
        assertEquals(2, client.ReadIMSI((byte) 1, mno, read, len, record, recordLen));
        assertEquals(1, client.WriteSMSC("13800100500", (byte) 0));
        assertEquals("+8613800100500", reader.getSmsc());
    }

    @Test
    public void iccidOfTheSim() {
        assertEquals("89860012345678901234", client.readICCID());
    }
}
