package com.dralero.mid.exception;

/**
 * socket 读数据超时
 */
public class DraleroApiException$SocketReadTimeoutException extends DraleroApiException {
  public DraleroApiException$SocketReadTimeoutException() {
  }
}
