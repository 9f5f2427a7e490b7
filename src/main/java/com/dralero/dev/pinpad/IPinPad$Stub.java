/*
 * Receives incoming Binder transactions for the PIN pad interface and turns each one into a call
 * on the abstract IPinPad methods that a concrete subclass implements. onTransact checks the
 * interface token and reads the arguments from the request parcel in the order the sender wrote
 * them. It then calls the method and writes a reply that starts with the no-exception marker.
 * Parcelable results go out behind a 1/0 presence flag, and Parcelable arguments come in behind
 * the same kind of flag. asInterface gives clients either the local object or a proxy that sends
 * these transactions.
 */
package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IPinPad$Stub extends Binder implements IPinPad {
	private static final String DESCRIPTOR = "com.dralero.dev.pinpad.IPinPad";
	/**
	 * Each transaction code equals the case number that onTransact handles for the method of the
	 * same name, so the sender and the switch must agree on these values.
	 */
	static final int TRANSACTION_cancelGetPin = 16;
	static final int TRANSACTION_confirmGetPin = 15;
	static final int TRANSACTION_encrypt = 6;
	static final int TRANSACTION_encryptAndDecryptAndStorage = 7;
	static final int TRANSACTION_encryptAndDecryptRSA = 8;
	static final int TRANSACTION_encryptData = 11;
	static final int TRANSACTION_firmwareSignAuth = 2;
	static final int TRANSACTION_getAuthCode = 9;
	static final int TRANSACTION_getMac = 10;
	static final int TRANSACTION_getPin = 14;
	static final int TRANSACTION_getPinVersion = 17;
	static final int TRANSACTION_getRTCTime = 3;
	static final int TRANSACTION_getRandom = 5;
	static final int TRANSACTION_loadEncryptedMainkey = 19;
	static final int TRANSACTION_loadKekEncryptedMainKey = 21;
	static final int TRANSACTION_loadMainkey = 12;
	static final int TRANSACTION_loadSm4Mainkey = 23;
	static final int TRANSACTION_loadSm4WorkKey = 24;
	static final int TRANSACTION_loadWorkKey = 13;
	static final int TRANSACTION_produceTest = 18;
	static final int TRANSACTION_sendCmd = 1;
	static final int TRANSACTION_setRTCTime = 4;
	static final int TRANSACTION_setSoftPinPadHeight = 22;
	static final int TRANSACTION_tekDownload = 20;

	/**
	 * Registers this object as the local implementation for the descriptor, which lets asInterface
	 * in the same process find it through queryLocalInterface and skip the proxy.
	 */
	public IPinPad$Stub() {
		this.attachInterface(this, "com.dralero.dev.pinpad.IPinPad");
	}

	/**
	 * Returns null for a null binder. If the binder's local interface is an IPinPad, that object
	 * is returned for direct calls; otherwise the binder is wrapped in IPinPad$Stub$Proxy so that
	 * calls go out as transactions.
	 */
	public static IPinPad asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		} else {
			IInterface ii = obj.queryLocalInterface("com.dralero.dev.pinpad.IPinPad");
			return (ii != null && ii instanceof IPinPad) ? (IPinPad) ii : new IPinPad$Stub$Proxy(obj);
		}
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * Each case must read the parcel in exactly the order and types the sender wrote, because
	 * Parcel has no field names and one mismatch shifts every later read.
	 */
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result = false;
		BinderRet binderRet;
		int _result;
		long rtcTime;
		// These start as null so that a request whose presence flag is 0 passes null to the
		// method.
		PINSignCmd signCmd = null;
		EDSCmd edsCmd = null;
		EDRSACmd edRsaCmd = null;
		GetMacCmd macCmd = null;
		GetPinCmd pinCmd = null;

		switch (code) {
		case 1:
			// enforceInterface checks the descriptor token at the head of the request and throws
			// SecurityException if it differs, before any argument is read.
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			BinderRet cmdRet = this.sendCmd(data.createByteArray());
			reply.writeNoException();
			// Reply layout for a nullable Parcelable result: the int 1 followed by its fields, or
			// only 0 for null. The reading side must check this int before parsing anything. The
			// flags value 1 is PARCELABLE_WRITE_RETURN_VALUE.
			if (cmdRet != null) {
				reply.writeInt(1);
				cmdRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		case 2:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			// A nonzero int means a PINSignCmd follows, and its CREATOR reads type, hash, sign and
			// msg in that order.
			if (data.readInt() != 0) {
				signCmd = (PINSignCmd) PINSignCmd.CREATOR.createFromParcel(data);
			}

			int signResult = this.firmwareSignAuth(signCmd);
			reply.writeNoException();
			reply.writeInt(signResult);
			return true;
		case 3:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			rtcTime = this.getRTCTime();
			reply.writeNoException();
			reply.writeLong(rtcTime);
			return true;
		case 4:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			int setTimeResult = this.setRTCTime(data.readLong());
			reply.writeNoException();
			reply.writeInt(setTimeResult);
			return true;
		case 5:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			BinderRet random = this.getRandom();
			reply.writeNoException();
			if (random != null) {
				reply.writeInt(1);
				random.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 6:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			binderRet = this.encrypt(data.createByteArray());
			reply.writeNoException();
			if (binderRet != null) {
				reply.writeInt(1);
				binderRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 7:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			if (data.readInt() != 0) {
				edsCmd = (EDSCmd) EDSCmd.CREATOR.createFromParcel(data);
			}

			BinderRet edsRet = this.encryptAndDecryptAndStorage(edsCmd);
			reply.writeNoException();
			if (edsRet != null) {
				reply.writeInt(1);
				edsRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 8:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			if (data.readInt() != 0) {
				edRsaCmd = (EDRSACmd) EDRSACmd.CREATOR.createFromParcel(data);
			}

			binderRet = this.encryptAndDecryptRSA(edRsaCmd);
			reply.writeNoException();
			if (binderRet != null) {
				reply.writeInt(1);
				binderRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 9:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			binderRet = this.getAuthCode(data.createByteArray());
			reply.writeNoException();
			if (binderRet != null) {
				reply.writeInt(1);
				binderRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 10:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			if (data.readInt() != 0) {
				macCmd = (GetMacCmd) GetMacCmd.CREATOR.createFromParcel(data);
			}

			binderRet = this.getMac(macCmd);
			reply.writeNoException();
			if (binderRet != null) {
				reply.writeInt(1);
				binderRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 11:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			binderRet = this.encryptData(data.createByteArray());
			reply.writeNoException();
			if (binderRet != null) {
				reply.writeInt(1);
				binderRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 12:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			// Java evaluates arguments left to right, so the int is read first and then the two
			// byte arrays, matching the parameter order of loadMainkey.
			_result = this.loadMainkey(data.readInt(), data.createByteArray(), data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 13:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			_result = this.loadWorkKey(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(),
					data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 14:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			if (data.readInt() != 0) {
				pinCmd = (GetPinCmd) GetPinCmd.CREATOR.createFromParcel(data);
			}

			// The listener arrives as a binder and is wrapped as an IGetPinListener. The reply
			// carries no result, so the PIN outcome can reach the caller only through that
			// listener.
			this.getPin(pinCmd, IGetPinListener$Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 15:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			this.confirmGetPin();
			reply.writeNoException();
			return true;
		case 16:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			this.cancelGetPin();
			reply.writeNoException();
			return true;
		case 17:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			binderRet = this.getPinVersion();
			reply.writeNoException();
			if (binderRet != null) {
				reply.writeInt(1);
				binderRet.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}

			return true;
		case 18:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			// Same pattern as getPin: one byte is read before the callback binder, and results go
			// back only through the callback.
			this.produceTest(data.readByte(), IProduceTestCallBack$Stub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 19:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			_result = this.loadEncryptedMainkey(data.readInt(), data.createByteArray(), data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 20:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			// Both leading arguments are read as bytes, not ints, so the sender must write them
			// with writeByte.
			_result = this.tekDownload(data.readByte(), data.readByte(), data.createByteArray(),
					data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 21:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			_result = this.loadKekEncryptedMainKey(data.readByte(), data.readByte(), data.readByte(),
					data.createByteArray(), data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 22:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			_result = this.setSoftPinPadHeight(data.readInt());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 23:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			_result = this.loadSm4Mainkey(data.readInt(), data.readInt(), data.createByteArray(),
					data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 24:
			data.enforceInterface("com.dralero.dev.pinpad.IPinPad");
			_result = this.loadSm4WorkKey(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(),
					data.createByteArray());
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		case 1598968902:
			// INTERFACE_TRANSACTION: reply with the interface descriptor
			reply.writeString("com.dralero.dev.pinpad.IPinPad");
			return true;
		default:
			// Codes not listed here go to Binder.onTransact, and this method reports whatever that
			// call returns.
			result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}
}
