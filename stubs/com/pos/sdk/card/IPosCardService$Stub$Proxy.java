// Stand-in for the binder proxy of the POS card service (IPosCardService$Stub$Proxy): used only when the
// service binder is not local. This host has no remote card service, so every call fails as a dead binder
// would, and PosCardManager turns that into -1 or null.
package com.pos.sdk.card;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

import java.util.List;

class IPosCardService$Stub$Proxy implements IPosCardService {
    private final IBinder mRemote;

    IPosCardService$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    private static RemoteException remote() {
        return new RemoteException("IPosCardService: no remote service on this host");
    }

    public void registerListener(IPosCardListener listener) throws RemoteException { throw remote(); }
    public void unregisterListener(IPosCardListener listener) throws RemoteException { throw remote(); }
    public int open(int openMode, Bundle params, IBinder callback) throws RemoteException { throw remote(); }
    public int openEx(int openMode, String params, IBinder callback) throws RemoteException { throw remote(); }
    public int close(IBinder callback) throws RemoteException { throw remote(); }
    public int closeEx(int type, IBinder callback) throws RemoteException { throw remote(); }
    public void setParameters(String params) throws RemoteException { throw remote(); }
    public String getParameters() throws RemoteException { throw remote(); }
    public int getCardInfoList(List<PosCardInfo> outList) throws RemoteException { throw remote(); }
    public int getCardInfo(int cardType, PosCardInfo inStruct) throws RemoteException { throw remote(); }
    public int detectCard(Bundle params, int timeoutMs) throws RemoteException { throw remote(); }
    public int detectCardEx(String params, int timeoutMs) throws RemoteException { throw remote(); }
    public int switchCard(int cardType, Bundle params) throws RemoteException { throw remote(); }
    public int switchCardEx(int cardType, String params) throws RemoteException { throw remote(); }
    public int resetCard() throws RemoteException { throw remote(); }
    public int resetCardEx(String params) throws RemoteException { throw remote(); }
    public int removeCard(Bundle params) throws RemoteException { throw remote(); }
    public int removeCardEx(String params) throws RemoteException { throw remote(); }
    public int transmitApduToCard(byte[] inApdu, PosByteArray outPdu, PosByteArray outSw) throws RemoteException { throw remote(); }
    public int M1CardKeyAuth(int keyType, int addrBlock, byte[] pin, byte[] sn) throws RemoteException { throw remote(); }
    public int M1CardReadBlock(int addrBlock, PosByteArray rspData) throws RemoteException { throw remote(); }
    public int M1CardWriteBlock(int addrBlock, byte[] data) throws RemoteException { throw remote(); }
    public int M1CardOperateBlock(int operatorCode, int operatorBlock, int operatorValue, int targetBlock) throws RemoteException { throw remote(); }
    public int SidCardGetSidInfo(PosByteArray sidInfo) throws RemoteException { throw remote(); }
    public int SidCardTransmitCmd(byte[] cmd, PosByteArray rspData) throws RemoteException { throw remote(); }
    public int ViccCardTransmitCmd(int cmdType, byte[] cmd, PosByteArray rspData) throws RemoteException { throw remote(); }
    public int MemoryCardTransmitCmd(byte[] data, PosByteArray rspData) throws RemoteException { throw remote(); }
    public int PiccCardTransmitCmd(byte[] data, PosByteArray rspData) throws RemoteException { throw remote(); }
    public int MifareCardTransmitCmd(byte[] cmd, PosByteArray rspData) throws RemoteException { throw remote(); }
    public int getCurrentOperation() throws RemoteException { throw remote(); }
}
