/*
 * Gathers the reader SDK's network and helper routines in one enum instance: hashing and signing,
 * device identification, building card and report payloads, and sending results to backend
 * servers. Results are reported in two ways. reportResult encrypts a JSON summary with TripleDes
 * and posts it through requestWithFallback, which walks ReaderAuthenticator.authServers and writes
 * resolved addresses back into that map. sendReport frames an error JSON into a binary packet and
 * sends it over a raw socket on a background thread. The instance also binds a remote auth service
 * whose binder arrives later in authService, so that field stays null until bindAuthService has
 * been called and the connection callback has run.
 */
package com.renletro.reader;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renletro.aidl.AuthService;
import com.renletro.aidl.PersonStub;
import com.renletro.common.ByteUtil;
import com.renletro.crypto.TripleDes;
import com.renletro.log3.LogcatHelper;
import com.renletro.icardreader.model.IdentityCardMSG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装了http请求与数据处理方法
 */
public enum HttpClient {

    /**
     * The single enum constant; the instance methods such as requestWithFallback, bindAuthService
     * and unbindAuthService are reached through HttpClient.INSTANCE.
     */
    INSTANCE;

    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Written by the binder callbacks and read from other threads, so volatile keeps the latest
     * value visible; it is null before onServiceConnected runs and again after a disconnect.
     */
    volatile AuthService authService;

    /**
     * One shared callback object; unbindAuthService must pass this same instance so the unbind
     * matches the earlier bind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("ReaderUtil", "service start");
            // Wraps the raw binder in the AuthService interface through PersonStub.asInterface.
            authService = PersonStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ReaderUtil", "service stop");
            authService = null;
        }
    };
    /**
     * Error code to display text, keyed by boxed Integer so get(code) with an int matches;
     * reportResult reads this map for non-zero codes.
     */
    public static Map errorMessages = new HashMap();
    static {
        errorMessages = buildErrorMessages();
    }
    public static boolean ready = false;

    /**
     * 二进制转浮点，按4字节转
     */
    public static float bytesToFloat(byte[] bytes, int start) {

        int accum = 0;
        // Little-endian assembly: bytes[start] is the lowest byte, so 00 00 80 3F gives
        // 0x3F800000, which intBitsToFloat turns into 1.0f; start+3 must lie inside the array.
        accum = accum | (bytes[start + 0] & 0xff) << 0;
        accum = accum | (bytes[start + 1] & 0xff) << 8;
        accum = accum | (bytes[start + 2] & 0xff) << 16;
        accum = accum | (bytes[start + 3] & 0xff) << 24;
        return Float.intBitsToFloat(accum);
    }

    /**
     * 获取设备串号
     */
    public static String getDeviceSerial(Context ctx) {
        String serial;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = "";
            try {
                // Without the phone permission getDeviceId throws SecurityException, and a null
                // device ID throws NullPointerException here; both cases leave imei empty.
                imei = tm.getDeviceId().toUpperCase();
            } catch (SecurityException e) {
                Log.e("ReaderUtil", "没授予手机权限:" + e.getMessage());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // An empty or "0" ID falls back to the wlan0 MAC; if that lookup returns null, the
            // upper-casing below throws and the outer catch returns the fixed fallback text.
            if (imei.equals(null) || imei.equals("") || imei.equals("0")) {
                imei = getWlanMac();
            }
            serial = imei.toUpperCase();
        } catch (Exception ex) {
            ex.printStackTrace();
            serial = "无法获取串号";
        }
        return serial;
    }

    /**
     * Builds the JSON body that sendReport frames, from the manager info, the error code and the
     * two time strings; the message map is rebuilt on each call, and because org.json removes a
     * key whose value is null, an unknown code leaves ERROR_MESSAGE out.
     */
    public static String buildReportJson(ManagerInfo mi, int code, String decodeTime, String endTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("TOKEN", mi.token());
            json.put("DECODE_TIME", decodeTime);
            json.put("END_TIME", endTime);
            json.put("APP_ID", mi.appid());
            json.put("READER_TYPE", mi.connectMethod());
            json.put("READER_SERIAL", mi.deviceSn());
            json.put("ERROR_CODE", code);
            json.put("ERROR_MESSAGE", buildErrorMessages().get(code));
            json.put("REDIS_SERVER", mi.redisServer());
            // BUSI_DATA carries the current GUID from GuidUtils, unlike reportResult which sends
            // it as BUSI_SERIAL with dashes removed.
            json.put("BUSI_DATA", GuidUtils.getInstance().getCurrentId());
            json.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("TERMINAL_VERSION", (Build.VERSION.RELEASE == null) ? "" : Build.VERSION.RELEASE);
            json.put("BUSI_SERIAL", mi.crmSn());
            json.put("DRIVER_VERSION", mi.driverVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * SHA1计算
     *
     * @param str 明文
     * @return sha1字符串
     */
    public static String sha1Hex(String str) {
        String ret;
        try {
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("SHA-1");
            // The text is encoded with the platform default charset before hashing, so the same
            // string can hash differently under another default.
            messageDigest.update(str.getBytes());
            byte[] encryptedData = messageDigest.digest();
            StringBuffer hexBuffer = new StringBuffer();
            for (int i = 0; i < encryptedData.length; i++) {
                String shaHex = Integer.toHexString(encryptedData[i] & 0XFF);
                // Pads single-digit bytes, e.g. 0x0A gives "a" and becomes "0a", so the result is
                // always 40 lowercase hex characters.
                if (shaHex.length() < 2) {
                    hexBuffer.append(0);
                }
                hexBuffer.append(shaHex);
            }
            ret = hexBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            ret = "";
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Signs a parameter map: keys must be Strings or the cast throws, they are sorted ascending,
     * their values are concatenated in that order and the result is MD5-hashed; e.g. {b=2, a=1}
     * hashes "12", and a null value is appended as the text "null".
     */
    public static String signParams(Map params) {

        Set keys = params.keySet();

        Object[] keysObjects = keys.toArray();
        String[] keysStrings = new String[keysObjects.length];
        for (int i = 0; i < keysObjects.length; i++) {

            keysStrings[i] = (String) keysObjects[i];
        }
        Arrays.sort(keysStrings);
        String userSecret = "";
        for (int i = 0; i < keysStrings.length; i++) {

            userSecret += (String) params.get(keysStrings[i]);
        }
        userSecret.trim();
        return md5Hex(userSecret);
    }

    /**
     * Suppresses the Android lint hint to use SparseArray for the Integer keys below.
     */
    @SuppressLint("UseSparseArrays")
    public static Map buildErrorMessages() {

        Map errMap = new HashMap();
        errMap.put(21, "21:没有传入令牌");
        errMap.put(22, "22:安全认证令牌无效");
        errMap.put(23, "23:令牌已超时");
        errMap.put(99, "99:认证失败");
        errMap.put(-1, "-1:连接NFC失败，请重启NFC功能再试");
        errMap.put(-2, "-2:连接读头失败,请重启读头电源再试");
        errMap.put(-3, "-3:网络错误,请检查网络连接是否正常");
        errMap.put(-4, "-4:没有检测到身份证,请检查身份证是否正确放置");
        errMap.put(-5, "-5:与后台传输超时,请更换较好的网络环境再试");
        errMap.put(-6, "-6:读取身份证出错,请不要移动身份证");
        errMap.put(-7, "-7:读取出错,请重试");
        errMap.put(-8, "-8:打开身份证错误,请检查身份证是否正确放置");
        errMap.put(-9, "-9:连接服务器失败,请检查网络是否正常连接");
        errMap.put(-10, "-10:获取服务器地址失败，请检查后台配置是否正确");
        errMap.put(-11, "-11:网络传输中断，请检测网络是否正常");
        errMap.put(-12, "-12:服务器繁忙,请稍后再试");
        return errMap;
    }

    /**
     * Chooses fields by card kind: an idType of exactly "I" selects the lowercase-named fields,
     * anything else including null selects the capitalized ones; both branches supply cardNo and
     * dn next to appKey and appToken.
     */
    public static Map buildCardParams(IdentityCardMSG msg) {
        Map params = new HashMap();
        params.put("appKey", msg.appKey);
        params.put("appToken", msg.appToken);
        if (msg.idType != null && msg.idType.equals("I")) {

            params.put("chineseName", msg.chineseName);
            params.put("englishName", msg.englishName);
            params.put("nationality", msg.nationality);
            params.put("authorityCode", msg.authorityCode);
            params.put("idCardVersion", msg.idCardVersion);
            params.put("reservedTerm", msg.reservedTerm);
            params.put("birth", msg.birth);
            params.put("cardNo", msg.cardNo);
            params.put("issuanceDate", msg.issuanceDate);
            params.put("expiryDate", msg.expiryDate);
            params.put("dn", msg.dn);
        } else {

            params.put("name", msg.Name);
            params.put("address", msg.Address);
            params.put("issuedAt", msg.IssuedAt);
            params.put("born", msg.Born);
            params.put("cardNo", msg.CardNo);
            params.put("sex", msg.Sex);
            params.put("nation", msg.Nation);
            params.put("effectedDate", msg.EffectedDate);
            params.put("expiredDate", msg.ExpiredDate);
            params.put("dn", msg.Dn);
        }
        return params;
    }

    /**
     * Uploads the logcat output first, then sends the encrypted summary; code 0 is reported as
     * success and any other code takes its text from errorMessages.
     */
    public static void reportResult(int code, final ManagerInfo mi) {
        LogcatHelper.INSTANCSE.upload();
        JSONObject json = new JSONObject();
        try {

            json.put("CODE", code);
            if (code == 0) {
                json.put("MESSAGE", "读取成功");
            } else {
                json.put("MESSAGE", HttpClient.errorMessages.get(code));
            }
            json.put("APP_ID", mi.appid());
            json.put("READER_TYPE", mi.connectMethod());
            json.put("READER_CODE", "12345");
            json.put("READER_SERIAL", mi.deviceSn());
            json.put("SDK_VERSION", mi.driverVersion());
            json.put("ACCESS_ID", mi.key());
            json.put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("TERMINAL_VERSION", (Build.VERSION.RELEASE == null) ? "" : Build.VERSION.RELEASE);
            json.put("TERMINAL_SERIAL", mi.deviceSn());
            json.put("BUSI_DATA", "123456");
            json.put("BUSI_SERIAL", GuidUtils.getInstance().getCurrentId().replace("-", ""));
            json.put("AUTH_CODE", mi.getAuthCode());
            // This later put replaces the TERMINAL_SERIAL value set above with the terminal serial
            // from ManagerInfo.
            json.put("TERMINAL_SERIAL", mi.getTerminalSn());
            // The whole JSON text is encrypted with the cipher key from ReaderAuthenticator, then
            // URL-encoded as UTF-8 so it can travel as the request body.
            String jsonPost = URLEncoder.encode(TripleDes.encrypt(json.toString(), ReaderAuthenticator.INSTANCE.getCipherKey()), "UTF-8");
            HttpResponse response = INSTANCE.requestWithFallback(ReaderAuthenticator.authPort,
                    "/idreader/call.do?action=resultUp", jsonPost);
            String ret = response.body();
            if (ret != null) {
                json = new JSONObject(ret);
                int result = json.getInt("AUTH_CODE");
                String message = json.getString("MESSAGE");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Every exception is only printed, including the one raised when no server returned a
            // response.
            e.printStackTrace();
        }
    }

    /**
     * 出错时通过Socket上报错误信息
     *
     * @param code         错误码
     * @param mi           设备与应用信息
     * @param redisHost    上报地址
     * @param redisPort    上报端口
     * @param requestBegin 解码时间
     */
    public static void sendReport(final int code, final ManagerInfo mi,
                                  final String redisHost, final int redisPort, final String requestBegin) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");
            final String sdf = df.format(new Date());
            // Success codes and a missing host send nothing, although the timestamp has already
            // been formatted.
            if (code == 0 || redisHost == null) {
                return;
            }
            byte[] data = buildReportJson(mi, code, requestBegin, sdf).getBytes();
            // The length field counts the JSON bytes plus two.
            int dataLength = data.length + 2;
            byte[] lenb = ByteUtil.shortToBytes(dataLength, false);
            byte[] errCode = ByteUtil.intToBytes(code);
            // Packet layout: two fixed lead bytes, the two-byte length from ByteUtil.shortToBytes,
            // a fixed byte at index 4, one code byte at index 5, the JSON from index 6, and 0xff
            // last; a 100-byte JSON gives length 102 and a 107-byte packet with the JSON at 6..105
            // and 0xff at 106.
            final byte[] packet = new byte[dataLength + 4 + 1];
            packet[0] = 0x55;
            packet[1] = (byte) 0xaa;
            System.arraycopy(lenb, 0, packet, 2, 2);
            packet[4] = 0x5c;
            // Only the first byte of ByteUtil.intToBytes(code) goes into the packet.
            System.arraycopy(errCode, 0, packet, 5, 1);
            System.arraycopy(data, 0, packet, 6, data.length);
            packet[packet.length - 1] = (byte) 0xff;
            // The socket work runs on a new thread so the caller returns at once; failures there
            // are only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Socket socket = new Socket();
                    try {
                        socket.setTrafficClass(0x12);
                        socket.setReceiveBufferSize(0x40);
                        socket.setSendBufferSize(0x40);
                        socket.setTcpNoDelay(true);
                        socket.setSoTimeout(10 * 1000);
                        // Binding to null lets the system pick an ephemeral local port and
                        // address.
                        socket.bind(null);

                        // The connect waits at most 5 seconds; reads would time out after the 10
                        // seconds set above.
                        socket.connect(new InetSocketAddress(redisHost, redisPort), 5 * 1000);
                        OutputStream socketOutputStream = socket.getOutputStream();
                        socketOutputStream.write(packet, 0, packet.length);
                        socketOutputStream.flush();
                        socket.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the wlan0 hardware address as uppercase colon-separated hex such as
     * "0A:1B:2C:3D:4E:5F"; an empty string when the interface has no address, and null when no
     * wlan0 interface exists or enumeration fails.
     */
    public static String getWlanMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // %02X prints a negative byte as its unsigned value, so a byte of -1 becomes
                    // "FF".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    // Drops the trailing colon left by the loop.
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; returns null when the file is missing
     * or a read fails.
     */
    public static byte[] readFile(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];                 //字节缓冲区
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * md5Hex()计算
     *
     * @param str 明文
     * @return md5字符串
     */
    public static String md5Hex(String str) {
        String ret;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] encryptedData = messageDigest.digest();
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte anEncryptedData : encryptedData) {

                // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps two, e.g. 0x0A
                // becomes "10a" and then "0a"; the result is 32 lowercase hex characters.
                md5StrBuff.append(Integer.toHexString(anEncryptedData & 0xFF |
                        0x100).substring(1, 3));
            }
            ret = md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    /**
     * POST 请求，依次尝试各认证服务器；域名无法解析时改用缓存的地址
     *
     * @param authPort 认证服务端口
     * @param uri      请求路径参数
     * @param body     body内容
     * @return 状态码为200的响应，否则为最后一次请求的响应，可能为null
     */
    public HttpResponse requestWithFallback(int authPort, String uri, String body) {
        HttpResponse response = null;
        String address;
        // Servers are tried in the key order of authServers, which maps host names to cached
        // addresses.
        for (String host : ReaderAuthenticator.authServers.keySet()) {
            address = "";
            try {
                // When lookup succeeds, the request still goes to the host name; the resolved
                // address is kept only for the cache update below.
                address = InetAddress.getByName(host).getHostAddress();
                Log.e("ReaderUtil", address);
                response = HttpRequest.post("http://" + host + ":" + authPort + uri, body);
            } catch (UnknownHostException e) {
                // When DNS fails, the cached address is used instead, and an empty cache entry
                // skips this server.
                address = ReaderAuthenticator.authServers.get(host);
                if (!address.equals("")) {
                    response = HttpRequest.post("http://" + address + ":" + authPort + uri,
                            body);
                }
            } finally {
                // Only a 200 response stops the loop and refreshes the cache; any exception from
                // HttpRequest.post other than a lookup failure propagates out of the method.
                if (response != null && response.statusCode() == 200) {
                    if (!address.equals("")) {
                        ReaderAuthenticator.authServers.put(host, address);
                    }
                    break;
                }
            }
        }
        return response;
    }

    /**
     * 绑定认证码服务
     */
    public void bindAuthService(Context context) {
        try {

            // Starts the remote service and then binds with BIND_AUTO_CREATE; the binder arrives
            // later through serviceConnection, and any failure here is only logged.
            Intent intent = new Intent("com.esaleb.sunrise.startserviceapp_1.action.MY_REMOTE_SERVICE");
            intent.setPackage("com.esaleb.sunrise.startserviceapp_1");
            context.startService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.i("ReaderUtil", "authcode service down");
        }
    }

    /**
     * 获取当前时间
     */
    public String currentTime() {
        // Uses the 24-hour clock, unlike the 12-hour pattern in sendReport.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 解绑认证码服务
     */
    public void unbindAuthService(Context context) {
        try {

            // Android throws when this connection was never bound; that case is only logged.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            Log.i("ReaderUtil", "unbind authcode service error");
        }
    }
}
