/*
 * Recovers Manchester-coded data frames from a buffer of 16-bit audio samples. decode runs
 * decodeWithMode with zero-crossing edges (mode 0) and, if no frame came out, again with edges at
 * a quarter of the opposite peak (mode 1). Each pass finds a run of regular half-waves with
 * detectPreamble and turns their mean width into tolerances with buildTiming. It then classifies
 * the following half-wave widths into bits and hands them to parseFrame, which packs bytes and
 * checks header, length, tail, parity and checksum. Up to three frames are tried per pass, using
 * static thresholds chosen once from the device model.
 */
package com.newland.audio;

import android.os.Build;

final class WaveDecoder {
    /**
     * Minimum peak magnitude for a half-wave to count as signal; used by both preamble search and
     * data decoding, and overridden by the static block for some device models.
     */
    static short upperThreshold = 2000;
    static short lowerThreshold = -2000;

    /**
     * Allowed preamble half-wave widths in samples, inclusive, indexed by rangeIndex: index 0
     * accepts 3 to 7 samples, index 1 accepts 14 to 22.
     */
    private static final int[][] waveWidthRanges = { { 3, 7 }, { 14, 22 } };
    static String deviceModel = null;

    /**
     * When true, intermediate widths, states, bits and bytes are printed to standard output.
     */
    static boolean debugEnabled = false;

    static {
        // Raises the thresholds to ±10000 for models whose name starts with GT-S5830; the MI-ONE
        // branch sets the same ±2000 as the defaults.
        if (Build.MODEL != null) {
            if (Build.MODEL.startsWith("GT-S5830")) {
                upperThreshold = 10000;
                lowerThreshold = -10000;
            } else if (Build.MODEL.startsWith("MI-ONE")) {
                upperThreshold = 2000;
                lowerThreshold = -2000;
            }
        }
    }

    /**
     * Level a half-wave must cross to end. In mode 1 it is a quarter of the peak with the opposite
     * sign, so a positive half-wave with peak 8000 ends only when a sample drops to -2000 or
     * below; in any other mode it is 0, a plain zero crossing. Integer division truncates toward
     * zero.
     */
    private static int computeHysteresis(short peak, int mode) {
        switch (mode) {
        case 1:
            return (-peak) / 4;
        }
        return 0;
    }

    /**
     * Derives Manchester timing from the preamble: sumCycles is the total width of waveCount
     * half-waves, so their mean is a half cycle. Example: sumCycles 110 and waveCount 20 give mean
     * 5.5, halfCycle 6, cycle 11, minCycle ceil(8.25)=9, maxCycle ceil(14.3)=15, minHalf
     * floor(3.85)=3, maxHalf floor(7.7)=7.
     */
    private static CycleInfo buildTiming(int startAt, int sumCycles,
            int waveCount, int rangeIndex) {
        CycleInfo ci = new CycleInfo();
        ci.rangeIndex = rangeIndex;
        ci.startAt = startAt;
        ci.cycle = (int) Math.round((double) sumCycles * 2 / waveCount);
        ci.halfCycle = (int) Math.round((double) sumCycles / waveCount);
        // Full-cycle bounds are 75% and 130% of the mean full cycle rounded up; half-cycle bounds
        // below are 70% and 140% of the mean half cycle rounded down.
        ci.minCycle = (int) Math.ceil(sumCycles * 2 * 0.75 / waveCount);
        ci.maxCycle = (int) Math.ceil(sumCycles * 2 * 1.3 / waveCount);
        ci.minHalf = (int) Math.floor((double) sumCycles * 0.7 / waveCount);
        ci.maxHalf = (int) Math.floor((double) sumCycles * 1.4 / waveCount);
        if (debugEnabled) {
            System.out.printf(
                    "cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n",
                    ci.cycle, ci.minCycle, ci.maxCycle, ci.minHalf, ci.maxHalf);
        }
        return ci;
    }

    /**
     * Searches waveData[from, to) for at least 20 consecutive half-waves whose widths fall in the
     * chosen range and whose peaks exceed the threshold, followed by one half-wave wider than the
     * range. Returns timing whose startAt is the middle of that wide half-wave, or null when none
     * is found before to.
     */
    private static CycleInfo detectPreamble(short[] waveData, int from, int to,
            int mode, int rangeIndex) {
        int waveCount = 0;
        int preInd = 0;
        int cycles = 0;
        int waveWidth = 0;
        short preLevel = 0;
        // Hold half of the previous accepted negative and positive peak; each new preamble peak
        // must go beyond it, and both reset to 0 for every candidate, so the first peak only needs
        // the threshold.
        int minPeak = 0;
        int maxPeak = 0;

        // search for the preamble waves
        int i = from;
        // Each sample beyond a threshold opens a candidate; the inner loop walks half-waves from
        // it, and on failure the outer scan resumes after the last sample the inner loop examined.
        while (i < to) {
            if (waveData[i] > upperThreshold
                    || waveData[i] < lowerThreshold) {
                // preLevel holds the running peak of the current half-wave: its sign gives the
                // polarity and 0 means no polarity yet.
                preLevel = waveData[i];
                preInd = i;
                waveCount = 0;
                cycles = 0;
                waveWidth = 0;
                maxPeak = 0;
                minPeak = 0;
                while (preInd < to) {
                    // Zero samples before a polarity is known are skipped; the first nonzero one
                    // sets the polarity and counts toward the width.
                    if (preLevel == 0) {
                        if (waveData[preInd] != 0) {
                            preLevel = waveData[preInd];
                            waveWidth++;
                        }
                        preInd++;
                        continue;
                    }
                    if (preLevel > 0) {
                        if (waveData[preInd] > computeHysteresis(preLevel, mode)) {
                            if (preLevel < waveData[preInd]) {
                                preLevel = waveData[preInd];
                            }
                            waveWidth++;
                            preInd++;
                            continue;
                        }

                        if (debugEnabled)
                            System.out
                                    .printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                            waveWidth, waveCount, preInd,
                                            preLevel);

                        // end of a (pre) wave
                        // detect invalid wave
                        if (waveWidth >= waveWidthRanges[rangeIndex][0]
                                && waveWidth <= waveWidthRanges[rangeIndex][1]
                                && preLevel > upperThreshold
                                && preLevel > maxPeak) {
                            // Accepted preamble half-wave: width in range, peak above
                            // upperThreshold and above half the previous positive peak.
                            waveCount++;
                            cycles += waveWidth;
                            // More than 8000 accepted half-waves abandons this candidate, and the
                            // outer scan resumes from here.
                            if (waveCount > 8000) {
                                if (debugEnabled)
                                    System.out.println("Too Long Pre cycles!");
                                break;
                            }
                            maxPeak = preLevel / 2;
                            // The crossing sample starts the next half-wave with the opposite
                            // polarity, so the width restarts at 1 and that sample is consumed.
                            waveWidth = 1;
                            preLevel = waveData[preInd++];
                        } else {
                            // Ended PreWaves
                            if (waveWidth > waveWidthRanges[rangeIndex][1]
                                    && waveCount >= 20
                                    && preLevel > upperThreshold) {
                                // The first half-wave wider than the range after 20 or more
                                // preamble half-waves marks the data start; stepping back half its
                                // width puts startAt in its middle. Example: width 30 ending at
                                // index 5000 gives startAt 4985.
                                preInd -= (waveWidth >> 1);
                                if (debugEnabled)
                                    System.out.printf(
                                            "startAt=%d, dataStartAt=%d, waveCount=%d\n",
                                            i, preInd, waveCount);
                                return buildTiming(preInd, cycles, waveCount,
                                        rangeIndex);
                            }
                            if (debugEnabled)
                                System.out.printf(
                                        "invalid wave, index=%d, waveWidth=%d, peak=%d\n",
                                        preInd, waveWidth, preLevel);
                            // Any other end, such as a too narrow half-wave or a weak peak,
                            // rejects the candidate.
                            break;
                        }
                    } else {
                        if (waveData[preInd] < computeHysteresis(preLevel, mode)) {
                            if (preLevel > waveData[preInd])
                                preLevel = waveData[preInd];
                            waveWidth++;
                            preInd++;
                            continue;
                        }
                        if (debugEnabled)
                            System.out
                                    .printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                            waveWidth, waveCount, preInd,
                                            preLevel);

                        // end of a (pre) wave
                        // detect invalid wave
                        if (waveWidth >= waveWidthRanges[rangeIndex][0]
                                && waveWidth <= waveWidthRanges[rangeIndex][1]
                                && preLevel < lowerThreshold
                                && preLevel < minPeak) {
                            // Mirror of the positive branch: each accepted negative peak must be
                            // deeper than half the previous one.
                            waveCount++;
                            cycles += waveWidth;
                            if (waveCount > 8000) {
                                if (debugEnabled)
                                    System.out.println("Too Long Pre cycles!");
                                break;
                            }
                            minPeak = preLevel / 2;
                            waveWidth = 1;
                            preLevel = waveData[preInd++];
                        } else {
                            if (waveWidth > waveWidthRanges[rangeIndex][1]
                                    && waveCount >= 20
                                    && preLevel < lowerThreshold) {
                                // Same data-start rule as for a wide positive half-wave.
                                preInd -= (waveWidth >> 1);
                                if (debugEnabled)
                                    System.out.printf(
                                            "startAt=%d, dataStartAt=%d, waveCount=%d\n",
                                            i, preInd, waveCount);
                                return buildTiming(preInd, cycles, waveCount,
                                        rangeIndex);
                            }
                            if (debugEnabled)
                                System.out.printf(
                                        "invalid wave, index=%d, waveWidth=%d, peak=%d\n",
                                        preInd, waveWidth, preLevel);
                            break;
                        }
                    }
                }
                // continue the search after the last examined sample
                i = preInd;
            }
            i++;
        }
        // Reached only when no candidate produced timing before to.
        return null;
    }

    /**
     * Mode 0 is tried first. The mode 1 pass runs only when mode 0 yields no frame, since the code
     * is 0 only after addFrame, and its result replaces the first even if it also fails.
     */
    public static DecodeResult decode(short[] waveData, int waveDataLen) {
        DecodeResult dr = decodeWithMode(waveData, waveDataLen, 0);
        if (dr == null || dr.errorCode != 0) {
            dr = decodeWithMode(waveData, waveDataLen, 1);
        }
        return dr;
    }

    /**
     * Decodes up to three frames from waveData[0, waveDataLen) with the given edge mode. Once a
     * preamble is found, its rangeIndex is reused for later searches. Every frame attempt goes to
     * parseFrame with the same DecodeResult, so frames accumulate, and the error code holds the
     * latest failure only while no frame has succeeded.
     */
    private static DecodeResult decodeWithMode(short[] waveData,
            int waveDataLen, int mode) {
        int startAt = 0;
        int endAt = waveDataLen;
        byte[] frameBuffer = null;
        int manchesterState;
        int byteCount = 0;
        int pos = 0;
        int rangeIndex = 0;

        short preLevel;
        int waveWidth;
        int loopCount = 0;

        // mode starts at 0; parseFrame replaces it with the rangeIndex of the first accepted
        // frame.
        DecodeResult dr = new DecodeResult(0);
        while (true) {
            if (debugEnabled)
                System.out.printf("Loop=%d, start At %d and end at %d\n",
                        loopCount, startAt, endAt);

            CycleInfo ci = detectPreamble(waveData, startAt, endAt, mode,
                    rangeIndex);
            // While no frame has been decoded, a miss with the narrow range is retried with the
            // wide range; after a success, or once the wide range is in use, there is no fallback.
            if (ci == null && dr.errorCode != 0 && rangeIndex == 0) {
                ci = detectPreamble(waveData, startAt, endAt, mode, 1);
            }
            if (ci == null) {
                break;
            }
            rangeIndex = ci.rangeIndex;
            startAt = ci.startAt;
            int cycle = ci.cycle;
            int halfCycle = ci.halfCycle;
            int minHalf = ci.minHalf;
            int maxHalf = ci.maxHalf;
            int minCycle = ci.minCycle;
            int maxCycle = ci.maxCycle;

            if (debugEnabled)
                System.out
                        .printf("startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n",
                                startAt, cycle, minCycle, maxCycle, halfCycle,
                                minHalf, maxHalf);

            // state 1: waiting for a half cycle, state 2: waiting for a full cycle
            manchesterState = 1;
            pos = startAt;
            waveWidth = 0;
            // Decoding starts in the middle of the wide half-wave that ended the preamble, so the
            // first half-wave is partial; firstTime exempts only it from the peak check.
            preLevel = waveData[pos];
            // Holds one element per decoded bit, 0 or 1, with at most 3200 bits per frame.
            frameBuffer = new byte[3200];
            byteCount = 0;
            boolean firstTime = true;

            // Each half-wave ends at the sample crossing the hysteresis level, and its width
            // decides whether a bit is emitted. Any invalid width or weak peak ends the frame,
            // keeping the bits already collected.
            while (pos < endAt) { // for every possible wave
                if (preLevel == 0) {
                    if (waveData[pos] != 0) {
                        preLevel = waveData[pos];
                        waveWidth++;
                    }
                    pos++;
                    continue;
                }
                if (preLevel > 0) {
                    // preLevel > 0
                    if (waveData[pos] > computeHysteresis(preLevel, mode)) {
                        if (preLevel < waveData[pos]) {
                            preLevel = waveData[pos];
                        }
                        waveWidth++;
                        pos++;
                        continue;
                    }
                    // A half-wave shorter than minHalf or longer than maxCycle, or one with a peak
                    // under upperThreshold after the first, ends the frame.
                    if (waveWidth < minHalf || waveWidth > maxCycle
                            || (preLevel < upperThreshold && !firstTime)) {
                        // drop invalid wave
                        if (debugEnabled)
                            System.out.printf("无效下降边沿, index=%d, waveWidth=%d\n",
                                    pos, waveWidth);
                        break;
                    }
                    // end of a positive wave, recorded as bit 1
                    if (debugEnabled)
                        System.out.printf("status=%d, waveWidth=%d, index=%d\n",
                                manchesterState, waveWidth, pos);
                    // State 1 accepts only a half-cycle width, up to maxHalf + 1, emits 1 for a
                    // positive half-wave and moves to state 2.
                    if (manchesterState == 1) {
                        if (waveWidth < minHalf || waveWidth > maxHalf + 1) {
                            if (debugEnabled)
                                System.out
                                        .printf("WAITING_HALF, index=%d, waveWidth=%d\n",
                                                pos, waveWidth);
                            break;
                        }
                        manchesterState = 2;

                        frameBuffer[byteCount++] = 1;

                        if (byteCount >= frameBuffer.length) {
                            if (debugEnabled) {
                                System.out.printf("Buffer Overflow\n");
                            }

                            break;
                        }
                    } else if (manchesterState == 2) {
                        // In state 2 the width counts as whichever of halfCycle and cycle is
                        // nearer, and a tie counts as a full cycle. With halfCycle 6 and cycle 11,
                        // width 8 is a half cycle (distance 2 versus 3) and width 9 a full cycle
                        // (3 versus 2).
                        boolean distHalf = (Math.abs(waveWidth - halfCycle) < Math
                                .abs(waveWidth - cycle)) ? true : false;
                        if (waveWidth < minHalf || waveWidth > maxCycle + 2) {
                            // drop invalid wave
                            if (debugEnabled)
                                System.out
                                        .printf("WAITING_CYCLE, index=%d, waveWidth=%d\n",
                                                pos, waveWidth);
                            break;
                        }
                        // A half cycle returns to state 1 without emitting; a full cycle emits
                        // this half-wave's bit and stays in state 2.
                        if (distHalf) {
                            manchesterState = 1;
                        } else {
                            manchesterState = 2;

                            frameBuffer[byteCount++] = 1;

                            if (byteCount >= frameBuffer.length) {
                                if (debugEnabled) {
                                    System.out.printf("Buffer Overflow\n");
                                }

                                break;
                            }
                        }
                    }
                    // The crossing sample begins the next half-wave, so it is consumed and the
                    // width restarts at 1.
                    preLevel = waveData[pos++];
                    waveWidth = 1;
                } else {
                    // preLevel < 0
                    if (waveData[pos] < computeHysteresis(preLevel, mode)) {
                        if (preLevel > waveData[pos]) {
                            preLevel = waveData[pos];
                        }
                        waveWidth++;
                        pos++;
                        continue;
                    }
                    if (waveWidth < minHalf || waveWidth > maxCycle
                            || (preLevel > lowerThreshold && !firstTime)) {
                        // drop invalid wave
                        if (debugEnabled)
                            System.out.printf("无效上升边沿, index=%d, waveWidth=%d\n",
                                    pos, waveWidth);
                        break;
                    }
                    // end of a negative wave, recorded as bit 0
                    if (debugEnabled)
                        System.out.printf("status=%d, waveWidth=%d, index=%d\n",
                                manchesterState, waveWidth, pos);
                    if (manchesterState == 1) {
                        if (waveWidth < minHalf || waveWidth > maxHalf + 1) {
                            if (debugEnabled)
                                System.out
                                        .printf("WAITING_HALF, index=%d, waveWidth=%d\n",
                                                pos, waveWidth);
                            break;
                        }
                        manchesterState = 2;

                        frameBuffer[byteCount++] = 0;

                        if (byteCount >= frameBuffer.length) {
                            if (debugEnabled) {
                                System.out.printf("Buffer Overflow\n");
                            }

                            break;
                        }
                    } else if (manchesterState == 2) {
                        boolean distHalf = (Math.abs(waveWidth - halfCycle) < Math
                                .abs(waveWidth - cycle)) ? true : false;
                        if (waveWidth < minHalf || waveWidth > maxCycle + 2) {
                            // drop invalid wave
                            if (debugEnabled)
                                System.out
                                        .printf("WAITING_CYCLE, index=%d, waveWidth=%d\n",
                                                pos, waveWidth);
                            break;
                        }
                        if (distHalf) {
                            manchesterState = 1;
                        } else {
                            manchesterState = 2;

                            frameBuffer[byteCount++] = 0;

                            if (byteCount >= frameBuffer.length) {
                                if (debugEnabled) {
                                    System.out.printf("Buffer Overflow\n");
                                }

                                break;
                            }
                        }
                    }
                    preLevel = waveData[pos++];
                    waveWidth = 1;
                }
                // Reached only after a half-wave has been classified, since in-wave steps use
                // continue and failures break.
                firstTime = false;
            }
            if (debugEnabled) {
                System.out.printf("end at %d\n", pos);
                for (int i = 0; i < byteCount; i++) {
                    System.out.printf("%d", frameBuffer[i]);
                }
                System.out.println();
            }
            // Passes rangeIndex, which parseFrame stores as the result's mode for the first good
            // frame.
            parseFrame(dr, frameBuffer, byteCount, rangeIndex);
            if (debugEnabled)
                System.out.printf("ProcessManchesterResult %s\n",
                        (dr.errorCode == 0 ? "Success" : "Error"));
            // At most three preamble-and-frame attempts per pass.
            if (++loopCount >= 3) {
                break;
            }
            // The next search starts 100 samples past where decoding stopped, so pos 20000 gives
            // 20100. The loop stops if that index has wrapped to zero or below, or lies within
            // 1000 samples of the end.
            startAt = pos + 100;
            if (startAt <= 0) {
                break;
            }
            if (startAt >= endAt - 1000) {
                break;
            }
        }
        return dr;
    }

    /**
     * Packs bits into bytes, 8 data bits MSB first then an even-parity bit, and checks the layout:
     * header 0xA5, a 12-bit length L from byte 1's low nibble and byte 2, L payload bytes,
     * checksum at L + 3, tail 0x5A at L + 4. Failures set -4 for too short or no header, -5 for
     * length or tail, and -3 for parity or checksum.
     */
    private static void parseFrame(DecodeResult dr, byte[] frameBuffer,
            int byteCount, int mode) {
        int errorCount = 0;
        int frameLen = 0;
        // Integer division gives the byte count, so 500 bits give (500 - 5) / 9 = 55 bytes, and
        // bits beyond them are not read.
        byte[] f = new byte[(byteCount - 5) / 9];

        // 32 bits or fewer cannot hold a frame; passing this check also guarantees f has at least
        // 3 bytes, since (33 - 5) / 9 = 3.
        if (byteCount <= 32) {
            // 帧数据太短
            dr.setErrorCode(-4);
            return;
        }

        boolean reverse = false;
        int onesCount = 0;
        int mask = 0x80;
        int current = 0;
        // every byte is 8 data bits followed by one parity bit
        for (int pos = 0; pos < byteCount && current < f.length; pos++) {
            // mask reaching 0 means 8 data bits have been read and this bit is the parity bit.
            if (mask == 0) {
                // reverse & check error
                if (current == 0 && f[0] == 0x5a && frameBuffer[pos] != onesCount % 2) {
                    reverse = true;
                }
                int parity = onesCount % 2;
                if (reverse) {
                    parity ^= 1;
                    f[current] ^= 0xff;
                }
                if (frameBuffer[pos] != parity) {
                    errorCount++;
                }
                // extract fs-l
                if (current == 2) {
                    // The length is taken only when bytes 0 to 2 passed parity; otherwise it stays
                    // 0 and the tail is sought at byte 4, so a parity error there may be reported
                    // as -5 before the -3 check. Example: bytes 1 and 2 of 0x01 and 0x20 give 288.
                    if (errorCount == 0) {
                        frameLen = ((f[1] & 0xf) << 8) | (f[2] & 0xff);
                    }
                }
                mask = 0x80;
                current++;
                onesCount = 0;
            } else {
                // Only 1 bits set a bit of f and count toward parity; f starts zeroed.
                if (frameBuffer[pos] == 1) {
                    f[current] |= mask;
                    onesCount++;
                }
                mask >>= 1;
            }
        }
        if (debugEnabled) {
            for (int i = 0; i < f.length; i++) {
                System.out.printf("%02X", f[i]);
            }
            System.out.println();
            System.out.printf("\nCheck Error Bytes:%d\n", errorCount);
        }
        if (f.length < 3) {
            dr.setErrorCode(-4);
            return;
        }

        if (f[0] != (byte) 0xA5) {
            // 无帧头
            dr.setErrorCode(-4);
            return;
        }

        // The layout needs frameLen + 5 bytes, so 55 bytes allow frameLen up to 50.
        if (f.length - 5 < frameLen) {
            // 长度错误
            dr.setErrorCode(-5);
            System.out.println("1");
            return;
        }

        if (f[frameLen + 4] != (byte) 0x5A) {
            // 无帧尾
            dr.setErrorCode(-5);
            System.out.println("2");
            return;
        }

        // Parity errors are checked only after header, length and tail, so those failures take
        // precedence.
        if (errorCount > 0) {
            // 接收的曼彻斯特码校验错误
            dr.setErrorCode(-3);
            return;
        }

        // Checksum.calculate gets f, start index 1 and frameLen + 3, and its result must equal the
        // byte just before the tail.
        if (Checksum.calculate(f, 1, frameLen + 3) != f[frameLen + 3]) {
            // 校验码不匹配
            dr.setErrorCode(-3);
            return;
        }

        // The mode recorded is the rangeIndex of the first accepted frame; later frames do not
        // change it.
        if (dr.getFrameCount() == 0) {
            dr.mode = mode;
        }

        // The whole array f is stored, including any bytes after the tail.
        dr.addFrame(f);
    }
}
