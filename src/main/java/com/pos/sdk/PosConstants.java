package com.pos.sdk;

public class PosConstants {
    public static final boolean DEBUG = false;
}
