package com.renletro.api;

public interface BankCardReader {
	String readTrack();
}
