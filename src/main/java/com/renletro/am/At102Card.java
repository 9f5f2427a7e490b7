package com.renletro.am;

public class At102Card extends CardResponse {

	public At102Card(int model) {
	}

	public At102Card(int model, String cardESN) {
	}
}
