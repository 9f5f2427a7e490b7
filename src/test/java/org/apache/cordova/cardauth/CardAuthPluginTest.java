package org.apache.cordova.cardauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.apache.cordova.PluginCalls.error;
import static org.apache.cordova.PluginCalls.idle;
import static org.apache.cordova.PluginCalls.ok;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyrelio.read.client.Host;
import com.cyrelio.read.client.MainActivity;
import com.tencent.authsdkapi.config.AuthConfig;
import com.tencent.authsdkapi.config.IdentifySDKConfig;
import com.tencent.authsdkapi.manager.ReportHelper;
import com.tencent.authsdkapi.manager.identity.IdentityActionImpl;
import com.tencent.authsdkapi.net.NetworkTask;
import com.tencent.authsdkapi.utils.Base64Utils;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.apache.cordova.PluginCalls;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.IauthServer;

@RunWith(RobolectricTestRunner.class)
public class CardAuthPluginTest {

    private static String URL;
    private static final String SIG = "read-client-key";

    private Context context;

    @Before
    public void setUp() throws Exception {
        // a free port: the start console's 18444 may be in use by another run
        URL = "https://127.0.0.1:" + IauthServer.start(0) + "/iauth";
        context = RuntimeEnvironment.getApplication();
    }

    // the app: init, the licence check, and the plugin's own checks

    @Test
    public void initEndsInThePackageRefusalAndTheActionsStaySilent() throws Exception {
        MainActivity main = Host.start(new Intent());
        JSONObject reply = ok(call(main, "initHYAuthSdk", "[\"" + URL + "\",\"read-client\",\"" + SIG + "\"]", 1).last());
        assertEquals("-1", reply.getString("errorcode"));
        assertEquals("包名错误，请联系sdk开发人员！", reply.getString("errormsg"));
        assertTrue(call(main, "appAuth", "[0,\"110101199001011234\",\"张三\",\"\",\"" + SIG + "\"]", 0).results.isEmpty());
    }

    @Test
    public void aMalformedUrlGivesTheConfigError() throws Exception {
        MainActivity main = Host.start(new Intent());
        JSONObject reply = ok(call(main, "initHYAuthSdk", "[\"" + URL.substring("https://".length()) + "\",\"read-client\",\"" + SIG + "\"]", 1).last());
        assertEquals("获取配置失败！", reply.getString("errormsg"));
    }

    @Test
    public void missingArgumentsAndTextThatIsNotAnImageAreRefused() throws Exception {
        MainActivity main = Host.start(new Intent());
        JSONObject reply = error(call(main, "initHYAuthSdk", "[\"" + URL + "\",\"\",\"" + SIG + "\"]", 1).last());
        assertEquals("参数不正确", reply.getString("errormsg"));
        reply = error(call(main, "liveDetect", "[\"110101199001011234\",\"张三\",\"/v.mp4\",\"\",\"" + SIG + "\"]", 1).last());
        assertEquals("参数不正确", reply.getString("errormsg"));
        reply = error(call(main, "getOCRInfo", "[1,\"not base64!\",\"" + SIG + "\"]", 1).last());
        assertEquals("-2", reply.getString("errorcode"));
        assertEquals("图片解析失败", reply.getString("errormsg"));
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), call(main, "other", "[]", 0).last().getStatus());
    }

    // behind init: NetworkTask -> NetworkManager -> iauth stand-in -> IdentityActionImpl

    @Test
    public void appAuthIssuesTheTokenTheSdkKeeps() throws Exception {
        Result result = appAuth();
        assertTrue(result.success);
        IdentityActionImpl.Appauth auth = (IdentityActionImpl.Appauth) result.info;
        assertEquals(0, auth.errorcode);
        assertEquals(32, auth.token.length());
        assertEquals(auth.token, IdentifySDKConfig.getAuthToken());
        assertEquals("", auth.sceneID);
    }

    @Test
    public void liveCodeIsGivenForTheToken() throws Exception {
        appAuth();
        Result result = send("api_getlivecode", "appid=read-client&token=" + IdentifySDKConfig.getAuthToken());
        assertTrue(result.success);
        assertTrue(((IdentityActionImpl.LiveCode) result.info).liveCode.matches("\\d{4}"));
    }

    @Test
    public void liveDetectAcceptsTheIssuedCodeAndRefusesAnother() throws Exception {
        appAuth();
        String token = IdentifySDKConfig.getAuthToken();
        String code = ((IdentityActionImpl.LiveCode) send("api_getlivecode", "appid=read-client&token=" + token).info).liveCode;
        File video = File.createTempFile("live", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String videoContent = URLEncoder.encode(Base64Utils.encodeBase64File(video.getPath()), "UTF-8");
        String form = "live_type=1&ID=110101199001011234&name=张三&video_type=2&video_content=" + videoContent
                + "&validate_data=CODE&level=1&appid=read-client&token=" + token;

        Result result = send("api_livedetectfour", form.replace("CODE", code));
        assertTrue(result.success);
        assertEquals(0, result.info.errorcode);

        result = send("api_livedetectfour", form.replace("CODE", code.equals("0000") ? "0001" : "0000"));
        assertFalse(result.success);
        assertEquals(1004, result.info.errorcode);
        assertEquals("验证码错误", result.info.errormsg);
    }

    @Test
    public void ocrInfoComesBackForAnImage() throws Exception {
        appAuth();
        String image = URLEncoder.encode(Base64Utils.bitmapToBase64(face()), "UTF-8");
        Result result = send("api_ocrinfo", "ocr_type=2&image_content=" + image + "&pictype=0&appid=read-client&token="
                + IdentifySDKConfig.getAuthToken());
        assertTrue(result.success);
        IdentityActionImpl.OcrInfo ocr = (IdentityActionImpl.OcrInfo) result.info;
        assertEquals(0, ocr.errorcode);
        assertEquals("", ocr.idcard);
    }

    @Test
    public void oneVsOneGivesANewToken() throws Exception {
        appAuth();
        String token = IdentifySDKConfig.getAuthToken();
        Result result = send("api_onevsone", "token=" + token + "&uid=r1&appid=read-client&image2="
                + URLEncoder.encode(Base64Utils.bitmapToBase64(face()), "UTF-8") + "&compare_type=1&ID=110101199001011234&name=张三");
        assertTrue(result.success);
        String next = ((IdentityActionImpl.OneVsOneCode) result.info).token;
        assertEquals(32, next.length());
        assertNotEquals(token, next);
    }

    @Test
    public void aTokenThatWasNeverIssuedIsRefused() throws Exception {
        appAuth();
        Result result = send("api_getlivecode", "appid=read-client&token=unknown");
        assertFalse(result.success);
        assertEquals(1002, result.info.errorcode);
    }

    @Test
    public void aServerThatCannotBeReachedGives840() throws Exception {
        IdentifySDKConfig.setContext(context);
        IdentifySDKConfig.setAuthConfig(new AuthConfig("https://127.0.0.1:1/iauth", "read-client", SIG, context.getPackageName()));
        Result result = send("api_getlivecode", "appid=read-client&token=x");
        assertFalse(result.success);
        assertEquals(-840, result.info.errorcode);
    }

    /** api_auth with the fields AuthSDKApi.AuthMethod.appAuth sends, after the config init would have set. */
    private Result appAuth() throws Exception {
        IdentifySDKConfig.setContext(context);
        IdentifySDKConfig.setAuthConfig(new AuthConfig(URL, "read-client", SIG, context.getPackageName()));
        String uid = ReportHelper.getHelper(context).getAndroidID();
        return send("api_auth", "appid=read-client&type=0&uid=" + uid + "&ID=110101199001011234&name=张三");
    }

    private static class Result {
        boolean done;
        boolean success;
        IdentityActionImpl.Base info;
    }

    /** A NetworkTask POST as AuthSDKApi runs it, waiting (10 s at most) for IdentityActionImpl's callback. */
    private Result send(String method, String postData) throws Exception {
        Result result = new Result();
        new NetworkTask(postData, method, ReportHelper.getHelper(context).getUA(), SIG,
                new IdentityActionImpl(method, (success, info) -> {
                    result.done = true;
                    result.success = success;
                    result.info = info;
                })).execute();
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(method + " answered", result.done);
        return result;
    }

    private static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 190, 160));
        return bitmap;
    }

    /** Runs the action and waits (10 s at most) for n replies, or 500 ms when none is awaited. */
    private static Host.Replies call(MainActivity main, String action, String args, int n) throws Exception {
        Host.Replies replies = PluginCalls.call(main, "CardAuthPlugin", action, args, Math.max(n, 1), n == 0 ? 500 : 10000);
        for (PluginResult result : replies.results) {
            assertTrue(result.getStatus() == PluginResult.Status.INVALID_ACTION.ordinal() || result.getKeepCallback());
        }
        return replies;
    }
}
