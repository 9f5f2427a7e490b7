// Stand-in for the terminal's 2-line OLED display service ("dralero_device_oled_service"): shows the GBK
// lines it is sent.
package com.dralero.standin;

import com.dralero.dev.oled.IOled$Stub;

import java.nio.charset.Charset;

public class OledStandIn extends IOled$Stub {
    private static final Charset GBK = Charset.forName("GBK");

    private final String[] screen = {"", ""};

    /** The two lines on the screen. */
    public synchronized String[] getScreen() {
        return screen.clone();
    }

    @Override
    public synchronized int show(byte[] line1, byte[] line2) {
        screen[0] = new String(line1, GBK);
        screen[1] = new String(line2, GBK);
        return 0;
    }

    @Override
    public synchronized int clear() {
        screen[0] = "";
        screen[1] = "";
        return 0;
    }
}
