/*
 * Holds an HSM object's ID, label, password and type, with constants for the three object types.
 * setStrID logs the ID as text, and setStrLabel stores the given bytes behind the prefix "ulabel_"
 * and logs that label.
 */
package com.dralero.mid.bean;

import android.util.Log;

public class HSMObjectProperty {
	
	//对象类型
	/**
	 * 私钥
	 */
	public static final int  HSM_OBJECT_TYPE_private_key        =    0x0000;  
	/**
	 * 公钥
	 */
	public static final int	 HSM_OBJECT_TYPE_public_key         =    0x0001;  
	/**
	 * 证书
	 */
	public static final int	 HSM_OBJECT_TYPE_cert			    =    0x0002;
	

	/**
	 * The 2-byte defaults are replaced by the setters; setStrID and setStrPassword keep the
	 * caller's array itself, not a copy.
	 */
	private byte[] strID = new byte[2];
	private byte[] strLabel = new byte[2];
	private byte[] strPassword = new byte[2];
	
	private int  nObjectType = 0;

	public byte[] getStrID() 
	{
		return strID;
	}

	public void setStrID(byte[] strID) 
	{
		this.strID = strID;
		Log.i("strID", new String(strID));
	}

	public void setStrLabel(byte[] strlabel) 
	{
		byte[] temp = "ulabel_".getBytes();
		// For example, a label of "ab" becomes "ulabel_ab", which is 9 bytes.
		strLabel = new byte[temp.length + strlabel.length];
		System.arraycopy(temp, 0, strLabel, 0, temp.length);
		System.arraycopy(strlabel, 0, strLabel, temp.length, strlabel.length);
		Log.i("strLabel", new String(strLabel));
	}

	public void setStrPassword(byte[] strpassword) 
	{
		this.strPassword = strpassword;
	}

	public void setnObjectType(int nobjectType) 
	{
		this.nObjectType = nobjectType;
	}
	
	
}
