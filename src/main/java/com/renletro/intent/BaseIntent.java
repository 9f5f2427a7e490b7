/*
 * Wraps an Intent, replacing a null argument with a new empty Intent, so intent is non-null once
 * construction finishes.
 */
package com.renletro.intent;

import android.content.Intent;

public class BaseIntent {
    protected Intent intent=null;
	public BaseIntent(Intent i){
		if (i==null) {
            i=new Intent();
        }
		intent = i;
	}
	
	public Intent getIntent() {
		return intent;
	}
}
