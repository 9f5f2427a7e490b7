/*
 * Builds an Intent carrying a currency string and an int balance; setCurrencyBalance returns the
 * builder so calls can be chained.
 */
package com.renletro.intent;

import android.content.Intent;

public class EcBalanceBuilder extends BaseIntent{
	
	public EcBalanceBuilder(){
		super(new Intent());
	}
	
	public EcBalanceBuilder(Intent i){
		super(i);
	}

	public EcBalanceBuilder setCurrencyBalance(String currency,int balance) {
		intent.putExtra("currency", currency);
		intent.putExtra("balance", balance);
		return this;
	}

}
