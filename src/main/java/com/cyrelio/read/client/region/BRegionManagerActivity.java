package com.cyrelio.read.client.region;

import org.apache.cordova.CordovaActivity;

public class BRegionManagerActivity extends CordovaActivity {
}
