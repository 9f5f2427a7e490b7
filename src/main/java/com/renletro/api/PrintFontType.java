package com.renletro.api;

public enum PrintFontType {
	DEFAULT, SONG
}
