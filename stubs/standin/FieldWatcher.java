// Part of the POS reader stand-ins (see IsoCard): a worker that watches a reader's field for the card
// until a timeout, as the readers' detect calls do in the background.
package standin;

import java.util.function.BooleanSupplier;

public final class FieldWatcher {
    private static final int POLL_MS = 10;

    private FieldWatcher() {
    }

    /** Runs found every few ms until it is true; at the timeout runs timedOut. Interrupt the thread to stop it. */
    public static Thread start(String name, final int timeoutMs, final BooleanSupplier found, final Runnable timedOut) {
        Thread worker = new Thread(() -> {
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                while (System.currentTimeMillis() < end) {
                    if (found.getAsBoolean()) {
                        return;
                    }
                    Thread.sleep(POLL_MS);
                }
            } catch (InterruptedException e) {
                return;
            }
            timedOut.run();
        }, name);
        worker.start();
        return worker;
    }
}
