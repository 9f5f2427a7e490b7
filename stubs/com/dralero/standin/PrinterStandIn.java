// Stand-in for the terminal's thermal printer service ("dralero_device_printer"): records on its paper log
// the bytes it is sent and the bitmaps it prints as 1-bit rows of 384 dots; with the paper out it prints
// nothing and reports the error.
package com.dralero.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dralero.dev.printer.IPrinter;
import com.dralero.dev.printer.IPrinterStateChangedListener;

import java.io.ByteArrayOutputStream;

public class PrinterStandIn extends IPrinter.Stub {
    private static final int NO_PAPER = 0x20;
    private static final int DOTS = 384;

    private final DeviceWorker worker = new DeviceWorker("printer-standin");
    private final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    private boolean paperOut;
    private int waitingTimeout;

    public synchronized void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    /** What has been printed so far. */
    public synchronized byte[] getPaper() {
        return paper.toByteArray();
    }

    public synchronized void tearOff() {
        paper.reset();
    }

    public synchronized int getWaitingTimeout() {
        return waitingTimeout;
    }

    @Override
    public synchronized void print(byte[] data, IPrinterStateChangedListener listener) {
        if (paperOut) {
            worker.post(() -> listener.onPrintError(NO_PAPER, "打印机缺纸"));
            return;
        }
        paper.write(data, 0, data.length);
        worker.post(listener::onPrintFinished);
    }

    /** Modes 2 and 3 centre the bitmap. */
    @Override
    public void printBMP(Bitmap bmp, int mode, IPrinterStateChangedListener listener) {
        printRows(bmp, mode == 2 || mode == 3 ? 1 : 0, listener);
    }

    /** Mode 0 left, 1 centre, 2 right. */
    @Override
    public void printBMPFast(Bitmap bmp, int mode, IPrinterStateChangedListener listener) {
        printRows(bmp, mode, listener);
    }

    private synchronized void printRows(Bitmap bmp, int align, IPrinterStateChangedListener listener) {
        if (paperOut) {
            worker.post(() -> listener.onPrintError(NO_PAPER, "打印机缺纸"));
            return;
        }
        int width = Math.min(bmp.getWidth(), DOTS);
        int offset = align == 1 ? (DOTS - width) / 2 : align == 2 ? DOTS - width : 0;
        for (int y = 0; y < bmp.getHeight(); y++) {
            byte[] row = new byte[DOTS / 8];
            for (int x = 0; x < width; x++) {
                int c = bmp.getPixel(x, y);
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && lum < 128) {
                    int dot = offset + x;
                    row[dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
            paper.write(row, 0, row.length);
        }
        worker.post(listener::onPrintFinished);
    }

    @Override
    public synchronized int getPrintState() {
        return paperOut ? NO_PAPER : 0;
    }

    @Override
    public synchronized void setWaitingTimeout(int timeout) {
        waitingTimeout = timeout;
    }
}
