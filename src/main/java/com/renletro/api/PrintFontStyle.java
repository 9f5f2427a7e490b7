package com.renletro.api;

public enum PrintFontStyle {
	NORMAL, BOLD
}
