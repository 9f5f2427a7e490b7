package com.renletro.am;

public class AtSecurityCard extends CardResponse {

	public AtSecurityCard() {
	}

	public AtSecurityCard(String cardESN) {
	}
}
