// Stands in for the audio modem's power monitor: it watches the power tone and ends when the tone stops
// (there is no level to watch without sound).
package com.symevan;

public class PowerMonitor extends Thread {
	private PowerOutput output;

	public PowerMonitor(SwipeHandler handler, PowerOutput output) {
		this.output = output;
		setDaemon(true);
	}

	@Override
	public void run() {
		while (output != null && !output.stopped) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
