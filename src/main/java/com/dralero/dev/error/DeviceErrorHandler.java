/*
 * Converts between device exceptions and int error codes. Codes -1 to -6 stand for fixed general
 * failures. Other negative codes pack a device id and an error id; the device id selects a class
 * name from sDeviceMap, and that class is built by reflection with the error id. Zero and positive
 * codes mean no error: throwException(int) returns normally for them, and getErrorReson returns an
 * empty string.
 */
package com.dralero.dev.error;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.HashMap;

public class DeviceErrorHandler {
    public static final int ERROR_ARGS = -6;
    public static final int ERROR_DEVICE_BUSY = -3;
    public static final int ERROR_SERVICE_NOT_FOUND = -5;
    public static final int ERROR_SERVICE_NOT_INIT = -4;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_UNKOWN = -1;
    @SuppressLint({"UseSparseArrays"})
    public static final HashMap sDeviceMap = new HashMap();

    /**
     * The checks run in this order and the first match decides the result.
     * DeviceIndicationException and its subclasses return their packed negative code; anything
     * unmatched gives -1.
     */
    public static int exceptionToCode(DeviceBaseException e) {
        if (e instanceof TimeOutException) {
            return ERROR_TIMEOUT;
        }
        if (e instanceof DeviceBusyException) {
            return ERROR_DEVICE_BUSY;
        }
        if (e instanceof DeviceServiceInitException) {
            return ERROR_SERVICE_NOT_INIT;
        }
        if (e instanceof DeviceNotFoundException) {
            return ERROR_SERVICE_NOT_FOUND;
        }
        if (e instanceof DeviceArgsException) {
            return ERROR_ARGS;
        }
        if (e instanceof DeviceIndicationException) {
            return ((DeviceIndicationException) e).getErrorCode();
        }
        return -1;
    }

    /**
     * Returns null both when the id is absent and when its entry is empty, so callers handle a
     * single case.
     */
    private static String getDeviceClassName(byte deviceId) {
        String name = (String) sDeviceMap.get(Byte.valueOf(deviceId));
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * Gets the reason by throwing the matching exception and catching it. For example, -6 yields
     * DeviceArgsException's reason, while a code of 0 or more throws nothing and returns "".
     */
    public static String getErrorReson(int errorCode) {
        try {
            throwException(errorCode);
            return "";
        } catch (DeviceBaseException e) {
            return e.getErrorReason();
        }
    }

    /**
     * Looks up the public constructor with one short parameter. A null or unknown name, a missing
     * constructor, or a constructor that throws all surface as exceptions to the caller.
     */
    private static Object newInstance(String className, short errorId) throws Exception {
        return Class.forName(className).getConstructor(new Class[]{Short.TYPE}).newInstance(new Object[]{Short.valueOf(errorId)});
    }

    /**
     * Always throws. When the mapped class builds into a device exception, that instance is
     * thrown; when the id is unmapped, or loading or construction fails, a plain
     * DeviceIndicationException with the same two ids is thrown.
     */
    public static void throwException(byte devId, short errId) throws DeviceIndicationException {
        try {
            throw ((Exception) newInstance(getDeviceClassName(devId), errId));
        } catch (Exception e) {
            if (e instanceof DeviceBaseException) {
                throw ((DeviceIndicationException) e);
            }
            throw new DeviceIndicationException(devId, errId);
        }
    }

    /**
     * Decodes a code back into an exception. For example, BarCodeException(129) has code -33039,
     * which splits into device 15 and error 129, so a new BarCodeException(129) is thrown.
     */
    public static void throwException(int errorCode) throws DeviceBaseException {
        if (errorCode < 0) {
            // A packed code with error id 0 and device 1 to 6 equals -1 to -6, so it is read as
            // the matching fixed error.
            switch (errorCode) {
                case ERROR_ARGS /*-6*/:
                    throw new DeviceArgsException();
                case ERROR_SERVICE_NOT_FOUND /*-5*/:
                    throw new DeviceNotFoundException();
                case ERROR_SERVICE_NOT_INIT /*-4*/:
                    throw new DeviceServiceInitException();
                case ERROR_DEVICE_BUSY /*-3*/:
                    throw new DeviceBusyException();
                case ERROR_TIMEOUT /*-2*/:
                    throw new TimeOutException();
                case -1:
                    throw new DeviceUnkownException();
                default:
                    byte deviceId = DeviceIndicationException.getDeviceId(errorCode);
                    short errorId = DeviceIndicationException.getErrorId(errorCode);
                    // An error id of 0 or less gives DeviceUnkownException; that includes raw ids
                    // from 32768 up, which turn negative as a short. An unmapped device id does
                    // too. Integer.MIN_VALUE also ends up here, because its negation overflows to
                    // itself and decodes to error id 0.
                    if (errorId > 0 && sDeviceMap.containsKey(Byte.valueOf(deviceId))) {
                        try {
                            throw ((DeviceBaseException) newInstance(getDeviceClassName(deviceId), errorId));
                        } catch (Exception e) {
                            if (e instanceof DeviceBaseException) {
                                throw ((DeviceBaseException) e);
                            }
                            // A mapped class that loads but is not a device exception, or that
                            // cannot be built, is reported as DeviceUnkownException.
                            throw new DeviceUnkownException();
                        }
                    } else {
                        throw new DeviceUnkownException();
                    }
            }
        }
    }

    static {
        // Ids -127 and -126 appear as low bytes 129 and 130 in a packed code. Ids with no entry,
        // such as 9 to 13 or 16, decode to DeviceUnkownException.
        sDeviceMap.put(Byte.valueOf((byte) 0), SystemDevException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 1), PinpadException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 2), MagCardException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 3), ICCardException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 4), PSAMCardException.PSAMCard1Exception.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 5), PSAMCardException.PSAMCard2Exception.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 6), PSAMCardException.PSAMCard3Exception.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 7), PrinterException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 8), RFCardException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 14), Memory4442CardException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 15), BarCodeException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) 17), Memory102CardException.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) -127), SerialPortException.SerialPort1Exception.class.getName());
        sDeviceMap.put(Byte.valueOf((byte) -126), SerialPortException.SerialPort2Exception.class.getName());
    }
}
