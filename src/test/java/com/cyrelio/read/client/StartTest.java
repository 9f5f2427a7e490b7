package com.cyrelio.read.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyrelio.read.client.util.NativeRouterManger;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchStartsMainActivityWithItsExtrasAndTheFivePlugins() {
        MainActivity main = Host.start(new Intent().putExtra("info", "x"));
        assertEquals("x", main.getIntent().getStringExtra("info"));
        List<String> names = new ArrayList<>();
        for (PluginEntry entry : Host.webView(main).getPluginManager().getPluginEntries()) {
            names.add(entry.service);
        }
        for (String name : new String[]{"BRegionPlugin", "CardAuthPlugin", "CommonPlugin", "CDVKaerNfcPlugin", "CDVSunriseRead"}) {
            assertTrue(name, names.contains(name));
        }
        TypedArray a = main.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.windowActionBar});
        assertTrue(a.hasValue(0));
        a.recycle();
        assertEquals("读卡客户端", main.getString(2131296302));
    }

    @Test
    public void nativeRouterRefusesAnActionWithNoRoute() {
        MainActivity main = Host.start(new Intent());
        PluginManager pluginManager = Host.webView(main).getPluginManager();
        Host.Replies replies = new Host.Replies(Host.webView(main));
        NativeRouterManger.shareInstance().openNative(pluginManager.getPlugin("CoreAndroid"), "x", "{}", replies);
        assertEquals(PluginResult.Status.ERROR.ordinal(), replies.last().getStatus());
        assertEquals("{\"type\":\"NativeError\",\"message\":\"Native_Router.json中未配置[x]\"}", replies.last().getMessage());
    }

    @Test
    public void theConsoleWaitRunsTheClockForADelayedPost() throws Exception {
        MainActivity main = Host.start(new Intent());
        boolean[] ran = {false};
        new Handler(Looper.getMainLooper()).postDelayed(() -> ran[0] = true, 500);
        new StartConsole().waitForReplies(main.getApplication(), main, 2000);
        assertTrue(ran[0]);
    }
}
