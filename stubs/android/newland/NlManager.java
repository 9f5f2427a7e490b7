// Stand-in for android.newland.NlManager, the Newland terminal's system service "k21_service": it reports the K21
// MCU's state and hands out the local socket to it. Here the MCU is the K21Terminal stand-in given to the constructor.
package android.newland;

import android.content.Context;
import android.net.LocalSocket;

public class NlManager {

    private final K21Terminal terminal;
    private volatile int k21Status;

    public NlManager(K21Terminal terminal) {
        this.terminal = terminal;
    }

    /** Sets what getK21Status() reports: 0 ok, -1 connect error, -2 security attack. */
    public void setK21Status(int k21Status) {
        this.k21Status = k21Status;
    }

    public int getK21Status() {
        return k21Status;
    }

    public LocalSocket connect(Context context) {
        return terminal.connect();
    }
}
