/*
 * Checked ProtocolException subtype that Transform.process declares it may throw.
 */
package com.renletro.transport;

public class DecodeException extends ProtocolException {

}
