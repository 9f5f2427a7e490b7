package org.apache.cordova.bregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.apache.cordova.PluginCalls.error;
import static org.apache.cordova.PluginCalls.idle;
import static org.apache.cordova.PluginCalls.ok;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.cyrelio.read.client.App;
import com.cyrelio.read.client.Host;
import com.cyrelio.read.client.MainActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.apache.cordova.PluginCalls;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.BRegionTokenServer;

@RunWith(RobolectricTestRunner.class)
public class BRegionPluginTest {

    private static final String URL = "https://127.0.0.1:18443";

    @BeforeClass
    public static void startServer() throws Exception {
        BRegionTokenServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // the port is fixed by config.xml: free it for other runs on this machine
        BRegionTokenServer.stop();
    }

    @Before
    public void setUp() {
        App.BRegionMap = null;
        App.BRegionError = null;
    }

    @Test
    public void getTokenGivesTheTokenOfTheLaunch() throws Exception {
        MainActivity main = Host.start(new Intent().putExtra("info", info("read-client", "a1b2c3", "")));
        awaitSignOn();
        JSONObject reply = ok(call(main, "getToken", "[]", 1).last());
        assertEquals(token("a1b2c3", "com.velmero.region", "signature"), reply.getString("access_token"));
        assertEquals("m01", reply.getString("model_code"));
        assertEquals(reply.getString("access_token"), reply.getString("data"));
    }

    @Test
    public void initExchangesTheCodeWithTheSignatureOfTheBundle() throws Exception {
        byte[] cert = {1, 2, 3, 4};
        PackageInfo bundle = new PackageInfo();
        bundle.packageName = "com.velmero.region";
        bundle.applicationInfo = new ApplicationInfo();
        bundle.applicationInfo.packageName = bundle.packageName;
        bundle.signatures = new Signature[]{new Signature(cert)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bundle);
        String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.NO_WRAP);

        MainActivity main = Host.start(new Intent().putExtra("info", info("read-client", "a1b2c3", ",\"pending\":{\"n\":1}")));
        awaitSignOn();
        assertTrue(App.BRegionMap.get("pending") instanceof Map);
        Host.Replies replies = call(main, "init", "[\"" + URL + "\",\"read-client-secret\"]", 1);
        JSONObject reply = ok(replies.last());
        assertEquals(token("a1b2c3", "com.velmero.region", URLEncoder.encode(signature, "UTF-8")), reply.getString("access_token"));
        assertEquals(App.BRegionMap.get("access_token"), reply.getString("access_token"));
    }

    @Test
    public void aLaunchWithoutInfoIsRefusedByBothActions() throws Exception {
        MainActivity main = Host.start(new Intent());
        assertNull(App.BRegionMap);
        assertEquals("非法进入", error(call(main, "getToken", "[]", 1).last()).getString("errormsg"));
        assertEquals("非法进入", error(call(main, "init", "[\"" + URL + "\",\"read-client-secret\"]", 1).last()).getString("errormsg"));
    }

    @Test
    public void anInfoThatIsNotBase64IsKeptAsTheError() throws Exception {
        MainActivity main = Host.start(new Intent().putExtra("info", "x"));
        assertEquals("bad base-64", error(call(main, "getToken", "[]", 1).last()).getString("errormsg"));
    }

    @Test
    public void anAppIdOtherThanTheLocalOneIsRefused() throws Exception {
        MainActivity main = Host.start(new Intent().putExtra("info", info("other-app", "a1b2c3", "")));
        assertEquals("操作非法,appid验证失败！", App.BRegionError);
        JSONObject reply = error(call(main, "init", "[\"" + URL + "\",\"read-client-secret\"]", 1).last());
        assertEquals("-1", reply.getString("errorcode"));
        assertEquals("操作非法,appid验证失败！", reply.getString("errormsg"));
    }

    @Test
    public void theServerRefusesAnEmptySecretWithItsRet() throws Exception {
        MainActivity main = Host.start(new Intent().putExtra("info", info("read-client", "a1b2c3", "")));
        awaitSignOn();
        JSONObject reply = error(call(main, "init", "[\"" + URL + "\",\"\"]", 1).last());
        assertEquals("1", reply.getString("errorcode"));
        assertEquals("secret_key无效", reply.getString("errormsg"));
    }

    @Test
    public void anEmptyServerUrlIsAnError() throws Exception {
        MainActivity main = Host.start(new Intent().putExtra("info", info("read-client", "a1b2c3", "")));
        awaitSignOn();
        JSONObject reply = error(call(main, "init", "[\"\",\"read-client-secret\"]", 1).last());
        assertEquals("-1", reply.getString("errorcode"));
        assertEquals("Error:serverUrl=,secretKey=read-client-secret,出错了，参数http不能为空！", reply.getString("errormsg"));
    }

    @Test
    public void aNewIntentIsHandedToTheSdk() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("info", info("read-client", "a1b2c3", ""))).setup();
        awaitSignOn();
        Intent relaunch = new Intent();
        controller.newIntent(relaunch);
        assertEquals(relaunch, controller.get().getIntent());
        assertNull(App.BRegionMap);
        assertEquals("非法进入", App.BRegionError);
    }

    @Test
    public void aTokenThatComesAfterTheScreenIsGoneIsDropped() throws Exception {
        Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("info", info("read-client", "a1b2c3", ""))).setup().destroy();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
        }
        assertNull(App.BRegionMap);
    }

    private static String info(String appId, String code, String more) {
        String json = "{\"bundle_id\":\"com.velmero.region\",\"app_id\":\"" + appId + "\",\"authentication_code\":\"" + code
                + "\",\"model_code\":\"m01\"" + more + "}";
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String token(String code, String bundle, String signature) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-256").digest((code + "|read-client|read-client-secret|" + bundle + "|" + signature)
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : sha) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 32);
    }

    /** Runs the action and waits (10 s at most) until it has sent n replies, which BRegionPlugin keeps. */
    private static Host.Replies call(MainActivity main, String action, String args, int n) throws Exception {
        Host.Replies replies = PluginCalls.call(main, "BRegionPlugin", action, args, n, 10000);
        for (PluginResult result : replies.results) {
            assertTrue(result.getKeepCallback());
        }
        return replies;
    }

    /** Waits (10 s at most) for the activity's token exchange at start. */
    private static void awaitSignOn() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (App.BRegionMap == null && App.BRegionError == null && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("sign-on error: " + App.BRegionError, App.BRegionMap != null);
    }
}
