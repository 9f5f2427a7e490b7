// Stands in for the audio modem's recorder (microphone line of the headset jack): RecordTask hears the plugged reader
// (stub.device.SymevanReader) as text instead of sound.
package com.symevan;

import android.media.AudioRecord;

public class DataRecorder {
	public volatile boolean running = false;
	public volatile boolean stopped = true;
	public volatile boolean started = false;
	public AudioRecord audioRecord;
	public Decoder firstDecoder = new Decoder();
	public Decoder secondDecoder = new Decoder();

	SwipeHandler handler;

	public DataRecorder(SwipeHandler handler, int sampleRate, short filterSignal, String mode, int level, boolean upgrade) {
		this.handler = handler;
	}

	public void release() {
		running = false;
	}
}
