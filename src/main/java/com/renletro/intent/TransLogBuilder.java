/*
 * Writes a record count and per-property strings into an Intent; each key is record plus prop, so
 * prop 3 gives record3.
 */
package com.renletro.intent;

import android.content.Intent;

public class TransLogBuilder extends BaseIntent{
	
	public TransLogBuilder(){
		super(new Intent());
	}
	
	public TransLogBuilder(Intent i){
		super(i);
	}

	public TransLogBuilder setRecordNum(int num) {
		intent.putExtra("record_num", num);
		return this;
	}

	public TransLogBuilder setRecord(int prop,String value) {
		intent.putExtra("record"+prop, value);
		return this;
	}

}
