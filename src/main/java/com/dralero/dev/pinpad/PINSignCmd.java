/*
 * Holds a firmware signature request made of a type byte plus hash, signature and message bytes.
 * It travels over Binder as a Parcelable and is packed into one command array by getCmd.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class PINSignCmd implements Parcelable {
	public static byte TYPE_M3_BOOT = 17;
	public static byte TYPE_M3_APP = 18;
	public static byte TYPE_A10_BOOT = 33;
	public static byte TYPE_A10_SYS = 34;
	public static byte TYPE_A10_APP = 35;
	private byte type;
	private byte[] hash;
	private byte[] sign;
	private byte[] msg;
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PINSignCmd createFromParcel(Parcel in) {
			return new PINSignCmd(in);
		}

		public PINSignCmd[] newArray(int size) {
			return new PINSignCmd[size];
		}
	};

	public PINSignCmd() {
	}

	/**
	 * Reads in the same order that writeToParcel writes: type, hash, sign, msg.
	 */
	PINSignCmd(Parcel in) {
		this.type = in.readByte();
		this.hash = ParcelableUtil.readByteArray(in);
		this.sign = ParcelableUtil.readByteArray(in);
		this.msg = ParcelableUtil.readByteArray(in);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Joins type, hash, sign and msg with no lengths between them and skips null arrays. For
	 * example, type 17 with a 32-byte hash, null sign and a 4-byte msg gives 1 + 32 + 4 = 37
	 * bytes. A receiver can split the parts only if it knows their sizes.
	 */
	public byte[] getCmd() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// write(int) keeps the low 8 bits, so a negative type byte is still written as that same
		// byte.
		out.write(this.type);
		if (this.hash != null) {
			out.write(this.hash, 0, this.hash.length);
		}

		if (this.sign != null) {
			out.write(this.sign, 0, this.sign.length);
		}

		if (this.msg != null) {
			out.write(this.msg, 0, this.msg.length);
		}

		return out.toByteArray();
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public void setMsg(byte[] msg) {
		this.msg = msg;
	}

	public void setSign(byte[] sign) {
		this.sign = sign;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeByte(this.type);
		ParcelableUtil.writeByteArray(out, this.hash);
		ParcelableUtil.writeByteArray(out, this.sign);
		ParcelableUtil.writeByteArray(out, this.msg);
	}
}
