package com.newland.audio;

final class HeadsetTask implements Runnable {
    private final HeadsetMonitor monitor;

    HeadsetTask(HeadsetMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.runLoop();
    }
}
