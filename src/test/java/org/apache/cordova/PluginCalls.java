package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrelio.read.client.Host;
import com.cyrelio.read.client.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Plugin tests: an action sent as the bridge sends it, on the main thread, and its replies awaited. */
public class PluginCalls {

    /** Runs the action and waits (waitMs at most) for n replies; execute's false is kept as INVALID_ACTION. */
    public static Host.Replies call(MainActivity main, String service, String action, String args, int n, long waitMs)
            throws Exception {
        Host.Replies replies = new Host.Replies(Host.webView(main));
        if (!Host.webView(main).getPluginManager().getPlugin(service).execute(action, new JSONArray(args), replies)) {
            replies.results.add(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        long end = System.currentTimeMillis() + waitMs;
        while (replies.results.size() < n && System.currentTimeMillis() < end) {
            idle();
        }
        return replies;
    }

    /** Runs what the main looper has, then lets the other threads go on a little. */
    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    public static JSONObject ok(PluginResult result) throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    public static JSONObject error(PluginResult result) throws Exception {
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }
}
