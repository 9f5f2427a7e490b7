package com.cyrelio.read.client;

import android.app.Application;

import java.util.Map;

public class App extends Application {

    // BRegion sign-on result, written by BRegionManagerActivity, read by BRegionPlugin.getToken
    public static Map BRegionMap;

    public static String BRegionError;
}
