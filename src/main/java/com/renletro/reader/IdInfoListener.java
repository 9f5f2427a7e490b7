package com.renletro.reader;

import com.renletro.icardreader.model.IdentityCardZ;

/**
 * 身份证读取结果监听
 */
public interface IdInfoListener {

    void idImage(byte[] avatar);

    void idInfo(IdentityCardZ card);

    void idInfoText(byte[] originalBytes);

    void onNetDelayChange(long delay);
}
