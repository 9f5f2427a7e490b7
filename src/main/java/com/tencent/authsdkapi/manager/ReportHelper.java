/*
 * Gathers device and environment details (an Android ID with a stored random fallback, the Wi-Fi
 * MAC, the IMEI, the network type and the app version) and joins them into a user-agent string.
 * Each detail is cached in the shared instance after its first non-empty lookup, so later calls
 * skip the system queries. The instance keeps the application context, which every lookup uses. A
 * static helper also picks one of three report URL templates from markers in a server URL.
 */
package com.tencent.authsdkapi.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.authsdkapi.utils.CheckPermission;

import java.util.UUID;

/**
 * 上报
 *
 */
public class ReportHelper {

    private static final String TAG = "ReportHelper";

    /**
     * Each template takes six positional arguments that fill ei, et, ai, ui, o and t in that
     * order, e.g. via String.format.
     */
    private static final String DEFAULT_REPORT_SERVER_TEST_URL    = "https://report-test" +
            ".example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
    private static final String DEFAULT_REPORT_SERVER_DEV_URL     = "https://report-dev" +
            ".example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";
    private static final String DEFAULT_REPORT_SERVER_RELEASE_URL = "https://report" +
            ".example/stat?ei=%1$s&et=%2$s&ai=%3$s&ui=%4$s&o=%5$s&t=%6$s";

    public static final  int    REPORT_IDENTITY_TYPE_FIRST        = 0;
    public static final  int    REPORT_IDENTITY_TYPE_SECOND       = 1;

    /**
     * PARAM_QQFACE names the SharedPreferences file and PARAM_ANDROID_ID the key under which the
     * fallback device id is kept.
     */
    protected static final String PARAM_IMEI        = "imei";
    protected static final String PARAM_ANDROID_ID  = "android_id";
    protected static final String PARAM_QQFACE      = "QQface";
    protected static final String PARAM_WIFI_MAC_ADDRESS = "mac_addr";

    /**
     * Cached lookup results; every getter tests its field with TextUtils.isEmpty, so a value
     * cached as "" is looked up again on the next call.
     */
    private String DEVICE_ID = null;
    private String MAC       = null;
    private String UserAgent = null;
    private String mNetworkType = null;
    private String IMEI = null;
    private String VersionName = null;
    private static ReportHelper mHelper  = null;
    private Context mContext = null;

    private ReportHelper(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to the
        // caller's context.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return ReportHelper
     */
    public static ReportHelper getHelper(Context context) {
        // Only the context passed on the first call is used; contexts passed later are ignored.
        if (mHelper == null) {
            mHelper = new ReportHelper(context);
        }
        return mHelper;
    }

    /**
     * 获取AndroidID
     *
     * @return AndroidID
     */
    public String getAndroidID() {
        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }

        // Lookup order is the cache, then the system ANDROID_ID, then the stored fallback, and
        // finally a new random UUID.
        DEVICE_ID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null == DEVICE_ID || DEVICE_ID.equals("")) {
            SharedPreferences sharedPref = mContext.getSharedPreferences(PARAM_QQFACE,
                    Context.MODE_PRIVATE);
            DEVICE_ID = sharedPref.getString(PARAM_ANDROID_ID, null);

            if (null == DEVICE_ID) {
                DEVICE_ID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(PARAM_ANDROID_ID, DEVICE_ID);
                // commit writes synchronously, so the generated id is stored before it is returned
                // and the same id comes back after a restart.
                editor.commit();
            }
        }
        return DEVICE_ID;
    }

    /**
     * 获取MAC地址
     *
     * @return MAC地址
     */
    public String getMAC() {
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        }
        try {
            CheckPermission checkPermission = new CheckPermission(mContext);
            // When permissionSet returns false the MAC is read from WifiManager; otherwise, or if
            // anything throws, "" is cached.
            boolean perms = checkPermission.permissionSet(Manifest.permission.ACCESS_WIFI_STATE);
            if (!perms) {
                WifiManager manager  = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo   info      = manager.getConnectionInfo();
                String     macAddres = info.getMacAddress();
                MAC = macAddres;
            } else {
                MAC = "";
            }
        } catch (Throwable t) {
            MAC = "";
            t.printStackTrace();
        }
        return MAC;
    }

    /**
     * 获取 UserAgent
     *
     * @return UserAgent
     */
    public String getUA() {
        // Rebuilt on every call in the form IMEI//MAC/network/model/release/version; e.g. empty
        // IMEI and MAC with network WIFI, model M, release 13 and version 1.2 give
        // "///WIFI/M/13/android v1.2".
        UserAgent = getIMEI() + "//" + getMAC() + "/" + getNetworkInfo() + "/" + android.os.Build.MODEL + "/" + android.os.Build.VERSION.RELEASE + "/" + getVersionName();
        return UserAgent;
    }

    /**
     * Returns "android v" plus the package's versionName; if the package is not found the field
     * stays null, and concatenating it in getUA yields "null".
     */
    private String getVersionName() {
        if (!TextUtils.isEmpty(VersionName)) {
            return VersionName;
        }

        try {
            PackageManager pm      = mContext.getPackageManager();
            PackageInfo    info    = pm.getPackageInfo(mContext.getPackageName(), 0);
            VersionName = "android v" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VersionName;
    }

    private String getIMEI() {
        if (!TextUtils.isEmpty(IMEI)) {
            return IMEI;
        }
        try {
            CheckPermission checkPermission = new CheckPermission(mContext);
            // Same pattern as getMAC: when permissionSet returns false the device id is read from
            // TelephonyManager, otherwise or on any throwable "" is cached.
            boolean perms = checkPermission.permissionSet(Manifest.permission.READ_PHONE_STATE);
            if (!perms) {

                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                IMEI = tm.getDeviceId();
            } else {
                IMEI = "";
            }
        } catch (Throwable t) {
            IMEI = "";
            t.printStackTrace();
        }
        return IMEI;
    }

    private String getNetworkInfo() {
        if (!TextUtils.isEmpty(mNetworkType)) {
            return mNetworkType;
        }
        try {

            TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(Context
                    .TELEPHONY_SERVICE);
            ConnectivityManager cmgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If either service is missing, "//" is returned without caching, which adds two extra
            // separators to the user agent.
            if (phoneMgr == null || cmgr == null) {
                return "//";
            }
            // Set to "" first so that a missing or unavailable active network returns an empty
            // type.
            mNetworkType = "";

            NetworkInfo info = cmgr.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return mNetworkType;
            }

            // Wi-Fi and WiMAX report "WIFI", Ethernet "cable", any mobile connection is refined by
            // the radio type below, and every other type is "unknown".
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    mNetworkType = "WIFI";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    mNetworkType = "cable";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    // Radio types map to 2G, 3G or 4G; e.g. HSPAP gives "3G" and LTE gives "4G".
                    int iType = phoneMgr.getNetworkType();
                    switch (iType) {
					/*
					 * cdma 电信2g NETWORK_TYPE_1xRTT NETWORK_TYPE_CDMA
					 * gsm 联通2g NETWORK_TYPE_GPRS NETWORK_TYPE_EDGE
					 * 联通3g NETWORK_TYPE_UMTS NETWORK_TYPE_HSDPA NETWORK_TYPE_HSUPA
					 * NETWORK_TYPE_HSPA 电信3g NETWORK_TYPE_EVDO_0 NETWORK_TYPE_EVDO_A
					 * NETWORK_TYPE_EVDO_B NETWORK_TYPE_EHRPD
					 * HSPAP 代表联通3+
					 * 0.NETWORK_TYPE_UNKNOWN 1.NETWORK_TYPE_GPRS 2.NETWORK_TYPE_EDGE
					 * 3.NETWORK_TYPE_UMTS 4.NETWORK_TYPE_CDMA 5.NETWORK_TYPE_EVDO_0
					 * 6.NETWORK_TYPE_EVDO_A 7.NETWORK_TYPE_1xRTT 8.NETWORK_TYPE_HSDPA
					 * 9.NETWORK_TYPE_HSUPA 10.NETWORK_TYPE_HSPA
					 * 11.NETWORK_TYPE_IDEN 12.NETWORK_TYPE_EVDO_B
					 * 13.NETWORK_TYPE_LTE 14.NETWORK_TYPE_EHRPD 15.NETWORK_TYPE_HSPAP
					 */
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            mNetworkType = "2G";
                            break;

                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            mNetworkType = "3G";
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            mNetworkType = "4G";
                            break;

                        // Unlisted radio types, as well as NETWORK_TYPE_UNKNOWN above, are
                        // reported as "2G".
                        default:
                            // 其他未列出的类型都以2g上报
                            mNetworkType = "2G";
                            break;
                    }
                    break;
                default:
                    mNetworkType = "unknown";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception "unknown" is returned, but the field keeps whatever it held before,
            // so the next call tries the lookup again if that value is empty.
            return "unknown";
        }
        return mNetworkType;
    }

    @SuppressWarnings("unused")
    private static String getReportServerUrl(String serverUrl){
        // A server URL containing "iauth-test" selects the test template, one containing
        // "iauth-dev" the dev template, and one containing the third marker the release template;
        // a URL matching none falls back to the test template. The checks run in that order, so
        // the first marker found wins.
        return serverUrl.contains("iauth-test")?DEFAULT_REPORT_SERVER_TEST_URL:(serverUrl.contains
                ("iauth-dev")?DEFAULT_REPORT_SERVER_DEV_URL:(serverUrl.contains("iauth.wecity")?
                DEFAULT_REPORT_SERVER_RELEASE_URL:DEFAULT_REPORT_SERVER_TEST_URL));
    }
}
