/*
 * Receives binder transactions for the card service and turns each one into a call on the abstract
 * IPosCardService methods that a subclass implements. asInterface gives a client an
 * IPosCardService for a binder. When the binder is in the same process it returns the object
 * itself, and otherwise it returns an IPosCardService$Stub$Proxy that sends transactions.
 * onTransact switches on the transaction code, checks the interface token, reads the arguments
 * from data in a fixed order and calls the method. It then writes an empty exception header, the
 * int result and any output holders to reply. Output holders such as PosByteArray and PosCardInfo
 * are created here, filled by the implementation, then marshalled back.
 */
package com.pos.sdk.card;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.List;

public abstract class IPosCardService$Stub extends Binder implements IPosCardService {
    /**
     * Interface token: the constructor registers the object under this text, and each handled case
     * compares the caller's token against the same text, so both sides must agree on it.
     */
    private static final String DESCRIPTOR = "IPosCardService";
    /**
     * Transaction codes, one per service method. The switch in onTransact matches the same numbers
     * written as literals, so a constant and its case label change together.
     */
    private static final int TRANSACTION_M1CardKeyAuth = 14;
    private static final int TRANSACTION_M1CardOperateBlock = 17;
    private static final int TRANSACTION_M1CardReadBlock = 15;
    private static final int TRANSACTION_M1CardWriteBlock = 16;
    private static final int TRANSACTION_MemoryCardTransmitCmd = 27;
    private static final int TRANSACTION_MifareCardTransmitCmd = 29;
    private static final int TRANSACTION_PiccCardTransmitCmd = 28;
    private static final int TRANSACTION_SidCardGetSidInfo = 18;
    private static final int TRANSACTION_SidCardTransmitCmd = 19;
    private static final int TRANSACTION_ViccCardTransmitCmd = 26;
    private static final int TRANSACTION_close = 4;
    private static final int TRANSACTION_closeEx = 25;
    private static final int TRANSACTION_detectCard = 9;
    private static final int TRANSACTION_detectCardEx = 21;
    private static final int TRANSACTION_getCardInfo = 8;
    private static final int TRANSACTION_getCardInfoList = 7;
    private static final int TRANSACTION_getCurrentOperation = 30;
    private static final int TRANSACTION_getParameters = 6;
    private static final int TRANSACTION_open = 3;
    private static final int TRANSACTION_openEx = 20;
    private static final int TRANSACTION_registerListener = 1;
    private static final int TRANSACTION_removeCard = 12;
    private static final int TRANSACTION_removeCardEx = 23;
    private static final int TRANSACTION_resetCard = 11;
    private static final int TRANSACTION_resetCardEx = 24;
    private static final int TRANSACTION_setParameters = 5;
    private static final int TRANSACTION_switchCard = 10;
    private static final int TRANSACTION_switchCardEx = 22;
    private static final int TRANSACTION_transmitApduToCard = 13;
    private static final int TRANSACTION_unregisterListener = 2;

    /**
     * Registers this object as the local IPosCardService for DESCRIPTOR. That registration is what
     * lets asInterface return the object itself instead of a proxy when caller and service share a
     * process.
     */
    public IPosCardService$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. Otherwise it returns the local implementation found by
     * queryLocalInterface, or a new proxy around the binder when the lookup yields nothing of this
     * type, as it does for a binder from another process.
     */
    public static IPosCardService asInterface(IBinder binder) {
        IInterface queryLocalInterface;
        IPosCardService posCardService = null;
        if (binder != null) {
            queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof IPosCardService) {
                posCardService = (IPosCardService) queryLocalInterface;
            } else {
                posCardService = new IPosCardService$Stub$Proxy(binder);
            }
        }
        return posCardService;
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true for every code handled in the switch once the implementation call returns. An
     * exception thrown by the implementation leaves before writeNoException, so no result is
     * written. Parcel reads are positional, so each case reads data in exactly the order the
     * caller wrote it.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bundle bundle = null;
        boolean handled = true;
        int result;
        switch (code) {
        // Answers the descriptor query by writing the interface name. There is no enforceInterface
        // check here, because the caller is asking for that very name.
        case 1598968902:
            reply.writeString("IPosCardService");
            return true;
        case 1:
            // enforceInterface throws if the caller's token differs from IPosCardService, so no
            // argument is read from a parcel meant for another interface.
            data.enforceInterface("IPosCardService");
            // The listener arrives as a raw binder and is wrapped by
            // IPosCardListener$Stub.asInterface before being handed to the implementation.
            this.registerListener(IPosCardListener$Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        case 2:
            data.enforceInterface("IPosCardService");
            this.unregisterListener(IPosCardListener$Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        case 3:
            data.enforceInterface("IPosCardService");
            int openType = data.readInt();
            Bundle opt = null;
            // A nullable Bundle travels behind an int flag. A 0 flag means null, and any other
            // value means the Bundle's contents follow immediately.
            if (data.readInt() != 0) {
                opt = Bundle.CREATOR.createFromParcel(data);
            }
            // The binder is read only after the optional Bundle, because Java evaluates open's
            // arguments left to right. A caller must therefore write the int, the flag and Bundle,
            // then the binder.
            result = this.open(openType, opt, data.readStrongBinder());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 4:
            data.enforceInterface("IPosCardService");
            result = this.close(data.readStrongBinder());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 5:
            data.enforceInterface("IPosCardService");
            this.setParameters(data.readString());
            reply.writeNoException();
            return true;
        case 6:
            data.enforceInterface("IPosCardService");
            String parameters = this.getParameters();
            reply.writeNoException();
            reply.writeString(parameters);
            return true;
        case 7:
            data.enforceInterface("IPosCardService");
            // The implementation fills this empty list. The reply carries the int result, then the
            // list written with writeTypedList, so each entry's layout is that of
            // PosCardInfo.writeToParcel.
            final List list = new ArrayList();
            final int cardInfoList = this.getCardInfoList((List<PosCardInfo>) list);
            reply.writeNoException();
            reply.writeInt(cardInfoList);
            reply.writeTypedList(list);
            return true;
        case 8:
            data.enforceInterface("IPosCardService");
            final int index = data.readInt();
            // Out-parameter: a blank PosCardInfo that the implementation fills for the card at
            // index. Because it is created here, the reply holds the result, then flag 1, then the
            // object's fields.
            final PosCardInfo posCardInfo = new PosCardInfo();
            result = this.getCardInfo(index, posCardInfo);
            reply.writeNoException();
            reply.writeInt(result);
            if (posCardInfo != null) {
                reply.writeInt(1);
                posCardInfo.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 9:
            data.enforceInterface("IPosCardService");
            Bundle opt2 = null;
            if (data.readInt() != 0) {
                opt2 = Bundle.CREATOR.createFromParcel(data);
            }
            // The optional Bundle is read first, then the int, matching the argument order. The
            // Bundle's flag and contents therefore precede the int in data.
            result = this.detectCard(opt2, data.readInt());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 10:
            data.enforceInterface("IPosCardService");
            final int switchType = data.readInt();
            // bundle is still null at this point, so a 0 flag leaves opt3 null.
            Bundle opt3 = bundle;
            if (data.readInt() != 0) {
                opt3 = Bundle.CREATOR.createFromParcel(data);
            }
            result = this.switchCard(switchType, opt3);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 11:
            data.enforceInterface("IPosCardService");
            result = this.resetCard();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 12:
            data.enforceInterface("IPosCardService");
            Bundle opt4 = bundle;
            if (data.readInt() != 0) {
                opt4 = Bundle.CREATOR.createFromParcel(data);
            }
            result = this.removeCard(opt4);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 13:
            data.enforceInterface("IPosCardService");
            // The command bytes arrive as one array, and the two PosByteArray holders collect the
            // implementation's outputs. The reply holds the int result, then each holder in order
            // as a flag int followed, when the flag is 1, by its contents.
            final byte[] byteArray = data.createByteArray();
            final PosByteArray posByteArray = new PosByteArray();
            final PosByteArray posByteArray2 = new PosByteArray();
            result = this.transmitApduToCard(byteArray, posByteArray, posByteArray2);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray != null) {
                reply.writeInt(1);
                posByteArray.writeToParcel(reply, 1);
                if (posByteArray2 != null) {
                    reply.writeInt(1);
                    posByteArray2.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            else {
                reply.writeInt(0);
                if (posByteArray2 != null) {
                    reply.writeInt(1);
                    posByteArray2.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
        case 14:
            data.enforceInterface("IPosCardService");
            // Two ints, then two byte arrays, are read in parameter order, so a caller must write
            // them in that same order.
            result = this.M1CardKeyAuth(data.readInt(), data.readInt(), data.createByteArray(), data.createByteArray());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 15:
            data.enforceInterface("IPosCardService");
            // The reply holds the result, flag 1, then whatever block data the implementation put
            // into posByteArray3.
            final int blockNo = data.readInt();
            final PosByteArray posByteArray3 = new PosByteArray();
            result = this.M1CardReadBlock(blockNo, posByteArray3);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray3 != null) {
                reply.writeInt(1);
                posByteArray3.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 16:
            data.enforceInterface("IPosCardService");
            result = this.M1CardWriteBlock(data.readInt(), data.createByteArray());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 17:
            data.enforceInterface("IPosCardService");
            // Four ints are read left to right into the four parameters in turn.
            result = this.M1CardOperateBlock(data.readInt(), data.readInt(), data.readInt(), data.readInt());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 18:
            data.enforceInterface("IPosCardService");
            final PosByteArray posByteArray4 = new PosByteArray();
            // Takes no input apart from the token. The implementation fills posByteArray4, which
            // is returned after the result behind a flag, as in the other single-holder cases.
            result = this.SidCardGetSidInfo(posByteArray4);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray4 != null) {
                reply.writeInt(1);
                posByteArray4.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 19:
            data.enforceInterface("IPosCardService");
            final byte[] byteArray2 = data.createByteArray();
            final PosByteArray posByteArray5 = new PosByteArray();
            result = this.SidCardTransmitCmd(byteArray2, posByteArray5);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray5 != null) {
                reply.writeInt(1);
                posByteArray5.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 20:
            data.enforceInterface("IPosCardService");
            // The Ex variants take a String where the base calls take an optional Bundle, so no
            // presence flag precedes it. readString gives null if the caller wrote null.
            result = this.openEx(data.readInt(), data.readString(), data.readStrongBinder());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 21:
            data.enforceInterface("IPosCardService");
            result = this.detectCardEx(data.readString(), data.readInt());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 22:
            data.enforceInterface("IPosCardService");
            result = this.switchCardEx(data.readInt(), data.readString());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 23:
            data.enforceInterface("IPosCardService");
            result = this.removeCardEx(data.readString());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 24:
            data.enforceInterface("IPosCardService");
            result = this.resetCardEx(data.readString());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 25:
            data.enforceInterface("IPosCardService");
            // closeEx reads its int before the binder, whereas close reads only the binder.
            result = this.closeEx(data.readInt(), data.readStrongBinder());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        case 26:
            data.enforceInterface("IPosCardService");
            // The int is read first, then the command bytes. The reply carries the result and the
            // filled response holder, as in the other transmit cases.
            final int viccType = data.readInt();
            final byte[] byteArray3 = data.createByteArray();
            final PosByteArray posByteArray6 = new PosByteArray();
            result = this.ViccCardTransmitCmd(viccType, byteArray3, posByteArray6);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray6 != null) {
                reply.writeInt(1);
                posByteArray6.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 27:
            data.enforceInterface("IPosCardService");
            final byte[] byteArray4 = data.createByteArray();
            final PosByteArray posByteArray7 = new PosByteArray();
            result = this.MemoryCardTransmitCmd(byteArray4, posByteArray7);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray7 != null) {
                reply.writeInt(1);
                posByteArray7.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 28:
            data.enforceInterface("IPosCardService");
            final byte[] byteArray5 = data.createByteArray();
            final PosByteArray posByteArray8 = new PosByteArray();
            result = this.PiccCardTransmitCmd(byteArray5, posByteArray8);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray8 != null) {
                reply.writeInt(1);
                posByteArray8.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 29:
            data.enforceInterface("IPosCardService");
            final byte[] byteArray6 = data.createByteArray();
            final PosByteArray posByteArray9 = new PosByteArray();
            result = this.MifareCardTransmitCmd(byteArray6, posByteArray9);
            reply.writeNoException();
            reply.writeInt(result);
            if (posByteArray9 != null) {
                reply.writeInt(1);
                posByteArray9.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        case 30:
            data.enforceInterface("IPosCardService");
            // Takes no arguments, and the reply is the result int alone.
            result = this.getCurrentOperation();
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }
        // Codes not matched above go to Binder.onTransact, whose return value tells the framework
        // whether the code was handled.
        handled = super.onTransact(code, data, reply, flags);
        return handled;
    }
}
