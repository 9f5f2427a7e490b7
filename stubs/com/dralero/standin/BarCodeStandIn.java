// Stand-in for the terminal's barcode scanner service ("dralero_device_bardcode"): scans the labels put in
// front of it, checking the check digit of EAN-13, UPC-A and EAN-8 labels.
package com.dralero.standin;

import com.dralero.dev.barcode.IBarCode$Stub;
import com.dralero.dev.base.BinderRet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

public class BarCodeStandIn extends IBarCode$Stub {
    private static final int DEV_ID = 15;
    private static final int CANCELED = 129;
    private static final int FAILED = 130;

    private final Deque<String> labels = new ArrayDeque<>();
    private boolean waiting;
    private boolean canceled;
    private long waitMs = 3000;

    /** Puts a label in front of the scanner. */
    public synchronized void show(String label) {
        labels.add(label);
        notifyAll();
    }

    public synchronized void setWaitMs(long waitMs) {
        this.waitMs = waitMs;
    }

    @Override
    public synchronized BinderRet scanBarCode() {
        waiting = true;
        canceled = false;
        try {
            if (!DeviceWorker.await(this, () -> !labels.isEmpty() || canceled, waitMs)) {
                return new BinderRet(-2);
            }
        } catch (InterruptedException e) {
            return new BinderRet(-1);
        } finally {
            waiting = false;
        }
        if (canceled) {
            return new BinderRet(DeviceWorker.error(CANCELED, DEV_ID));
        }
        String label = labels.poll();
        if (!checkDigitOk(label)) {
            return new BinderRet(DeviceWorker.error(FAILED, DEV_ID));
        }
        return new BinderRet(0, label.getBytes(StandardCharsets.UTF_8), null);
    }

    @Override
    public synchronized void cancelScan() {
        if (waiting) {
            canceled = true;
            notifyAll();
        }
    }

    /** Mod-10 check digit of the all-digit labels of length 13, 12 and 8; other labels pass. */
    static boolean checkDigitOk(String label) {
        int n = label.length();
        if (!label.matches("[0-9]+") || (n != 13 && n != 12 && n != 8)) {
            return true;
        }
        int sum = 0;
        for (int i = n - 2, w = 3; i >= 0; i--, w = 4 - w) {
            sum += (label.charAt(i) - '0') * w;
        }
        return (10 - sum % 10) % 10 == label.charAt(n - 1) - '0';
    }
}
