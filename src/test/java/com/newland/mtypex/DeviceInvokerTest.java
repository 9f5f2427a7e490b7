package com.newland.mtypex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.newland.K21Terminal;

import com.newland.device.K21Fixture;
import com.newland.me.command.keypad.KeypadReading;
import com.newland.me.emv.config.SwitchCommand;
import com.newland.me.keypad.FunctionKeyResult;
import com.newland.me.keypad.KeyPressResult;
import com.newland.me.menu.LoadMenuCommand;
import com.newland.me.menu.LoadMenuCommandResult;
import com.newland.me.menu.ShowMenuCommand;
import com.newland.me.menu.ShowMenuResult;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInvokerTest {

    private final K21Fixture k21 = new K21Fixture();
    private final DeviceInvoker invoker = new BaseDevice(k21.app).getInvoker();

    private final Menu balance = new Menu("101", "余额查询");
    private final Menu topUp = new Menu("201", "充值");
    private final Menu history = new Menu("202", "记录");
    private final MenuRoot root = new MenuRoot(balance, new Menu("200", "卡片", topUp, history));

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void keypadReadingNotifiesEachKeyWithTheTextAndEndsOnEnter() {
        k21.terminal.press((byte) '1', (byte) '2', (byte) '3', (byte) '4', K21Terminal.KEY_ENTER);
        List<CommandResponse> keys = new ArrayList<>();
        FunctionKeyResult end = invoker.invoke(new KeypadReading(5000, 1, 1, 8, DispType.NORMAL, "金额", null),
                8, TimeUnit.SECONDS, keys::add);

        assertEquals(4, keys.size());
        assertEquals(new BigDecimal("12.34"), ((KeyPressResult) keys.get(3)).getValueAmount());
        assertEquals(K21Terminal.KEY_ENTER, end.getFunctionKey());
        assertNull(end.getText());
    }

    @Test
    public void menuIsLoadedInFieldOrderThenShownAndAKeyPathChoosesAnItem() {
        LoadMenuCommandResult loaded = (LoadMenuCommandResult) invoker.invoke(new LoadMenuCommand(root, 30, TimeUnit.SECONDS),
                3, TimeUnit.SECONDS, null);
        assertEquals(LoadMenuResult.SUCCESS, loaded.getLoadMenuResult());
        assertEquals(30, k21.terminal.getMenuTimeout());
        assertEquals(4, k21.terminal.getLoadedMenu().size());
        assertEquals("记录", k21.terminal.getLoadedMenu().get(3).content);

        k21.terminal.press((byte) '2', (byte) '2');
        ShowMenuCommand show = new ShowMenuCommand(root, 5, TimeUnit.SECONDS);
        ShowMenuResult shown = (ShowMenuResult) invoker.invoke(show, 8, TimeUnit.SECONDS, null);
        assertSame(history, show.getMenus().get(shown.getSelectedIndex()));
    }

    @Test
    public void cancelKeyEndsTheMenu() {
        k21.terminal.press(K21Terminal.KEY_CANCEL);
        ShowMenuResult shown = (ShowMenuResult) invoker.invoke(new ShowMenuCommand(root, 5, TimeUnit.SECONDS),
                8, TimeUnit.SECONDS, null);
        assertEquals(true, shown.isCancelled());
    }

    @Test
    public void switchCommandSetsTheWorkingModeAndEndState() {
        CommandResponse rsp = invoker.invoke(new SwitchCommand(EmvWorkingMode.GENERAL, false), 3, TimeUnit.SECONDS, null);
        assertEquals("00", rsp.getAnswerCode());
        assertEquals(EmvWorkingMode.GENERAL, k21.terminal.getEmvMode());
        assertEquals(1, k21.terminal.getEmvEndState());
    }

    @Test
    public void aCancelledCommandGivesNull() throws Exception {
        final KeypadReading reading = new KeypadReading(5000, 2, 1, 8, DispType.NORMAL, null, null);
        new Thread(() -> {
            try {
                while (!k21.terminal.isBusy()) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            reading.cancel();
        }).start();
        assertNull(invoker.invoke(reading, 8, TimeUnit.SECONDS, null));
    }

    @Test
    public void anAnswerOtherThan00CarriesOnlyTheAnswerCode() {
        ShowMenuResult rsp = invoker.invoke(new Unknown(), 3, TimeUnit.SECONDS, null);
        assertEquals("FF", rsp.getAnswerCode());
        assertEquals(0, rsp.getSelectedIndex());
    }

    /** A command the K21 does not know. */
    @CommandEntity(commandCode = {0x7e, 0x01}, responseClass = ShowMenuResult.class)
    static class Unknown extends AbstractCommand<ShowMenuResult> {
    }
}
