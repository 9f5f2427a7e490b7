package com.renletro.am;

public class UserCard extends CardResponse {

	public UserCard(String cardESN) {
	}
}
