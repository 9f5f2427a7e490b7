// Stand-in for the barcode scan engine of a Newland terminal (android.newland.scan.ScanUtil). A label is put in front of
// the scanner with show(); doScan() reads the next one ("S" + label) or, after a short look, null. relese() ends the
// session: later reads of that instance see nothing.
package android.newland.scan;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ScanUtil {
    private static final long LOOK_MILLIS = 100;
    private static final LinkedBlockingQueue<String> inFront = new LinkedBlockingQueue<String>();

    private volatile boolean released;

    public ScanUtil() {
    }

    /** A label is held in front of the scanner. */
    public static void show(String label) {
        inFront.add(label);
    }

    public Object doScan() throws InterruptedException {
        if (released) {
            return null;
        }
        String label = inFront.poll(LOOK_MILLIS, TimeUnit.MILLISECONDS);
        return label == null ? null : "S" + label;
    }

    public void relese() {
        released = true;
    }
}
