package org.apache.cordova.kaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.cyrelio.read.client.Host;
import com.cyrelio.read.client.MainActivity;
import com.cyrelio.sdk.nfc.KaerNfcStandIns;
import com.cyrelio.sdk.nfc.ShadowNfcB;

import org.apache.cordova.CordovaPlugin;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import stub.server.KaerDecodeServer;

/** CDVKaerNfcPlugin's jobs from the JS side, in the running app, against the decode server and card stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowNfcB.class)
public class CDVKaerNfcPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private KaerDecodeServer server;
    private MainActivity main;
    private CordovaPlugin plugin;
    private Host.Replies replies;

    @Before
    public void setUp() throws Exception {
        server = KaerNfcStandIns.start(app, 0);
        main = Host.start(new android.content.Intent());
        plugin = Host.webView(main).getPluginManager().getPlugin("CDVKaerNfcPlugin");
        replies = new Host.Replies(Host.webView(main));
    }

    @After
    public void tearDown() throws Exception {
        plugin.onDestroy();
        server.close();
    }

    private PluginResult call(String action, JSONArray args, int replyCount) throws Exception {
        plugin.execute(action, args, replies);
        for (int i = 0; i < 500 && replies.results.size() < replyCount; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            KaerNfcStandIns.afterCall(app);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return replies.last();
    }

    private JSONArray init(String password) {
        return new JSONArray().put("127.0.0.1:" + server.getPort()).put("demo").put(password).put(false);
    }

    @Test
    public void initThenReadGivesTheIdentity() throws Exception {
        assertEquals("{\"errorcode\":\"0\",\"errormsg\":\"成功\"}", call("init", init("demo"), 1).getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), call("enableDispatch", new JSONArray(), 2).getStatus());
        PluginResult read = call("readCardWithIntent", new JSONArray(), 3);
        assertEquals(read.getMessage(), PluginResult.Status.OK.ordinal(), read.getStatus());
        JSONObject identity = new JSONObject(read.getMessage());
        assertEquals(22, identity.length());
        assertEquals(1, identity.getInt("resultCode"));
        assertEquals("张三", identity.getString("partyName"));
        assertEquals("110101199001011234", identity.getString("certNumber"));
        assertEquals("1122334455667788", identity.getString("dn"));
        assertTrue(identity.getString("picImgData").startsWith("/9j/"));
        assertTrue(app.getSharedPreferences("CDVKaerNfcPlugin", 0).getBoolean("NfcPhoneReadOk", false));
    }

    @Test
    public void refusedLoginGivesTheServerCode() throws Exception {
        PluginResult result = call("init", init("wrong"), 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("182", new JSONObject(result.getMessage()).getString("errorcode"));
    }

    @Test
    public void shortArgumentsAreRefused() throws Exception {
        assertEquals("{\"errorcode\":\"-1\",\"errormsg\":\"参数不正确\"}",
                call("init", new JSONArray().put("127.0.0.1:1"), 1).getMessage());
    }

    @Test
    public void readBeforeInitIsRefused() throws Exception {
        assertEquals("{\"errorcode\":\"-1\",\"errormsg\":\"未初始化\"}",
                call("readCardWithIntent", new JSONArray(), 1).getMessage());
    }

    @Test
    public void nfcOffAsksAndNoGivesTheError() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        plugin.execute("init", init("demo"), replies);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"errorcode\":\"-1\",\"errormsg\":\"未打开NFC\"}", replies.last().getMessage());
    }

    @Test
    public void nfcTurnedOffBeforeAReadAnswersTheRead() throws Exception {
        call("init", init("demo"), 1);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        Host.Replies read = new Host.Replies(Host.webView(main));
        plugin.execute("readCardWithIntent", new JSONArray(), read);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"errorcode\":\"-1\",\"errormsg\":\"未打开NFC\"}", read.last().getMessage());
    }

    @Test
    public void nfcOffGoToOpensTheNfcSettings() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        plugin.execute("init", init("demo"), replies);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(replies.results.isEmpty());
    }

    @Test
    public void phoneWithoutNfc() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        try {
            assertEquals("{\"errorcode\":\"-1\",\"errormsg\":\"手机不支持NFC功能\"}", call("init", init("demo"), 1).getMessage());
        } finally {
            ShadowNfcAdapter.setNfcHardwareExists(true);
        }
    }
}
