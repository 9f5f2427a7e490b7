/*
 * Holds what the card service reports about one card: three ints and two byte arrays, carried
 * across binder as a Parcelable. CREATOR, readFromParcel and writeToParcel all use one field order
 * (category, card type, channel, serial number, attribute), so a change to one of them must be
 * made in all three. The copy constructor and copyFrom duplicate the arrays, while the field
 * constructor and the parcel reads keep the arrays they receive.
 */
package com.pos.sdk.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

import java.util.Arrays;

public class PosCardInfo implements Parcelable {
	/**
	 * Rebuilds an instance by reading the fields in writeToParcel's order and passing them to the
	 * field constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator<PosCardInfo>() {
		@Override
		public PosCardInfo createFromParcel(final Parcel parcel) {
			final int category = parcel.readInt();
			final int cardType = parcel.readInt();
			final int channel = parcel.readInt();
			final byte[] serialNum = parcel.createByteArray();
			final byte[] attribute = parcel.createByteArray();
			return new PosCardInfo(category, cardType, channel, serialNum, attribute);
		}

		@Override
		public PosCardInfo[] newArray(final int size) {
			return new PosCardInfo[size];
		}
	};
    /**
     * The fields are public and are overwritten directly by readFromParcel and copyFrom. Either
     * array may be null.
     */
    public int mCardChannel;
    public int mCardType;
    public int mCategory;
    public byte[] mAttribute;
    public byte[] mSerialNum;

    public PosCardInfo() {
        super();
        this.mCategory = 0;
        this.mCardType = 0;
        this.mCardChannel = 0;
        this.mSerialNum = null;
        this.mAttribute = null;
    }

    /**
     * Stores the given arrays themselves, so later changes to those arrays show up in this object.
     */
    public PosCardInfo(final int mCategory, final int mCardType, final int mCardChannel, final byte[] mSerialNum, final byte[] mAttribute) {
        super();
        this.mCategory = mCategory;
        this.mCardType = mCardType;
        this.mCardChannel = mCardChannel;
        this.mSerialNum = mSerialNum;
        this.mAttribute = mAttribute;
    }

    /**
     * Copies each array only when it is non-null, and a null source array leaves the field at its
     * default null. A null posCardInfo throws NullPointerException.
     */
    public PosCardInfo(final PosCardInfo posCardInfo) {
        super();
        this.mCategory = posCardInfo.mCategory;
        this.mCardType = posCardInfo.mCardType;
        this.mCardChannel = posCardInfo.mCardChannel;
        if (posCardInfo.mSerialNum != null) {
            this.mSerialNum = Arrays.copyOf(posCardInfo.mSerialNum, posCardInfo.mSerialNum.length);
        }
        if (posCardInfo.mAttribute != null) {
            this.mAttribute = Arrays.copyOf(posCardInfo.mAttribute, posCardInfo.mAttribute.length);
        }
    }

    /**
     * Unlike the copy constructor, this sets an array to null when the source's array is null, so
     * no earlier data of this object survives. A null posCardInfo throws NullPointerException.
     */
    public void copyFrom(final PosCardInfo posCardInfo) {
        this.mCategory = posCardInfo.mCategory;
        this.mCardType = posCardInfo.mCardType;
        this.mCardChannel = posCardInfo.mCardChannel;
        if (posCardInfo.mSerialNum != null) {
            this.mSerialNum = Arrays.copyOf(posCardInfo.mSerialNum, posCardInfo.mSerialNum.length);
        } else {
            this.mSerialNum = null;
        }
        if (posCardInfo.mAttribute != null) {
            this.mAttribute = Arrays.copyOf(posCardInfo.mAttribute, posCardInfo.mAttribute.length);
        } else {
            this.mAttribute = null;
        }
    }

    /**
     * 0 states that the flattened form holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites every field in place, in writeToParcel's order.
     */
    public void readFromParcel(final Parcel parcel) {
        this.mCategory = parcel.readInt();
        this.mCardType = parcel.readInt();
        this.mCardChannel = parcel.readInt();
        this.mSerialNum = parcel.createByteArray();
        this.mAttribute = parcel.createByteArray();
    }

    public String toString() {
        return "PosCardInfo:" + "mCategory= " + this.mCategory + ", " + "mCardType= " + this.mCardType + ", " + "mCardChannel= " + this.mCardChannel + ", " + "mSerialNum= " + PosUtils.bytesToHexString(this.mSerialNum) + ", " + "mAttribute= " + PosUtils.bytesToHexString(this.mAttribute);
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.mCategory);
        parcel.writeInt(this.mCardType);
        parcel.writeInt(this.mCardChannel);
        // writeByteArray records a null array as well, so createByteArray returns null for it on
        // the reading side.
        parcel.writeByteArray(this.mSerialNum);
        parcel.writeByteArray(this.mAttribute);
    }
}
