/*
 * Checked exception type with no fields or behavior of its own.
 */
package com.renletro.auth;

public class ProtocolException extends Exception {

}
