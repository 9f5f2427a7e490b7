package com.newland.audio;

import java.util.TimerTask;

/**
 * 检测超时
 */
final class TimeoutTask extends TimerTask {
    private final AudioReader reader;

    TimeoutTask(AudioReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.transport.onTimeout();
    }
}
