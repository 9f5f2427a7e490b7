package com.renletro.api;

public interface ScannerInterface {
}
