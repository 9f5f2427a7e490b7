package com.pos.sdk.card;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

import java.util.List;

public interface IPosCardService extends IInterface {
    void registerListener(IPosCardListener listener) throws RemoteException;
    void unregisterListener(IPosCardListener listener) throws RemoteException;
    int open(int openMode, Bundle params, IBinder callback) throws RemoteException;
    int openEx(int openMode, String params, IBinder callback) throws RemoteException;
    int close(IBinder callback) throws RemoteException;
    int closeEx(int type, IBinder callback) throws RemoteException;
    void setParameters(String params) throws RemoteException;
    String getParameters() throws RemoteException;
    int getCardInfoList(List<PosCardInfo> outList) throws RemoteException;
    int getCardInfo(int cardType, PosCardInfo inStruct) throws RemoteException;
    int detectCard(Bundle params, int timeoutMs) throws RemoteException;
    int detectCardEx(String params, int timeoutMs) throws RemoteException;
    int switchCard(int cardType, Bundle params) throws RemoteException;
    int switchCardEx(int cardType, String params) throws RemoteException;
    int resetCard() throws RemoteException;
    int resetCardEx(String params) throws RemoteException;
    int removeCard(Bundle params) throws RemoteException;
    int removeCardEx(String params) throws RemoteException;
    int transmitApduToCard(byte[] inApdu, PosByteArray outPdu, PosByteArray outSw) throws RemoteException;
    int M1CardKeyAuth(int keyType, int addrBlock, byte[] pin, byte[] sn) throws RemoteException;
    int M1CardReadBlock(int addrBlock, PosByteArray rspData) throws RemoteException;
    int M1CardWriteBlock(int addrBlock, byte[] data) throws RemoteException;
    int M1CardOperateBlock(int operatorCode, int operatorBlock, int operatorValue, int targetBlock) throws RemoteException;
    int SidCardGetSidInfo(PosByteArray sidInfo) throws RemoteException;
    int SidCardTransmitCmd(byte[] cmd, PosByteArray rspData) throws RemoteException;
    int ViccCardTransmitCmd(int cmdType, byte[] cmd, PosByteArray rspData) throws RemoteException;
    int MemoryCardTransmitCmd(byte[] data, PosByteArray rspData) throws RemoteException;
    int PiccCardTransmitCmd(byte[] data, PosByteArray rspData) throws RemoteException;
    int MifareCardTransmitCmd(byte[] cmd, PosByteArray rspData) throws RemoteException;
    int getCurrentOperation() throws RemoteException;
}
