/*
 * Gathers device identity once at construction and uploads it, with audio settings read from a
 * SwipeHandler, as form parameters to a fixed HTTPS endpoint on the configured host and port. Both
 * commitServer variants build the same parameter names with type "senv", and both embed getStatus,
 * which reads the handler again at call time. Sending goes through sendRequest, which swallows
 * failures, so callers get no feedback. The setters can change the host, port and identity fields
 * between uploads.
 */
package com.symevan;

import android.content.Context;

import com.symevan.utils.DeviceUtils;
import com.symevan.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class AppContext {
	private String host = "203.0.113.10";
	private int port = 443;
	private String mobileId = null;
	private String model = null;
	private String manufacturer = null;
	private String releaseVersion = null;

	/**
	 * Queried on every upload and status call for readability, writability, power, signal and
	 * sample-rate values; the constructor stores it without a null check.
	 */
	private SwipeHandler swipe;

	public AppContext(Context ctx, SwipeHandler swipe) {
		this.mobileId = DeviceUtils.getDeviceId(ctx);
		this.model = DeviceUtils.getModel();
		this.manufacturer = DeviceUtils.getManufacturer();
		this.releaseVersion = DeviceUtils.getReleaseVersion();
		this.swipe = swipe;
	}

	/**
	 * Returns the response text, or null when the host is null or empty or when any exception is
	 * thrown; the commit methods discard the returned value.
	 */
	private String sendRequest(List<NameValuePair> params) {
		String result = null;
		try {
			if (host == null || "".equals(host))
				return null;
			result = NetUtils.getString("https", host, port,
					"/symevan/common/envapi.jsp", params);
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	/**
	 * Uploads only when the handler reports itself writable or readable; otherwise nothing is
	 * sent.
	 */
	public final void commitServer() {
		if (this.swipe.isWritable() || this.swipe.isReadable()) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "senv"));
			params.add(new BasicNameValuePair("mobileId", this.mobileId));
			params.add(new BasicNameValuePair("model", this.model));
			params.add(new BasicNameValuePair("manufacturer",
					this.manufacturer));
			params.add(new BasicNameValuePair("releaseVersion",
					this.releaseVersion));
			params.add(new BasicNameValuePair("status", getStatus()));
			params.add(new BasicNameValuePair("powerFreq", Integer
					.toString(this.swipe.getPowerFrequency())));
			params.add(new BasicNameValuePair("powerChannel", Integer
					.toString(this.swipe.getPowerChannel())));
			params.add(new BasicNameValuePair("defaultSignal", Short
					.toString(this.swipe.getDefaultCommandSignal())));
			params.add(new BasicNameValuePair("otherSignal", Short
					.toString(this.swipe.getOtherCommandSignal())));
			params.add(new BasicNameValuePair("sampleRate", Integer
					.toString(this.swipe.getSampleRate())));

			// Nothing is returned or retried, so a failed upload goes unnoticed.
			sendRequest(params);
		}
	}

	/**
	 * Works like commitServer() but tags the release version by mode and also sends when Device is
	 * 2, even if the handler is neither readable nor writable.
	 */
	public final void commitServer(int Device) {
		if (this.swipe.isWritable() || this.swipe.isReadable()
				|| (Device == 2)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "senv"));
			params.add(new BasicNameValuePair("mobileId", this.mobileId));
			// For Device 2, model and manufacturer get a leading "." and the version a "(BLE)"
			// suffix, e.g. model "X" is sent as ".X".
			if (Device == 2) {
				params.add(new BasicNameValuePair("model", "." + this.model));
				params.add(new BasicNameValuePair("manufacturer", "."
						+ this.manufacturer));
				params.add(new BasicNameValuePair("releaseVersion",
						this.releaseVersion + "(BLE)"));
			} else {
				params.add(new BasicNameValuePair("model", this.model));
				params.add(new BasicNameValuePair("manufacturer",
						this.manufacturer));
				// Reaching this branch means the handler is readable or writable, so "(R)" here
				// marks readable but not writable.
				if (this.swipe.isWritable())
					params.add(new BasicNameValuePair("releaseVersion",
							this.releaseVersion + "(R/W)"));
				else {
					params.add(new BasicNameValuePair("releaseVersion",
							this.releaseVersion + "(R)"));
				}
			}
			params.add(new BasicNameValuePair("status", getStatus()));
			// Device 2 sends zeros for the audio parameters, although the status string built
			// above still carries the handler's real values.
			if (Device == 2) {
				params.add(new BasicNameValuePair("powerFreq", Integer
						.toString(0)));
				params.add(new BasicNameValuePair("powerChannel", Integer
						.toString(0)));
				params.add(new BasicNameValuePair("defaultSignal", Short
						.toString((short) 0)));
				params.add(new BasicNameValuePair("otherSignal", Short
						.toString((short) 0)));
				params.add(new BasicNameValuePair("sampleRate", Integer
						.toString(0)));
			} else {
				params.add(new BasicNameValuePair("powerFreq", Integer
						.toString(this.swipe.getPowerFrequency())));
				params.add(new BasicNameValuePair("powerChannel", Integer
						.toString(this.swipe.getPowerChannel())));
				params.add(new BasicNameValuePair("defaultSignal", Short
						.toString(this.swipe.getDefaultCommandSignal())));
				params.add(new BasicNameValuePair("otherSignal", Short
						.toString(this.swipe.getOtherCommandSignal())));
				params.add(new BasicNameValuePair("sampleRate", Integer
						.toString(this.swipe.getSampleRate())));
			}
			sendRequest(params);
		}
	}

	public final String getHost() {
		return this.host;
	}

	public final String getManufacturer() {
		return this.manufacturer;
	}

	public final String getMobileId() {
		return this.mobileId;
	}

	public final String getModel() {
		return this.model;
	}

	public final int getPort() {
		return this.port;
	}

	public final String getReleaseVersion() {
		return this.releaseVersion;
	}

	/**
	 * Joins nine comma-separated fields: model, manufacturer, version, power frequency, power
	 * channel, two signals, sample rate and a readable flag. E.g. "X","Y","4.4", frequency 2000,
	 * channel 1, not writable, rate 44100, readable gives "X,Y,4.4,2000,1,0,0,44100,1".
	 */
	public final String getStatus() {
		StringBuffer value = new StringBuffer();
		value.append(getModel());
		value.append(",").append(getManufacturer());
		value.append(",").append(getReleaseVersion());
		value.append(",").append(this.swipe.getPowerFrequency());
		value.append(",").append(this.swipe.getPowerChannel());
		// Signals are reported only when writable; otherwise two zeros keep the field count fixed.
		if (this.swipe.isWritable()) {
			value.append(",").append(this.swipe.getDefaultCommandSignal());
			value.append(",").append(this.swipe.getOtherCommandSignal());
		} else {
			value.append(",0");
			value.append(",0");
		}
		value.append(",").append(this.swipe.getSampleRate());
		if (this.swipe.isReadable())
			value.append(",1");
		else {
			value.append(",0");
		}
		return value.toString();
	}

	/**
	 * Setting null or an empty string makes sendRequest skip the upload.
	 */
	public final void setHost(String host) {
		this.host = host;
	}

	public final void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public final void setMobileId(String mobileId) {
		this.mobileId = mobileId;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final void setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
	}
}
