package com.renletro.service;

class SonarCallback {
	final SonarClient owner;

	SonarCallback(SonarClient client) {
		owner = client;
	}
}
