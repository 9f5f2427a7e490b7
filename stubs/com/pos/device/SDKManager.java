// Stand-in for com.pos.device.SDKManager of the Huazhirong POS device SDK: records the modules the caller
// enables ("magcard", "icc", "beeper", ...) and reports readiness from its own thread, as the device does.
package com.pos.device;

import android.content.Context;
import android.os.Bundle;

import java.util.Set;
import java.util.TreeSet;

public class SDKManager {
    private static final Set<String> enabled = new TreeSet<String>();

    public static void init(Context context, Bundle modules, final SDKManagerCallback callback) {
        synchronized (enabled) {
            for (String key : modules.keySet()) {
                if (modules.getBoolean(key)) {
                    enabled.add(key);
                }
            }
        }
        new Thread(callback::onFinish, "SDKManager-init").start();
    }
}
