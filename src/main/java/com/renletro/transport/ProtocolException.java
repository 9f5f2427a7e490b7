/*
 * Checked exception with only the default constructor; DecodeException extends it.
 */
package com.renletro.transport;

public class ProtocolException extends Exception {
}
