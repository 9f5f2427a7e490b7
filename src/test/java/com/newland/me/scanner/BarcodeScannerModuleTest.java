package com.newland.me.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.newland.scan.ScanUtil;

import com.newland.device.K21Fixture;
import com.newland.mtype.module.common.scanner.BarcodeScanner;
import com.newland.mtype.module.common.scanner.ScannerListener;
import com.newland.mtypex.BaseDevice;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerModuleTest {

    private final K21Fixture k21 = new K21Fixture();
    private final BarcodeScanner scanner = new BarcodeScannerModule(new BaseDevice(k21.app)).getDefault();
    private final LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    private final ScannerListener listener = new ScannerListener() {
        @Override
        public void onResponse(String[] barcodes) {
            heard.add(barcodes);
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    };

    @After
    public void closeChannel() {
        k21.close();
    }

    @Test
    public void aLabelInFrontIsReadThenTheScanEndsAtItsTime() throws InterruptedException {
        ScanUtil.show("6901234567892");
        long start = System.currentTimeMillis();
        scanner.scan(listener, 1, TimeUnit.SECONDS);

        assertArrayEquals(new String[]{"6901234567892"}, (String[]) heard.poll(2, TimeUnit.SECONDS));
        assertEquals("finish", heard.poll(2, TimeUnit.SECONDS));
        assertEquals(1, (System.currentTimeMillis() - start + 500) / 1000);
    }

    @Test
    public void stopEndsTheScanAtOnce() throws InterruptedException {
        scanner.scan(listener, 30, TimeUnit.SECONDS);
        scanner.stopScan();
        assertEquals("finish", heard.poll(2, TimeUnit.SECONDS));
        assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
    }
}
