package com.symevan.emv;

/**
 * The card's answer to an Apdu_Send (hex), null when the reader gave none
 */
public class Apdu_Resp {
	public String data;

	public Apdu_Resp(String data) {
		this.data = data;
	}
}
