/*
 * Background loop started by SignalCollector. Every 50 ms it pops a sample block from the shared
 * WaveBuffer; until a start is found, blocks go to PulseDecoder.findStart and are discarded. Once
 * synced, blocks are appended to a 55000-sample array until findEndIndex reports an end or more
 * than 52795 samples have gathered. Then the samples are decoded and the result is passed to the
 * session's handleResponse, and sync is cleared. The loop ends when the owner clears running.
 */
package com.newland.audio;

class CollectorTask implements Runnable {
    final SignalCollector owner;

    CollectorTask(SignalCollector collector) {
        owner = collector;
    }

    /**
     * Reads sample blocks, waits for a sync header and decodes the collected samples.
     *
     * @see SignalCollector#start()
     */
    @Override
    public void run() {
        int len, dataLen = 0, maxIndex = 0;
        SyncInfo info = new SyncInfo();
        // Appends happen while dataLen is at most 52795, so each block must be no longer than 2205
        // samples to fit in 55000.
        short[] buf0 = null, data = new short[55000];
        while (owner.running) {
            try {
                Thread.sleep(50);
                buf0 = owner.sampleSource.pop();
                if (buf0 == null) {
                    continue;
                }

                if (!owner.synced) {
                    info = PulseDecoder.findStart(buf0, 0, buf0.length);
                    // A non-negative start index means a sync header was found in this block.
                    if (info.startIndex >= 0) {
                        if (info.startIndex > 200) {
                            dataLen = 0;
                        }
                        owner.decoder.onIdle();
                        owner.synced = true;
                    } else if (maxIndex < info.startIndex) {
                        maxIndex = info.startIndex;
                        dataLen = 0;
                    } else {
                        if (info.startIndex >= -3 && maxIndex < -50) {
                            dataLen = 0;
                            System.out.println("Perheps DATA");
                        }
                        if (info.startIndex >= -3) {
                            dataLen = maxIndex = 0;
                        } else {
                            dataLen = 0;
                        }
                    }
                }
                // Blocks seen before sync are dropped, so each not-found path leaves dataLen at 0.
                if (!owner.synced) {
                    continue;
                }
                // The whole syncing block is kept, from index 0 rather than from startIndex.
                System.arraycopy(buf0, 0, data, dataLen, buf0.length);
                dataLen += buf0.length;
                int endindex = PulseDecoder.findEndIndex(buf0, 0, buf0.length);

                if (endindex > 0 || dataLen > 52795) {
                    try {
                        if (owner.decoder.isSupported()) {
                            System.out.printf("To decode %d samples\n", dataLen);
                        }
                        // info.clock still comes from the findStart call that synced, because info
                        // is kept across iterations.
                        DecodeResult result = PulseDecoder.decode(info.clock, data, dataLen);
                        if (result != null) {
                            len = result.errorCode;
                            owner.decoder.handleResponse(result);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Reached whether decoding succeeded, returned null or threw, so the next
                    // block is searched for a new start.
                    owner.synced = false;
                    dataLen = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        owner.running = false;
    }
}
