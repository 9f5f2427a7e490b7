package com.newland.audio;

/**
 * Start of a signal and its clock type
 */
final class SyncInfo {
    int startIndex;
    int clock;
    int count;
}
