package com.renletro.service;

class ScannerCallback {
	final ScannerClient owner;

	ScannerCallback(ScannerClient client) {
		owner = client;
	}
}
