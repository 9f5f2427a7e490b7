/*
 * Device-error exception that holds a device id and an event id, each stored as the low byte of
 * its argument, or -1 when not given.
 */
package com.dralero.mid.exception;

/**
 * 设备异常
 *
 */
public class DraleroApiException$IndicationException extends DraleroApiException {
  private int devId = -1;
  private int eventId = -1;

  public DraleroApiException$IndicationException() {
  }

  public DraleroApiException$IndicationException(int exceptionId) {
    // Masking keeps only the low byte, so a sign-extended byte such as -126 is stored as 0x82
    // (130).
    this.eventId = exceptionId & 0xFF;
  }

  public DraleroApiException$IndicationException(int devId, int eventId) {
    this.devId = devId & 0xFF;
    this.eventId = eventId & 0xFF;
  }

  public int getDevId() {
    return devId;
  }

  public int getEventId() {
    return eventId;
  }

  @Override
  public void printStackTrace() {
    System.err.println("An exception occurs by device : " + devId + "  , The error id is  0x"
        + Integer.toHexString(eventId) + " ,please refer to error list");
    super.printStackTrace();
  }
}
