package com.renletro.api;

public enum PrintAlignment {
	LEFT, CENTER, RIGHT
}
