package com.renletro.api;

public enum PrintFontSize {
	SMALL, MEDIUM, LARGE
}
