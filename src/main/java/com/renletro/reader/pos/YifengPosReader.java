/*
 * Talks to an external POS service over an AIDL binding to read ID cards. init binds by action and
 * package. iService is assigned later, when onServiceConnected fires on the main thread, so
 * findIDCard and transceive need that connection first. findIDCard starts an AsyncTask that opens
 * the RF reader, sends a fixed command, and judges success from the second byte of the open
 * result. On success it calls the callback with a null tag on the main thread. transceive then
 * sends each command through rfidApduEx and strips a 2-byte length prefix from the reply.
 */
package com.renletro.reader.pos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.yifengcom.yfpos.service.IService;

public class YifengPosReader implements IPOSCardReader {
    private String TAG = this.getClass().getName().toString();

    public YifengPosReader(Context context) {
        this.context = context;
    }

    private Context context;
    /**
     * Holds the result of bindService. True means the binding was accepted, not that iService is
     * already available.
     */
    public boolean isBind = false;

    public boolean isConnected() {
        return true;
    }

    public void bind() {
        Intent intent = new Intent();
        intent.setAction("com.yifeng.aidl");
        intent.setPackage("com.yifengcom.yfpos");
        myconn = new Myconn();
        isBind = context.bindService(intent, myconn, Context.BIND_AUTO_CREATE);

        if (isBind) {
            System.out.println("绑定成功");
        } else {
            System.out.println("绑定失败");
        }
    }

    /**
     * Clears myconn, so a second call does nothing. iService keeps its last reference.
     */
    public void unBind() {
        if (myconn != null) {
            try {
                context.unbindService(myconn);
                System.out.println("解除绑定");
                isBind = false;
                myconn = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class Myconn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // iService is assigned only inside this callback, which arrives after bind has
            // returned.
            System.out.println("服务连接");
            //得到服务端的助手类
            iService = IService.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; iService is not cleared.
            System.out.println("服务断开");
        }

    }

    public YifengPosReader.Myconn myconn;
    public IService iService;

    public void findCardInAsyncTask(final NfcAdapter.ReaderCallback callback) {
        new AsyncTask<Object, Object, Boolean>() {


            @Override
            protected Boolean doInBackground(Object... params) {

                // Every path below reassigns this, so its starting value never reaches the result.
                boolean blRet = true;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    byte[] result = iService.rfidOpenEx(60);
                    byte[] ret = {0x1D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08};
                    // This fixed command is sent before the open result is checked, and its reply
                    // is ignored.
                    iService.rfidApduEx(ret, 2);
                    // The byte is signed: 0x01 gives true, but 0x80 reads as -128 and counts as
                    // not found.
                    if (result[1] > 0) {
                        blRet = true;
                    } else {
                        blRet = false;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    blRet = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    blRet = false;
                } catch (Throwable t2) {
                    blRet = false;
                }
                return blRet;
            }


            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Unboxing is safe here because doInBackground always returns a non-null value.
                if (aBoolean&&callback != null) {
                    callback.onTagDiscovered(null);
                }
                super.onPostExecute(aBoolean);
            }


        }.execute();

    }

    /**
     * Always returns true; the outcome is reported only through the callback.
     */
    public boolean findIDCard(final NfcAdapter.ReaderCallback callback) {

        findCardInAsyncTask(callback);
        return true;
    }

    public void stopFindIDCard() {
        // Returns silently if the service has not connected yet.
        if (iService == null) {
            return;
        }
        try {
            iService.rfidCloseEx();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean findICCard() {
        return false;
    }

    public void stopFindICCard() {

    }

    public boolean icCardPowerOn() {
        return false;
    }

    public void icCardPowerOff() {

    }

    public byte[] icCardTransmitApdu(byte[] bytCmd) {
        return new byte[0];
    }

    /**
     * Only starts the binding; iService stays null until onServiceConnected runs.
     */
    public void init() {
        bind();
    }

    public byte[] transceive(byte[] commands) {

        byte[] ret = null;
        try {
            byte[] d = iService.rfidApduEx(commands, 2);
            int realLen = 0;
            // The reply starts with a little-endian length. For example, d[0]=0x05 and d[1]=0x01
            // give 5 + 256 = 261, and masking with 0xff keeps bytes above 0x7F positive.
            realLen = (0xff&d[0]) + (0xff&d[1])*256;
            ret = new byte[realLen+1];
            // Data starts at offset 2, after the length prefix. If d is shorter than realLen + 2,
            // the copy throws and the allocated but unfilled array is returned.
            System.arraycopy(d, 2, ret, 0, realLen);
            // One zero byte is appended, as the other readers do.
            ret[realLen] = (byte) 0;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t2) {

        }
        return ret;
    }
}
