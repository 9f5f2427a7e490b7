// Stands in for the audio modem's power tone (the carrier that powers the reader over the jack): no sound.
package com.symevan;

import android.media.AudioTrack;

public class PowerOutput {
	public volatile boolean running = false;
	public volatile boolean stopped = true;
	public AudioTrack audioTrack;

	public PowerOutput(int frequency, int sampleRate, int channel) {
	}
}
