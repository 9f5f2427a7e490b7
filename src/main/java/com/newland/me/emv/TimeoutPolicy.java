package com.newland.me.emv;

/**
 * 未给出超时时间时按卡类型取默认超时(秒)
 */
class TimeoutPolicy {

    private static final int CONTACT_TIMEOUT_SECONDS = 60;
    private static final int CONTACTLESS_TIMEOUT_SECONDS = 30;

    static int defaultTimeout(int cardType) {
        return cardType == 0 ? CONTACT_TIMEOUT_SECONDS : CONTACTLESS_TIMEOUT_SECONDS;
    }
}
