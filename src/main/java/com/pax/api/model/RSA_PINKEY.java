/*
 * Maps an RSA PIN key record to and from a 273-byte little-endian layout: a 4-byte modlen, 256
 * modulus bytes, 4 exponent bytes, a 1-byte random length and 8 random bytes.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RSA_PINKEY {
	
	public int modlen;
	
	public byte[] mod = new byte[256];
	
	public byte[] exp = new byte[4];
	
	public byte iccrandomlen;
	
	public byte[] iccrandom = new byte[8];

	/**
	 * toBuffer buffer 转换成业务对象
	 */
	public void serialFromBuffer(byte[] bb){
		final ByteBuffer buffer = ByteBuffer.wrap(bb);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		modlen = buffer.getInt();
		// The full 256 modulus bytes are read and written whatever modlen says, so the record size
		// never varies.
		buffer.get(mod);
		buffer.get(exp);
		iccrandomlen = buffer.get();
		buffer.get(iccrandom);
	}
	
	/**
	 * 业务对象转换成buffer
	 */
	public byte[] serialToBuffer(){
		final ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.clear();
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(modlen);
		buffer.put(mod);
		buffer.put(exp);
		buffer.put(iccrandomlen);
		buffer.put(iccrandom);
		buffer.flip();
		// The result is 273 bytes (4+256+4+1+8), set by flip, out of the 1024-byte buffer.
		byte[] outdata = new byte[buffer.limit()];
		buffer.get(outdata);
		return outdata;
	}
}
