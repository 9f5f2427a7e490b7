/*
 * Bridges JavaScript calls to an NFC identity-card reading client that connects to a remote
 * server. init splits the "ip:port" string and credentials into fields, recreates the client,
 * checks NFC, and connects on a worker thread, reporting back on the UI thread. enableDispatch and
 * disableDispatch toggle foreground NFC dispatch and record it in isEnableDispatch, which onPause
 * and onResume use to turn dispatch off and on with the activity. readCardWithIntent runs
 * ReadAsync, which reconnects with the stored fields, reads the card, disconnects and returns the
 * card fields as JSON with Base64 images. checkNfcRead reports its errors through
 * nfcCheckCallback, which init and readCardWithIntent set to their own caller.
 */
package org.apache.cordova.kaer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.OnClientCallback;
import com.cyrelio.sdk.nfc.NfcReadClient;
import com.cyrelio.sdk.utils.CardCode;

import java.io.ByteArrayOutputStream;

import org.apache.cordova.AbstractCordovaPlugin;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.apache.cordova.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVKaerNfcPlugin extends AbstractCordovaPlugin implements OnClientCallback {

    // 手机白名单
    private String[] nfcPhoneArray ={"HUAWEI MT7","M462","SM-J5008","SM-J7008","PE-TL","M821","M823","MI 8"};
    //手机白名单名称
    private String nfcPhoneArrayName = "华为Mate 7\n魅族4 Pro\n荣耀6 Plus\n三星 J5\n三星 J7\nN1\nN1 Max\n 小米8\n";
    /**
     * Looked up again on every checkNfcRead call.
     */
    private NfcAdapter mAdapter;
    private PowerManager pm;
    /**
     * Created once in pluginInitialize and released in onDestroy only if it is held.
     */
    private PowerManager.WakeLock wl;
    private String nfcString = "";
    private String thisPhoneName = "";
    private NfcReadClient mNfcReadClient;

    /**
     * initCallback receives the asynchronous connect result of init. nfcCheckCallback receives
     * errors from checkNfcRead and is set by both init and readCardWithIntent.
     */
    private CallbackContext initCallback;
    private CallbackContext nfcCheckCallback;
    /**
     * Connection settings from the last init, reused by ReadAsync on every read; port stays 0 when
     * the address has no colon.
     */
    String ip = "";
    int port = 0;
    String account = "";
    String password = "";
    boolean iswss = false;

    /**
     * Private preferences file holding the NfcPhoneReadOk flag written after a successful read.
     */
    private SharedPreferences saveprefer;

    @Override
    public void pluginInitialize() {
        // 电源管理管理器，管理电源的各方面系统服务
        if (pm == null)
            pm = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);

        if (wl == null)
            wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "myapp:tagforkarenfc");

        saveprefer = getActivity().getSharedPreferences("CDVKaerNfcPlugin", Context.MODE_PRIVATE);

    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        // The client's dispatch is disabled and its server connection closed before the plugin
        // goes away.
        if (mNfcReadClient != null) {
            mNfcReadClient.disableDispatch(getActivity());
            mNfcReadClient.disconnectServer();
        }
        super.onDestroy();
    }

    /**
     * True only after a successful enableDispatch, so lifecycle callbacks can restore dispatch
     * without another call from JavaScript.
     */
    boolean isEnableDispatch = false;

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // Foreground dispatch is bound to the resumed activity, so it is turned off on pause and
        // back on in onResume.
        if (mNfcReadClient != null && isEnableDispatch)
            mNfcReadClient.disableDispatch(getActivity());
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if (mNfcReadClient != null && isEnableDispatch)
            mNfcReadClient.enableDispatch(getActivity());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @ThreadMode(ThreadMode.Mode.OnlyUiThread)
    public void init(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects four args: "ip:port", account, password and the encryption flag.
        if (args.length() < 4) {
            sendParamErrorCallback(callbackContext);
            return;
        }

        initCallback = callbackContext;
        nfcCheckCallback = callbackContext;

        String ipport = args.getString(0);
        if (ipport != null) {
            // "host:8080" gives ip "host" and port 8080, and "host" alone gives port 0. "a:b:c"
            // uses only the first two parts, and a non-numeric port sends a parameter error after
            // ip has already been overwritten.
            String[] arr = ipport.split(":");
            if (arr != null) {
                if (arr.length > 1) {
                    ip = arr[0];
                    try {
                        port = Integer.parseInt(arr[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        sendParamErrorCallback(callbackContext);
                        return;
                    }
                } else {
                    ip = arr[0];
                    port = 0;
                }
            }
        }

        account = args.getString(1);
        password = args.getString(2);
        iswss = args.getBoolean(3);

        // 1.创建NFC连接服务
        if (mNfcReadClient != null) {
            Log.e("=====", mNfcReadClient.checkNfcEnable(getActivity()) + ";" + mNfcReadClient.getConnect());

            // Any earlier client is disconnected and its callback cleared before the instance is
            // fetched again and this plugin is set as its callback.
            mNfcReadClient.disconnectServer();
            mNfcReadClient.setClientCallback(null);
            mNfcReadClient = null;
        }

        mNfcReadClient = NfcReadClient.getInstance();
        mNfcReadClient.enableLog(true);// 开启日志
        mNfcReadClient.setClientCallback(this);// 2.设置读卡回调接口，处理回调信息

        // 3.检查是否开启了NFC功能
        if (checkNfcRead()) {
            // connectServer is called on a new thread, and its return code is passed back to the
            // UI thread for the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 4.连接服务
                    // context 上下文
                    // ip 中心IP地址
                    // port 中心端口
                    // 用户名
                    // 密码
                    // 是否开启加密 true / false
                    final int code = mNfcReadClient.connectServer(getActivity(), ip, port, account, password, iswss);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Connect code 0 means success. Any other code is sent as errorcode
                            // with the text from CardCode.errorCodeDescription.
                            if (code == 0) {
                                sendSuccessCallback(initCallback, "errorcode", "0", "errormsg", "成功");
                            } else {
                                sendErrorCallback(initCallback, String.valueOf(code), CardCode.errorCodeDescription(code));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @ThreadMode(ThreadMode.Mode.OnlyUiThread)
    public void enableDispatch(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (mNfcReadClient == null) {
            isEnableDispatch = false;
            sendErrorCallback(callbackContext, "-1", "未初始化");
            return;
        }
        // isEnableDispatch follows the client's return value, so a failed enable also clears it.
        boolean b = mNfcReadClient.enableDispatch(getActivity());
        if (b) {
            isEnableDispatch = true;
            sendSuccessCallback(callbackContext, "errorcode", "0", "errormsg", "成功");
        } else {
            isEnableDispatch = false;
            sendErrorCallback(callbackContext, "-1", "失败");
        }
    }

    @ThreadMode(ThreadMode.Mode.OnlyUiThread)
    public void disableDispatch(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (mNfcReadClient == null) {
            sendErrorCallback(callbackContext, "-1", "未初始化");
            return;
        }
        boolean b = mNfcReadClient.disableDispatch(getActivity());
        if (b) {
            // On failure isEnableDispatch is left unchanged, so lifecycle callbacks keep toggling
            // dispatch.
            isEnableDispatch = false;
            sendSuccessCallback(callbackContext, "errorcode", "0", "errormsg", "成功");
        } else {
            sendErrorCallback(callbackContext, "-1", "失败");
        }
    }

    @ThreadMode(ThreadMode.Mode.OnlyUiThread)
    public void readCardWithIntent(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (mNfcReadClient == null) {
            sendErrorCallback(callbackContext, "-1", "未初始化");
            return;
        }

        // 1.检查NFC功能
        nfcCheckCallback = callbackContext;
        // The read starts only after the NFC check passes. Otherwise the caller gets the check's
        // error, or nothing if the user opens the settings screen.
        if (checkNfcRead()) {
            new ReadAsync(callbackContext).execute();
        }
    }

    /**
     * doInBackground runs off the UI thread, and onPostExecute delivers the result on the UI
     * thread.
     */
    class ReadAsync extends AsyncTask<String, Integer, IDCardItem> {

        private CallbackContext callbackContext;

        public ReadAsync(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected IDCardItem doInBackground(String... params) {
            int connect = mNfcReadClient.getConnect();
            // A connect state of 2 leads to a disconnect and a one-second pause before a fresh
            // connect.
            if (connect == 2) {
                mNfcReadClient.disconnectServer();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Each read opens its own connection with the fields saved by init and closes it
            // afterwards. A failed connect code is wrapped in an IDCardItem so onPostExecute
            // reports it like a read error.
            int iret = mNfcReadClient.connectServer(getActivity(),ip, port, account, password, iswss);
            IDCardItem idCard;
            if (iret == 0) {
                // The card is read with a new empty Intent, not with an intent delivered by NFC
                // dispatch.
                Intent intent = new Intent();
                idCard = mNfcReadClient.readCardWithIntent(intent);
                mNfcReadClient.disconnectServer();
            } else {
                idCard = new IDCardItem(iret);
            }
            return idCard;
        }

        @Override
        protected void onPostExecute(IDCardItem idCard) {
            super.onPostExecute(idCard);
            // A read retCode of 1 counts as success here, unlike connectServer where 0 means
            // success.
            if (idCard.retCode == 1) {
                saveprefer.edit().putBoolean("NfcPhoneReadOk", true).commit();
                JSONObject object = new JSONObject();
                try {
                    object.put("resultCode", idCard.retCode);
                    object.put("resultErrDesc", CardCode.errorCodeDescription(idCard.retCode));
                    object.put("cardType", idCard.idCardType);
                    // Null text fields become empty strings, so every key is always present in the
                    // result.
                    object.put("partyName", getEmptyWithNull(idCard.partyName));
                    object.put("englishName", getEmptyWithNull(idCard.englishName));
                    object.put("gender", getEmptyWithNull(idCard.gender));
                    object.put("nation", getEmptyWithNull(idCard.nation));
                    object.put("idCardType", getEmptyWithNull(idCard.idCardType));
                    object.put("bornDay", getEmptyWithNull(idCard.bornDay));
                    object.put("certAddress", getEmptyWithNull(idCard.certAddress));
                    object.put("certNumber", getEmptyWithNull(idCard.certNumber));
                    object.put("certOrg", getEmptyWithNull(idCard.certOrg));
                    object.put("effDate", getEmptyWithNull(idCard.effDate));
                    object.put("expDate", getEmptyWithNull(idCard.expDate));

                    // Photo and fingerprint bitmaps are JPEG-encoded at quality 100 and then
                    // Base64-encoded. A missing bitmap or failed encode gives an empty string.
                    byte[] data = bitmapToBytes(idCard.picBitmap);
                    object.put("picImgData", data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP));

                    data = bitmapToBytes(idCard.finBitmap);
                    object.put("fingerInfoData", data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP));

                    object.put("respUUID", getEmptyWithNull(idCard.uuid));
                    object.put("dn", getEmptyWithNull(idCard.dn));
                    object.put("timeTag", getEmptyWithNull(idCard.timeTag));
                    object.put("nfcSignature", getEmptyWithNull(idCard.nfcSignature));

                    object.put("passNumber", getEmptyWithNull(idCard.passNumber));
                    object.put("numberOfIssues", getEmptyWithNull(idCard.numberOfIssues));

                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, object));
                } catch (JSONException e) {
                    e.printStackTrace();

                    // If building the card JSON fails, the caller gets errorcode -2 instead of
                    // partial data.
                    try {
                        JSONObject object2 = new JSONObject();
                        object2.put("errorcode", "-2");
                        object2.put("errormsg", "失败");

                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, object2));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // Every other retCode, including a wrapped connect failure, is sent as an error
                // with its description.
                sendErrorCallback(callbackContext, String.valueOf(idCard.retCode), CardCode.errorCodeDescription(idCard.retCode));
            }
        }
    }

    private String getEmptyWithNull(String val) {
        return val == null ? "" : val;
    }

    /**
     * Returns null for a null bitmap or when compress throws.
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        byte[] bitmapByte = null;
        try {
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bitmapByte = bos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapByte;
    }

    /**
     * 检查NFC功能
     *
     * @return 状态 true：允许读卡，false取消读卡
     */
    private boolean checkNfcRead() {
        // 1.检查是否有NFC功能的硬件
        final CallbackContext checkCallback = nfcCheckCallback;
        mAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        // A null adapter means the device has no NFC hardware.
        if (mAdapter == null) {
            sendErrorCallback(checkCallback, "-1", "手机不支持NFC功能");

            return false;
        }

        // Runs when NFC is off in the system or the client reports it unusable. Choosing settings
        // sends no callback and declining sends an error; either way false stops the caller from
        // going on.
        if (!mAdapter.isEnabled() || !mNfcReadClient.checkNfcEnable(getActivity())) {

            new AlertDialog.Builder(getActivity())
                    .setTitle("是否打开NFC")
                    .setPositiveButton("前往",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // 跳转界面到系统设置NFC
                                    getActivity().startActivity(
                                            new Intent(
                                                    android.provider.Settings.ACTION_NFC_SETTINGS));
                                }
                            })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendErrorCallback(checkCallback, "-1", "未打开NFC");
                        }
                    }).create().show();
            return false;
        }

        thisPhoneName = Build.MODEL;

        // 无论该手机是否曾经读卡成功，都允许读卡
        return saveprefer.contains("NfcPhoneReadOk") && saveprefer.getBoolean("NfcPhoneReadOk", false) ? true : true;
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        // wl is set to null after release, so a second call does nothing, and pluginInitialize
        // would create a new lock.
        if (wl != null && wl.isHeld()) {
            wl.release();
            wl = null;
        }
    }

    /**
     * These client callbacks are left empty, so progress and connection-state changes are ignored.
     */
    @Override
    public void preExcute(long l) {

    }

    @Override
    public void updateProgress(int i) {

    }

    @Override
    public void onConnectChange(int i) {

    }
}
