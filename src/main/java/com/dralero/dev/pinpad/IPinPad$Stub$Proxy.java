package com.dralero.dev.pinpad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * IPinPad 的远程代理：按 IPinPad$Stub.onTransact 的事务码和读取顺序写入参数
 */
class IPinPad$Stub$Proxy implements IPinPad {
	private IBinder mRemote;

	IPinPad$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	public String getInterfaceDescriptor() {
		return "com.dralero.dev.pinpad.IPinPad";
	}

	public BinderRet sendCmd(byte[] cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByteArray(cmd);
			this.mRemote.transact(1, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int firmwareSignAuth(PINSignCmd cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			if (cmd != null) {
				data.writeInt(1);
				cmd.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.mRemote.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public long getRTCTime() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			this.mRemote.transact(3, data, reply, 0);
			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int setRTCTime(long sec) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeLong(sec);
			this.mRemote.transact(4, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet getRandom() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			this.mRemote.transact(5, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet encrypt(byte[] plainText) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByteArray(plainText);
			this.mRemote.transact(6, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			if (cmd != null) {
				data.writeInt(1);
				cmd.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.mRemote.transact(7, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet encryptAndDecryptRSA(EDRSACmd cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			if (cmd != null) {
				data.writeInt(1);
				cmd.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.mRemote.transact(8, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet getAuthCode(byte[] randoms) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByteArray(randoms);
			this.mRemote.transact(9, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet getMac(GetMacCmd cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			if (cmd != null) {
				data.writeInt(1);
				cmd.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.mRemote.transact(10, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet encryptData(byte[] plainData) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByteArray(plainData);
			this.mRemote.transact(11, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int loadMainkey(int keyID, byte[] plainKeyData, byte[] keyCV) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeInt(keyID);
			data.writeByteArray(plainKeyData);
			data.writeByteArray(keyCV);
			this.mRemote.transact(12, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int loadWorkKey(int keyType, int masterKeyIndex, int workKeyIndex, byte[] keyValue, byte[] checkValue) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeInt(keyType);
			data.writeInt(masterKeyIndex);
			data.writeInt(workKeyIndex);
			data.writeByteArray(keyValue);
			data.writeByteArray(checkValue);
			this.mRemote.transact(13, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void getPin(GetPinCmd cmd, IGetPinListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			if (cmd != null) {
				data.writeInt(1);
				cmd.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeStrongBinder(listener != null ? listener.asBinder() : null);
			this.mRemote.transact(14, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void confirmGetPin() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			this.mRemote.transact(15, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void cancelGetPin() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			this.mRemote.transact(16, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public BinderRet getPinVersion() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			this.mRemote.transact(17, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void produceTest(byte mode, IProduceTestCallBack callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByte(mode);
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			this.mRemote.transact(18, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int loadEncryptedMainkey(int keyID, byte[] keyData, byte[] keyCV) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeInt(keyID);
			data.writeByteArray(keyData);
			data.writeByteArray(keyCV);
			this.mRemote.transact(19, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int tekDownload(byte mode, byte tekID, byte[] tekBlock, byte[] checkCV) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByte(mode);
			data.writeByte(tekID);
			data.writeByteArray(tekBlock);
			data.writeByteArray(checkCV);
			this.mRemote.transact(20, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int loadKekEncryptedMainKey(byte downloadMode, byte keyLen, byte kekID, byte[] encryptKeyData, byte[] keyCV) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeByte(downloadMode);
			data.writeByte(keyLen);
			data.writeByte(kekID);
			data.writeByteArray(encryptKeyData);
			data.writeByteArray(keyCV);
			this.mRemote.transact(21, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int setSoftPinPadHeight(int pix) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeInt(pix);
			this.mRemote.transact(22, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int loadSm4Mainkey(int keyType, int keyId, byte[] keyValue, byte[] checkValue) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeInt(keyType);
			data.writeInt(keyId);
			data.writeByteArray(keyValue);
			data.writeByteArray(checkValue);
			this.mRemote.transact(23, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int loadSm4WorkKey(int keyType, int mainKeyId, int wKeyId, byte[] keyValue, byte[] kcv) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.dralero.dev.pinpad.IPinPad");
			data.writeInt(keyType);
			data.writeInt(mainKeyId);
			data.writeInt(wKeyId);
			data.writeByteArray(keyValue);
			data.writeByteArray(kcv);
			this.mRemote.transact(24, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
