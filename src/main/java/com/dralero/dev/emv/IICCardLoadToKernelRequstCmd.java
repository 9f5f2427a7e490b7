package com.dralero.dev.emv;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 应用层向内核送入的用户操作结果
 */
public interface IICCardLoadToKernelRequstCmd extends IInterface {
    int amountByUser(byte[] amount) throws RemoteException;

    int pinByUser(byte[] pin) throws RemoteException;

    int accTypeSelectByUser(byte[] account) throws RemoteException;

    int resultOfUserAuthentication(byte[] status) throws RemoteException;

    int resultOfAIDSelect(byte[] status) throws RemoteException;

    int resultOfIssuerVoiceReference(byte[] status) throws RemoteException;

    int resultOfMessageExcute(byte bytExcResult) throws RemoteException;

    int resultOfElectricCashTip(byte[] status) throws RemoteException;

    int appConfigData(byte[] appConfigData) throws RemoteException;

    int panInfoConfirm(byte result) throws RemoteException;
}
