package com.newland.audio;

/**
 * Owns the thread running CollectorTask and the two flags it reads: running ends its loop and
 * synced marks a found start. start does nothing while running; stop clears running and waits at
 * most 30 ms for the thread.
 */
final class SignalCollector {

    boolean running = false;
    boolean synced = false;

    WaveBuffer sampleSource;
    DeviceSession decoder = null;
    private Thread worker;

    public SignalCollector(DeviceSession decoder, WaveBuffer audioSource) {
        sampleSource = audioSource;
        this.decoder = decoder;
    }

    public void start() {
        if (!running) {
            running = true;
            synced = false;
            worker = new Thread(new CollectorTask(this));
            worker.start();
        }
    }

    public void stop() {
        try {
            if (running) {
                running = false;
                worker.join(30);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
