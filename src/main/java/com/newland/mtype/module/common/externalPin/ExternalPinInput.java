package com.newland.mtype.module.common.externalPin;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.util.concurrent.TimeUnit;

/**
 * 外接密码键盘模块
 */
public interface ExternalPinInput extends Module {
    byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey wk, byte[] data, int havingLength);

    void cancelPinInput();

    byte[] decrypt(WorkingKey wk, EncryptType encryptType, byte[] originData, byte[] ivParameter, int headData);

    byte[] encrypt(WorkingKey wk, EncryptType encryptType, byte[] originData, byte[] ivParameter, int headData);

    ExtTransResult extKeyboardUnvTransmission(int cmdDesp, int timeoutInMillis, TimeUnit timeoutUnit, byte[] commData);

    byte[] loadMainKey(int index, byte[] key);

    byte[] loadWorkingKey(WorkingKeyType type, int mkIndex, int wkIndex, byte[] workingKey);

    void pinPadPortInit(BaudrateType baudrateType, DataBitType dataBitType, OddEvenCheckType oddEvenCheck,
                        StopBitType stopBitType);

    PinInputEvent startExternalPinInput(WorkingKey wk, KeyManageType keyManageType, AccountInputType accountInputType,
                                        String cardNumber, int keyboardLayout, byte[] inputBytes,
                                        boolean needLengthNotify, long timeout, TimeUnit timeUnit, int flags);

    void startExternalPinInput(WorkingKey wk, KeyManageType keyManageType, AccountInputType accountInputType,
                               String cardNumber, int keyboardLayout, byte[] inputBytes, boolean needLengthNotify,
                               long timeout, TimeUnit timeUnit, int flags, DeviceEventListener deviceEventListener);
}
