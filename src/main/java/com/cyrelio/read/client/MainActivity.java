package com.cyrelio.read.client;

import android.os.Bundle;

import com.cyrelio.read.client.region.BRegionManagerActivity;

public class MainActivity extends BRegionManagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
