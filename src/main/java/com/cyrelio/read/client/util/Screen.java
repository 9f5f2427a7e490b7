package com.cyrelio.read.client.util;

import android.content.Context;

public class Screen {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
