package com.renletro.sonar;

import android.os.IInterface;

public interface SonarService extends IInterface {
}
