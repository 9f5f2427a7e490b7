// Stands in for the audio modem's signal decoder; the stand-in modem passes text, so nothing is decoded.
package com.symevan;

public class Decoder {
	public void release() {
	}
}
