package com.symevan;

/**
 * Audio profile of a phone model. The profiles name their values in three ways (AudioConfig3, DeviceAudioConfig and
 * SwipeHandler's calls); the defaults lead each name to the one the profile gives.
 */
public interface AudioConfig {

	int[] getSampleRates();

	default int[] getPowerFrequencies() {
		return getBufferSizes();
	}

	default int[] getBufferSizes() {
		return null;
	}

	default int[] getPowerChannels() {
		return getChannelConfigs();
	}

	default int[] getChannelConfigs() {
		return getChannelMasks();
	}

	default int[] getChannelMasks() {
		return null;
	}

	default short[][] getSignalPairs() {
		return getClipRanges();
	}

	default short[][] getClipRanges() {
		return getSampleData();
	}

	default short[][] getSampleData() {
		return null;
	}

	default int[] getSupportedSampleRates() {
		return getSampleRates();
	}
}
