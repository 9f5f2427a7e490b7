/*
 * Printer-error exception that holds one event id, stored as the low byte of its argument and 0
 * when none is given; printStackTrace prints it in decimal before the normal trace.
 */
package com.dralero.mid.exception;

/**
 * 打印异常
 *
 */
public class DraleroApiException$PrinterException extends DraleroApiException {

  private int eventId = 0;

  public DraleroApiException$PrinterException() {
  }

  public DraleroApiException$PrinterException(int exceptionId) {
    this.eventId = exceptionId & 0xFF;
  }

  public int getEventId() {
    return eventId;
  }

  @Override
  public void printStackTrace() {
    System.err.println("An exception occurs by printer , The error id is  " + eventId
        + " ,please refer to error list");
    super.printStackTrace();
  }

}
