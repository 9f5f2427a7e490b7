/*
 * Transaction parameter bundle passed to processTrans. Each field is bound to a tag number by
 * @EmvTagDefined and exposed through plain getters and setters. The enabled state is held as an
 * int flag (FLAG_ON/FLAG_OFF) behind a boolean API.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTagDefined;

public class EmvParamsPackage extends AbstractEmvPackage {

	/**
	 * The only two values setEnabled writes into enabled.
	 */
	public static final int FLAG_ON = 1;
	public static final int FLAG_OFF = 0;

	public static final int MODE_PLAIN = 0;
	public static final int MODE_ENCRYPTED = 1;

	// 以下是信息定义目录
	@EmvTagDefined(tag = 0x0000009C)
	private int cardType;

	@EmvTagDefined(tag = 0x00009F02)
	private String providerId;

	@EmvTagDefined(tag = 0x0000DF71)
	private int timeout;

	/**
	 * Explicitly zero until setRetryCount is called.
	 */
	@EmvTagDefined(tag = 0x0000DF70)
	private int retryCount = 0;

	@EmvTagDefined(tag = 0x0000DF73)
	private int pinBypass;

	@EmvTagDefined(tag = 0x00009F03)
	private String providerName;

	@EmvTagDefined(tag = 0x0000DF35)
	private byte[] keyData;

	/**
	 * Starts as FLAG_ON, so isEnabled is true until setEnabled(false) is called.
	 */
	@EmvTagDefined(tag = 0x0000DF72)
	private int enabled = 1;

	@EmvTagDefined(tag = 0x0000DF74)
	private byte[] trackData;

	@EmvTagDefined(tag = 0x0000DF7C)
	private int ceilingLimit;
	
	public String getProviderId() {
		return providerId;
	}

	public void setCardType(int cardType) {

		this.cardType = cardType;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Maps the boolean onto the int flag, so the tagged field only ever holds 1 or 0.
	 */
	public void setEnabled(boolean enabled) {
		if (enabled) {
			this.enabled = FLAG_ON;
		} else {
			this.enabled = FLAG_OFF;
		}
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * getTrackData; the same holds for keyData.
	 */
	public void setTrackData(byte[] trackData) {
		this.trackData = trackData;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setKeyData(byte[] keyData) {
		this.keyData = keyData;
	}

	public int getCardType() {
		return cardType;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setPinBypass(int pinBypass) {
		this.pinBypass = pinBypass;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setCeilingLimit(int ceilingLimit) {
		this.ceilingLimit = ceilingLimit;
	}

	/**
	 * Only the value 1 counts as enabled.
	 */
	public boolean isEnabled() {
		return (this.enabled == FLAG_ON);
	}

	public int getPinBypass() {
		return pinBypass;
	}

	public byte[] getTrackData() {
		return trackData;
	}

	public byte[] getKeyData() {
		return keyData;
	}

	public int getCeilingLimit() {
		return ceilingLimit;
	}

}
