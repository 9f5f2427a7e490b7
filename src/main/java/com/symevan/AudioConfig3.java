/*
 * Supplies the candidate audio settings the AudioConfig interface asks for: sample rates, channel
 * configurations, buffer sizes and pairs of short clip values. Sample rates and clip pairs depend
 * on the device model, matched by searching the upper-cased DeviceUtils.getModel() string for a
 * model code; channels and buffer size are the same on every model. Each call builds a fresh
 * array, so a caller can change what it gets back without affecting later calls.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

import java.lang.reflect.Array;

public final class AudioConfig3 implements AudioConfig {

    /*
     * (non-Javadoc)
     * 
     * @see com.symevan.AudioConfig#getSampleRates()
     */
    @Override
    public final int[] getSampleRates() {
        // Tests run in order and the first model code found wins; a model containing none of the
        // four codes gets the five-rate default list, the only one with 44100.
        if (DeviceUtils.getModel().toUpperCase().indexOf("N9005") >= 0) {
            return new int[]{
                    8000, 22050, 16000, 11025
            };
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0) {
            return new int[]{
                    8000, 16000, 22050
            };
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G360H") >= 0) {
            return new int[]{
                    8000, 22050, 16000
            };
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G530H") >= 0) {
            return new int[]{
                    8000, 22050, 16000
            };
        } else {
            return new int[]{
                    8000, 22050, 44100, 16000, 11025
            };
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.symevan.AudioConfig#getChannelConfigs()
     */
    @Override
    public final int[] getChannelConfigs() {
        // Two entries, left then right, for every model.
        return new int[]{
                AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.symevan.AudioConfig#getBufferSizes()
     */
    @Override
    public final int[] getBufferSizes() {
        // One fixed size of 10000, whatever the model.
        return new int[]{
                10000,
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.symevan.AudioConfig#getClipRanges()
     */
    @Override
    public final short[][] getClipRanges() {
        // Each inner array is a two-element pair of short values; GT-I9505 is tested first and
        // gets three pairs.
        if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0) {
            return new short[][]{
                    new short[]{
                        Short.MIN_VALUE, 0
                    }, new short[]{
                            Short.MIN_VALUE, Short.MAX_VALUE
                    }, new short[]{
                        0, Short.MAX_VALUE
                    }
            };
        } else if (DeviceUtils.getModel().toUpperCase().indexOf("G530H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G360H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G316HU") >= 0) {
            // These codes lack the "SM-" prefix, so a model such as "SM-G530H" matches, as does
            // any model containing "G316HU".
            return new short[][]{
                    new short[]{
                        0, Short.MIN_VALUE
                    }, new short[]{
                            Short.MAX_VALUE, Short.MIN_VALUE
                    }, new short[]{
                        Short.MAX_VALUE, 0
                    }
            };
        } else {
            // All other models get six pairs built from 0, Short.MIN_VALUE and Short.MAX_VALUE.
            return new short[][]{
                    new short[]{
                        0, Short.MAX_VALUE
                    }, new short[]{
                            0, Short.MIN_VALUE
                    }, new short[]{
                        Short.MAX_VALUE, 0
                    }, new short[]{
                            Short.MIN_VALUE, 0
                    }, new short[]{
                            Short.MIN_VALUE, Short.MAX_VALUE
                    }, new short[]{
                            Short.MAX_VALUE, Short.MIN_VALUE
                    }
            };
        }
    }
}
