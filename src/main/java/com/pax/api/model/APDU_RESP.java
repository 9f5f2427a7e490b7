package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class APDU_RESP {

	public short LenOut;

	public byte[] DataOut = new byte[512];

	public byte SWA;

	public byte SWB;

	/**
	 * toBuffer buffer 转换成业务对象
	 */
	public void serialFromBuffer(byte[] bb){
		final ByteBuffer buffer = ByteBuffer.wrap(bb);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		LenOut = buffer.getShort();
		buffer.get(DataOut, 0, 512);
		SWA = buffer.get();
		SWB = buffer.get();
	}

	/**
	 * 业务对象转换成buffer
	 */
	public byte[] serialToBuffer(){
		final ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.clear();
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(LenOut);
		buffer.put(DataOut, 0, 512);
		buffer.put(SWA);
		buffer.put(SWB);
		buffer.flip();

		byte[] outdata = new byte[buffer.limit()];
		buffer.get(outdata);
		return outdata;
	}
}
