/*
 * Supplies a fixed audio setup: one 8000 Hz sample rate, the left and right channel masks, three
 * supported rates, and a table of two-value sample pairs whose size depends on the device model.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

public final class DeviceAudioConfig implements AudioConfig {

	@Override
	public int[] getSampleRates() {
		return new int[] { 8000 };
	}

	@Override
	public int[] getChannelMasks() {
		return new int[] { AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT };
	}

	@Override
	public int[] getSupportedSampleRates() {
		return new int[] { 8000, 22050, 16000 };
	}

	@Override
	public short[][] getSampleData() {
		short[][] sampleData = null;
		// A model string containing Y221 in any letter case gets the two-row table; every other
		// model gets six rows that pair the extreme and zero short values.
		if (DeviceUtils.getModel().toUpperCase().indexOf("Y221") >= 0) {
			sampleData = new short[2][2];
			sampleData[0] = new short[] { 0, Short.MAX_VALUE };
			sampleData[1] = new short[] { Short.MIN_VALUE, Short.MAX_VALUE };
		} else {
			sampleData = new short[6][2];
			sampleData[0] = new short[] { Short.MIN_VALUE, Short.MAX_VALUE };
			sampleData[1] = new short[] { Short.MAX_VALUE, Short.MIN_VALUE };
			sampleData[2] = new short[] { 0, Short.MIN_VALUE };
			sampleData[3] = new short[] { 0, Short.MAX_VALUE };
			sampleData[4] = new short[] { Short.MIN_VALUE, 0 };
			sampleData[5] = new short[] { Short.MAX_VALUE, 0 };
		}
		return sampleData;
	}
}
