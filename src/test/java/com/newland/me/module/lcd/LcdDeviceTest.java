package com.newland.me.module.lcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.newland.K21Terminal;

import com.newland.device.K21Fixture;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDevice;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LcdDeviceTest {

    private final K21Fixture k21 = new K21Fixture();
    private final LcdDevice lcd = new LcdDevice(new BaseDevice(k21.app));

    private final Menu balance = new Menu("101", "余额");
    private final Menu topUp = new Menu("201", "充值");
    private final MenuRoot root = new MenuRoot(balance, new Menu("200", "卡片", topUp, new Menu("202", "记录")));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void drawShowsTheTextAtTheCursor() {
        lcd.clearScreen();
        lcd.draw(ISOUtils.hexString("请刷卡".getBytes(Charset.forName("GBK"))));
        assertEquals("请刷卡", k21.terminal.peripherals.getScreen());
        assertEquals(3, lcd.getCursorPosition().getX());
    }

    @Test
    public void showMenuGivesTheChosenMenu() {
        k21.terminal.press((byte) '2', (byte) '1');
        assertSame(topUp, lcd.showMenu(root, 5, TimeUnit.SECONDS));
    }

    @Test
    public void aLoadedMenuIsLaunchedAndGivesTheChosenCode() {
        assertEquals(LoadMenuResult.SUCCESS, lcd.loadMenu(root, 30, TimeUnit.SECONDS));
        k21.terminal.press((byte) '1');
        assertEquals("00101", lcd.launchMenu(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancellingTheMenuGivesNull() {
        k21.terminal.press(K21Terminal.KEY_CANCEL);
        assertNull(lcd.showMenu(root, 5, TimeUnit.SECONDS));
    }
}
