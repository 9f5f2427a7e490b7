// Stands in for the audio modem's playback loop of the power tone: it runs until stopped, playing nothing.
package com.symevan;

public class PlaybackTask implements Runnable {
	private PowerOutput output;

	public PlaybackTask(PowerOutput output) {
		this.output = output;
	}

	@Override
	public void run() {
		while (output.running) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		output.stopped = true;
	}
}
