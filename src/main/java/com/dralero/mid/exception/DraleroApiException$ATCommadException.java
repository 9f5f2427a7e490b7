/*
 * DraleroApiException subtype that only carries a text message and adds no fields.
 */
package com.dralero.mid.exception;

/**
 * AT指令发送异常
 */
public class DraleroApiException$ATCommadException extends DraleroApiException {
  public DraleroApiException$ATCommadException(String msg) {
    super(msg);
  }
}
