package com.newland.mtype.module.common.security;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;

/**
 * 安全模块
 */
public interface SecurityModule extends Module {
    byte[] getSecurityRandom();

    AuthenticationResult bidirectionalAuthentication(AuthenticationType authenticationType, AuthDataMode authDataMode,
                                                     int outDataLen, int randomLen, byte[] signPopKeyName,
                                                     byte[] signPopZCCEBC, byte[] signPopEncKeyName);

    AuthenticationResult generateAsymmetricData(int authentKeyIndex, int outDataLen, int randomLen);

    DeviceInfo getDeviceInfo();

    void updateDeviceInfo(byte[] deviceInfo);

    DeviceInfo getDeviceInfoByAudio();

    String deviceIdentify(CertifiedModel certifiedModel, byte[] randomNumber);

    void serverIdentify(CertifiedModel certifiedModel, byte[] signServerIDZCCEBC);

    void updatePinPublicKey(byte[] rsaPubkKey);

    void updateTrackPublicKey(byte[] rsaPubkKey);

    void updateIdentifySecurity(CertifiedModel certifiedModel, byte[] encryptedData);

    void setCSN(String csn);
}
