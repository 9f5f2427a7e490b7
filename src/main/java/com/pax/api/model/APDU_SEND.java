package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class APDU_SEND {

	public byte[] Command = new byte[4];

	public short Lc;

	public byte[] DataIn = new byte[512];

	public short Le;

	/**
	 * 业务对象转换成buffer
	 */
	public byte[] serialToBuffer(){
		final ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.clear();
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(Command, 0, 4);
		buffer.putShort(Lc);
		buffer.put(DataIn, 0, 512);
		buffer.putShort(Le);
		buffer.flip();

		byte[] outdata = new byte[buffer.limit()];
		buffer.get(outdata);
		return outdata;
	}
}
