// Stand-in for com.pos.device.SDKManagerCallback of the Huazhirong POS device SDK: told when the SDK is ready.
package com.pos.device;

public interface SDKManagerCallback {
    void onFinish();
}
