package org.apache.cordova.common;

import static org.apache.cordova.PluginCalls.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;

import cn.bingoogolapple.qrcode.zbar.ui.ZbarScanActivity;

import com.cyrelio.read.client.Host;
import com.cyrelio.read.client.MainActivity;
import com.cyrelio.read.client.service.LocationUpdateService;
import com.megvii.livenesslib.LivenessActivity;

import java.io.File;
import java.util.Arrays;

import org.apache.cordova.PluginCalls;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import stub.server.LocationSink;

@RunWith(RobolectricTestRunner.class)
public class CommonPluginTest {

    private static String SINK;

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        SINK = "http://127.0.0.1:" + LocationSink.start(0) + "/location";
        ZbarScanActivity.codeInView = null;
        LivenessActivity.faceInView = null;
        app = RuntimeEnvironment.getApplication();
        main = Host.start(new Intent());
        shadowOf(main).getNextStartedActivityForResult(); // SplashActivity's start of MainActivity
    }

    @Test
    public void qrcodeGivesTheTextOfTheScannedCode() throws Exception {
        ZbarScanActivity.codeInView = "https://example.org/order/42";
        Host.Replies replies = call("qrcode", "[1,0]");
        Intent scan = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertTrue(scan.getBooleanExtra("hiddenExchange", false));
        assertFalse(scan.getBooleanExtra("hiddenImportPhoto", true));
        playStartedActivity();
        assertEquals(PluginResult.Status.OK.ordinal(), replies.last().getStatus());
        assertEquals("\"https:\\/\\/example.org\\/order\\/42\"", replies.last().getMessage());
    }

    @Test
    public void qrcodeWithNoCodeInViewIsAFailedScan() throws Exception {
        Host.Replies replies = call("qrcode", "[0,0]");
        playStartedActivity();
        assertEquals(PluginResult.Status.ERROR.ordinal(), replies.last().getStatus());
        assertEquals("\"扫描失败\"", replies.last().getMessage());
    }

    @Test
    public void livenessWithAFaceGivesItsImages() throws Exception {
        LivenessActivity.faceInView = new File("example/face.png");
        Host.Replies replies = call("livenessCheck", "[\"1,2,3\"]");
        assertEquals("1,2,3", shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("detection_types"));
        playStartedActivity();
        JSONObject images = PluginCalls.ok(replies.last());
        byte[] best = Base64.decode(images.getString("image_best"), Base64.NO_WRAP);
        byte[] env = Base64.decode(images.getString("image_env"), Base64.NO_WRAP);
        assertEquals((byte) 0xFF, best[0]);
        assertEquals((byte) 0xD8, best[1]);
        assertEquals("PNG", new String(env, 1, 3, "US-ASCII"));
    }

    @Test
    public void livenessWithoutAFaceFails() throws Exception {
        Host.Replies replies = call("livenessCheck", "[\"1\"]");
        playStartedActivity();
        assertEquals(PluginResult.Status.ERROR.ordinal(), replies.last().getStatus());
        assertEquals("\"活体检测动作失败\"", replies.last().getMessage());
    }

    @Test
    public void aFailedLivenessGivesItsMessage() throws Exception {
        Host.Replies replies = call("livenessCheck", "[\"1\"]");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Bundle result = new Bundle();
        result.putInt("resultcode", 0);
        result.putString("result", "动作超时");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(result));
        assertEquals("\"动作超时\"", replies.last().getMessage());
    }

    @Test
    public void shortArgumentsAreRefused() throws Exception {
        grantLocation();
        for (String[] call : new String[][]{{"qrcode", "[1]"}, {"livenessCheck", "[]"}, {"uploadMyLocation", "[1,1000]"}}) {
            Host.Replies replies = call(call[0], call[1]);
            assertEquals(call[0], "\"参数不正确\"", replies.results.get(0).getMessage());
            assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), replies.last().getStatus());
        }
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void uploadStartsTheServiceWhichPostsTheFixAndStopStopsIt() throws Exception {
        grantLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
        int posted = LocationSink.bodies.size();

        Host.Replies replies = call("uploadMyLocation", "[1,0,\"" + SINK + "\"]");
        assertEquals("\"\"", replies.last().getMessage());
        assertEquals(SINK, PreferenceManager.getDefaultSharedPreferences(app).getString(app.getPackageName() + "_loc_url", null));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationUpdateService> service = Robolectric.buildService(LocationUpdateService.class, started).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (LocationSink.bodies.size() == posted && System.currentTimeMillis() < end) {
            idle();
        }
        JSONObject body = new JSONObject(LocationSink.bodies.get(posted));
        // GCJ-02 moves a Beijing fix by a few hundred metres
        double latitude = Double.parseDouble(body.getString("latitude"));
        double longitude = Double.parseDouble(body.getString("longitude"));
        assertNotEquals(39.9087, latitude, 1e-4);
        assertEquals(39.9087, latitude, 1e-2);
        assertEquals(116.3975, longitude, 1e-2);
        assertFalse(body.has("address")); // no geocoder result: no address
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        assertTrue(call("uploadMyLocation", "[0]").results.isEmpty());
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getPackageName() + "_loc_service", true));
        service.destroy();
    }

    @Test
    public void theServiceWaitsForTheLocationPermission() throws Exception {
        // the plugin keeps no callback for the permission request, so neither answer gets a reply
        assertTrue(call("uploadMyLocation", "[1,0,\"" + SINK + "\"]").results.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] answer = new int[request.requestedPermissions.length];
        Arrays.fill(answer, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer);
        assertNull(shadowOf(app).getNextStartedService());

        call("uploadMyLocation", "[1,0,\"" + SINK + "\"]");
        request = shadowOf(main).getLastRequestedPermission();
        Arrays.fill(answer, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer);
        assertEquals(LocationUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Host.Replies call(String action, String args) throws Exception {
        return PluginCalls.call(main, "CommonPlugin", action, args, 0, 0);
    }

    /** Android's part: runs the activity the plugin started and hands its result back. */
    @SuppressWarnings("unchecked")
    private void playStartedActivity() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, started.intent).setup().get();
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }
}
