/*
 * Typed accessors over the inherited key-value store for three reader settings: the contact-card
 * APDU timeout and get-response value as ints, and the contactless detect optimization as a
 * boolean. Instances come from the manager's getParameters, which fills them from the service's
 * flattened form. Changes take effect only once the object is passed back to the manager's
 * setParameters.
 */
package com.pos.sdk.card;

import com.pos.sdk.utils.PosParameters;

public class PosCardManager$Parameters extends PosParameters {
    public static final String KEY_ICCCARD_APDU_TIMEOUT = "icccard-apdu-timeout";
    public static final String KEY_ICCCARD_GET_RESPONSE = "icccard-get-response";
    public static final String KEY_PICCCARD_DETECT_OPTIMIZATION = "picccard-detect-optimization";

    final PosCardManager manager;

    public PosCardManager$Parameters(PosCardManager posCardManager) {
        manager = posCardManager;
    }

    public int IccCardGetApduTimeout() {
        return getInt(KEY_ICCCARD_APDU_TIMEOUT);
    }

    public int IccCardGetGetResponse() {
        return getInt(KEY_ICCCARD_GET_RESPONSE);
    }

    public void IccCardSetApduTimeout(int timeout) {
        set(KEY_ICCCARD_APDU_TIMEOUT, timeout);
    }

    public void IccCardSetGetResponse(int rsp) {
        set(KEY_ICCCARD_GET_RESPONSE, rsp);
    }

    public boolean PiccCardGetDetectOptimization() {
        return getBoolean(KEY_PICCCARD_DETECT_OPTIMIZATION);
    }

    public void PiccCardSetDetectOptimization(boolean enabled) {
        set(KEY_PICCCARD_DETECT_OPTIMIZATION, enabled);
    }
}
