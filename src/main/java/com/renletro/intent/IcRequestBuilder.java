/*
 * Writes IC-card fields such as PAN, TVR, TC data and reversal data into a wrapped Intent, one
 * extra per setter; the setters return void, so calls cannot be chained.
 */
package com.renletro.intent;

import android.content.Intent;

public class IcRequestBuilder extends BaseIntent{
	
	public IcRequestBuilder(){
		super(new Intent());
	}
	
	public IcRequestBuilder(Intent i) {
		super(i);
		
	}

	public void setAaResult(int res){
		intent.putExtra("AA_result", res);
	}
	
	public void setTcData(String tcData){
		intent.putExtra("tcData", tcData);
	}
	
	public void setCardSeqNum(String seq){
		intent.putExtra("cardSeqNum", seq);
	}
	
	public void setPan(String pan){
		intent.putExtra("PAN", pan);
	}

	public void setIcData(String icdata) {
		intent.putExtra("icData", icdata);
		
	}
	/**
	 * Delegates to setIcData, so both methods write the same icData extra and the later call wins.
	 */
	public void setIcDataAlt(String icdata) {
		this.setIcData(icdata);
		
	}	
	
	public void setReversalData(String data){
		intent.putExtra("reversalData",data);
	}

	public void setTvr(String tvr){
		intent.putExtra("TVR", tvr);
	}

}
