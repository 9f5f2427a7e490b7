/*
 * A read-only view of a reply Intent: each getter returns the icData, respCode or authCode string
 * extra, or null when that extra is absent.
 */
package com.renletro.intent;

import android.content.Intent;

public class OnlineResponse extends BaseIntent{
	
	public OnlineResponse(){
		super(new Intent());
	}
	
	public OnlineResponse(Intent i){
		super(i);
		
	}
	
	public String getIcData() {
		String icData = intent.getStringExtra("icData");
	
		return icData;
	}
	public String getRespCode() {
		return intent.getStringExtra("respCode");
	}
	public String getAuthCode() {
		return intent.getStringExtra("authCode");
	}
	
}
