package com.cyrelio.read.client.wxapi;

import android.app.Activity;

public class EntryActivity extends Activity {
}
