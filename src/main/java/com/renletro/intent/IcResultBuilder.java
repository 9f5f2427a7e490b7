/*
 * Writes an int result plus script, reversal and TC data strings into a wrapped Intent, one extra
 * per setter; setting a key again replaces its earlier value.
 */
package com.renletro.intent;

import android.content.Intent;

public class IcResultBuilder extends BaseIntent{
	
	public IcResultBuilder(){
		super(new Intent());
	}
	
	public IcResultBuilder(Intent intent){
		super(intent);
	}
	
	
	public void setResult(int res){
		intent.putExtra("result", res);
	}
	
	public void setScriptData(String d){
		intent.putExtra("scriptData", d);
	}
	
	public void setReversalData(String data){
		intent.putExtra("reversalData", data);
	}

	public void setTcData(String data){
		intent.putExtra("tcData", data);
	}

}
