/*
 * Maps ten one-byte communication parameters to and from a 10-byte buffer, in declaration order.
 * serialFromBuffer and serialToBuffer use the same field order, so a round trip gives back the
 * same bytes.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class COMM_PARA {
	
	public byte DP;
	
	public byte CHDT;
	
	public byte DT1;
	
	public byte DT2;
	
	public byte HT;
	
	public byte WT;
	
	public byte SSETUP;
	
	public byte DTIMES;
	
	public byte TimeOut;
	
	public byte AsMode;
	

	/**
	 * toBuffer buffer 转换成业务对象
	 */
	public void serialFromBuffer(byte[] bb){
		// Needs at least 10 bytes, or get throws BufferUnderflowException. Any bytes after the
		// tenth are ignored, and little-endian order has no effect on single bytes.
		final ByteBuffer buffer = ByteBuffer.wrap(bb);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		DP = buffer.get();
		CHDT = buffer.get();
		DT1 = buffer.get();
		DT2 = buffer.get();
		HT = buffer.get();
		WT = buffer.get();
		SSETUP = buffer.get();
		DTIMES = buffer.get();
		TimeOut = buffer.get();
		AsMode = buffer.get();
	}
	
	/**
	 * 业务对象转换成buffer
	 */
	public byte[] serialToBuffer(){
		final ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.clear();
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(DP);
		buffer.put(CHDT);
		buffer.put(DT1);
		buffer.put(DT2);
		buffer.put(HT);
		buffer.put(WT);
		buffer.put(SSETUP);
		buffer.put(DTIMES);
		buffer.put(TimeOut);
		buffer.put(AsMode);
		buffer.flip();
		
		// flip sets the limit to the 10 bytes written, so the result is 10 bytes long, not 1024.
		byte[] outdata = new byte[buffer.limit()];
		buffer.get(outdata);
		return outdata;
	}
}
