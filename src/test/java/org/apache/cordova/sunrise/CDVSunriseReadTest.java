package org.apache.cordova.sunrise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.cyrelio.read.client.Host;
import com.cyrelio.read.client.MainActivity;
import com.renletro.reader.ReaderAuthenticator;
import com.renletro.reader.ShadowSunriseBtDevice;

import java.util.Collections;
import java.util.zip.CRC32;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import stub.device.IdCardChip;
import stub.device.SimCardChip;
import stub.device.SunriseReader;
import stub.server.SunriseDecodeServer;
import stub.server.SunriseLicenceServer;

/** CDVSunriseRead's jobs on the Bluetooth reader stand-in, as the JS bridge sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSunriseBtDevice.class)
public class CDVSunriseReadTest {

    private static final String MAC = "20:17:06:01:23:45";
    private static final String KEY = "00112233445566778899AABBCCDDEEFF0011223344556677";
    private static final String ICCID = "89860012345678901234";

    private CordovaWebView webView;
    private CordovaPlugin plugin;
    private SunriseDecodeServer decode;
    private SunriseLicenceServer licence;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setBondState(BluetoothDevice.BOND_BONDED);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName("SR-BT");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        byte[] photo = new byte[1024];
        SunriseReader.register(MAC, new SunriseReader("SR-V2.1", "A1F3B20A3F")
                .setCard(new IdCardChip(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, "张三", "1", "01", "19900102", "北京市东城区",
                        "110101199001021234", "北京市公安局", "20150301", "20350301", photo, null))
                .setSim(new SimCardChip(ICCID, null, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, 0x00})));
        MainActivity main = Host.start(new Intent());
        webView = Host.webView(main);
        plugin = webView.getPluginManager().getPlugin("CDVSunriseRead");
    }

    @After
    public void tearDown() throws Exception {
        ReaderAuthenticator.authServers.clear();
        if (decode != null) decode.close();
        if (licence != null) licence.close();
    }

    private PluginResult call(String action, Object... args) throws Exception {
        Host.Replies replies = new Host.Replies(webView);
        assertTrue(plugin.execute(action, new JSONArray(args), replies));
        long end = System.currentTimeMillis() + 20000;
        while (replies.results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return replies.last();
    }

    private static JSONObject json(PluginResult r) throws Exception {
        return new JSONObject(r.getMessage());
    }

    private void initAndConnect() throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), call("initSdk", "demo", "demo", KEY).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), call("setServer", "127.0.0.1", 18600).getStatus());
        call("ScanDeviceList", 10);
        assertEquals(PluginResult.Status.OK.ordinal(), call("connectBt", MAC).getStatus());
    }

    @Test
    public void setupAndLink() throws Exception {
        assertEquals("-100", json(call("readICCID")).getString("errCode"));
        assertEquals("-99", json(call("initSdk", "demo", "", KEY)).getString("errCode"));
        assertEquals(PluginResult.Status.OK.ordinal(), call("initSdk", "demo", "demo", KEY).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), call("setServer", "127.0.0.1", 18600).getStatus());
        assertEquals("-101", json(call("readICCID")).getString("errCode"));

        PluginResult found = call("ScanDeviceList", 10);
        assertEquals(PluginResult.Status.OK.ordinal(), found.getStatus());
        assertEquals(MAC, json(found).getString("BleIdentify"));
        assertEquals("SR-BT", json(found).getString("BleName"));

        assertEquals("无法连接设备：00:00:00:00:00:01", call("connectBt", "00:00:00:00:00:01").getMessage().replace("\"", ""));
        assertEquals(PluginResult.Status.OK.ordinal(), call("connectBt", MAC).getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), call("disconnectBt").getStatus());
    }

    @Test
    public void connectToABondedReaderThatIsOffFails() throws Exception {
        BluetoothDevice off = ShadowBluetoothDevice.newInstance("20:17:06:09:99:99");
        ((ShadowBluetoothDevice) Shadow.extract(off)).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(off));
        call("initSdk", "demo", "demo", KEY);
        call("ScanDeviceList", 10);
        assertEquals(PluginResult.Status.ERROR.ordinal(), call("connectBt", off.getAddress()).getStatus());
    }

    @Test
    public void searchShowsTheDialogAndListsTheReader() throws Exception {
        call("initSdk", "demo", "demo", KEY);
        PluginResult found = call("ble_startSearch");
        assertEquals(MAC, json(found).getString("BleIdentify"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.Replies stop = new Host.Replies(webView);
        plugin.execute("ble_stopSearch", new JSONArray(), stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stop.results.isEmpty());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noBluetoothShowsTheAlertWhoseButtonOpensSettings() throws Exception {
        call("initSdk", "demo", "demo", KEY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsBluetoothSupported(false);
        Host.Replies replies = new Host.Replies(webView);
        plugin.execute("ble_startSearch", new JSONArray(), replies);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        assertTrue(replies.results.isEmpty());
    }

    @Test
    public void simJobs() throws Exception {
        initAndConnect();
        JSONObject iccid = json(call("readICCID"));
        assertEquals("0", iccid.getString("errCode"));
        assertEquals(ICCID, iccid.getString("iccid"));
        JSONObject info = json(call("readCardInfo"));
        assertEquals("0", info.getString("cardType"));
        assertEquals("0", json(call("readIMSI")).getString("errCode"));

        assertEquals("1", call("WriteIMSI", "460001234567890").getMessage());
        assertEquals("460001234567890", json(call("readIMSI")).getString("imsi"));
        assertEquals("1", json(call("readCardInfo")).getString("cardType"));
        assertEquals("1", call("WriteSMSC", "13800100500", 0).getMessage());
        assertEquals("-1", json(call("WriteSMSC", "1380010", 0)).getString("errCode"));
        assertEquals(PluginResult.Status.OK.ordinal(), call("writeSimCard", "460001234567891", "13800100500").getStatus());

        assertEquals("\"11223344556677889900\"", call("readMobileICCardSM").getMessage());
        assertEquals("\"98680021436587092143\"", call("readMobileCardInfo").getMessage());
        String envelope = repeat("A5", 115);
        CRC32 crc = new CRC32();
        crc.update(com.renletro.util.HexUtil2.fromHex("D1819402028381060891683108100005F00B81836008A1018016937FF621218190912123" + envelope));
        assertEquals("\"30" + String.format("%08X", crc.getValue()) + "\"", call("writeMobileCard", envelope).getMessage());

        String script = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX";
        assertEquals("\"0\"", call("writeScaleCard", script, ICCID, "460001234567892", "").getMessage());
        assertEquals("-2", json(call("writeScaleCard", script, "89860000000000000000", "460001234567892", "")).getString("errCode"));
    }

    @Test
    public void readerInfoAndApdu() throws Exception {
        initAndConnect();
        assertEquals("\"SR-V2.1\"", call("getDeviceVersion").getMessage());
        assertEquals("\"1\"", call("getSDKVersion").getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), call("cardPowerOn").getStatus());
        PluginResult apdu = call("sendApduCommand", "A0A40000023F00");
        assertEquals(PluginResult.Status.OK.ordinal(), apdu.getStatus());
        assertEquals(PluginResult.MESSAGE_TYPE_ARRAYBUFFER, apdu.getMessageType());
        assertEquals(Base64.encodeToString(new byte[]{(byte) 0x9F, 0x16}, Base64.NO_WRAP), apdu.getMessage().trim());
        assertEquals(PluginResult.Status.OK.ordinal(), call("cardPowerOff").getStatus());
    }

    @Test
    public void readCertEndsInTheLicenceRefusal() throws Exception {
        decode = new SunriseDecodeServer(0, KEY);
        licence = new SunriseLicenceServer(0);
        ReaderAuthenticator.authServers.put("127.0.0.1:" + licence.port(), "127.0.0.1");
        ReaderAuthenticator.authPort = licence.port();
        assertEquals(PluginResult.Status.OK.ordinal(), call("initSdk", "demo", "demo", KEY).getStatus());
        call("setServer", "127.0.0.1", decode.port());
        call("ScanDeviceList", 10);
        call("connectBt", MAC);
        JSONObject cert = json(call("readCert"));
        assertEquals(-11, cert.getInt("errCode"));
        assertEquals("认证失败，不允许接入", cert.getString("errMsg"));
        assertEquals(Collections.singletonList("auth"), licence.actions());
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }
}
