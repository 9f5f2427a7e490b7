/*
 * Drives the device keyboard. Each of the four read methods builds a KeypadReading with an input
 * mode (1 amount, 2 number, 4 password, 3 string) and starts it asynchronously. The response
 * deadline is three seconds beyond the keypad timeout. The reading is stored in pendingReading so
 * that cancelLastReading can cancel it. Results reach the listener through a converter that maps
 * the raw response to a KeyBoardReadingEvent. The single-byte timed read blocks on a
 * ConnectThread, while the stream read and the untimed read throw UnsupportedOperationException.
 */
package com.newland.me.keyboard;

import com.newland.me.command.keypad.ConnectThread;
import com.newland.me.command.keypad.KeypadReading;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.DeviceConnection;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 键盘模块
 */
public class KeyBoardModule extends AbstractDeviceModule implements KeyBoard {

    private static final int USER_CANCEL_CODE = 6;

    private DeviceLogger logger = DeviceLoggerFactory.getLogger(KeyBoardModule.class);
    /**
     * Holds only the most recently started reading. A new read replaces it without cancelling the
     * earlier one, and it is not cleared when a reading completes.
     */
    private KeypadReading pendingReading;

    public KeyBoardModule(DeviceConnection connection) {
        super(connection);
    }


    @Override
    public void cancelLastReading() {
        if (pendingReading != null) {
            // The field is cleared before cancel is called, so a second call to cancelLastReading
            // finds null and does nothing.
            KeypadReading tmp = pendingReading;
            pendingReading = null;
            tmp.cancel();// cancel;
        }
    }

    @Override
    public String getExModuleType() {
        return null;
    }


    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_KEYBOARD;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public InputStream getInputStream(long timeout) {
        throw new UnsupportedOperationException("me series not support this method yet!");
    }

    @Override
    public byte read() {
        throw new UnsupportedOperationException("me series not supported this method yet!");
    }

    @Override
    public byte read(long timeout, TimeUnit timeUnit) {
        // The device gets the timeout in milliseconds, truncated to int.
        ConnectThread connectThread = new ConnectThread((int) timeUnit.toMillis(timeout));
        // The local wait is one second longer than the device timeout, so the device can answer
        // after its own timeout expires; for example, 5 seconds gives 5000 ms on the device and a
        // 6000 ms wait.
        ConnectThread.Result result = this.executeWithTimeout(connectThread, timeUnit.toMillis(timeout) + 1000, TimeUnit.MILLISECONDS);
        // Only the low 8 bits of the result code are kept, so a code of 0x1A3 becomes the byte
        // 0xA3.
        return (byte) (result.getResultCode()&0xFF);
    }


    @Override
    public void readAmt(DispType dispType, String prompt1, String prompt2,
                        int minLen, int maxLen, long timeout, TimeUnit timeUnit,
                        DeviceEventListener deviceEventListener) {

        // input mode 1: amount
        KeypadReading reading = new KeypadReading((int) TimeUnit.SECONDS.toMillis((int) timeUnit.toSeconds(timeout)), 1, minLen, maxLen, dispType, prompt1, prompt2);
        // The timeout is truncated to whole seconds for both values: 2500 ms becomes a 2000 ms
        // keypad timeout and a 5-second response wait, and any timeout under one second gives the
        // keypad 0.
        executeAsync(reading, (int) timeUnit.toSeconds(timeout) + 3, TimeUnit.SECONDS, deviceEventListener, new AmountReadingCallback(this));
        // This is assigned after executeAsync returns, so a cancelLastReading call made while the
        // start is in progress does not see this reading.
        this.pendingReading = reading;
    }

    @Override
    public void readNumber(DispType dispType, String prompt1, String prompt2,
                           int minLen, int maxLen, long timeout, TimeUnit timeUnit,
                           DeviceEventListener deviceEventListener) {

        // input mode 2: number
        KeypadReading reading = new KeypadReading((int) TimeUnit.SECONDS.toMillis((int) timeUnit.toSeconds(timeout)), 2, minLen, maxLen, dispType, prompt1, prompt2);
        // Number results are delivered as decimal values by NumberReadingCallback.
        executeAsync(reading, (int) timeUnit.toSeconds(timeout) + 3, TimeUnit.SECONDS, deviceEventListener, new NumberReadingCallback(this));

        this.pendingReading = reading;

    }

    @Override
    public void readPwd(DispType dispType, String prompt1, String prompt2,
                        int minLen, int maxLen, long timeout, TimeUnit timeUnit,
                        DeviceEventListener deviceEventListener) {

        // input mode 4: password
        KeypadReading reading = new KeypadReading((int) TimeUnit.SECONDS.toMillis((int) timeUnit.toSeconds(timeout)), 4, minLen, maxLen, dispType, prompt1, prompt2);
        // Password results are delivered as text through getText.
        executeAsync(reading, (int) timeUnit.toSeconds(timeout) + 3, TimeUnit.SECONDS, deviceEventListener, new PasswordReadingCallback(this));
        this.pendingReading = reading;

    }

    @Override
    public void readString(DispType dispType, String prompt1, String prompt2,
                           int minLen, int maxLen, long timeout, TimeUnit timeUnit,
                           DeviceEventListener deviceEventListener) {

        // input mode 3: string
        KeypadReading reading = new KeypadReading((int) TimeUnit.SECONDS.toMillis((int) timeUnit.toSeconds(timeout)), 3, minLen, maxLen, dispType, prompt1, prompt2);
        logger.debug("CmdInputData cmdInputData = new CmdInputData");
        // String input shares PasswordReadingCallback, so its result also arrives as text from
        // getText.
        executeAsync(reading, (int) timeUnit.toSeconds(timeout) + 3, TimeUnit.SECONDS, deviceEventListener, new PasswordReadingCallback(this));
        this.pendingReading = reading;

    }

}
