/*
 * Runs one HTTP request in an AsyncTask and reports the outcome to an ActionCallback at most once.
 * The constructor picks GET (params and URL) or POST (body, method, user agent, signature) and
 * starts a HandlerThread whose timeout runnable fires after three minutes. doInBackground sends
 * through the NetworkManager singleton, and onPostExecute decodes the reply on the main thread,
 * stopping the timer and quitting its thread. The decoders and the timeout share mCallback under
 * mLock and null it after use, so whichever runs first reports and the other finds nothing to
 * call.
 */
package com.tencent.authsdkapi.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.tencent.authsdkapi.callback.ActionCallback;

import org.json.JSONObject;

public class NetworkTask extends AsyncTask<Void, Void, JSONObject> {

    private static final long TIME_OUT = 180000L;
    private HandlerThread timeoutChecker;
    private Handler timeoutHandler;
    /**
     * Set by the constructor; it chooses both the send call and the decoder.
     */
    private boolean mIsPost = true;
    private ActionCallback mCallback;
    private String mParams;
    private String mServerUrl;
    private String mPostData;
    private String mMethod;
    private String mUserAgent;
    private String mSig;
    private NetworkManager mNetManager;
    /**
     * Guards mCallback between the main-thread decoders and the timeout thread.
     */
    private final Object mLock = new Object();

    public NetworkTask(String params, String serverUrl, ActionCallback callback) {
        this.mParams = params;
        this.mServerUrl = serverUrl;
        this.mCallback = callback;
        mNetManager = NetworkManager.getInstance();
        mIsPost = false;
        // The timer starts at construction, not at execute, so the three minutes count from
        // creating the task.
        initTimeoutChecker();
    }

    public NetworkTask(String postData, String method, String userAgent, String sig, ActionCallback callback) {
        this.mPostData = postData;
        this.mMethod = method;
        this.mUserAgent = userAgent;
        this.mSig = sig;
        this.mCallback = callback;
        mNetManager = NetworkManager.getInstance();
        mIsPost = true;
        initTimeoutChecker();
    }

    private void initTimeoutChecker() {
        timeoutChecker = new HandlerThread("HttpRequestChecker");
        timeoutChecker.start();
        timeoutHandler = new Handler(timeoutChecker.getLooper());
        // 3 * 60 * 1000 = 180000 ms, three minutes.
        timeoutHandler.postDelayed(timeoutRunnable, 3 * 60 * 1000L);
    }
    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject rsp;
        if (mIsPost) {
            // Runs off the main thread; rsp may be null, which both decoders treat as failure.
            rsp = mNetManager.SendRequest(mPostData, mMethod, mUserAgent, mSig);
        } else {
            rsp = mNetManager.sendGetRequest(mParams, mServerUrl);
        }
        return rsp;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // If the timeout already fired and cleared mCallback, nothing is decoded.
        if (mCallback != null) {
            if (mIsPost) {
                decodePostResponse(response);
            } else {
                decodeGetResponse(response);
            }
        }
    }

    private void decodeGetResponse(JSONObject response) {
        synchronized (mLock) {
            // Removing the runnable first keeps the timeout from reporting after this result, and
            // quit ends the checker thread's looper.
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutChecker.quit();
            if (response != null) {
                try {
                    // 应答
                    int errCode = response.getInt("retcode");
                    String msg = response.optString("retmsg");
                    // GET success depends only on a "data" object being present; retcode is only
                    // logged, but getInt still throws if it is absent.
                    JSONObject data = response.optJSONObject("data");
                    Log.e("Test", "retcode=" + errCode + ",retmsg=" + msg);
                    if (data != null) {
                        if (mCallback != null) {
                            mCallback.onRequestSuccess(data);
                            mCallback = null;
                        }
                    } else {
                        if (mCallback != null) {
                            // Every GET failure (null response, no data object, parse error) maps
                            // to -840 with an empty message and no response.
                            mCallback.onRequestFail(-840, "", null);
                            mCallback = null;
                        }
                    }
                } catch (Exception e) {
                    if (mCallback != null) {
                        mCallback.onRequestFail(-840, "", null);
                        mCallback = null;
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onRequestFail(-840, "", null);
                    mCallback = null;
                }
            }
        }
    }

    private void decodePostResponse(JSONObject response) {
        synchronized (mLock) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutChecker.quit();
            if (response != null) {
                try {
                    // 应答
                    int errCode = response.getInt("errorcode");
                    String msg;
                    // For -826 the server message is replaced with fixed network-error text; other
                    // codes keep errormsg, or "" if absent.
                    if(errCode == -826){
                        msg = "网络异常，请检查网络后重试";
                    }else{
                        msg = response.optString("errormsg");
                    }
                    Log.e("Test", "errCode=" + errCode + ",msg=" + msg);
                    // Only errorcode 0 counts as success; the full response goes to success, and
                    // failure also passes it along with code and message.
                    if (errCode == 0) {
                        if (mCallback != null) {
                            mCallback.onRequestSuccess(response);
                            mCallback = null;
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onRequestFail(errCode, msg, response);
                            mCallback = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onRequestFail(-840, "", null);
                        mCallback = null;
                    }
                }
            } else {
                if (mCallback != null) {
                    mCallback.onRequestFail(-840, "", null);
                    mCallback = null;
                }
            }
        }
    }

    /**
     * Runs on timeoutChecker after three minutes unless removed; cancel(true) may interrupt
     * doInBackground and stops onPostExecute, then -823 is reported with a timeout message.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                timeoutChecker.quit();
                NetworkTask.this.cancel(true);
                Log.e("Test", "time out");
                if (mCallback != null) {
                    mCallback.onRequestFail(-823, "请求超时", null);
                    mCallback = null;
                }
            }
        }
    };
}
