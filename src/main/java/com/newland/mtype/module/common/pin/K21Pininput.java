package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * K21密码键盘模块
 */
public interface K21Pininput extends PinInput {
    MacResult calcMac(MacAlgorithm macAlgorithm, KeyManageType mainKeyType, WorkingKey workingKey, byte[] data,
                      byte[] ivBytes);

    boolean deleteIndexKey();

    boolean deleteKeyStore();

    boolean deleteMainKey(int mainKeyIndex);

    boolean deleteWorkingKey(WorkingKeyType workingKeyType, int index);

    byte[] loadRandomKeyboard(KeyboardRandom exceptRandoms);

    byte[] loadRandomKeyboard(byte[] exceptRandoms);

    byte[] loadWorkingKey(KeyWorkingMode keyModel, WorkingKeyType workingKeyType, int index, int masterKeyIndex,
                          byte[] encWorkingKey, byte[] checkVal);

    void startStandardPinInput(String tpkID, WorkingKey workingKey, KeyManageType keyManageType,
                               AccountInputType accountInputType, String accountNo, int maxLen, byte[] validnum,
                               byte[] exceptRandoms, PinConfirmType confirmType, long timeout, TimeUnit timeUnit,
                               KeySoundParams keySoundParams, PeripheralMonitor[] monitors,
                               DeviceEventListener<K21PininutEvent> listener);
}
