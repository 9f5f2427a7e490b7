package com.newland.audio;

final class PlaybackTask implements Runnable {
    private final ToneSender sender;

    PlaybackTask(ToneSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.runPlayback();
    }
}
