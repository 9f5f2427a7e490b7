package com.newland.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 耳机插拔广播
 */
final class HeadsetReceiver extends BroadcastReceiver {
    private final AudioReader reader;

    HeadsetReceiver(AudioReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.intent.action.HEADSET_PLUG".equals(intent.getAction()))
            return;
        if (HeadsetMonitor.isHeadsetPlugged(intent)) {
            reader.transport.notifyReady();
            if (reader.status == 1)
                reader.startDetect();
        } else {
            reader.transport.onReset();
        }
    }
}
