/*
 * Singleton that collects this process's logcat output into a string buffer and can send that
 * buffer, with device and app details, to a remote log endpoint. init must run first: it chooses
 * the log directory and records the process id that startLogcat passes to LogcatThread as the
 * filter. LogcatThread appends matching lines to logBuffer with timestamps from timestamp().
 * upload builds a JSON request, encrypts it with TripleDes, URL-encodes it and posts it on a new
 * thread, and it does so only while uploadEnabled is set.
 */
package com.renletro.log3;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renletro.crypto.TripleDes;
import com.renletro.reader.HttpClient;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderAuthenticator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public enum LogcatHelper {
    INSTANCSE;

    /**
     * Static and set by init; it is null until init runs.
     */
    private static String logDir;
    /**
     * Reset to empty by each new LogcatThread, appended to from that thread, and read by upload.
     */
    public String logBuffer;
    private int pid;
    ManagerInfo managerInfo;

    private LogcatThread logcatThread = null;
    public boolean uploadEnabled = false;

    private String tag = "LogcatHelper";

    public void startLogcat() {
        // After stopLogcat this field is null, so the next start builds a new thread. Starting the
        // same thread twice throws IllegalThreadStateException, which is caught below.
        if (logcatThread == null) {
            // pid stays 0 until init runs, so calling this before init filters on "0".
            logcatThread = new LogcatThread(this, String.valueOf(pid), logDir);
        }
        try {
            logcatThread.start();
        } catch (IllegalThreadStateException e) {
            Log.i(tag, "LogThread already started");
        }
    }

    public void init(Context context, ManagerInfo managerInfo) {
        // Uses external storage when it is mounted, otherwise the app's private files directory,
        // with a Sunrise folder in either case.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Sunrise";
        } else {
            logDir = context.getFilesDir().getAbsolutePath() + File.separator + "Sunrise";
        }
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        pid = android.os.Process.myPid();
        this.managerInfo = managerInfo;

    }

    public void stopLogcat() {
        if (logcatThread != null) {
            // Only sets a flag; the thread acts on it after its next line arrives, because
            // readLine blocks.
            logcatThread.requestStop();
            logcatThread = null;
        }
    }

    public String timestamp() {
        // Builds a new formatter on each call, with milliseconds after a colon.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(System.currentTimeMillis()));
    }

    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When uploadEnabled is false, the thread starts and ends without sending
                    // anything.
                    if (uploadEnabled) {
                        JSONObject req = new JSONObject();
                        req.put("READER_SERIAL", managerInfo.deviceSn());
                        req.put("APP_ID", managerInfo.appid());
                        req.put("READER_CODE", "12345");
                        req.put("READER_TYPE", managerInfo.connectMethod());
                        req.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
                        req.put("TERMINAL_VERSION", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
                        req.put("SDK_VERSION", managerInfo.driverVersion());
                        req.put("ACCESS_ID", managerInfo.key());
                        req.put("AUTH_CODE", managerInfo.getAuthCode());
                        req.put("TERMINAL_SERIAL", managerInfo.deviceSn());
                        req.put("TERMINAL_SN", managerInfo.getTerminalSn());
                        req.put("LOG", logBuffer);
                        String resultStr = "";
                        // Uses the cipher key from ReaderAuthenticator. The Base64 output is
                        // URL-encoded because it can contain +, /, = and line breaks.
                        String data = TripleDes.encrypt(req.toString(), ReaderAuthenticator.INSTANCE.getCipherKey());
                        String requestStr = URLEncoder.encode(data, "UTF-8");
                        // Posts to the logup action on the authentication port; a null or empty
                        // body skips parsing.
                        resultStr = HttpClient.INSTANCE.requestWithFallback(ReaderAuthenticator.authPort, "/idreader/call.do?action=logup", requestStr).body();
                        if (resultStr != null && !resultStr.equals("")) {
                            data = resultStr;

                            data = URLDecoder.decode(data, "UTF-8");

                            if (data != null) {
                                // The decoded body must be a JSON object with an int AUTH_CODE and
                                // a MESSAGE. Otherwise a JSONException is thrown, caught below and
                                // only printed.
                                JSONObject object = new JSONObject(data);
                                final int result = object.getInt("AUTH_CODE");
                                final String message = object.getString("MESSAGE");
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
