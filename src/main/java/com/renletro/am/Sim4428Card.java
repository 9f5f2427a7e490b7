package com.renletro.am;

public class Sim4428Card extends CardResponse {

	public Sim4428Card() {
	}

	public Sim4428Card(String cardESN) {
	}
}
