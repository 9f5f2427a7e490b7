package com.renletro.reader;

/**
 * Reader controller state
 */
public enum CSwiperControllerState {
    STATE_IDLE,
    STATE_WAITING_FOR_DEVICE,
    STATE_RECORDING
}
