package com.symevan;

/**
 * Audio settings known for a phone model
 */
public class DeviceProfile {
	public boolean matched;
	public int powerFrequency;
	public int powerChannel;
	public int sampleRate;
	public short defaultCommandSignal;
	public short otherCommandSignal;
}
