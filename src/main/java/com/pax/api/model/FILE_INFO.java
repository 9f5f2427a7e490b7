/*
 * Maps one file entry to and from a 24-byte little-endian record: id, attribute and type bytes, a
 * 17-byte name, then a 4-byte length.
 */
package com.pax.api.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FILE_INFO {
	
	// unsigned value of fidB
	public int fid;
	
	private byte fidB;
	
	public byte attr;
	
	public byte type;
	
	public String name;
	
	private byte[] nameByte = new byte[17];
	
	public int length;
	
	/**
	 * Reads the byte as unsigned, so -1 becomes 255 and 127 stays 127.
	 */
	private int toInt(byte b){ 
	    int value= (int)b;
	    if(value<0){
	      value+=256;
	    }
	    return value;
	}

	/**
	 * toBuffer buffer 转换成业务对象
	 */
	public void serialFromBuffer(byte[] bb){
		final ByteBuffer buffer = ByteBuffer.wrap(bb);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		fidB = buffer.get();
		attr = buffer.get();
		type = buffer.get();
		fid = toInt(fidB);
		buffer.get(nameByte);
		// trim removes trailing NUL padding along with spaces. The bytes decode with the platform
		// default charset.
		name = new String(nameByte).trim();
		length = buffer.getInt();
	}
	
	/**
	 * 业务对象转换成buffer
	 */
	public byte[] serialToBuffer(){
		// serialToBuffer writes the raw fidB and nameByte kept from serialFromBuffer, so assigning
		// fid or name directly does not change the output.
		final ByteBuffer buffer = ByteBuffer.allocate(2048);
		buffer.clear();
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(fidB);
		buffer.put(attr);
		buffer.put(type);
		buffer.put(nameByte);
		buffer.putInt(length);
		buffer.flip();
		byte[] outdata = new byte[buffer.limit()];
		buffer.get(outdata);
		return outdata;
	}
}
