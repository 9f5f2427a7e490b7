/*
 * A text field that takes no typed input. When a touch is released, it asks PinPadManager for a
 * PIN entry using its own GetPinCmd. While the entry runs, it shows one asterisk per digit
 * reported. It keeps the finished pin block for getPinBlock and clears the text on failure or
 * cancel.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

public class PinPadEditText extends EditText {
	private GetPinCmd mCmd;
	byte[] mPinBlock;
	/**
	 * Set while a PIN request is outstanding so that repeated touches do not start a second one;
	 * every callback except onInputChanged clears it.
	 */
	boolean mIsGettingPin;
	Context mContext;

	public PinPadEditText(Context context) {
		super(context);
		this.mCmd = new GetPinCmd();
		this.mPinBlock = null;
		this.mIsGettingPin = false;
		this.mContext = context;
		this.init();
	}

	public PinPadEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mCmd = new GetPinCmd();
		this.mPinBlock = null;
		this.mIsGettingPin = false;
		this.mContext = context;
		this.init();
	}

	public PinPadEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mCmd = new GetPinCmd();
		this.mPinBlock = null;
		this.mIsGettingPin = false;
		this.mContext = context;
		this.init();
	}

	private void init() {
		// Input type 0 is TYPE_NULL, so the field does not accept text from an input method.
		this.setInputType(0);
		this.mCmd.setShowMask(false);
		this.mCmd.setShowInputBox(false);
		this.mCmd.setRandomKeybord(true);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// Action 1 is ACTION_UP. The pin block is reset first, so getPinBlock returns null until
		// onSuccess runs.
		if (event.getAction() == 1 && !this.mIsGettingPin) {
			this.mIsGettingPin = true;
			this.mPinBlock = null;
			this.setText("");
			PinPadManager.getManager(this.mContext).getPin(this.mCmd, new PinPadManager.GetPinListener() {
				public void onSuccess(byte[] pinBlock) {
					PinPadEditText.this.mPinBlock = pinBlock;
					PinPadEditText.this.mIsGettingPin = false;
				}

				public void onFailed(int errorCode, String msg) {
					Toast.makeText(PinPadEditText.this.mContext, "pin\u8f93\u5165\u5931\u8d25", 0).show();
					PinPadEditText.this.setText("");
					PinPadEditText.this.mIsGettingPin = false;
				}

				public void onCancel() {
					PinPadEditText.this.setText("");
					PinPadEditText.this.mIsGettingPin = false;
				}

				public void onInputChanged(int len) {
					StringBuilder sb = new StringBuilder();

					// Builds len asterisks, so len 4 gives "****", while zero or a negative len
					// leaves the text empty.
					while (len-- > 0) {
						sb.append("*");
					}

					PinPadEditText.this.setText(sb.toString());
				}
			});
		}

		// The event is always passed on, so normal focus and touch handling still happen.
		return super.dispatchTouchEvent(event);
	}

	public byte[] getPinBlock() {
		return this.mPinBlock;
	}

	/**
	 * Returns the same instance used for every request, so changes made through it apply to the
	 * next touch.
	 */
	public GetPinCmd getPinCmd() {
		return this.mCmd;
	}
}
