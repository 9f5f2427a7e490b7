/*
 * Turns recorded audio samples into framed bytes by measuring the width and peak of each half-wave
 * between zero crossings. decode forwards modes 0 and 2 to WaveDecoder; every other mode goes to
 * decodeBits. decodeBits calls findPreamble, which calls findStart to pick a clock class and then
 * measures a steady preamble into a CycleInfo. decodeBits then turns each pair of half-waves into
 * one bit by comparing its width with the preamble cycle, and parseFrame packs the bits into
 * parity-checked bytes and validates the frame. All methods read the static thresholds, which the
 * static block sets once from the device model, and the debug flag; findEndIndex is a separate
 * check of whether the signal is still running at the end of a buffer.
 */
package com.newland.audio;

import android.os.Build;

final class PulseDecoder {

    /**
     * A positive half-wave counts only if its peak exceeds this value and a negative one only if
     * its peak is below lowThreshold; every scanning method reads both.
     */
    private static short highThreshold;
    private static short lowThreshold;

    // accepted half-wave widths (in samples) for each clock type
    private static final int[][] waveWidthRanges = new int[][]{
            {3, 8},
            {9, 13},
            {14, 21},
            {22, 28},
    };

    /**
     * When set, each step prints widths, peaks and decoded bytes to standard output.
     */
    static boolean debug = false;

    static {
        // Defaults of plus and minus 2000 hold when the model is null or matches no prefix. One
        // model prefix raises the limits to plus and minus 10000; the other sets the same values
        // as the defaults.
        highThreshold = 2000;
        lowThreshold = -2000;
        String model = Build.MODEL;
        if (model != null) {
            if (model.startsWith("GT-S5830")) {
                highThreshold = (short) 10000;
                lowThreshold = (short) (-10000);
            } else if (model.startsWith("MI-ONE")) {
                highThreshold = (short) 2000;
                lowThreshold = (short) (-2000);
            }
        }
    }

    // modes 0 and 2 go to the wave decoder, mode 1 and all others decode pulse widths
    public static DecodeResult decode(int audio_mode, short[] samples, int samlpeesLen) {
        // The length argument, not samples.length, bounds every scan below.
        if (audio_mode == 0 || audio_mode == 2) {
            return WaveDecoder.decode(samples, samlpeesLen);
        } else if (audio_mode == 1) {
            // The pulse path always scans from index 0 up to the given length.
            return decodeBits(samples, 0, samlpeesLen, 1);
        } else {
            return decodeBits(samples, 0, samlpeesLen, 3);
        }

    }

    // Scans at most 500 samples backwards from the end; returns -1 while the signal is still running there, else stop.
    public static int findEndIndex(short[] samples, int start, int stop) {
        // last holds the peak of the half-wave being measured. Scanning starts at the final
        // sample, so the first half-wave measured is the one at the buffer end, which may be cut
        // off.
        short last = samples[stop - 1];
        int waveWidth = 0;
        int waveCount = 0;
        // The width window of 3 to 52 samples is wider than the 3 to 28 that findStart accepts.
        int maxWaveWidth = 52;
        int minWaveWidth = 3;
        // At most 500 samples are examined, whatever the buffer size; the loop also stops at
        // start.
        int remaining = 500;
        for (int i = stop - 1; i >= start && remaining > 0; i--, remaining--) {
            // Zero samples after a crossing do not add width. The next nonzero sample sets the
            // polarity.
            if (last == 0) {
                if (samples[i] != 0) {
                    last = samples[i];
                    waveWidth++;
                }
            } else if (last > 0) {
                if (samples[i] > 0) {
                    if (last < samples[i]) {
                        last = samples[i];
                    }
                    waveWidth++;
                } else {
                    // A finished half-wave counts only if its width is in the window and its peak
                    // is beyond the threshold. Any failing half-wave resets the count, so only
                    // consecutive valid half-waves add up.
                    if (waveWidth >= minWaveWidth && waveWidth <= maxWaveWidth && last > highThreshold) {
                        waveCount = waveCount + 1;
                    } else {
                        waveCount = 0;
                    }
                    last = samples[i];
                    // The crossing sample already belongs to the next half-wave, so the width
                    // restarts at 1.
                    waveWidth = 1;
                }
            } else {
                if (samples[i] < 0) {
                    if (last > samples[i]) {
                        last = samples[i];
                    }
                    waveWidth++;
                } else {
                    if (waveWidth >= minWaveWidth && waveWidth <= maxWaveWidth && last < lowThreshold) {
                        waveCount = waveCount + 1;
                    } else {
                        waveCount = 0;
                    }
                    last = samples[i];
                    waveWidth = 1;
                }
            }
            // Four consecutive valid half-waves near the end mean the signal is still running. For
            // example, four 10-sample half-waves with peaks of 5000 make the method return -1.
            if (waveCount > 3) {
                stop = -1;
                break;
            }
        }
        // If no such run is found, stop comes back unchanged.
        return stop;
    }

    // Looks for more than 20 consecutive half-waves of the same clock type and similar width.
    public static SyncInfo findStart(short[] samples, int start, int stop) {
        // These defaults are returned when no sync run exists; count is never updated.
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.startIndex = -1;
        syncInfo.clock = -1;
        syncInfo.count = 0;
        short last = samples[0];
        int maxWaveWidth = 28;
        int minWaveWidth = 3;
        int j;
        // Each candidate run starts at a loud sample. After a candidate fails, scanning resumes
        // just past the sample where the inner loop stopped (j + 1), so samples already examined
        // are not read again.
        for (; start < stop; start = j + 1) {
            if (samples[start] > highThreshold || samples[start] < lowThreshold) {
                int waveCount = 0;
                int waveWidth = 0;
                int clock = -1;
                last = samples[start];
                // lastClock of -1 means no half-wave has finished yet in this candidate.
                int lastWaveWidth = 0;
                int lastClock = -1;
                // For each polarity these hold half of the previous peak. They start at 0, so the
                // first peak is checked only against the fixed threshold.
                int positiveHalf = 0;
                int negativeHalf = 0;

                for (j = start; j < stop; j++) {
                    if (last == 0) {
                        if (samples[j] != 0) {
                            last = samples[j];
                            waveWidth++;
                        }
                    } else {
                        if (last > 0) {
                            if (samples[j] > 0) {
                                if (samples[j] > last) {
                                    last = samples[j];
                                }
                                waveWidth++;
                            } else {
                                // positive to negative
                                if (waveWidth < minWaveWidth || waveWidth > maxWaveWidth || last <= highThreshold || last <= positiveHalf) {
                                    // The candidate ends when a half-wave's width is outside 3 to
                                    // 28, its peak does not pass the threshold, or its peak has
                                    // fallen to half or less of the previous positive peak. For
                                    // example, after a 6000 peak the next positive peak must
                                    // exceed 3000.
                                    break;
                                }
                                // Width classes are 3–8 for clock 0, 9–13 for clock 1, 14–21 for
                                // clock 2 and 22–28 for clock 3, the same bounds as
                                // waveWidthRanges.
                                if (waveWidth <= 8) {
                                    clock = 0;
                                } else if (waveWidth <= 13) {
                                    clock = 1;
                                } else if (waveWidth <= 21) {
                                    clock = 2;
                                } else {
                                    clock = 3;
                                }

                                // The run counts consecutive half-waves of one class whose widths
                                // differ by at most 2 samples. A mismatch restarts the count at 1
                                // instead of dropping the candidate; for example, widths 10, 11,
                                // 12 keep counting, and a 14 (class 2) restarts it.
                                if (lastClock < 0) {
                                    waveCount = 1;
                                } else if (clock == lastClock && Math.abs(lastWaveWidth - waveWidth) <= 2) {
                                    waveCount++;
                                } else {
                                    waveCount = 1;
                                }
                                // This is stored before last is overwritten, so the next positive
                                // half-wave is compared against the peak just finished.
                                positiveHalf = last / 2;
                                last = samples[j];
                                lastWaveWidth = waveWidth;
                                waveWidth = 1;
                                lastClock = clock;
                            }
                        } else if (samples[j] < 0) {
                            if (samples[j] < last) {
                                last = samples[j];
                            }
                            waveWidth++;
                        } else {
                            // negative to positive
                            if (waveWidth < minWaveWidth || waveWidth > maxWaveWidth || last >= lowThreshold || last >= negativeHalf) {
                                // These are the same rules as for positive half-waves, with the
                                // signs mirrored.
                                break;
                            }
                            if (waveWidth <= 8) {
                                clock = 0;
                            } else if (waveWidth <= 13) {
                                clock = 1;
                            } else if (waveWidth <= 21) {
                                clock = 2;
                            } else {
                                clock = 3;
                            }

                            if (lastClock < 0) {
                                waveCount = 1;
                            } else if (clock == lastClock && Math.abs(lastWaveWidth - waveWidth) <= 2) {
                                waveCount++;
                            } else {
                                waveCount = 1;
                            }
                            negativeHalf = last / 2;
                            last = samples[j];
                            lastWaveWidth = waveWidth;
                            waveWidth = 1;
                            lastClock = clock;
                        }

                        // Twenty-one matching half-waves confirm the sync. startIndex is the loud
                        // sample where the candidate began, not where the matching run began, and
                        // clock is the class of the latest half-wave.
                        if (waveCount > 20) {
                            syncInfo.startIndex = start;
                            syncInfo.clock = clock;
                            if (debug) {
                                System.out.println("startIndex = " + syncInfo.startIndex + " clock = " + syncInfo.clock);
                            }
                            return syncInfo;
                        }
                    }
                }
            } else {
                // A quiet sample only moves the scan forward by one.
                j = start;
            }
        }
        return syncInfo;
    }

    /**
     * dataWaveWidth is the summed width of dataWaveCount preamble half-waves. findPreamble passes
     * a count of at least 20, so none of the divisions can be by zero.
     */
    private static CycleInfo createCycleInfo(int startIndex, int dataWaveWidth, int dataWaveCount, int clock) {
        CycleInfo info = new CycleInfo();
        info.clockType = clock;
        info.startIndex = startIndex;
        // cycle is twice the average half-wave width. For example, a sum of 225 over 20 half-waves
        // gives round(22.5) = 23, minWidth ceil(16.875) = 17, maxWidth ceil(29.25) = 30,
        // minHalfWidth floor(7.875) = 7 and maxHalfWidth floor(15.75) = 15.
        info.cycle = (int) Math.round((double) dataWaveWidth * 2 / dataWaveCount);
        // The integer division happens before rounding, so this is the truncated average; 225 / 20
        // gives 11.
        info.halfCycle = Math.round(dataWaveWidth / dataWaveCount);
        info.minWidth = (int) Math.ceil((double) dataWaveWidth * 2 * 0.75 / dataWaveCount);
        info.maxWidth = (int) Math.ceil((double) dataWaveWidth * 2 * 1.30 / dataWaveCount);
        info.minHalfWidth = (int) Math.floor((double) dataWaveWidth * 0.70 / dataWaveCount);
        info.maxHalfWidth = (int) Math.floor((double) dataWaveWidth * 1.40 / dataWaveCount);
        if (debug) {
            System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n", info.cycle, info.minWidth, info.maxWidth, info.minHalfWidth, info.maxHalfWidth);
        }
        return info;
    }

    // The preamble ends with the first half-wave shorter than the clock's range after at least 20 valid ones.
    private static CycleInfo findPreamble(short[] samples, int startIndex, int stopIndex, int syncClock, int syncStartAt) {
        // A negative syncClock asks findStart to choose the clock over the same range, and null is
        // returned if it finds none. Only the clock is used: the scan below still begins at
        // startIndex, not at the sync start.
        if (syncClock < 0) {
            SyncInfo syncInfo = findStart(samples, startIndex, stopIndex);
            if (syncInfo.startIndex < 0) {
                return null;
            }
            syncClock = syncInfo.clock;
        }
        // clock indexes waveWidthRanges, so it must be 0 to 3, which findStart's classes
        // guarantee.
        int clock = syncClock;
        int j;
        for (; startIndex < stopIndex; startIndex = j + 1) {
            if (samples[startIndex] > highThreshold || samples[startIndex] < lowThreshold) {
                short last = samples[startIndex];
                int waveCount = 0;
                // dataWaveWidth sums the widths of accepted half-waves and waveCount counts them;
                // both go to createCycleInfo.
                int dataWaveWidth = 0;
                int waveWidth = 0;
                int positiveHalf = 0;
                int negativeHalf = 0;
                for (j = startIndex; j < stopIndex; j++) {
                    if (last == 0) {
                        if (samples[j] != 0) {
                            last = samples[j];
                            waveWidth++;
                        }
                    } else if (last > 0) {
                        if (samples[j] > 0) {
                            if (last < samples[j]) {
                                last = samples[j];
                            }
                            waveWidth++;
                        } else {
                            // positive to negative
                            if (debug) {
                                System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, last);
                            }
                            // A half-wave is accepted only if its width is inside the clock's
                            // range, its peak passes the threshold and its peak is above half of
                            // the previous positive peak.
                            if (waveWidth < waveWidthRanges[clock][0] || waveWidth > waveWidthRanges[clock][1] || last <= highThreshold || last <= positiveHalf) {
                                // A half-wave narrower than the range, after at least 20 accepted
                                // ones and with a loud peak, ends the preamble. j - waveWidth is
                                // that half-wave's crossing sample: for a crossing at 1000 and a
                                // flip at 1005, the width is 5 and the data starts at 1000.
                                if (waveWidth < waveWidthRanges[clock][0] && waveCount >= 20 && last > highThreshold) {
                                    int dataStartAt = j - waveWidth;
                                    if (debug) {
                                        System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startIndex, dataStartAt, waveCount);
                                    }
                                    return createCycleInfo(dataStartAt, dataWaveWidth, waveCount, clock);
                                }
                                if (debug) {
                                    System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", j, waveWidth, last);
                                }
                                // Any other failing half-wave drops this candidate, and the outer
                                // loop resumes after j.
                                break;
                            }
                            waveCount++;
                            dataWaveWidth += waveWidth;
                            positiveHalf = last / 2;
                            // More than 240 accepted half-waves abandon the candidate instead of
                            // returning a preamble.
                            if (waveCount > 240) {
                                if (debug) {
                                    System.out.println("Too Long Pre cycles!");
                                }
                                break;
                            }
                            waveWidth = 1;
                            last = samples[j];
                        }
                    } else {
                        if (samples[j] < 0) {
                            if (last > samples[j]) {
                                last = samples[j];
                            }
                            waveWidth++;
                        } else {
                            // negative to positive
                            if (debug) {
                                System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, j, last);
                            }
                            // These are the same acceptance and end-of-preamble rules, mirrored
                            // for negative half-waves.
                            if (waveWidth < waveWidthRanges[clock][0] || waveWidth > waveWidthRanges[clock][1] || last >= lowThreshold || last >= negativeHalf) {
                                if (waveWidth < waveWidthRanges[clock][0] && waveCount >= 20 && last < lowThreshold) {
                                    int dataStartAt = j - waveWidth;
                                    if (debug) {
                                        System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", startIndex, dataStartAt, waveCount);
                                    }
                                    return createCycleInfo(dataStartAt, dataWaveWidth, waveCount, clock);
                                }
                                if (debug) {
                                    System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", j, waveWidth, last);
                                }
                                break;
                            }
                            waveCount++;
                            dataWaveWidth += waveWidth;
                            negativeHalf = last / 2;
                            if (waveCount > 240) {
                                if (debug) {
                                    System.out.println("Too Long Pre cycles!");
                                }
                                break;
                            }
                            waveWidth = 1;
                            last = samples[j];
                        }
                    }
                }
            } else {
                j = startIndex;
            }
        }
        // No preamble followed by a data start was found before stopIndex.
        return null;
    }

    // Decodes each frame after a preamble; every two half-waves carry one bit, the best-checked frame wins.
    private static DecodeResult decodeBits(short[] sams, int startIndex, int stopIndex, int startClock) {
        // decodeResult holds the best frame so far and is returned even when no frame decodes.
        DecodeResult decodeResult = new DecodeResult(-1);
        int maxLen = 1600 * 2;
        // These describe the kept frame; -1 means none has decoded yet.
        int last_type = -1;
        int last_checkNum = -1;
        int i = startIndex;
        while (i < stopIndex) {
            // Each pass searches for a fresh preamble from the current position, so later frames
            // in the buffer are tried in turn. Because syncClock is -1, findStart runs again each
            // time.
            CycleInfo cycleInfo = findPreamble(sams, i, stopIndex, -1, 0);
            if (cycleInfo == null) {
                if (debug) {
                    System.out.println("2");
                }
                // When no further preamble exists, the best result so far is returned.
                return decodeResult;
            }
            if (debug) {
                System.out.println("cycleWidth = " + cycleInfo.cycle);
            }
            i = cycleInfo.startIndex;
            int waveWidth = 0;
            int waveCount = 0;
            short last = sams[i];
            int i_data_bufNo = 0;
            int checkNum = 0;
            byte[] bit_data_buffer = new byte[maxLen];
            DecodeResult resultByType = new DecodeResult(-1);
            // waveWidth is reset only after every second half-wave. At each even count it
            // therefore holds the width of one full cycle of two half-waves.
            for (; i < stopIndex; i++) {
                if (last == 0) {
                    if (sams[i] != 0) {
                        last = sams[i];
                        waveWidth++;
                    }
                } else {
                    if (last > 0) {
                        if (sams[i] > 0) {
                            if (last < sams[i]) {
                                last = sams[i];
                            }
                            waveWidth++;
                            continue;
                        }
                        // A half-wave whose peak does not pass the threshold ends the frame, and
                        // the bits collected so far are parsed.
                        if (last <= highThreshold) {
                            if (debug) {
                                System.out.println("pulse err = " + (int) last);
                            }
                            break;
                        }
                        waveCount++;
                        if (debug) {
                            System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, i, last);
                        }
                    } else {
                        if (sams[i] < 0) {
                            if (last > sams[i]) {
                                last = sams[i];
                            }
                            waveWidth++;
                            continue;
                        }
                        if (last >= lowThreshold) {
                            if (debug) {
                                System.out.println("pulse err = " + (int) last);
                            }
                            break;
                        }
                        waveCount++;
                        if (debug) {
                            System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", waveWidth, waveCount, i, last);
                        }
                    }

                    // Every second crossing completes a cycle, which carries one bit. At odd
                    // crossings the width keeps growing.
                    if (waveCount % 2 == 0) {
                        if (debug) {
                            System.out.println("waveCount = " + waveCount + " clockRange = " + cycleInfo.clockType + " waveWidth = " + waveWidth);
                        }
                        // Only clock types 1 and 3 store bits. For 0 and 2 nothing is stored and
                        // the width is never reset, so parseFrame rejects the empty buffer with
                        // -4.
                        if (cycleInfo.clockType == 1) {
                            // With a cycle of 22, widths 19–25 give a 0, 14–18 give a 1, and
                            // anything else ends the frame. checkNum counts cycles within one
                            // sample of the preamble cycle and is the score used to choose between
                            // frames.
                            if (waveWidth >= cycleInfo.cycle - 3 && waveWidth <= cycleInfo.cycle + 3) {
                                bit_data_buffer[i_data_bufNo] = 0;
                                i_data_bufNo = i_data_bufNo + 1;
                                if (waveWidth >= cycleInfo.cycle - 1 && waveWidth <= cycleInfo.cycle + 1) {
                                    checkNum = checkNum + 1;
                                }
                                if (debug) {
                                    System.out.println("0");
                                }
                            } else {
                                if (waveWidth < cycleInfo.cycle - 6 - 2 || waveWidth > cycleInfo.cycle - 6 + 2) {
                                    if (debug) {
                                        System.out.println("waveWidth err = " + waveWidth);
                                    }
                                    break;
                                }
                                bit_data_buffer[i_data_bufNo] = 1;
                                i_data_bufNo = i_data_bufNo + 1;
                                if (waveWidth >= cycleInfo.cycle - 1 && waveWidth <= cycleInfo.cycle + 1) {
                                    checkNum = checkNum + 1;
                                }
                                if (debug) {
                                    System.out.println("1");
                                }
                            }
                            // Stopping at maxLen keeps the write index inside bit_data_buffer.
                            if (i_data_bufNo >= maxLen) {
                                if (debug) {
                                    System.out.printf("Buffer Overflow\n");
                                }
                                break;
                            }
                            // The crossing sample starts the next cycle, so the width restarts at
                            // 1.
                            waveWidth = 1;
                        } else if (cycleInfo.clockType == 3) {
                            // With a cycle of 50, widths 43–57 give a 0 and 30–42 give a 1.
                            if (waveWidth >= cycleInfo.cycle - 7 && waveWidth <= cycleInfo.cycle + 7) {
                                bit_data_buffer[i_data_bufNo] = 0;
                                i_data_bufNo = i_data_bufNo + 1;
                                if (waveWidth >= cycleInfo.cycle - 1 && waveWidth <= cycleInfo.cycle + 1) {
                                    checkNum = checkNum + 1;
                                }
                                if (debug) {
                                    System.out.println("0");
                                }
                            } else {
                                if (waveWidth < cycleInfo.cycle - 14 - 6 || waveWidth > cycleInfo.cycle - 14 + 6) {
                                    if (debug) {
                                        System.out.println("waveWidth err = " + waveWidth);
                                    }
                                    break;
                                }
                                bit_data_buffer[i_data_bufNo] = 1;
                                i_data_bufNo = i_data_bufNo + 1;
                                if (waveWidth >= cycleInfo.cycle - 1 && waveWidth <= cycleInfo.cycle + 1) {
                                    checkNum = checkNum + 1;
                                }
                                if (debug) {
                                    System.out.println("1");
                                }
                            }
                            if (i_data_bufNo >= maxLen) {
                                if (debug) {
                                    System.out.printf("Buffer Overflow\n");
                                }
                                break;
                            }
                            waveWidth = 1;
                        }
                    }
                    // At both odd and even crossings, the crossing sample sets the new polarity
                    // and starting peak.
                    last = sams[i];
                }
            }

            // The first frame is parsed straight into decodeResult. If it fails, the error stays
            // there and last_checkNum remains -1, so the next frame is again parsed into
            // decodeResult. The outer loop continues from where the bit loop stopped.
            if (last_checkNum < 0) {
                parseFrame(decodeResult, bit_data_buffer, i_data_bufNo, cycleInfo.clockType);
                if (decodeResult.getErrorCode() == 0) {
                    last_type = cycleInfo.clockType;
                    if (debug) {
                        System.out.println("last_checkNum = " + checkNum);
                    }
                    last_checkNum = checkNum;
                }
                continue;
            }

            // A later frame goes into a fresh result. It is kept if its checkNum is higher, or
            // equal with a lower clock type; otherwise resultByType is pointed back at the
            // previous result.
            parseFrame(resultByType, bit_data_buffer, i_data_bufNo, cycleInfo.clockType);
            // A failed later frame leaves the kept result untouched.
            if (resultByType.getErrorCode() == 0) {
                if (checkNum > last_checkNum) {
                    last_type = cycleInfo.clockType;
                } else if (checkNum == last_checkNum && cycleInfo.clockType < last_type) {
                    last_type = cycleInfo.clockType;
                } else {
                    checkNum = last_checkNum;
                    resultByType = decodeResult;
                }
                if (debug) {
                    System.out.println("last_checkNum = " + checkNum);
                }
                last_checkNum = checkNum;
                // The result therefore holds only the frame from the winning parse.
                decodeResult = resultByType;
            }
        }
        if (debug) {
            System.out.println("last_checkNum = " + last_checkNum);
        }
        return decodeResult;
    }


    // Groups the bits into 8 data bits plus one parity bit; a frame is 0xA5, length, payload, checksum, 0x5A.
    private static void parseFrame(DecodeResult decodeResult, byte[] bytes, int maxLen, int type) {
        // Every 9 bits make one byte: 8 data bits, most significant first, then a parity bit. For
        // example, 300 bits give 295 / 9 = 32 bytes.
        byte[] bytes4trace = new byte[(maxLen - 5) / 9];
        int errorCount = 0;
        int tapLen = 0;

        // Buffers of 32 bits or fewer are rejected before packing.
        if (maxLen <= 4 * 8) {
            decodeResult.setErrorCode(-4);
            return;
        }
        boolean isInverted = false;
        int parityCount = 0;
        // bitMask shifts from 0x80 down to 0; when it reaches 0, the current bit is the parity
        // bit.
        int bitMask = 0x80;
        int byteIndex = 0;
        for (int bitIndex = 0; bitIndex < maxLen && byteIndex < bytes4trace.length; bitIndex++) {
            if (bitMask == 0) {
                // parity bit
                if (byteIndex == 0 && bytes4trace[0] == 0x5a && bytes[bitIndex] != parityCount % 2) {
                    isInverted = true;
                }

                // The expected parity bit is the number of one bits mod 2; for 0xA5, four ones
                // give 0.
                int validParityCount = parityCount % 2;
                // Inverting 8 bits turns n ones into 8 - n, which has the same parity, so only the
                // expected parity bit flips. XOR with 0xff restores the byte itself.
                if (isInverted) {
                    validParityCount ^= 1;
                    bytes4trace[byteIndex] ^= 0xff;
                }
                if (bytes[bitIndex] != validParityCount) {
                    // Parity errors are counted while packing continues; they are reported later
                    // as -3.
                    errorCount++;
                }
                // The length is read once, right after byte 2's parity bit, and only if bytes 0 to
                // 2 had no parity error; otherwise tapLen stays 0. Its 12 bits are the low nibble
                // of byte 1 then byte 2, so 0x01 and 0x2C give 300.
                if (byteIndex == 2 && errorCount == 0) {
                    tapLen = ((bytes4trace[1] & 0x0f) << 8) | (bytes4trace[2] & 0xff);
                }
                bitMask = 0x80;
                byteIndex++;
                // The ones count restarts for each byte.
                parityCount = 0;
            } else {
                if (bytes[bitIndex] == 1) {
                    bytes4trace[byteIndex] |= bitMask;
                    parityCount++;
                }
                bitMask >>= 1;
            }
        }
        if (debug) {
            for (int i = 0; i < bytes4trace.length; i++) {
                System.out.printf("%02X", bytes4trace[i]);
            }
            System.out.println();
            System.out.printf("\nCheck Error Bytes:%d\n", errorCount);
        }
        // Fewer than 3 bytes cannot hold the start marker and the length.
        if (bytes4trace.length < 3) {
            decodeResult.setErrorCode(-4);
            return;
        }
        if (bytes4trace[0] != (byte) 0xa5) {
            decodeResult.setErrorCode(-4);
            return;
        }
        // This ensures index tapLen + 4 exists. For example, tapLen 300 needs 305 bytes, which
        // means at least 2750 bits.
        if (bytes4trace.length - 5 < tapLen) {
            decodeResult.setErrorCode(-5);
            return;
        }

        // The end marker must sit right after the checksum byte, at tapLen + 4.
        if (bytes4trace[tapLen + 4] != 0x5a) {
            decodeResult.setErrorCode(-5);
            return;
        }
        // Parity errors are reported only after the structural checks, so a frame with bad markers
        // reports -4 or -5 first.
        if (errorCount > 0) {
            decodeResult.setErrorCode(-3);
            return;
        }

        // calculate checksum
        int checksum = Checksum.compute(bytes4trace, 1, tapLen + 3);
        // The computed checksum is compared with the stored byte right after the payload.
        if (checksum != bytes4trace[tapLen + 3]) {
            decodeResult.setErrorCode(-3);
        } else {

            // mode is recorded only for the first frame added to this result.
            if (decodeResult.getFrameCount() == 0) {
                decodeResult.mode = type;
            }
            // The whole decoded byte array is added, including any bytes after the end marker.
            decodeResult.addFrame(bytes4trace);
        }
    }
}
