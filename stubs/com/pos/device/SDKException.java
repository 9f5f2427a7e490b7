// Stand-in for com.pos.device.SDKException of the Huazhirong POS device SDK (com.pos.device).
package com.pos.device;

@SuppressWarnings("serial")
public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }
}
