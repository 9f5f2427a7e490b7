package com.newland.me.printer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.newland.K21Printer;
import android.newland.K21Security;

import com.newland.device.K21Fixture;
import com.newland.me.security.K21SecurityModuleImpl;
import com.newland.mtype.DeviceType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.BaseDevice;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterModuleTest {

    private final K21Fixture k21 = new K21Fixture();
    private final K21Printer paper = new K21Printer(k21.terminal);
    private final BaseDevice device = new BaseDevice(k21.app);
    private final PrinterModule printer = new PrinterModule(device);

    {
        new K21Security(k21.terminal, DeviceType.N900);
        device.register(new K21SecurityModuleImpl(device));
    }

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void textIsPrintedOnThePaper() {
        assertEquals(PrinterResult.SUCCESS, printer.print("商户名称: 测试\n金额: 12.34", 5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("商户名称: 测试", "金额: 12.34"), paper.getPaper());
    }

    @Test
    public void aBitmapIsPrintedDotByDot() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 2; x < 5; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
        }
        bitmap.setPixel(9, 1, Color.BLACK);

        assertEquals(PrinterResult.SUCCESS, printer.print(0, bitmap, 5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("..###.....", ".........#"), paper.getPaper());
    }

    @Test
    public void withoutPaperNothingIsPrinted() {
        paper.setPaperIn(false);
        assertEquals(PrinterResult.GENERAL_ERROR, printer.print("x", 5, TimeUnit.SECONDS));
        assertEquals(0, paper.getPaper().size());
    }
}
