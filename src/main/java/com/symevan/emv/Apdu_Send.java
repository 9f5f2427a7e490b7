package com.symevan.emv;

/**
 * An APDU the kernel wants sent to the card in a slot
 */
public class Apdu_Send {
	public int slot;
	public String apdu;
}
