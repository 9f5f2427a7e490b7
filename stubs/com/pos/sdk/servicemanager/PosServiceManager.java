// Stand-in for the POS terminal's service manager (com.pos.sdk.servicemanager): this terminal
// delivers callbacks to every registered listener.
package com.pos.sdk.servicemanager;

public class PosServiceManager {
    private static final PosServiceManager sInstance = new PosServiceManager();

    public static PosServiceManager getDefault() {
        return sInstance;
    }

    public boolean isSupportMultiUsersCallback() {
        return true;
    }
}
