package com.cyrelio.read.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command: runs the app under Robolectric (the host), starts the stand-ins of stubs/ on 127.0.0.1,
 * starts SplashActivity -> MainActivity, then sends each line of the calls file (-Dstart.calls, one JSON array
 * ["Service","action",[args...]] a line) through the running app's PluginManager as the JS bridge does, and
 * prints each PluginResult. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {com.renletro.reader.ShadowSunriseBtDevice.class, com.cyrelio.sdk.nfc.ShadowNfcB.class})
public class StartConsole {

    private long lastReply;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String calls = System.getProperty("start.calls");
        if (calls == null) {
            System.out.println("start.calls is not set: give -Dstart.calls=<file>");
            return;
        }
        long waitMs = 1000L * Long.parseLong(System.getProperty("start.wait", "10"));
        startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        giveLocation(app, System.getProperty("start.location"));

        Intent launch = new Intent();
        if (System.getProperty("start.info") != null) {
            launch.putExtra("info", System.getProperty("start.info"));
        }
        MainActivity main = Host.start(launch);
        CordovaWebView webView = Host.webView(main);
        PluginManager pluginManager = webView.getPluginManager();
        System.out.println("started " + main.getClass().getName());

        int id = 0;
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            lastReply = 0;
            CallbackContext callback = new CallbackContext("call" + (++id), webView) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    print(result);
                }
            };
            JSONArray call = new JSONArray(line);
            CordovaPlugin plugin = pluginManager.getPlugin(call.getString(0));
            if (plugin == null) {
                print(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            } else {
                try {
                    if (!plugin.execute(call.getString(1), call.getJSONArray(2), callback)) {
                        print(new PluginResult(PluginResult.Status.INVALID_ACTION));
                    }
                } catch (JSONException e) {
                    print(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
                } catch (Exception e) {
                    print(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
            waitForReplies(app, main, waitMs);
            com.cyrelio.sdk.nfc.KaerNfcStandIns.afterCall(app);
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    /** The stand-ins of stubs/ that the app reaches, on 127.0.0.1. */
    private void startStandIns() throws Exception {
        stub.server.BRegionTokenServer.start();
        stub.server.IauthServer.start(stub.server.IauthServer.PORT);
        stub.server.LocationSink.start(stub.server.LocationSink.PORT);
        cn.bingoogolapple.qrcode.zbar.ui.ZbarScanActivity.codeInView = System.getProperty("start.scan");
        String face = System.getProperty("start.face");
        com.megvii.livenesslib.LivenessActivity.faceInView = face == null ? null : new java.io.File(face);
        com.cyrelio.sdk.nfc.KaerNfcStandIns.start(RuntimeEnvironment.getApplication(), 18750);
        startSunrise(System.getProperty("start.calls"));
    }

    /**
     * CDVSunriseRead: decode, manager and licence stand-ins on 18600/18610/18680 (the decode key is the one the calls
     * file gives initSdk), the manager host and licence server settings pointing at them, and a bonded Bluetooth
     * reader (an ID card in its field, a blank SIM) at 20:17:06:01:23:45.
     */
    private static void startSunrise(String calls) throws Exception {
        String key = "";
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.contains("\"CDVSunriseRead\"") && line.contains("\"initSdk\"")) {
                key = new JSONArray(line).getJSONArray(2).optString(2, "");
            }
        }
        new stub.server.SunriseDecodeServer(18600, key);
        new stub.server.SunriseManagerServer(18610, 18600);
        new stub.server.SunriseLicenceServer(18680);
        com.renletro.reader.ReaderManagerService.getManager().intManagerHost("127.0.0.1", 18610);
        com.renletro.reader.ReaderAuthenticator.authServers.put("127.0.0.1:18680", "127.0.0.1");
        com.renletro.reader.ReaderAuthenticator.authPort = 18680;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice reader = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("20:17:06:01:23:45");
        org.robolectric.shadows.ShadowBluetoothDevice shadow = org.robolectric.shadow.api.Shadow.extract(reader);
        shadow.setBondState(android.bluetooth.BluetoothDevice.BOND_BONDED);
        shadow.setName("SR-BT");
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(reader));
        stub.device.SunriseReader.register("20:17:06:01:23:45", new stub.device.SunriseReader("SR-V2.1", "A1F3B20A3F")
                .setCard(new stub.device.IdCardChip(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88},
                        "张三", "1", "01", "19900102", "北京市东城区正义路1号", "110101199001021234", "北京市公安局东城分局",
                        "20150301", "20350301", new byte[1024], null))
                .setSim(new stub.device.SimCardChip("89860012345678901234", null,
                        new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x12, 0x34, 0x56, 0x78, (byte) 0x90})));
    }

    private static void giveLocation(Context context, String latLng) {
        if (latLng == null) {
            return;
        }
        String[] parts = latLng.split(",");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper and plays Android's part for started activities and services, until the replies stop. */
    @SuppressWarnings("unchecked")
    void waitForReplies(Application app, Activity main, long waitMs) throws Exception {
        long start = System.currentTimeMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0) { // not the plain startActivity of SplashActivity
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(forResult.intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, forResult.intent).setup();
                ShadowActivity started = shadowOf(controller.get());
                shadowOf(main).receiveResult(forResult.intent, started.getResultCode(), started.getResultIntent());
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                services.add(Robolectric.buildService(cls, service).create().startCommand(0, services.size() + 1));
                continue;
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                for (ServiceController<? extends Service> controller : new ArrayList<>(services)) {
                    if (controller.get().getClass().getName().equals(stopped.getComponent().getClassName())) {
                        controller.destroy();
                        services.remove(controller);
                    }
                }
                continue;
            }
            long now = System.currentTimeMillis();
            if (lastReply > 0 && now - lastReply >= 1000) {
                return;
            }
            if (now - start >= waitMs) {
                if (lastReply == 0) {
                    System.out.println("< (no reply in " + waitMs / 1000 + " s)");
                }
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock runs as on a device
        }
    }

    private void print(PluginResult result) {
        lastReply = System.currentTimeMillis();
        String status = PluginResult.Status.values()[result.getStatus()].name();
        String message = result.getMessageType() == PluginResult.MESSAGE_TYPE_ARRAYBUFFER
                ? "base64:" + result.getMessage() : result.getMessage();
        System.out.println("< " + status + " " + message + (result.getKeepCallback() ? " keep" : ""));
    }
}
