/*
 * Runs external PIN pad operations by building one command per call and executing it on the
 * module's connection. The operations are MAC calculation, encryption and decryption, main and
 * working key loading, serial port setup, transparent transmission and PIN entry. Both key loads
 * reject any answer code other than "00" with a DeviceRTException of code -103, and otherwise
 * return the key check value. PIN entry comes in a blocking form and a listener form. Both store
 * the command in pendingInput so that cancelPinInput can stop it, and both map return code 6 to an
 * empty PinInputEvent.
 */
package com.newland.me.pin2;

import com.newland.me.command.pin.CalcMacCommand;
import com.newland.me.command.pin.DecryptCommand;
import com.newland.me.command.pin.EncryptCommand;
import com.newland.me.command.pin.ExtKeyboardTransmissionCommand;
import com.newland.me.command.pin.LoadMainKeyCommand;
import com.newland.me.command.pin.LoadWorkingKeyCommand;
import com.newland.me.command.pin.PinInputCommand;
import com.newland.me.command.pin.PinPadPortInitCommand;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.ExtTransResult;
import com.newland.mtype.module.common.externalPin.ExternalPinInput;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.StopBitType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.DeviceInvoker;
import com.newland.mtypex.command.CommandResponse;

import java.util.concurrent.TimeUnit;

/**
 * External PIN pad module.
 */
public class ExternalPinInputModule extends AbstractDeviceModule implements
        ExternalPinInput {

    /**
     * This is the PIN pad return code for input cancelled by the user; both PIN entry paths answer
     * it with an empty PinInputEvent.
     */
    private static final int USER_CANCEL_CODE = 6;

    DeviceLogger logger = DeviceLoggerFactory.getLogger(ExternalPinInputModule.class);

    /**
     * Holds the last PIN command started by either startExternalPinInput variant. Only
     * cancelPinInput clears it; it is not cleared when input completes.
     */
    private PinInputCommand pendingInput;

    public ExternalPinInputModule(DeviceConnection connection) {
        super(connection);
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#calcMac(com.newland.mtype.module.common.pin.MacAlgorithm, com.newland.mtype.module.common.pin.WorkingKey, byte[], int)
     */
    @Override
    public byte[] calcMac(MacAlgorithm macAlgorithm, WorkingKey wk, byte[] data,
                          int havingLength) {
        CalcMacCommand request = new CalcMacCommand(macAlgorithm, wk, data, havingLength);
        // This runs under execute's default timeout rather than an explicit one, and the MAC bytes
        // are taken straight from the response.
        return execute(request).getMac();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#
     * cancelPinInput()
     */
    @Override
    public void cancelPinInput() {
        if (pendingInput != null) {
            // The field is cleared before cancel is called, so repeated calls cancel the command
            // at most once.
            PinInputCommand tmp = pendingInput;
            pendingInput = null;
            tmp.cancel();// cancel
        }
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#decrypt(com.newland.mtype.module.common.pin.WorkingKey, com.newland.mtype.module.common.pin.EncryptType, byte[], byte[], int)
     */
    @Override
    public byte[] decrypt(WorkingKey wk, EncryptType encryptType,
                          byte[] originData, byte[] ivParameter, int headData) {
        DecryptCommand reqeust = new DecryptCommand(wk, encryptType,
                originData, ivParameter, headData);
        // The decrypted bytes come straight from the command response, under execute's default
        // timeout.
        return execute(reqeust).getOutputData();
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#encrypt(com.newland.mtype.module.common.pin.WorkingKey, com.newland.mtype.module.common.pin.EncryptType, byte[], byte[], int)
     */
    @Override
    public byte[] encrypt(WorkingKey wk, EncryptType encryptType,
                          byte[] originData, byte[] ivParameter, int headData) {
        EncryptCommand reqeust = new EncryptCommand(wk, encryptType,
                originData, ivParameter, headData);
        // The encrypted bytes come straight from the command response, under execute's default
        // timeout.
        return execute(reqeust).getOutputData();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.newland.mtype.module.common.externalPin.ExternalPinInput#extKeyboardUnvTransmission
     * (int, int, java.util.concurrent.TimeUnit, byte[])
     */
    @Override
    public ExtTransResult extKeyboardUnvTransmission(int cmdDesp,
                                                     int timeoutInMillis, TimeUnit timeoutUnit, byte[] commData) {
        // Although the parameter is named timeoutInMillis, it is read in timeoutUnit and converted
        // to milliseconds for the device; 10 with SECONDS gives 10000 ms.
        ExtKeyboardTransmissionCommand request = new ExtKeyboardTransmissionCommand(cmdDesp,
                (int) timeoutUnit.toMillis(timeoutInMillis), commData);
        // The local wait adds 3000 ms to the device timeout, so the 10-second example waits 13000
        // ms.
        ExtKeyboardTransmissionCommand.Response resObj = executeWithTimeout(request,
                3000 + timeoutUnit.toMillis(timeoutInMillis),
                TimeUnit.MILLISECONDS);
        // A null response is returned as null instead of an ExtTransResult.
        return resObj == null ? null : new ExtTransResult(
                resObj.getResultCode(), resObj.getResultData());
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.EXTERNAL_PININPUT;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#loadMainKey(int, byte[])
     */
    @Override
    public byte[] loadMainKey(int index, byte[] key) {
        LoadMainKeyCommand request = new LoadMainKeyCommand(index, key);
        // The main key load waits a fixed 5 seconds, whatever the caller's context.
        LoadMainKeyCommand.Response response = executeWithTimeout(request, 5, TimeUnit.SECONDS);
        String status = response.getAnswerCode();
        // The literal is on the left, so a null answer code also fails this check and throws -103.
        if (!"00".equals(status)) {
            throw new DeviceRTException(-103,
                    "load main key failed: AnswerCode = " + status);
        }
        byte[] checkVal = response.getCheckValue();
        // Only the check value is logged, as hex; the key bytes are not.
        logger.debug("load mk check:" + Dump.getHexDump(checkVal));
        // Callers can compare this check value with the one they expect for the key they loaded.
        return checkVal;
    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#loadWorkingKey(com.newland.mtype.module.common.pin.WorkingKeyType, int, int, byte[])
     */
    @Override
    public byte[] loadWorkingKey(WorkingKeyType type, int mkIndex,
                                 int wkIndex, byte[] workingKey) {
        LoadWorkingKeyCommand request = new LoadWorkingKeyCommand(type, mkIndex, wkIndex,
                workingKey);
        // Unlike loadMainKey, this uses execute's default timeout.
        LoadWorkingKeyCommand.Response response = execute(request);
        String status = response.getAnswerCode();
        // Any answer code other than "00" throws a DeviceRTException with code -103, the same code
        // used for main key failures.
        if (!status.equals("00")) {
            throw new DeviceRTException(-103,
                    "load working key failed: AnswerCode = " + status);
        }
        byte[] checkVal = response.getCheckValue();
        logger.debug("load wk check:" + Dump.getHexDump(checkVal));
        return checkVal;

    }

    /* (non-Javadoc)
     * @see com.newland.mtype.module.common.externalPin.ExternalPinInput#pinPadPortInit(com.newland.mtype.module.common.externalPin.BaudrateType, com.newland.mtype.module.common.externalPin.DataBitType, com.newland.mtype.module.common.externalPin.OddEvenCheckType, com.newland.mtype.module.common.pin.StopBitType)
     */
    @Override
    public void pinPadPortInit(BaudrateType baudrateType,
                               DataBitType dataBitType, OddEvenCheckType oddEvenCheck,
                               StopBitType stopBitType) {

        PinPadPortInitCommand request = new PinPadPortInitCommand(baudrateType, dataBitType,
                oddEvenCheck, stopBitType);

        // The response is discarded; only an exception from execute signals a failure.
        execute(request);
    }

    @Override
    public PinInputEvent startExternalPinInput(WorkingKey wk, KeyManageType keyManageType,
                                               AccountInputType accountInputType, String cardNumber, int keyboardLayout,
                                               byte[] inputBytes, boolean needLengthNotify, long timeout, TimeUnit timeUnit,
                                               int flags) {

        // The device gets the timeout truncated to whole seconds, so 1500 ms becomes 1 second.
        PinInputCommand request = new PinInputCommand(wk, keyManageType,
                accountInputType, cardNumber, keyboardLayout, inputBytes, needLengthNotify,
                (int) timeUnit.toSeconds(timeout), flags);
        // This is set before the blocking call, so another thread can call cancelPinInput while
        // this thread waits.
        this.pendingInput = request;
        // The wait is the device timeout plus 3 seconds; for example, 30 seconds waits 33.
        long response_timeout = (int) timeUnit.toSeconds(timeout) + 3;
        CommandResponse response = executeWithTimeout(request, response_timeout, TimeUnit.SECONDS);
        if (null == response) {
            // A null response, such as a timeout with no answer, gives null rather than an event.
            return null;
        } else if (response instanceof PinInputCommand.Notification) {
            // Intermediate key notifications cannot be reported through a single return value, so
            // a notification ends the blocking call with null.
            logger.debug("not support notification using blocking method!");
            return null;
        } else {
            PinInputCommand.Result pinresponse = (PinInputCommand.Result) response;
            if (USER_CANCEL_CODE == pinresponse.getReturnCode()) {
                logger.debug("user cancel input:return code:"
                        + pinresponse.getReturnCode());
                // An empty event signals cancellation and carries no PIN block.
                return new PinInputEvent();
            } else {
                // The event carries the PIN block and the entered length, with null as the third
                // argument.
                return new PinInputEvent(pinresponse.getPinBlock(),
                        pinresponse.getInputLength(), null);
            }
        }
    }

    /**
     * The listener receives a {@link PinInputEvent} when the enter key or the
     * backspace key is pressed, when an error occurs, or when the input is finished.
     */
    @Override
    public void startExternalPinInput(WorkingKey wk,
                                      KeyManageType keyManageType, AccountInputType accountInputType,
                                      String cardNumber, int keyboardLayout, byte[] inputBytes,
                                      boolean needLengthNotify, long timeout, TimeUnit timeUnit, int flags,
                                      DeviceEventListener deviceEventListener) {

        PinInputCommand request = new PinInputCommand(wk, keyManageType,
                accountInputType, cardNumber, keyboardLayout, inputBytes, needLengthNotify,
                (int) timeUnit.toSeconds(timeout), flags);

        // The response wait is the truncated timeout in seconds plus 3, as in the blocking
        // variant.
        executeAsync(request,
                (int) timeUnit.toSeconds(timeout) + 3, TimeUnit.SECONDS,
                deviceEventListener,
                new DeviceInvoker.EventConverter() {

                    @SuppressWarnings("unchecked")
                    public PinInputEvent convertEvent(
                            CommandResponse request) {
                        try {

                            // A failure inside resolveResponse reaches the catch below and is
                            // delivered as an error event.
                            CommandResponse response = resolveResponse(request);
                            if (null == response) {
                                // A null response is delivered as an empty event, the same one
                                // used for cancellation.
                                return new PinInputEvent();
                            }

                            if (response instanceof PinInputCommand.Notification) {
                                PinInputCommand.Notification notification = (PinInputCommand.Notification) response;
                                // 13: enter key, 10: backspace key
                                if (notification.getKeyCode() == 13) {
                                    // Key code 13 means the enter key.
                                    return new PinInputEvent(PinInputEvent.NotifyStep.ENTER);
                                } else if (notification.getKeyCode() == 10) {
                                    // Key code 10 means the backspace key.
                                    return new PinInputEvent(PinInputEvent.NotifyStep.BACKSPACE);
                                } else {
                                    // An unknown key code is reported as an error event, with the
                                    // code dumped as one byte in hex.
                                    DeviceInvokeException de = new DeviceInvokeException(
                                            "unknown notification type!"
                                                    + Dump.getHexDump(new byte[]{(byte) notification.getKeyCode()})
                                    );
                                    return new PinInputEvent(de);
                                }
                            } else {
                                // Anything that is not a notification is cast to a final result;
                                // an unexpected type throws ClassCastException, which the catch
                                // turns into an error event.
                                PinInputCommand.Result pinresponse = (PinInputCommand.Result) response;
                                if (USER_CANCEL_CODE == pinresponse.getReturnCode()) {
                                    logger.debug("user cancel input:return code:"
                                            + pinresponse.getReturnCode());
                                    return new PinInputEvent();
                                } else {
                                    return new PinInputEvent(pinresponse.getPinBlock(),
                                            pinresponse.getInputLength(), null);
                                }
                            }
                        } catch (Exception e) {
                            // Every exception is wrapped in the event, so the listener receives
                            // errors instead of the invoker seeing them thrown.
                            return new PinInputEvent(e);
                        }
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public DeviceEvent toDeviceEvent(CommandResponse request) {
                        return convertEvent(request);
                    }
                });
        // Unlike the blocking variant, pendingInput is assigned only after executeAsync returns.
        this.pendingInput = request;
    }

}
