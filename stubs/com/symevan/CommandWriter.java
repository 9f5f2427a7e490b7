// Stands in for the audio modem's command writer (commands modulated onto one channel of the headset jack): no sound
// is made; a command goes as text to the reader plugged into the jack (stub.device.SymevanReader).
package com.symevan;

import stub.device.SymevanReader;

public class CommandWriter {
	private static boolean newVersion = true;

	private SwipeHandler handler;
	private volatile boolean running = false;

	public CommandWriter(SwipeHandler handler, int baud, int rate, int channel, short signal1, short signal2, boolean upgrade) {
		this.handler = handler;
	}

	public static void setNewVersion(boolean b) {
		newVersion = b;
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		running = true;
	}

	public void release() {
		running = false;
	}

	public void write(String cipherCode) {
		SymevanReader reader = SymevanReader.inJack();
		if (!running || reader == null) {
			return;
		}
		reader.command(cipherCode);
		if (CommandCodes.TEST_COMMAND.equals(cipherCode)) {
			// the reader answered the test command: commands reach it
			handler.setWritable(true);
		}
	}
}
