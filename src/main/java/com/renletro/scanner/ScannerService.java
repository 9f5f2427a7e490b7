package com.renletro.scanner;

import android.os.IInterface;

public interface ScannerService extends IInterface {
}
