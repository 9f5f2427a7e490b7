/*
 * Carries six PIN pad version fields as raw byte arrays and crosses Binder as a Parcelable. For
 * both the boot stage and the app stage it holds a hardware version, a software version and a
 * build time. The Parcel constructor and writeToParcel handle the fields in the same order. The
 * getters turn the stored bytes into strings through HexUtil.charBytesToString.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

public class PINPadVersion implements Parcelable {
	/**
	 * An instance built with no arguments starts with zero-filled arrays, 16 bytes for versions
	 * and 32 for build times. The Parcel constructor replaces them with whatever arrays
	 * ParcelableUtil reads, and their lengths come from the sender.
	 */
	private byte[] bootHardVer = new byte[16];
	private byte[] bootSoftVer = new byte[16];
	private byte[] bootBuildTime = new byte[32];
	private byte[] appHardVer = new byte[16];
	private byte[] appSoftVer = new byte[16];
	private byte[] appBuildTime = new byte[32];
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PINPadVersion createFromParcel(Parcel in) {
			return new PINPadVersion(in);
		}

		public PINPadVersion[] newArray(int size) {
			return new PINPadVersion[size];
		}
	};

	public PINPadVersion() {
	}

	/**
	 * The read order must match writeToParcel field for field; swapping two lines would put, for
	 * example, the boot software version into bootHardVer.
	 */
	PINPadVersion(Parcel in) {
		this.bootHardVer = ParcelableUtil.readByteArray(in);
		this.bootSoftVer = ParcelableUtil.readByteArray(in);
		this.bootBuildTime = ParcelableUtil.readByteArray(in);
		this.appHardVer = ParcelableUtil.readByteArray(in);
		this.appSoftVer = ParcelableUtil.readByteArray(in);
		this.appBuildTime = ParcelableUtil.readByteArray(in);
	}

	public int describeContents() {
		return 0;
	}

	public String getAppBuildTime() {
		return HexUtil.charBytesToString(this.appBuildTime);
	}

	public String getAppHardVer() {
		return HexUtil.charBytesToString(this.appHardVer);
	}

	public String getAppSoftVer() {
		return HexUtil.charBytesToString(this.appSoftVer);
	}

	public String getBootBuildTime() {
		return HexUtil.charBytesToString(this.bootBuildTime);
	}

	public String getBootHardVer() {
		return HexUtil.charBytesToString(this.bootHardVer);
	}

	public String getBootSoftVer() {
		return HexUtil.charBytesToString(this.bootSoftVer);
	}

	/**
	 * Each setter keeps the caller's array itself rather than a copy, so later changes to that
	 * array show in this object and in what writeToParcel sends.
	 */
	public void setAppBuildTime(byte[] appBuildTime) {
		this.appBuildTime = appBuildTime;
	}

	public void setAppHardVer(byte[] appHardVer) {
		this.appHardVer = appHardVer;
	}

	public void setAppSoftVer(byte[] appSoftVer) {
		this.appSoftVer = appSoftVer;
	}

	public void setBootBuildTime(byte[] bootBuildTime) {
		this.bootBuildTime = bootBuildTime;
	}

	public void setBootHardVer(byte[] bootHardVer) {
		this.bootHardVer = bootHardVer;
	}

	public void setBootSoftVer(byte[] bootSoftVer) {
		this.bootSoftVer = bootSoftVer;
	}

	public void writeToParcel(Parcel out, int flags) {
		ParcelableUtil.writeByteArray(out, this.bootHardVer);
		ParcelableUtil.writeByteArray(out, this.bootSoftVer);
		ParcelableUtil.writeByteArray(out, this.bootBuildTime);
		ParcelableUtil.writeByteArray(out, this.appHardVer);
		ParcelableUtil.writeByteArray(out, this.appSoftVer);
		ParcelableUtil.writeByteArray(out, this.appBuildTime);
	}
}
