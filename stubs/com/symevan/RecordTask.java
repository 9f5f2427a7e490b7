// Stands in for the audio modem's recording loop: while it runs, what the reader in the jack sends
// (stub.device.SymevanReader's line) goes to SwipeHandler.onParseData; a plugged reader makes the jack readable.
package com.symevan;

import stub.device.SymevanReader;

public class RecordTask implements Runnable {
	private DataRecorder recorder;

	public RecordTask(DataRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		recorder.started = true;
		while (recorder.running) {
			SymevanReader reader = SymevanReader.inJack();
			if (reader == null) {
				sleep();
				continue;
			}
			recorder.handler.setReadable(true);
			String text = reader.poll(20);
			if (text != null && recorder.running) {
				recorder.handler.onParseData(text);
			}
		}
		recorder.stopped = true;
	}

	private void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}
}
