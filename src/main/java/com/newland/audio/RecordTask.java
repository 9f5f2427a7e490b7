package com.newland.audio;

final class RecordTask implements Runnable {
    private final AudioRecorder recorder;

    RecordTask(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.recordLoop();
    }
}
