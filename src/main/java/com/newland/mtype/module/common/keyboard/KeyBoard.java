package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 键盘: 读按键, 金额, 数字, 密码或字符串
 */
public interface KeyBoard extends Module {

    void cancelLastReading();

    InputStream getInputStream(long timeout);

    byte read();

    byte read(long timeout, TimeUnit timeUnit);

    void readAmt(DispType dispType, String prompt1, String prompt2, int minLen, int maxLen, long timeout,
                 TimeUnit timeUnit, DeviceEventListener deviceEventListener);

    void readNumber(DispType dispType, String prompt1, String prompt2, int minLen, int maxLen, long timeout,
                    TimeUnit timeUnit, DeviceEventListener deviceEventListener);

    void readPwd(DispType dispType, String prompt1, String prompt2, int minLen, int maxLen, long timeout,
                 TimeUnit timeUnit, DeviceEventListener deviceEventListener);

    void readString(DispType dispType, String prompt1, String prompt2, int minLen, int maxLen, long timeout,
                    TimeUnit timeUnit, DeviceEventListener deviceEventListener);
}
