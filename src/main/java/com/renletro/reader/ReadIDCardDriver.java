/*
 * Reads identity cards through a connected reader and a list of servers, and also exposes
 * single-packet reader commands. readId runs driverReaderId on a background thread with a timeout.
 * That method authenticates, then tries servers in rotation; each attempt starts a transfer thread
 * in doReadId and blocks on readLock until it is notified. idReturned takes a response packet,
 * decrypts it when required, parses one of several body layouts into an IdentityCardZ and passes
 * it to the listener, optionally building a signed message. The closed flag, set by readId and
 * closeReader, is shared with the retry loop and ends it before the next attempt.
 */
package com.renletro.reader;

import android.util.Base64;
import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.protocol.ReaderConfig;
import com.renletro.card.BytesText;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.util.CardCrypto;
import com.renletro.util.HexUtil2;
import com.renletro.util.IdCardParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadIDCardDriver {


    /**
     * Reader channel in use; starts as READER_CHANNEL_UNKNOWN and no method in this file changes
     * it.
     */
    public int reader_channel = READER_CHANNEL_UNKNOWN;

    /**
     * Message codes here, then reader and network state codes; state values are passed to
     * stateListener.stateChanged, as init does with STATE_READER_NONE and STATE_NET_NONE.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ_ID = 2;
    public static final int MESSAGE_STATE_NETWORK = 3;
    public static final int MESSAGE_READ_IMAGE = 4;
    public static final int MESSAGE_READER_STATE = 5;
    public static final int MESSAGE_READ_INFO = 6;

    public static final int STATE_READER_NONE = 0;
    public static final int STATE_READER_START = 1;
    public static final int STATE_READER_CONNECTING = 2;
    public static final int STATE_READER_CONNECTED = 3;
    public static final int STATE_NET_NONE = 4;
    public static final int STATE_NET_CONNECTING = 5;
    public static final int STATE_NET_CONNECTED = 6;
    public static final int STATE_READER_TRANSFORMING = 7;
    public static final int STATE_NET_TRANSFORMING = 8;
    /**
     * STATE_READ_ID has the same value as STATE_NET_NONE, so a switch over state values cannot
     * carry case labels for both.
     */
    public static final int STATE_READ_ID = 4;
    public static final int STATE_AUTH_ID = 12;
    public static final int STATE_OPEN_ID = 10;
    public static final int STATE_OPEN_ID_SAM = 11;
    public static final int STATE_AUTH_ID_SAM = 13;
    public static final int STATE_READ_INFO = 14;
    public static final int STATE_READ_INFO_SUCCESS = 16;
    public static final int STATE_READ_INFO_SAM = 15;


    /**
     * Error results are negative so they never collide with zero, which driverReaderId treats as a
     * successful read, or with positive codes, which it also returns at once without retrying.
     */
    public static final int ERR_NO_READER = -1;
    public static final int ERR_READER_BUSY = -2;
    public static final int ERR_NET_ERROR = -3;
    public static final int ERR_NO_ID = -4;
    public static final int ERR_SAM_ERROR = -5;
    public static final int ERR_READER_ERROR = -6;
    public static final int ERR_AGAIN = -7;
    public static final int ERR_READER_OPENID = -8;
    public static final int ERR_NET_CONNECT = -9;
    public static final int ERR_NET_NOSERVER = -10;
    public static final int ERR_NET_AUTHFAIL = -11;
    public static final int ERR_READER_INVALIDSN = -12;


    public static final byte CRC_RF_ANDROID = 0x10;


    /**
     * Single-byte command codes carried in Packet headers; the cast keeps values above 0x7F in the
     * signed byte range, e.g. 0xFF becomes -1.
     */
    public static final byte CMD_READ_END = (byte) 0xFF;

    public static final byte CMD_RF_RESET_ID = (byte) 0x92;


    public static final byte CMD_RF_OPEN_ID = (byte) 0x90;
    public static final byte CMD_RF_CLOSE_ID = (byte) 0x91;


    public static final byte CMD_RF_READ_6002 = (byte) 0xA0;

    public static final byte CMD_RF_READ_6011 = (byte) 0xA1;
    public static final byte CMD_RF_READ_6012 = (byte) 0xA2;
    public static final byte CMD_RF_READ_6013 = (byte) 0xA3;
    public static final byte CMD_RF_READ_6031 = (byte) 0xA7;

    public static final byte CMD_RF_ID_IMAGE = (byte) 0xF1;
    public static final byte CMD_RF_ID_NAME = (byte) 0xF0;
    public static final byte CMD_RF_ID_RESPONSE = (byte) 0xF2;
    /**
     * A response packet with this command is always decrypted in idReturned, whatever
     * managerInfo.authorise() returns.
     */
    public static final byte CMD_RF_ID_RESPONSE_YD = (byte) 0xF4;
    public static final byte CMD_RF_ID_RESPONSE_DX = (byte) 0xF3;

    public static final byte CMD_RF_EXT_AUTH = (byte) 0xA5;
    public static final byte CMD_RF_INT_AUTH = (byte) 0xA4;
    public static final byte CMD_RF_RANDOM = (byte) 0xA6;


    public static final int DRIVER_VERSION = 1;
    public static final int READER_CHANNEL_ID = 1;
    public static final int READER_CHANNEL_CARD = 2;
    public static final int READER_CHANNEL_UNKNOWN = 3;


    /**
     * Session to the reader hardware; every I/O method goes through it, and checkReader refuses to
     * proceed unless it is non-null and in state 3.
     */
    private CardSession device = null;

    public String dianxinData = "";

    // 锁
    Object readLock = new Object();
    /**
     * Guards the wait for readerManager in driverReaderId; that wait only happens while
     * readerManager is still null.
     */
    private Object serviceLock = new Object();
    /**
     * Server-list manager taken from the shared ReaderManagerService in init; driverReaderId reads
     * its servers and starting index on each read.
     */
    ReaderManagerService readerManager;

    /**
     * Set to -1 when readId starts and replaced by the transfer thread's deadline after each
     * doReadId attempt.
     */
    long readTime = 0;

    IdInfoListener listener;

    IdInfoListener2 stateListener;

    /**
     * Decides, given the next attempt number, whether driverReaderId may try again; when null, the
     * loop makes one attempt before moving to the preferred servers.
     */
    private RetryPolicy retryPolicy;

    ManagerInfo managerInfo;

    /**
     * Decryption key bytes parsed as hex from managerInfo.key(); refreshed before each decryption
     * in idReturned, so a key changed after construction is the one used.
     */
    private byte[] keyBytes;


    /**
     * Hex text used as the sequence in readIDPrepare, padded with a trailing 0 when its length is
     * odd.
     */
    private String pendingData = "";

    /**
     * Attempts on one server before driverReaderId rotates to the next one.
     */
    public int maxTryCount = 2;

    /**
     * Order matters: init runs before keyBytes and device are assigned, so it can only touch
     * readerManager and stateListener; the device's state adapter is then pointed at stateListener
     * so reader state changes reach the same listener.
     */
    public ReadIDCardDriver(IdInfoListener listener, IdInfoListener2 stateListener, RetryPolicy retryPolicy, ManagerInfo managerInfo, CardSession device) {
        this.listener = listener;
        this.stateListener = stateListener;

        this.retryPolicy = retryPolicy;
        this.managerInfo = managerInfo;
        init();

        this.keyBytes = HexUtil2.fromHex(managerInfo.key());

        this.device = device;
        this.device.setStateAdapter(stateListener);
    }

    /**
     * Replaces the server list that the next driverReaderId copies from readerManager.
     */
    public void setManagerInfo(List<ReaderServerInfo> managerInfos) {
        readerManager.setServers(managerInfos);
    }


    /**
     * Binds readerManager to this managerInfo and reports both reader and network as idle before
     * any connection exists.
     */
    private void init() {
        readerManager = ReaderManagerService.getManager().setManagerInfo(managerInfo);

        if (stateListener != null) {
            stateListener.stateChanged(STATE_READER_NONE);
            stateListener.stateChanged(STATE_NET_NONE);
        }
    }


    /**
     * Runs one read attempt against one server. The transfer thread is started while readLock is
     * held, so any notify it sends on readLock can only be delivered after wait has released the
     * lock, and the wakeup cannot be lost. Afterwards the thread is interrupted and the card
     * closed whatever happened, and the thread's status becomes the result.
     */
    private int doReadId(ServerSession server) {
        int ret = 0;
        if (device == null) {
            ret = ERR_NO_READER;
        } else {
            BtTransThread btTransThread = new BtTransThread(this, device, server);
            try {
                synchronized (readLock) {
                    btTransThread.start();
                    // Blocks with no timeout until readLock is notified; an interrupt ends the
                    // wait and falls through to the cleanup below.
                    readLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                btTransThread.interrupt();
                device.closeId();
            }
            // An interrupted wait still reaches here, so the result is whatever status and
            // deadline the thread holds at this point.
            readTime = btTransThread.getDeadline();
            ret = btTransThread.getStatus();
        }
        return ret;
    }


    // 读取身份证
    final int driverReaderId() {
        // Runs one complete read: a fresh serial id is generated and set as the sign random, the
        // reader is checked, then authentication and the server retry loop follow. A missing
        // reader gives ERR_NO_READER and a failed authentication gives ERR_NET_AUTHFAIL.
        GuidUtils.getInstance().newRandom();
        String guid = GuidUtils.getInstance().getCurrentId();
        ReaderUtil.log("正在读取,流水号:" + guid);
        managerInfo.setSignRandom(guid);

        try {
            // For one particular access account the reader configuration is prepared first;
            // readIDPrepare swallows its own errors, so only checkReader can end the read here.
            checkReader();
            if (managerInfo.accessAccount().equals("unicom_china")) {
                readIDPrepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("BTReaderDriver", "", e);
            ReaderUtil.log(e.getMessage());
            return ERR_NO_READER;
        }

        int code;
        ServerSession server = new ServerSession(stateListener);
        try {
            // Waits only when readerManager is null; it is checked again afterwards because waking
            // up does not by itself mean it was set.
            synchronized (serviceLock) {
                if (readerManager == null)
                    serviceLock.wait();
            }
            if (readerManager == null) {
                return ERR_NET_NOSERVER;
            }

            // Any non-zero result skips the retry loop, and the method logs the code and returns
            // ERR_NET_AUTHFAIL.
            code = ReaderAuthenticator.INSTANCE.authenticate(managerInfo);
            if (code == 0) {
                if (readerManager == null) {
                    return ERR_NET_NOSERVER;
                }
                // Iterates over a copy, so list size and indexes stay fixed for the whole loop.
                List<ReaderServerInfo> servers = new ArrayList<>(readerManager.servers());

                // An empty server list is rejected only when a host is configured.
                if (readerManager.getManagerInfo().host() != null && !readerManager.getManagerInfo().host().equals("") && (servers == null || servers.size() == 0)) {
                    return ERR_NET_NOSERVER;
                }

                // Rotation window: start at the manager's index and stop after the server just
                // before it. With 3 servers and start index 1, maxServer is 0, so at maxTryCount 2
                // the servers are tried 1,1,2,2,0,0 and the loop breaks when index 0 would have to
                // move on; with start index 0, maxServer is 2 and the order is 0,0,1,1,2,2.
                int noneServerId = readerManager.getServerIndex();
                int maxServer = noneServerId - 1 < 0 ? servers.size() - 1 : noneServerId - 1;
                int tryTimes = 0;
                // 服务器内循环次数
                int tryTimesPerSever = 0;
                // The loop continues only while retryPolicy allows attempt tryTimes + 1 and
                // neither readId nor closeReader has set closed.
                do {
                    if (tryTimes == 0) {
                        // The first attempt takes the index modulo the list size, so a stored
                        // index beyond the list still maps to a server.
                        server.setServer(servers.get(noneServerId % servers.size()));
                    } else {
                        if (tryTimesPerSever >= maxTryCount) {
                            tryTimesPerSever = 0;
                            if (noneServerId == maxServer)
                                break;
                            noneServerId++;
                            if (noneServerId >= servers.size())
                                noneServerId = 0;
                            ReaderUtil.log("服务器 [" + server.getServerName() + "] 已经连续 2 次失败，切换到下一个服务器");
                            Log.d("BTReaderDriver", "服务器 [" + server.getServerName() + "] 已经连续 2 次失败，切换到下一个服务器");
                            server.setServer(servers.get(noneServerId % servers.size()));
                        }
                    }
                    try {
                        // Pauses 50 ms before every attempt, including the first; an interrupt
                        // here is ignored.
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }

                    ReaderUtil.log("使用服务器 [" + server.getServerName() + "]进行解析");
                    ReaderUtil.log("正在读取:" + (tryTimes + 1) + "次");
                    code = doReadId(server);

                    tryTimes++;
                    tryTimesPerSever++;
                    // A failure to open the card, no server, failed authentication, any positive
                    // code or success ends the read at once; other negative codes lead to another
                    // attempt if the loop condition allows.
                    if ((code == ERR_READER_OPENID) || (code == ERR_NET_NOSERVER)) {
                        return code;
                    } else if (code == ERR_NET_AUTHFAIL | code > 0) {
                        return code;
                    } else if (code == 0) {
                        return code;
                    }
                } while (retryPolicy != null && retryPolicy.tryAgain((tryTimes + 1)) && !closed);

                // Fallback after the loop, skipped for one access account: when a host is
                // configured, each preferred server gets a single attempt in order until one
                // returns 0. With no preferred servers, the loop's last code stands.
                if (!(managerInfo.accessAccount().equals("china_telecom"))) {
                    if (readerManager.getManagerInfo().host() != null && !readerManager.getManagerInfo().host().equals("")) {
                        List<ReaderServerInfo> prefyOervers = new ArrayList<>(readerManager.getManagerInfo().preferServers());
                        for (int m = 0; m < prefyOervers.size(); m++) {
                            server.setServer(prefyOervers.get(m));
                            code = doReadId(server);
                            if (code == 0)
                                break;
                        }
                    }
                }
                return code;
            } else
                Log.e("BTReaderDriver", "reqAuth : " + code);
        } catch (InterruptedException e) {
            // An interrupted wait for readerManager is reported as ERR_SAM_ERROR.
            e.printStackTrace();
            Log.e("BTReaderDriver", "", e);
            ReaderUtil.log(e.getMessage());
            return ERR_SAM_ERROR;
        } finally {
            // The server session is closed on every exit path, including the early returns inside
            // the loop.
            server.close();
        }
        return ERR_NET_AUTHFAIL;
    }

    /**
     * Standard Bluetooth Serial Port Profile service UUID.
     */
    static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


    /**
     * Last signed card message built by idReturned; it is only rebuilt on the binary path when a
     * sign value is configured, so getMsgIDInfo can return null or a message from an earlier card.
     */
    private IdentityCardMSG cardMsg;


    // 解码身份证数据并通知监听器
    final void idReturned(final Packet packet) {

        // Turns a response packet into an IdentityCardZ: decrypt first, then pick the layout and
        // fill the fields, then hand the result to the listener. Decryption happens for
        // CMD_RF_ID_RESPONSE_YD, or when authorisation is on and a key is set; otherwise the body
        // is used as it is.
        byte[] mingwen;
        if (packet.getCommand() == CMD_RF_ID_RESPONSE_YD) {
            this.keyBytes = HexUtil2.fromHex(managerInfo.key());
            mingwen = new CardCrypto().decrypt(packet.getBody(), keyBytes);
        } else if (managerInfo.authorise() && managerInfo.key() != null && !managerInfo.key().equals("")) {
            this.keyBytes = HexUtil2.fromHex(managerInfo.key());
            mingwen = new CardCrypto().decrypt(packet.getBody(), keyBytes);
        } else {
            mingwen = packet.getBody();
        }

        IdentityCardZ idInfo = new IdentityCardZ();
        // With no key the body is not parsed at all; the raw body goes into the NotDecode fields
        // at the end.
        if (managerInfo.key() != null && !managerInfo.key().equals("")) {

            // For one access account the decrypted bytes are read as UTF-8 JSON text; bytes 3..258
            // are still copied as originalBytes, so the body must hold at least 259 bytes.
            if (managerInfo.accessAccount().equals("china_mobile")) {

                byte[] originalBytes = new byte[256];
                System.arraycopy(mingwen, 3, originalBytes, 0, originalBytes.length);
                try {
                    String temp = new String(mingwen, "UTF-8");
                    System.out.println(temp.length());
                    JSONObject temp2 = null;
                    try {
                        temp2 = new JSONObject(temp);
                        idInfo.originalString = BytesText.toText(mingwen);
                        idInfo.originalBytes = originalBytes;
                        idInfo.name = temp2.getString("name");
                        idInfo.address = temp2.getString("address");
                        idInfo.authority = temp2.getString("authority");
                        idInfo.birth = temp2.getString("birth");
                        idInfo.birthPrim = idInfo.formatBirth(temp2.getString("birth"));
                        idInfo.cardNo = temp2.getString("cardNo");
                        idInfo.ethnicity = temp2.getString("ethnicity");
                        idInfo.period = temp2.getString("period");
                        // The JSON period must be a start and an end joined by one hyphen; without
                        // a hyphen, str[1] is out of range.
                        String str[] = idInfo.period.split("-");
                        idInfo.periodStart = str[0];
                        idInfo.periodEnd = str[1];
                        idInfo.periodPrim = idInfo.formatPeriod(idInfo.periodStart, idInfo.periodEnd);
                        idInfo.sex = temp2.getString("sex");

                        // The raw strings stay in periodStart and periodEnd, while period and
                        // birth are overwritten with the formatted forms.
                        idInfo.period = idInfo.periodPrim;
                        idInfo.birth = idInfo.birthPrim;

                        // Only "1" maps to the male character; any other value, including an empty
                        // one, maps to female.
                        if (idInfo.sex.equals("1"))
                            idInfo.sex = "男";
                        else
                            idInfo.sex = "女";

                        byte[] base64Decode = Base64.decode(temp2.getString("picture"), Base64.DEFAULT);
                        idInfo.avatar = base64Decode;
                        idInfo.dn = temp2.getString("dn");
                        idInfo.UUID = temp2.getString("UUID");
                        idInfo.nfcSignature = temp2.getString("nfcSignature");
                        idInfo.timeTag = temp2.getString("timeTag");
                    } catch (JSONException e) {
                        Log.e("BTReaderDriver", "", e);
                        throw new IllegalStateException(e);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Binary layout: after a 3-byte header come 256 bytes of card text, then a 2-byte
                // photo length at 260..261 and the photo from 262; byte 259 is not read here.
                byte[] originalBytes = new byte[256];
                System.arraycopy(mingwen, 3, originalBytes, 0, originalBytes.length);

                // 解析港澳台证件
                String type = IdentityCardZ.extract(originalBytes, 248, 2);
                if (type != null && type.equals("I")) {
                    Map<String, String> gatMap = IdentityCardZ.extractFPRIDInfo(originalBytes, null);
                    idInfo.originalString = BytesText.toText(mingwen);
                    idInfo.originalBytes = originalBytes;

                    idInfo.idType = "I";
                    idInfo.chineseName = gatMap.get("ID_CHINESE_NAME");
                    idInfo.englishName = gatMap.get("ID_NAME");
                    idInfo.authorityCode = gatMap.get("ID_ASSIGN_ORG");
                    idInfo.birth = gatMap.get("ID_BIRTHDAY");
                    idInfo.birthPrim = idInfo.formatBirth(gatMap.get("ID_BIRTHDAY"));
                    idInfo.cardNo = gatMap.get("ID_NUMBER");
                    idInfo.nationality = gatMap.get("ID_NATION_NAME");
                    idInfo.sex = gatMap.get("ID_GENDER_NAME");
                    idInfo.issuanceDate = gatMap.get("ID_VALID_FROM");
                    idInfo.expiryDate = gatMap.get("ID_VALID_TO");

                } else if (type != null && type.equals("J")) {
                    Map<String, String> gatMap = IdentityCardZ.extractGATIDInfo(originalBytes, null);
                    idInfo.originalString = BytesText.toText(mingwen);
                    idInfo.originalBytes = originalBytes;
                    idInfo.idType = "J";
                    idInfo.CertType = "J";
                    idInfo.name = gatMap.get("ID_NAME");
                    idInfo.address = gatMap.get("ID_ADDRESS");
                    idInfo.authority = gatMap.get("ID_ASSIGN_ORG");
                    idInfo.birth = gatMap.get("ID_BIRTHDAY");
                    idInfo.birthPrim = idInfo.formatBirth(gatMap.get("ID_BIRTHDAY"));
                    idInfo.cardNo = gatMap.get("ID_NUMBER");
                    idInfo.PassCardNo = gatMap.get("ID_ACESSNUM");
                    idInfo.PassNu = gatMap.get("ID_SIGNNUM");
                    idInfo.period = gatMap.get("ID_VALID_FROM") + "-" + gatMap.get("ID_VALID_TO");
                    ReaderUtil.log(idInfo.period);
                    idInfo.periodPrim = idInfo.formatPeriod(gatMap.get("ID_VALID_FROM"), gatMap.get("ID_VALID_TO"));
                    idInfo.sex = gatMap.get("ID_GENDER_NAME");
                    idInfo.periodStart = gatMap.get("ID_VALID_FROM");
                    idInfo.periodEnd = gatMap.get("ID_VALID_TO");
                    // This type also carries the reader serial number as UUID and the current time
                    // as timeTag.
                    idInfo.UUID = managerInfo.getSerialNumber();
                    idInfo.timeTag = HttpClient.INSTANCE.currentTime();
                } else {
                    Map<String, String> map = IdCardParser.parseIdCard(originalBytes, null);
                    idInfo.originalString = BytesText.toText(mingwen);
                    idInfo.originalBytes = originalBytes;
                    idInfo.name = map.get("ID_NAME");
                    idInfo.address = map.get("ID_ADDRESS");
                    idInfo.authority = map.get("ID_ASSIGN_ORG");
                    idInfo.birth = map.get("ID_BIRTHDAY");
                    idInfo.birthPrim = idInfo.formatBirth(map.get("ID_BIRTHDAY"));
                    idInfo.cardNo = map.get("ID_NUMBER");
                    idInfo.ethnicity = map.get("ID_NATION_NAME");
                    idInfo.period = map.get("ID_VALID_FROM") + "-" + map.get("ID_VALID_TO");
                    ReaderUtil.log(idInfo.period);
                    idInfo.periodPrim = idInfo.formatPeriod(map.get("ID_VALID_FROM"), map.get("ID_VALID_TO"));
                    idInfo.sex = map.get("ID_GENDER_NAME");
                    idInfo.periodStart = map.get("ID_VALID_FROM");
                    idInfo.periodEnd = map.get("ID_VALID_TO");
                }

                // The photo length is little-endian: 0x00 at 260 and 0x04 at 261 give 0 | 4 << 8 =
                // 1024, so the photo is bytes 262..1285.
                int len = (mingwen[260] & 0xFF) | (mingwen[261] & 0xFF) << 8;

                Logger.log("BTReaderDriver", "len: " + len);
                byte[] photo = new byte[len];
                System.arraycopy(mingwen, 262, photo, 0, photo.length);
                idInfo.avatar = photo;

                // The 16-byte dn follows the photo after 3 more bytes and is read only if present;
                // with len 1024 it spans 1289..1304 and needs a body of at least 1305 bytes.
                if (mingwen.length >= 262 + len + 3 + 16) {
                    byte[] dn = new byte[16];
                    System.arraycopy(mingwen, 262 + len + 3, dn, 0, dn.length);

                    idInfo.dn = HexUtil2.toSpacedHex(dn, 0, 0, dn.length);
                    System.out.println(idInfo.dn);
                }

                // When a sign value is configured, a message for signing is built from the parsed
                // fields, with the field set chosen by the same card type as above.
                if (managerInfo.getMashanggouSign() != null && !managerInfo.getMashanggouSign().equals("")) {
                    cardMsg = new IdentityCardMSG();
                    cardMsg.appToken = managerInfo.getMashanggouSign();
                    cardMsg.appKey = "sunrise";

                    if (idInfo.idType != null && idInfo.idType.equals("I")) {
                        cardMsg.englishName = idInfo.englishName;
                        cardMsg.nationality = idInfo.nationality;
                        cardMsg.idType = "I";
                        cardMsg.chineseName = idInfo.chineseName;
                        cardMsg.idCardVersion = idInfo.idCardVersion;
                        cardMsg.authorityCode = idInfo.authorityCode;
                        cardMsg.birth = idInfo.birth;
                        cardMsg.dn = idInfo.dn;
                        cardMsg.cardNo = idInfo.cardNo;
                        cardMsg.nationality = idInfo.nationality;
                        cardMsg.issuanceDate = idInfo.issuanceDate;
                        cardMsg.expiryDate = idInfo.expiryDate;
                        cardMsg.reservedTerm = idInfo.reservedTerm;
                    } else if (idInfo.idType != null && idInfo.idType.equals("J")) {
                        cardMsg.Name = idInfo.name;
                        cardMsg.Address = idInfo.address;
                        cardMsg.IssuedAt = idInfo.authority;
                        cardMsg.Born = idInfo.birth;
                        cardMsg.CardNo = idInfo.cardNo;
                        cardMsg.PassCardNo = idInfo.PassCardNo;
                        cardMsg.PassNu = idInfo.PassNu;
                        cardMsg.CertType = idInfo.CertType;
                        cardMsg.EffectedDate = idInfo.periodStart;
                        cardMsg.ExpiredDate = idInfo.periodEnd;
                        cardMsg.Sex = idInfo.sex;
                        cardMsg.Dn = idInfo.dn;
                    } else {
                        cardMsg.Name = idInfo.name;
                        cardMsg.Address = idInfo.address;
                        cardMsg.IssuedAt = idInfo.authority;
                        cardMsg.Born = idInfo.birth;
                        cardMsg.CardNo = idInfo.cardNo;
                        cardMsg.Nation = idInfo.ethnicity;
                        cardMsg.EffectedDate = idInfo.periodStart;
                        cardMsg.ExpiredDate = idInfo.periodEnd;
                        cardMsg.Sex = idInfo.sex;
                        cardMsg.Dn = idInfo.dn;
                    }

                    // contentSign covers the card fields only; the avatar is added afterwards and
                    // gets its own signature, a hash from HttpClient.md5Hex over appKey, appToken
                    // and the data URI concatenated.
                    Map<String, String> pa = HttpClient.buildCardParams(cardMsg);
                    String sign = HttpClient.signParams(pa);
                    cardMsg.contentSign = sign;
                    Log.i("BTReaderDriver", "sign:" + sign);

                    // The photo is sent as a bmp data URI; NO_WRAP already omits line breaks, and
                    // the replace makes sure none remain.
                    String imgdata = "data:image/bmp;base64," + Base64.encodeToString(idInfo.avatar, Base64.NO_WRAP).replace("\n", "");
                    Log.i("BTReaderDriver", "imgdata:" + imgdata);
                    cardMsg.avatar = imgdata;

                    String imgsign = HttpClient.md5Hex(cardMsg.appKey + cardMsg.appToken + imgdata);
                    cardMsg.photoSign = imgsign;
                    Log.i("BTReaderDriver", "imgsign:" + imgsign);
                }
            }

            // The listener receives the 256-byte text block, then the photo, then the whole parsed
            // object, in that order.
            if (listener != null) {
                listener.idInfoText(idInfo.originalBytes);
                listener.idImage(idInfo.avatar);

                ReaderUtil.log("idImageLen:" + idInfo.avatar.length);
                listener.idInfo(idInfo);
            }
        } else {
            // Without a key, the body is passed on unparsed, both as bytes and as text in the
            // platform default charset.
            idInfo.originalStringNotDecode = new String(packet.getBody());
            idInfo.originalBytesNotDecode = packet.getBody();

            if (listener != null) {
                listener.idInfo(idInfo);
            }
        }
    }

    /**
     * Asks the reader for its info block with command 0x28 and returns the hex of a 16-byte
     * buffer: six zero bytes followed by the first ten body bytes. Returns null if the reader
     * gives no reply.
     */
    public String readSN() throws IOException {
        checkReader();

        Packet packet = device.transCmd(new Packet()
                .setCommand((byte) 0x28)
                .setSubCommand((byte) 0)
                .setChecksum((byte) 0x28)
        );
        if (packet == null) {
            return null;
        } else {
            byte[] sysInfoSource = packet.getBody();
            byte[] sysInfos = new byte[16];
            // A body shorter than 10 bytes makes this copy throw.
            System.arraycopy(sysInfoSource, 0, sysInfos, 6, 10);
            return HexUtil2.toSpacedHex(sysInfos, 0, 0, sysInfos.length);
        }
    }

    /**
     * Sends the same 0x28 request but reads the body as text and rebuilds it. Character 0 is kept,
     * characters 1..3 are read as hex and written in decimal, character 4 is kept, character 5 is
     * read as one hex digit in decimal, and the rest is read as hex in decimal padded to five
     * digits. Example: "X00AY10C8" gives "SR" + "X" + "10" + "Y" + "1" + "00200" = "SRX10Y100200".
     * Any parse error returns an empty string.
     */
    public String getReaderName() throws IOException {
        checkReader();

        Packet packet = device.transCmd(new Packet()
                .setCommand((byte) 0x28)
                .setSubCommand((byte) 0)
                .setChecksum((byte) 0x28)
        );
        if (packet == null) {
            return null;
        } else {
            byte[] infoSource = packet.getBody();
            String infoS = new String(infoSource);
            // This local buffer shadows the pendingData field, which is left untouched.
            StringBuffer pendingData = new StringBuffer("");
            try {
                pendingData.append(infoS.charAt(0)).append(String.valueOf(Integer.parseInt(infoS.substring(1, 4), 16))).append(String.valueOf(infoS.charAt(4))).append(String.valueOf(Integer.parseInt(String.valueOf(infoS.charAt(5)), 16)));
                String len = String.valueOf(Integer.parseInt(infoS.substring(6, infoS.length()), 16));
                while (len.length() < 5) {
                    len = "0" + len;
                }
                pendingData.append(len);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return "SR" + pendingData.toString();
        }
    }

    /**
     * The reader counts as usable only in state 3, the value of STATE_READER_CONNECTED; each
     * single-command method calls this first.
     */
    private void checkReader() throws IOException {
        if (device == null || device.state() != 3) {
            if (device != null)
                ReaderUtil.log("reader state: " + device.state());
            else
                ReaderUtil.log("reader null");

            throw new IOException("阅读器未连接，请先连接阅读器再执行cardPowerOn");
        }
    }

    /**
     * Parses hex text into bytes, skipping spaces and taking digits in pairs; a lone final digit
     * becomes its own byte. Example: "0A 1B C" gives 0x0A, 0x1B, 0x0C. A single digit followed
     * only by spaces is not written, because the last-index check is skipped on a space.
     */
    private static byte[] convertKey(String key) {
        char[] keys = key.toCharArray();
        ByteArrayOutputStream o = new ByteArrayOutputStream();

        String a = "";
        for (int i = 0; i < keys.length; i++) {
            char k = keys[i];
            if (k == ' ')
                continue;
            a += k;
            if (a.length() == 2 || i == keys.length - 1) {
                o.write(Integer.parseInt(a, 16));
                a = "";
            }
        }
        return o.toByteArray();
    }

    /**
     * Current local time as 16 digits, because the pattern ends with the month field a second
     * time; readIDPrepare uses it as hex, i.e. 8 bytes of payload.
     */
    public static String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssMM", Locale.getDefault());
        return df.format(new Date());
    }


    /**
     * Command 0x26; the body is decoded with the platform default charset, and an empty string is
     * returned when the reply carries no body.
     */
    public String readHardwareVersion() throws IOException {
        checkReader();

        Packet packet = device.transCmd(new Packet()
                .setCommand((byte) 0x26)
                .setSubCommand((byte) 0)
                .setChecksum((byte) 0x26)
        );

        if (packet == null) {
            return null;
        } else {
            byte[] hardwareBytes = packet.getBody();
            return hardwareBytes == null ? "" : new String(hardwareBytes);
        }
    }

    /**
     * Sends an APDU to the card through command 0x12; a null reply or a non-zero sub-command
     * becomes an IOException, so callers only see response bodies of successful exchanges.
     */
    public byte[] transmitCard(byte[] apdu) throws IOException {
        checkReader();

        Packet packet = device.transmitAPDU(new Packet()
                .setCommand((byte) 0x12)
                .setSubCommand((byte) 0)
                .setBody(apdu)
        );
        if (packet == null || packet.getSubCommand() != 0) {
            throw new IOException("TransmitCard失败");
        }
        return packet.getBody();
    }

    /**
     * Sends command 0x13 and ignores the reply, so a failed power-off is not reported.
     */
    public void cardPowerOff() throws IOException {
        checkReader();

        device.transCmd(new Packet()
                        .setCommand((byte) 0x13)
                        .setSubCommand((byte) 0)
                        .setChecksum((byte) 0x13)
        );
    }

    /**
     * A non-zero sub-command in the reply means power-on failed; otherwise the body is returned.
     */
    public byte[] cardPowerOn() throws IOException {
        checkReader();

        Packet packet = device.cardPowerOn();
        if (packet == null || packet.getSubCommand() != 0) {
            throw new IOException("SIM卡上电失败");
        }
        return packet.getBody();
    }


    /**
     * Reopens the device from scratch: any open card is closed, then the device, each step
     * ignoring its own exception. The state adapter is set again before open so its events reach
     * stateListener. Returns ERR_READER_BUSY when there is no device.
     */
    public int openReader() {
        int result;
        if (device == null) {
            result = ERR_READER_BUSY;
        } else {
            try {
                device.closeId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                device.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            device.setStateAdapter(stateListener);

            result = device.open();
        }
        return result;
    }

    /**
     * Stop flag for the retry loop in driverReaderId; readId clears it at the start and sets it
     * once it stops waiting, and closeReader sets it too.
     */
    boolean closed;

    /**
     * Same as openReader() but opens the named device and does not close an open card first.
     */
    public int openReader(String devName) {
        int result;
        if (device == null) {
            result = ERR_READER_BUSY;
        } else {
            try {
                device.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            device.setStateAdapter(stateListener);

            result = device.open(devName);
        }
        return result;
    }

    /**
     * Returns the last message built by idReturned, or null if none was built.
     */
    public IdentityCardMSG getMsgIDInfo() {
        return cardMsg;
    }

    /**
     * Besides closing the device, this stops driverReaderId from starting further retries.
     */
    public void closeReader() {
        if (device != null) {
            device.close();
        }
        closed = true;
    }

    /**
     * Starts driverReaderId on a new thread and waits up to timeout ms for it. The result stays
     * ERR_SAM_ERROR if the wait ends first, and becomes ERR_AGAIN if the waiting thread is
     * interrupted. The background read keeps running past the timeout, but closed stops its retry
     * loop before the next attempt.
     */
    public int readId(long timeout) throws IOException {

        this.dianxinData = "";
        closed = false;
        ReaderManagerService.getManager().setIsBusy(true);

        Object readWaitObj = new Object();
        // An array so the anonymous thread can write the result; index 0 holds it.
        int[] retArray = {ERR_SAM_ERROR, 0};
        // The background thread must take readWaitObj to notify, and it cannot do so until the
        // wait below releases the lock, so a fast read cannot signal before the wait begins.
        synchronized (readWaitObj) {
            readTime = -1;

            // 后台读卡，完成后唤醒等待
            new Thread() {
                @Override
                public void run() {
                    retArray[0] = driverReaderId();
                    synchronized (readWaitObj) {
                        readWaitObj.notifyAll();
                    }
                }
            }.start();

            try {
                // A timeout of 0 means waiting without limit, as Object.wait defines.
                readWaitObj.wait(timeout);
            } catch (InterruptedException e) {
                retArray[0] = ERR_AGAIN;
                e.printStackTrace();
            }
            // 读完或超时后停止后台读卡
            closed = true;
        }
        // The busy flag is cleared after both a completed read and a timeout.
        ReaderManagerService.getManager().setIsBusy(false);


        return retArray[0];
    }

    /**
     * Prepares the reader config for one access account: fixed mode, slot, format, length and
     * command code 0x06, then the serial number, the sequence and a payload of "06" + serial hex +
     * time. Any failure, including a missing reader or a null serial, is swallowed and leaves the
     * config partly set.
     */
    private void readIDPrepare() {
        try {

            ReaderConfig.setMode((byte) 0x01);
            ReaderConfig.setSlot((byte) 0x01);
            ReaderConfig.setFormat((byte) 0x00);
            ReaderConfig.setLength((byte) 0x01);

            ReaderConfig.setCommandCode((byte) 0x06);

            String serialNumber = readSN();
            final byte[] serialNumber2 = HexUtil2.fromHex(serialNumber);
            ReaderConfig.setSerialNumber(serialNumber2);

            String time = ReadIDCardDriver.getTime();

            String sequence = pendingData;
            // Padding to even length keeps the hex text in whole byte pairs; e.g. "ABC" becomes
            // "ABC0".
            if (pendingData.length() % 2 != 0) {
                sequence = pendingData + "0";
            }
            String payload = "06" + serialNumber + time;
            ReaderConfig.setSequence(HexUtil2.fromHex(sequence));
            ReaderConfig.setPayload(HexUtil2.fromHex(payload));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
