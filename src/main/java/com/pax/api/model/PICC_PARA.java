package com.pax.api.model;

/**
 * RF module parameters. The project reads none of its fields, so it keeps the block as the RF layer gives it.
 */
public class PICC_PARA {

	private byte[] block = new byte[64];

	public void serialFromBuffer(byte[] bb){
		block = bb.clone();
	}

	public byte[] serialToBuffer(){
		return block.clone();
	}
}
