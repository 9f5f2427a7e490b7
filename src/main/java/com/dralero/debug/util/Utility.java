package com.dralero.debug.util;

import android.content.Context;
import android.widget.Toast;

public class Utility {

	/**
	 * Shows the text as a short toast.
	 */
	public static void showText(Context context, String text) {
		// Toast.show needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
