package com.dralero.mid.exception;

/**
 * 磁卡命令异常
 */
public class DraleroApiException$MagCardCMDException extends DraleroApiException {
  public DraleroApiException$MagCardCMDException() {
  }
}
