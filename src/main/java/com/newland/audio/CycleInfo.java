package com.newland.audio;

/**
 * Timing of a preamble: where the data starts and the widths of its cycles
 */
final class CycleInfo {
    // WaveDecoder
    int rangeIndex;
    int startAt;
    int cycle;
    int halfCycle;
    int minCycle;
    int maxCycle;
    int minHalf;
    int maxHalf;

    // PulseDecoder
    int clockType;
    int startIndex;
    int minWidth;
    int maxWidth;
    int minHalfWidth;
    int maxHalfWidth;
}
