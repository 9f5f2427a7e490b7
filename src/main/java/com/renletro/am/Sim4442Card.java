package com.renletro.am;

public class Sim4442Card extends CardResponse {

	public Sim4442Card() {
	}

	public Sim4442Card(String cardESN) {
	}
}
