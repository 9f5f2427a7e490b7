package com.renletro.am;

public class At24cCard extends CardResponse {

	public At24cCard(int model) {
	}

	public At24cCard(int model, String cardESN) {
	}
}
