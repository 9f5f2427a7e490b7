package com.dralero.mid.imp.socketimp;

import android.content.Context;

import com.dralero.mid.inf.LcdManager;

/**
 * 客显管理（v1 终端）
 *
 */
public class LcdManagerImp implements LcdManager {
    private static LcdManager mInstance;

    private LcdManagerImp(Context ctx) {
    }

    public static LcdManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new LcdManagerImp(ctx);
        }
        return mInstance;
    }
}
