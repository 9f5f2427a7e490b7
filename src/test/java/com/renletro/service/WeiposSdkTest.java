package com.renletro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renletro.api.AuthorizationApi;
import com.renletro.api.PrintAlignment;
import com.renletro.api.PrintFontSize;
import com.renletro.api.PrintFontStyle;
import com.renletro.api.PrintFontType;
import com.renletro.api.PrinterApi;
import com.renletro.api.WeiposListener;
import com.renletro.authorize.AuthorizationService;
import com.renletro.authorize.AuthorizeServiceStub;
import com.renletro.biz.WeiposServiceApp;

@RunWith(RobolectricTestRunner.class)
public class WeiposSdkTest {

    private static final WeiposServiceApp weipos = new WeiposServiceApp("2.3.0");

    private static final List<String> events = new ArrayList<>();

    private final WeiposSdk sdk = (WeiposSdk) WeiposSdk.getInstance();

    @Before
    public void connect() throws Exception {
        if (events.contains("connected")) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.weipass.action.bizservice").setPackage("cn.weipass.service"),
                new ComponentName("cn.weipass.service", "cn.weipass.service.BizService"), weipos);
        sdk.init(RuntimeEnvironment.getApplication(), new WeiposListener() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onError(String message) {
                events.add("error " + message);
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }
        });
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void initConnectsToTheWeiposService() {
        assertEquals(List.of("connected"), events);
        assertEquals("2.3.0", sdk.getSdkVersion());
    }

    @Test
    public void aPrintedPageHoldsTheTextAndTheScaledImage() throws Exception {
        Bitmap wide = Bitmap.createBitmap(768, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        List<String> results = new ArrayList<>();
        PrinterApi printer = sdk.getPrinterService();
        printer.setCallback((status, info) -> results.add(status + " " + info));
        printer.printText("hello", PrintFontType.DEFAULT, PrintFontSize.MEDIUM, PrintFontStyle.NORMAL);
        printer.printImage(png.toByteArray(), PrintAlignment.CENTER);
        printer.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("hello", "<image 384x100>"), weipos.printer.pages.get(weipos.printer.pages.size() - 1));
        assertEquals(List.of("1 ok"), results);
    }

    @Test
    public void track2ReadsBackAsSwiped() {
        weipos.magnetic.swipe("6222021234567890123=25121010000000000");
        assertEquals("6222021234567890123=25121010000000000", sdk.getScannerService().readTrack());
    }

    @Test
    public void theAuthoriseServiceRefuses() throws Exception {
        AuthorizationManager manager = (AuthorizationManager) sdk.getService(AuthorizationApi.class);
        AuthorizationService auth = AuthorizeServiceStub.asInterface(sdk.getWuiService().getService("service_authorize"));
        assertEquals(-1, auth.authorize("WPOS-3", "appKey", "appSecret"));
        assertFalse(auth.isAuthorized());
        assertNull(auth.getAuthorizeInfo());
        auth.authorizeBatch("WPOS-3", Map.of("appKey", "appSecret"), 0, List.of("com.cyrelio.read.client"));
        assertTrue(manager.handler.hasMessages(0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
