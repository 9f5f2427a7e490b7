package com.renletro.api;

public interface IPrinter {
	void setCallback(PrintStatusListener callback);

	void printImage(byte[] image, PrintAlignment align);
}
