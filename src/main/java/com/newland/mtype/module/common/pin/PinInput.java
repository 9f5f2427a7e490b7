package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * 密码键盘模块
 */
public interface PinInput extends Module {
    PinInputEvent startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType,
                                        AccountInputType accountInputType, String accountNo, int checkPinMode,
                                        byte[] cardNotify, boolean enableAbsorbing, String promptText, long timeout,
                                        TimeUnit timeUnit);

    void startStandardPinInput(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
                               String accountNo, int checkPinMode, byte[] cardNotify, boolean enableAbsorbing,
                               String promptText, long timeout, TimeUnit timeUnit,
                               DeviceEventListener<PinInputEvent> listener);

    void cancelPinInput();

    PinInputResult encryptPIN(WorkingKey mainkey, KeyManageType keyManageType, AccountInputType accountInputType,
                              String accountPan, byte[] pinblock);

    byte[] decrypt(WorkingKey dataBlockKey, EncryptType cryptType, byte[] inputData, byte[] transInfo);

    byte[] decrypt(EncryptAlgorithm algorithm, WorkingKey dataBlockKey, byte[] inputData, byte[] transInfo);

    byte[] encrypt(WorkingKey dataBlockKey, EncryptType cryptType, byte[] inputData, byte[] transInfo);

    byte[] encrypt(EncryptAlgorithm algorithm, WorkingKey dataBlockKey, byte[] inputData, byte[] transInfo);

    byte[] loadMainKey(KekUsingType mainkeyType, int destIndex, byte[] destKeyData, byte[] checkData, int checkMode);

    LoadPKResultCode loadPublicKey(LoadPKType publicKeyLoadType, int publicKeyVersionId, String pkaId,
                                   byte[] expireDate, byte[] exponent, byte[] publicKeyCheckMode, byte[] modulus);

    byte[] loadWorkingKey(WorkingKeyType workingkeyType, int workeyVersionId, int mainkeyIndex, byte[] workeyContent,
                          byte[] workeyCheckData);

    MacResult calcMac(MacAlgorithm macAlg, KeyManageType workeKeyType, WorkingKey workingKey, byte[] inData);

    KSNLoadResult loadIPEK(KSNKeyType ksnKeyType, int index, byte[] ipek, byte[] ksn, int ipekLen,
                           byte[] checkValue);
}
