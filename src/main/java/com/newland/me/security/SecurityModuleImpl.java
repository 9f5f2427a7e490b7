/*
 * Provides the generic security module by turning each call into a security command, running it
 * through the inherited execute method, and mapping the command result to the interface's return
 * type. Authentication and asymmetric data calls return FAILED when execute gives null. Device
 * identification hex-encodes only the identify data. Server identify and the device info, PIN key,
 * track key and identify security updates throw UnsupportedOperationException without contacting
 * the device.
 */
package com.newland.me.security;

import com.newland.me.command.security.BidirectionalAuthCommand;
import com.newland.me.command.security.DeviceIdentifyCommand;
import com.newland.me.command.security.GenerateAsymmetricDataCommand;
import com.newland.me.command.security.GetDeviceInfoByAudioCommand;
import com.newland.me.command.security.GetDeviceInfoCommand;
import com.newland.me.command.security.GetSecurityRandomCommand;
import com.newland.me.command.security.SetCsnCommand;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationResult.ResultCode;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.BaseModule;

/**
 * security模块实现
 *
 */
public class SecurityModuleImpl extends BaseModule implements SecurityModule {

    public SecurityModuleImpl(BaseDevice device) {
        super(device);
    }

    @Override
    public byte[] getSecurityRandom() {
        // Returns the random bytes held by the command result, with no length given by this class.
        GetSecurityRandomCommand.Result result =execute(
                new GetSecurityRandomCommand());
        return result.getRandom();
    }

    @Override
    public AuthenticationResult bidirectionalAuthentication(
            AuthenticationType authenticationType, AuthDataMode authDataMode,
            int outDataLen, int randomLen, byte[] signPopKeyName,
            byte[] signPopZCCEBC, byte[] signPopEncKeyName) {
        // The caller's arguments pass straight into the command. A null result maps to FAILED with
        // null data; otherwise the result code and data are carried into the AuthenticationResult.
        BidirectionalAuthCommand.Result result = execute(new BidirectionalAuthCommand(authenticationType,
                authDataMode, outDataLen, randomLen, signPopKeyName,
                signPopZCCEBC, signPopEncKeyName));
        if (result != null) {
            return new AuthenticationResult(result.getResultCode(), result.getData());
        }
        return new AuthenticationResult(ResultCode.FAILED, null);
    }


    @Override
    public AuthenticationResult generateAsymmetricData(int authentKeyIndex,
                                                       int outDataLen, int randomLen) {
        // The first command argument is fixed at 2 for every call, and the remaining three come
        // from the caller. A successful result keeps both the output data and the random data.
        GenerateAsymmetricDataCommand.Result result = execute(new GenerateAsymmetricDataCommand(
                (byte) 2, authentKeyIndex, outDataLen, randomLen));
        if (result != null) {
            return new AuthenticationResult(result.getResultCode(),
                    result.getOutData(), result.getRandomData());
        }
        return new AuthenticationResult(ResultCode.FAILED, null);
    }

    /**
     * Reports a standard module of type COMMON_SECURITY; because no extended type name applies,
     * getExModuleType returns null.
     */
    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SECURITY;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // The device info is returned as read from the command result.
        GetDeviceInfoCommand.Result result = execute(new GetDeviceInfoCommand());
        return result.getDeviceInfo();
    }

    @Override
    public void updateDeviceInfo(byte[] deviceInfo) {
        // Always throws UnsupportedOperationException, so the device info cannot be updated
        // through this class.
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public DeviceInfo getDeviceInfoByAudio() {
        // Sends a single zero byte as the command argument and returns the DeviceInfo taken from
        // the result.
        GetDeviceInfoByAudioCommand.Result result = execute(new GetDeviceInfoByAudioCommand(new byte[]{(byte) 0x00}));
        return result.getDeviceInfo();
    }

    @Override
    public String deviceIdentify(CertifiedModel certifiedModel, byte[] randomNumber) {
        // Stays null when the command gives no result or no identify data.
        String deviceSerial = null;
        DeviceIdentifyCommand.Result identifyResult = execute(new DeviceIdentifyCommand(
                certifiedModel, randomNumber));
        if (identifyResult != null) {
            if (identifyResult.getIdentifyData() != null) {
                // Only the identify data is hex-encoded here, so bytes 0x12,0x34 give "1234". Any
                // extra data the command may hold is not read in this class.
                deviceSerial = ISOUtils.hexString(identifyResult.getIdentifyData());
            }
        }
        return deviceSerial;
    }

    /**
     * This method and the three update methods that follow always throw
     * UnsupportedOperationException.
     */
    @SuppressWarnings("unused")
    @Override
    public void serverIdentify(CertifiedModel certifiedModel, byte[] signServerIDZCCEBC){
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @SuppressWarnings("unused")
    @Override
    public void updatePinPublicKey(byte[] rsaPubkKey){
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @SuppressWarnings("unused")
    @Override
    public void updateTrackPublicKey(byte[] rsaPubkKey){
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @SuppressWarnings("unused")
    @Override
    public void updateIdentifySecurity(CertifiedModel certifiedModel, byte[] encryptedData){
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void setCSN(String csn) {
        // Sends the CSN with a fixed leading byte of 4, and ignores the result.
        SetCsnCommand command = new SetCsnCommand((byte) 4, csn);
        execute(command);
    }

}
