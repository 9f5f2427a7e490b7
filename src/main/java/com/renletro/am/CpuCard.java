package com.renletro.am;

public class CpuCard extends CardResponse {

	public CpuCard() {
	}

	public CpuCard(String cardESN) {
	}
}
