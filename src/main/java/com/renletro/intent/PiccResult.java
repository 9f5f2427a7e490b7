/*
 * Records a card type as an int cardType extra on a caller-supplied Intent.
 */
package com.renletro.intent;

import android.content.Intent;

public class PiccResult extends BaseIntent{
	
	public PiccResult(Intent i) {
		super(i);
	}

	public void setCardType(int typeB) {
		intent.putExtra("cardType", typeB);
	}

}
