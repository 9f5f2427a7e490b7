package com.renletro.am;

public class ClassicCard extends CardResponse {

	public ClassicCard(String cardESN) {
	}
}
