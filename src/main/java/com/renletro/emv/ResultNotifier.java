/*
 * Delivers EMV results to a single client ResultListener. Callers pass a numeric type from 0 to 11
 * plus up to two arguments, and each call is queued on one background thread that casts the
 * arguments and invokes the matching listener callback. Because the executor is single-threaded,
 * callbacks run in the order notifyResult was called and never on the caller's thread. Error,
 * card-detected and finish results (types 0, 1 and 8) also call PosHelper.endTransaction before
 * the listener. setListener must be called first; until then, results are dropped with a logged
 * exception.
 */
package com.renletro.emv;

import android.content.Intent;
import android.os.RemoteException;

import com.renletro.emv2.PosHelper;
import com.renletro.log.Logger;
import com.renletro.aidl.ResultListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResultNotifier {

    private static ResultNotifier instance = null;

    ResultListener listener = null;

    /**
     * A single worker thread keeps callbacks serialized in submit order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ResultNotifier getInstance() {
        if (ResultNotifier.instance == null) {
            ResultNotifier.instance = new ResultNotifier();
        }
        return ResultNotifier.instance;
    }

    public void notifyResult(final int type) {
        notifyResult(type, null, null);
    }

    public void notifyResult(final int type, final Object first) {
        notifyResult(type, first, null);
    }

    public void notifyResult(final int type, final Object first, final Object second) {
        Logger.logError(getClass(), "notifyResult:type = "+type);
        // A null listener or an out-of-range type is caught at submit time; such results are
        // logged and dropped, not queued.
        if(listener == null){
            Logger.logException(getClass(), new Exception("notifyResult 回调监听为空，报错"));
            return;
        }
        if(type>11||type<0){
            Logger.logException(getClass(), new Exception("notifyResult type错误，报错"));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Arguments are cast per type, so callers must match them: type 1 needs an
                    // Integer and an Intent, type 6 a Boolean and an Integer, type 8 an Integer
                    // and an Intent. A null for an unboxed value or a wrong class throws on the
                    // worker thread, where only RemoteException is caught.
                    switch (type) {
                        case 0:
                            PosHelper.endTransaction();
                            listener.onError((Intent) first);
                            break;
                        case 1:
                            PosHelper.endTransaction();
                            listener.onCardDetected((Integer) first, (Intent) second);
                            break;
                        case 2:
                            listener.onProcessStart();
                            break;
                        case 3:
                            listener.onListResult((List) first);
                            break;
                        case 4:
                            listener.onTextResult((String) first, (String) second);
                            break;
                        case 5:
                            listener.onSimpleFlowResult((Intent) first);
                            break;
                        case 6:
                            listener.onStatusResult((boolean) first, (int) second);
                            break;
                        case 7:
                            listener.onProcessResult((Intent) first);
                            break;
                        case 8:
                            PosHelper.endTransaction();
                            listener.onFinish((int) first, (Intent) second);
                            break;
                        case 9:
                            listener.onNotify();
                            break;
                        case 10:
                            listener.onDataResult((Intent) first);
                            break;
                        case 11:
                            listener.onExtraResult((Intent) first);
                            break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queued results use whichever listener is set when they run, not the one set when they were
     * submitted.
     */
    public void setListener(ResultListener l){
        listener = l;
    }

}
