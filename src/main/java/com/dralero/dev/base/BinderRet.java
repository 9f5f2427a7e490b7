/*
 * Carries a call's int status code across Binder, together with optional byte data and an optional
 * Parcelable result. Its parcel layout is ret, then obj, then a length int that is -1 for null
 * data, then the bytes; the Parcel constructor must read in the same order that writeToParcel
 * writes.
 */
package com.dralero.dev.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BinderRet implements Parcelable
{
  public static final Parcelable.Creator<BinderRet> CREATOR = new Parcelable.Creator<BinderRet>()
  {
    @Override
    public BinderRet createFromParcel(Parcel source)
    {
      return new BinderRet(source);
    }

    @Override
    public BinderRet[] newArray(int size)
    {
      return new BinderRet[size];
    }
  };

  private byte[] data;
  private Parcelable obj;
  private int ret;

  public BinderRet(int ret)
  {
    this.ret = ret;
  }

  public BinderRet(int ret, Parcelable obj)
  {
    this.ret = ret;
    this.data = null;
    this.obj = obj;
  }

  public BinderRet(int ret, byte[] data, Parcelable obj)
  {
    this.ret = ret;
    this.data = data;
    this.obj = obj;
  }

  private BinderRet(Parcel in)
  {
    this.ret = in.readInt();
    // The BinderRet class loader is used to find the class of obj when it is read back.
    this.obj = in.readParcelable(BinderRet.class.getClassLoader());
    // Example: data of three bytes gives length 3, a new three-byte array and a read; length 0
    // gives an empty array with no read.
    int length = in.readInt();
    // a negative length marks null data
    if (length >= 0) {
      this.data = new byte[length];
      if (length > 0)
        in.readByteArray(this.data);
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public byte[] getData()
  {
    return this.data;
  }

  public Parcelable getObj()
  {
    return this.obj;
  }

  public int getRet()
  {
    return this.ret;
  }

  public void setData(byte[] data)
  {
    this.data = data;
  }

  public void setObj(Parcelable obj)
  {
    this.obj = obj;
  }

  public void setRet(int ret)
  {
    this.ret = ret;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(this.ret);
    dest.writeParcelable(this.obj, flags);
    if (this.data == null) {
      dest.writeInt(-1);
    } else {
      dest.writeInt(this.data.length);
      dest.writeByteArray(this.data);
    }
  }
}
