/*
 * Reads an ID card through a USB reader and turns the returned data into an identity card object
 * for the registered listeners. A caller starts with detectReader, which runs DetectThread. That
 * thread can first fetch a key from a server, then runs readWithRetry, which authenticates and
 * then walks the server list, running one runSession per attempt. Each session's card packet is
 * handed to postInfoReturned, which decrypts it, parses one of three layouts, cuts out the photo
 * and an optional 16-byte dn, and notifies idInfoListener. The smaller reader commands all share
 * checkReaderReady, which requires driver state 3 (set by toggleMode).
 */
package com.renletro.reader;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.renletro.bluetooth.Reader;
import com.renletro.util.HexUtil2;
import com.renletro.util.IdCardParser;
import com.renletro.protocol.ReaderConfig;
import com.renletro.common.ByteUtil;
import com.renletro.util.CardCrypto;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.apdu.Packet;
import com.renletro.card.BytesText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package: com.renletro.reader.
 * <p>
 * Id reader data.
 */

public class CardReader2 {
    /**
     * Created in the constructor and never reassigned, so the null checks below only guard against
     * a failed construction.
     */
    private ReaderDriver2 driver = null;
    /**
     * runSession waits on this monitor while the transfer thread runs; the wait ends when another
     * thread calls notify on it.
     */
    Object sessionLock = new Object();
    /**
     * Card-data key, hex-decoded once from managerInfo.key() in the constructor; a key changed
     * later in managerInfo is not picked up here.
     */
    private byte[] key;
    /**
     * readWithRetry waits here while managerService is null, and runSession calls notifyAll after
     * it refreshes managerService.
     */
    private Object waitLock = new Object();

    public String errorMessage = "";
    /**
     * Result code of the most recent runSession in readWithRetry; -7 is also the code detectReader
     * returns when its wait is interrupted.
     */
    int lastReturn = -7;

    /**
     * Set by DetectThread from isSupported for one access account; runSession reads it to choose
     * between driver.endSession and sending an empty reader command.
     */
    boolean stopRequested = false;
    Reader reader = new Reader();
    String readerId = "";
    private String[] tags = {"", "", "", "", ""};

    /**
     * Number of consecutive runSession attempts readWithRetry makes on one server before it moves
     * on to the next.
     */
    public int maxRetries = 2;

    public long startTime = 0;
    public long elapsed = 0;

    /**
     * Used in initCardKeys, where this timestamp text is appended to the payload before that
     * payload is hex-decoded.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssMM", Locale.getDefault()).format(new Date());
    }

    IdInfoListener idInfoListener;
    IdInfoListener2 stateListener;
    private Context context;
    private RetryPolicy retryPolicy;
    ReaderManagerService managerService;
    /**
     * Long result from the last transfer thread; DetectThread passes it to onNetDelayChange after
     * each read.
     */
    long lastResult;
    /**
     * Only filled when managerInfo carries a non-empty getMashanggouSign value; otherwise
     * getCardMsg keeps returning the previous message or null.
     */
    private IdentityCardMSG cardMsg;

    ManagerInfo managerInfo;

    public CardReader2(
            Context context,
            IdInfoListener infoListener,
            IdInfoListener2 stateListener1,
            RetryPolicy retryPolicy,
            ManagerInfo managerInfo1
    ) {
        // Listeners may be null: stateListener is checked in initManager, and idInfoListener is
        // checked in postInfoReturned but not in DetectThread.
        this.idInfoListener = infoListener;
        this.stateListener = stateListener1;
        this.retryPolicy = retryPolicy;
        this.managerInfo = managerInfo1;
        this.context = context;
        driver = new ReaderDriver2(context);
        // initManager runs before the key is decoded, so the state callbacks fire before key is
        // set.
        initManager();
        key = HexUtil2.fromHex(managerInfo1.key());
    }

    /**
     * Registers managerInfo with the shared manager service, then reports state 0 followed by
     * state 4 to any state listener.
     */
    private void initManager() {
        managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
        if (stateListener != null) {
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }

    /**
     * 授权完成后进行会话
     */
    private int runSession(ServerSession session) {
        // check reader
        if (driver == null) return -1;
        // Runs a single authorised exchange with the server held by session, in a new transfer
        // thread, and returns that thread's int result; -1 means there is no driver.
        OtgTransThread transThread = new OtgTransThread(this, driver, session);
        String deviceSn = null;
        try {
            // deviceSn is still null at this point, so the serial is always the fallback value.
            if (deviceSn == null || deviceSn.length() == 0) {
                deviceSn = "FFFFFFFFFF";
            }
            if (managerInfo != null) {
                // The manager info is updated with the serial and registered again; the log path
                // is then keyed on that serial.
                managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo.deviceSn(deviceSn));
                ReaderUtil.setLogPath(managerInfo.deviceSn());
            }
            // Wakes a readWithRetry that is waiting for managerService to be available.
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        } catch (Exception e) {
            Log.d("OTGReaderDrvier", "", e);
            ReaderUtil.log(e.getMessage());
        }
        try {
            // The thread is started while sessionLock is held, so it cannot take that lock and
            // notify before wait() releases it, and the notification cannot be lost.
            synchronized (sessionLock) {
                transThread.start();
                sessionLock.wait();
            }
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } finally {
            // The transfer thread is interrupted whether the wait ended normally or by
            // interruption, so no thread outlives the session.
            transThread.interrupt();
            if (!stopRequested) {
                driver.endSession();
            } else {
                driver.send_cmd_to_reader(new byte[]{});
            }
        }
        // Both results are read after the thread has been interrupted, so they are whatever values
        // it left behind.
        lastResult = transThread.getLongResult();
        return transThread.getResult();
    }

    /*
     * 解析卡数据
     */
    void postInfoReturned(Packet packet) {
        byte[] tmp;
        byte[] bytePickImage;
        byte[] temp;
        IdentityCardZ idCard;
        Map<String, String> pareseMap;

        // 校验网安身份卡
        byte cmd = packet.getCommand();
        // && binds tighter than ||, so the body is decrypted when the command is -12, or when
        // authorisation is on and a key is present.
        if ((cmd == -12) ||
                managerInfo.authorise() && (managerInfo.key() != null && !managerInfo.key().equals(""))) {
            tmp = new CardCrypto().decrypt(packet.getBody(), key);
        } else {
            tmp = packet.getBody();
        }
        idCard = new IdentityCardZ();

        // With no key configured, the raw undecoded body goes to idInfo only; idInfoText and
        // idImage are not called on this path.
        if (managerInfo.key() == null || managerInfo.key().equals("")) {
            idCard.originalStringNotDecode = new String(packet.getBody());
            idCard.originalBytesNotDecode = packet.getBody();
            if (idInfoListener != null) {
                idInfoListener.idInfo(idCard);
            }
            return;
        } else {


            // For this access account the decrypted bytes are read as UTF-8 JSON; dest still keeps
            // 256 bytes from offset 3, so tmp needs at least 259 bytes.
            if (managerInfo.accessAccount().equals("china_mobile")) {
                //移动appid进来  调用移动解析接口
                byte[] dest = new byte[256];
                System.arraycopy(tmp, 3, dest, 0, dest.length);
                try {
                    String result = new String(tmp, "UTF-8");
                    System.out.println(result.length());
                    JSONObject json = new JSONObject(result);
                    idCard.originalString = BytesText.toText(tmp);
                    idCard.originalBytes = dest;
                    idCard.name = json.getString("name");
                    idCard.address = json.getString("address");
                    idCard.authority = json.getString("authority");
                    idCard.birth = json.getString("birth");
                    idCard.birthPrim = idCard.formatBirth(json.getString("birth"));//格式化birth
                    idCard.cardNo = json.getString("cardNo");
                    idCard.ethnicity = json.getString("ethnicity");
                    idCard.period = json.getString("period");
                    // period must have the form start-end, because index 1 of the split is read;
                    // with no dash this throws ArrayIndexOutOfBoundsException.
                    String[] cardPeriod = idCard.period.split("-");
                    idCard.periodStart = cardPeriod[0];
                    idCard.periodEnd = cardPeriod[1];
                    idCard.periodPrim = idCard.formatPeriod(idCard.periodStart, idCard.periodEnd);
                    idCard.sex = json.getString("sex");//性别
                    idCard.period = idCard.periodPrim;//使用格式化的日期
                    idCard.birth = idCard.birthPrim;//使用格式化的日期
                    // Only "1" maps to the first label; any other value, including an empty
                    // string, gets the second.
                    if (idCard.sex.equals("1")) {
                        idCard.sex = "男";
                    } else {
                        idCard.sex = "女";
                    }
                    // In this branch the photo comes from the Base64 picture field rather than
                    // from the byte layout used in the other branch.
                    idCard.avatar = Base64.decode(json.getString("picture"), Base64.DEFAULT);
                    idCard.dn = json.getString("dn");
                    idCard.UUID = json.getString("UUID");
                    idCard.nfcSignature = json.getString("nfcSignature");
                    idCard.timeTag = json.getString("timeTag");
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new IllegalStateException(e);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                //从第3个字节开始读取256个字节
                byte[] dest = new byte[256];
                System.arraycopy(tmp, 3, dest, 0, dest.length);

                // 获取身份证类型
                String strTypeCode = IdentityCardZ.extract(dest, 248, 2);

                Map<String, String> fpridMap = null;
                Map<String, String> gatidMap = null;
                // Type "I" fills a different set of fields (names, nationality, issue and expiry
                // dates) and leaves address, period and ethnicity unset.
                if ((strTypeCode != null) && (strTypeCode.equals("I"))) {
                    fpridMap = IdentityCardZ.extractFPRIDInfo(dest, null);
                    idCard.originalString = BytesText.toText(tmp);
                    idCard.originalBytes = dest;
                    idCard.idType = "I";
                    idCard.chineseName = fpridMap.get("ID_CHINESE_NAME");
                    idCard.englishName = fpridMap.get("ID_NAME");
                    idCard.authorityCode = fpridMap.get("ID_ASSIGN_ORG");
                    idCard.birth = fpridMap.get("ID_BIRTHDAY");
                    idCard.birthPrim = idCard.formatBirth(fpridMap.get("ID_BIRTHDAY"));
                    idCard.cardNo = fpridMap.get("ID_NUMBER");
                    idCard.nationality = fpridMap.get("ID_NATION_NAME");
                    idCard.sex = fpridMap.get("ID_GENDER_NAME");
                    idCard.issuanceDate = fpridMap.get("ID_VALID_FROM");
                    idCard.expiryDate = fpridMap.get("ID_VALID_TO");
                } else if ((strTypeCode != null) && (strTypeCode.equals("J"))) {
                    gatidMap = IdentityCardZ.extractGATIDInfo(dest, null);
                    idCard.originalString = BytesText.toText(tmp);
                    idCard.originalBytes = dest;
                    idCard.idType = "J";
                    idCard.CertType = "J";
                    idCard.name = gatidMap.get("ID_NAME");
                    idCard.address = gatidMap.get("ID_ADDRESS");
                    idCard.authority = gatidMap.get("ID_ASSIGN_ORG");
                    idCard.birth = gatidMap.get("ID_BIRTHDAY");
                    idCard.birthPrim = idCard.formatBirth(gatidMap.get("ID_BIRTHDAY"));
                    idCard.cardNo = gatidMap.get("ID_NUMBER");
                    idCard.PassCardNo = gatidMap.get("ID_ACESSNUM");
                    idCard.PassNu = gatidMap.get("ID_SIGNNUM");
                    idCard.period = gatidMap.get("ID_VALID_FROM") + "-" + gatidMap.get("ID_VALID_TO");
                    ReaderUtil.log(idCard.period);
                    idCard.periodPrim = idCard.formatPeriod(gatidMap.get("ID_VALID_FROM"), gatidMap.get("ID_VALID_TO"));
                    idCard.sex = gatidMap.get("ID_GENDER_NAME");
                    idCard.periodStart = gatidMap.get("ID_VALID_FROM");
                    idCard.periodEnd = gatidMap.get("ID_VALID_TO");
                    // The serial from managerInfo is used as the UUID.
                    idCard.UUID = managerInfo.getSerialNumber();
                    idCard.timeTag = HttpClient.INSTANCE.currentTime();
                } else {
                    pareseMap = IdCardParser.parseIdCard(dest, null);
                    idCard.originalString = BytesText.toText(tmp);
                    idCard.originalBytes = dest;
                    idCard.name = pareseMap.get("ID_NAME");
                    idCard.address = pareseMap.get("ID_ADDRESS");
                    idCard.authority = pareseMap.get("ID_ASSIGN_ORG");
                    idCard.birth = pareseMap.get("ID_BIRTHDAY");
                    idCard.birthPrim = idCard.formatBirth(pareseMap.get("ID_BIRTHDAY"));
                    idCard.cardNo = pareseMap.get("ID_NUMBER");
                    idCard.ethnicity = pareseMap.get("ID_NATION_NAME");
                    idCard.period = pareseMap.get("ID_VALID_FROM") + "-" + pareseMap.get("ID_VALID_TO");
                    ReaderUtil.log(idCard.period);
                    idCard.periodPrim = idCard.formatPeriod(pareseMap.get("ID_VALID_FROM"), pareseMap.get("ID_VALID_TO"));
                    idCard.sex = pareseMap.get("ID_GENDER_NAME");
                    idCard.periodStart = pareseMap.get("ID_VALID_FROM");
                    idCard.periodEnd = pareseMap.get("ID_VALID_TO");
                }
                // The photo starts at offset 262, with its length in the two bytes before it, low
                // byte first; data of 262 bytes or fewer yields an empty photo.
                int available = Math.max(0, tmp.length - 262);
                // Example: tmp[260]=0x00 and tmp[261]=0x04 give 0 + (4 << 8) = 1024 bytes.
                int imgLen = available > 0 ? (tmp[260] & 0xFF) + ((tmp[261] & 0xFF) << 8) : 0;
                // The length is capped at the bytes actually present, so a length field larger
                // than the data cannot make arraycopy overrun.
                imgLen = Math.min(imgLen, available);
                Log.d("OTGReaderDrvier", "len: " + imgLen);
                bytePickImage = new byte[imgLen];
                System.arraycopy(tmp, 262, bytePickImage, 0, bytePickImage.length);
                idCard.avatar = bytePickImage;

                // The 16-byte dn lies 3 bytes past the end of the photo (offset 265 + photo
                // length); it is read only when all 16 bytes exist, otherwise dn stays unset.
                if (tmp.length >= 265 + bytePickImage.length + 16) {
                    temp = new byte[16];
                    System.arraycopy(tmp, 265 + bytePickImage.length, temp, 0, temp.length);
                    idCard.dn = HexUtil2.toSpacedHex(temp, 0, 0, 16);
                    System.out.println(idCard.dn);
                }

                //马上购密钥    DN序列号
                if ((managerInfo.getMashanggouSign() != null) && !managerInfo.getMashanggouSign().equals("")
                        ) {
                    // Builds a signed message from the parsed card, with fields copied according
                    // to the same "I" / "J" / default split used for parsing.
                    cardMsg = new IdentityCardMSG();
                    cardMsg.appToken = managerInfo.getMashanggouSign();
                    cardMsg.appKey = "sunrise";

                    if ((idCard.idType != null) && (idCard.idType.equals("I"))) {
                        cardMsg.englishName = idCard.englishName;
                        cardMsg.nationality = idCard.nationality;
                        cardMsg.idType = "I";
                        cardMsg.chineseName = idCard.chineseName;
                        cardMsg.idCardVersion = idCard.idCardVersion;
                        cardMsg.authorityCode = idCard.authorityCode;
                        cardMsg.birth = idCard.birth;
                        cardMsg.dn = idCard.dn;
                        cardMsg.cardNo = idCard.cardNo;
                        cardMsg.nationality = idCard.nationality;
                        cardMsg.issuanceDate = idCard.issuanceDate;
                        cardMsg.expiryDate = idCard.expiryDate;
                        cardMsg.reservedTerm = idCard.reservedTerm;

                        //港澳同胞
                    } else if ((idCard.idType != null) && (idCard.idType.equals("J"))) {
                        cardMsg.Name = idCard.name;
                        cardMsg.Address = idCard.address;
                        cardMsg.IssuedAt = idCard.authority;
                        cardMsg.Born = idCard.birth;
                        cardMsg.CardNo = idCard.cardNo;
                        cardMsg.PassCardNo = idCard.PassCardNo;
                        cardMsg.PassNu = idCard.PassNu;
                        cardMsg.CertType = idCard.CertType;
                        cardMsg.EffectedDate = idCard.periodStart;
                        cardMsg.ExpiredDate = idCard.periodEnd;
                        cardMsg.Sex = idCard.sex;
                        cardMsg.Dn = idCard.dn;
                    } else {
                        cardMsg.Name = idCard.name;
                        cardMsg.Address = idCard.address;
                        cardMsg.IssuedAt = idCard.authority;
                        cardMsg.Born = idCard.birth;
                        cardMsg.CardNo = idCard.cardNo;
                        cardMsg.Nation = idCard.ethnicity;
                        cardMsg.EffectedDate = idCard.periodStart;
                        cardMsg.ExpiredDate = idCard.periodEnd;
                        cardMsg.Sex = idCard.sex;
                        cardMsg.Dn = idCard.dn;
                    }


                    // The content signature covers the text parameters built from cardMsg, so
                    // every field must be set before this call.
                    Map param = HttpClient.INSTANCE.buildCardParams(cardMsg);
                    // 签名
                    String sign = HttpClient.INSTANCE.signParams(param);
                    cardMsg.contentSign = sign;
                    Log.i("OTGReaderDrvier", "sign:" + sign);

                    // The photo is sent as a BMP data URI; NO_WRAP already omits line breaks, so
                    // the replace that follows has nothing to strip.
                    String base64 = "data:image/bmp;base64," + Base64.encodeToString(idCard.avatar, Base64.NO_WRAP);
                    base64 = base64.replace("\n", "");

                    Log.i("OTGReaderDrvier", "" + base64);

                    cardMsg.avatar = base64;

                    // The photo signature is an MD5 hex digest of appKey, appToken and the full
                    // data-URI string, joined in that order.
                    String imgsign = HttpClient.INSTANCE.md5Hex(cardMsg.appKey + cardMsg.appToken + base64);
                    cardMsg.photoSign = imgsign;
                    Log.i("OTGReaderDrvier", "imgsign:" + imgsign);
                }

            }
            // Listeners get the raw 256-byte block, then the photo, then the parsed card;
            // idCard.avatar is dereferenced here, so every path above must set it.
            if (idInfoListener != null) {
                idInfoListener.idInfoText(idCard.originalBytes);
                idInfoListener.idImage(idCard.avatar);
                ReaderUtil.log("idImageLen:" + idCard.avatar.length);
                idInfoListener.idInfo(idCard);
            }
        }
    }


    /*
     * 发送请求
     */
    final byte[] sendRequest(byte[] buf, String IpAddress, int port) {
        byte[] buffer = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        Socket socket = null;
        try {
            // Sends buf to the given host and port over a new TCP socket and returns the body of a
            // single framed reply, or null on any socket or I/O failure.
            socket = new Socket();

            socket.setTrafficClass(0x12);
            socket.setReceiveBufferSize(64);
            socket.setSendBufferSize(64);
            socket.setTcpNoDelay(true);

            // Reads time out after 7 seconds and the connect after 4, so a silent server blocks
            // the caller for at most about 11 seconds.
            socket.setSoTimeout(7000);
            socket.bind(null);
            socket.connect(new InetSocketAddress(IpAddress, port), 4000);
            Log.e("", IpAddress + ":" + port);
            out = new DataOutputStream(socket.getOutputStream());
            out.write(buf, 0, buf.length);
            out.flush();
            in = new DataInputStream(socket.getInputStream());
            if (in != null) {
                // Reply frame: 2 prefix bytes, 2 length bytes, command, subcommand, then length
                // minus 2 body bytes, then one trailing byte.
                byte[] prefix = new byte[2];
                in.readFully(prefix);
                byte[] buflens = new byte[2];
                in.readFully(buflens);
                byte command = in.readByte();
                byte subCommand = in.readByte();
                // The length counts the command and subcommand bytes, so a length of 10 means an
                // 8-byte body follows.
                int buflen = ByteUtil.readInt(false, 0, 2, buflens);
                // A length below 2 would give a negative array size below, so it is rejected as an
                // I/O error.
                if (buflen < 2 || buflen > 0xFFFF) {
                    throw new IOException("buflen: " + buflen);
                }
                byte[] mainbuf = new byte[buflen - 2];
                in.readFully(mainbuf);
                byte suffix = in.readByte();

                // The Packet is assembled only to hand back its body; the prefix, command and
                // trailing byte are not checked.
                buffer = new Packet()
                        .setCommand(command)
                        .setSubCommand(subCommand)
                        .setMagic(prefix)
                        .setChecksum(suffix)
                        .setBody(mainbuf)
                        .getBody();

            } else {
                throw new IOException("无法获取输入流");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Still null unless a full frame was read.
        return buffer;
    }

    /**
     * Every card command requires driver state 3, which toggleMode sets after a successful open;
     * any other state throws an IOException with an empty message.
     */
    private void checkReaderReady() throws IOException {
        if ((driver == null) || (driver.getState() != 3)) {
            if (driver != null) ReaderUtil.log("reader state: " + driver.getState());
            else ReaderUtil.log("reader null");
            throw new IOException("");
        }
    }

    /**
     * Returns 0 on success, a positive or terminal negative code from a session, -10 when no
     * manager or server is available or the wait is interrupted, and -11 when authentication
     * fails.
     */
    final int readWithRetry() {

        // A fresh random flow id per read is stored in managerInfo as the signing random value.
        GuidUtils guid = GuidUtils.getInstance();
        guid.newRandom();

        String flowId = guid.getCurrentId();
        ReaderUtil.log("OTG正在读取,流水号:" + flowId);
        managerInfo.setSignRandom(flowId);//设置随机数
        managerInfo.setConnectMethod(2);//设置方式    OTG
        int result;

        // For this one access account the card keys are written to ReaderConfig before any session
        // starts.
        if (managerInfo.accessAccount().equals("unicom_china")) {
            initCardKeys();
        }

        ServerSession session = new ServerSession(stateListener);
        try {
            // Waits only if managerService is still null; the check after the wait catches the
            // case where it is still missing.
            synchronized (waitLock) {
                if (managerService == null) {
                    waitLock.wait();
                }
            }

            if (managerService == null) {
                return -10;
            }
            // Servers are tried only when authentication returns 0; any other value falls through
            // to -11.
            result = ReaderAuthenticator.INSTANCE.authenticate(managerInfo);
            if (result == 0) {
                List<ReaderServerInfo> servers = managerInfo.theSetServer();
                // An empty or missing server list ends the read with -10.
                if ((servers == null) || (servers.size() == 0)) {
                    return -10;
                }
                // Rotation begins at the manager's current index, and endw is the server just
                // before it. Example: with 3 servers and start index 1, the order is 1, 2, 0, and
                // the loop stops after index 0 has failed.
                int indexw = managerService.getServerIndex();
                int endw = indexw > 0 ? (indexw - 1) : (servers.size() - 1);
                boolean firstTry = true;
                int count = 0;
                int cnt = 0;
                while (true) {
                    // The first attempt uses the starting server; after that the server changes
                    // only once cnt reaches maxRetries, so each server gets up to maxRetries
                    // attempts.
                    if (count == 0) {
                        session.setServer(servers.get(indexw));
                    } else if (cnt >= maxRetries) {
                        if (indexw == endw) {
                            break;
                        }
                        // Wraps to index 0 after the last server, keeping the rotation circular.
                        if (++indexw >= servers.size()) {
                            indexw = 0;
                        }
                        String cs = "" + session.getServer() + "] 已经连续 2 次失败，切换到下一个服务器";
                        ReaderUtil.log(cs);
                        Log.d("OTGReaderDrvier", cs);
                        session.setServer(servers.get(indexw % servers.size()));
                        cnt = 0;
                    }
                    try { // wait close socket.
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }

                    ReaderUtil.log("" + session.getServer() + "");
                    ReaderUtil.log("" + (count + 1) + "");
                    // The listener sees the host, port and the 1-based attempt number on the
                    // current server.
                    if (serverListener != null)
                        serverListener.getThisServer(session.getServer().host(),
                                session.getServer().port(), cnt + 1);
                    // Each attempt is a full session; the session is closed right after it, before
                    // the result is examined.
                    lastReturn = runSession(session);
                    session.close();
                    count++;
                    cnt++;
                    // -8 on the very first attempt ends the read at once, and so do -10, -11, any
                    // positive code and success; other codes retry only while the retry policy
                    // agrees.
                    if (firstTry && (lastReturn == -8)) return lastReturn;
                    else if ((lastReturn == -10) || (lastReturn == -11) || (lastReturn > 0))
                        return lastReturn;
                    else if (lastReturn == 0) return lastReturn;
                    else if ((retryPolicy == null) || (!retryPolicy.tryAgain(count + 1))) {
                        break;
                    }
                    firstTry = false;
                }
                // After the rotation fails, and except for one access account, the preferred
                // servers from the manager info are tried once each, stopping at the first
                // success.
                if (!managerInfo.accessAccount().equals("china_telecom")
                        && (managerService.getManagerInfo().host() != null)
                        && (!managerService.getManagerInfo().host().equals(""))) {
                    List<ReaderServerInfo> preferServers = new ArrayList(
                            managerService.getManagerInfo().preferServers()
                    );
                    for (int ii = 0; ii < preferServers.size(); ii++) {
                        session.setServer(preferServers.get(ii));

                        lastReturn = runSession(session);
                        if (lastReturn == 0) {
                            break;
                        }
                    }
                }
                return lastReturn;
            } else {
                Log.e("OTGReaderDrvier", "reqAuth : " + result);
            }
        } catch (InterruptedException e) {
            Log.e("OTGReaderDrvier", "", e);
            ReaderUtil.log(e.getMessage());
            return -10;
        } finally {
            session.close();
        }
        // Reached only when authentication did not return 0.
        return -11;
    }

    /**
     * 联通账号：初始化卡片密钥
     */
    private void initCardKeys() {
        // Writes the card-key settings to ReaderConfig; any exception is printed and swallowed, so
        // a failure in readCardSn leaves the serial, sequence and payload unset.
        try {
            ReaderConfig.setMode((byte) 0x01);//卡片密钥长度
            ReaderConfig.setSlot((byte) 0x01);//硬件密钥长度
            ReaderConfig.setFormat((byte) 0x00);//是否开启过期校验
            ReaderConfig.setLength((byte) 0x03);//签名方式
            ReaderConfig.setCommandCode((byte) 0x06); //SDK 证书类型

            // Needs a ready reader, since readCardSn calls checkReaderReady.
            String cardSn = readCardSn();//获取卡号
            String deviceSn = HttpClient.getDeviceSerial(context);

            ReaderConfig.setSerialNumber(HexUtil2.fromHex(cardSn));
            // An odd-length device serial gets a trailing "0" so it decodes to whole bytes: "ABC"
            // becomes "ABC0", which is 2 bytes.
            ReaderConfig.setSequence(HexUtil2.fromHex(
                    deviceSn.length() % 2 != 0 ? (deviceSn + "0") : deviceSn
            ));
            // The payload is the prefix "06", then the card serial, then the current time text,
            // hex-decoded.
            cardSn = "06" + cardSn + getCurrentTime();
            ReaderConfig.setPayload(HexUtil2.fromHex(cardSn));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台线程中读取，超时返回-5，等待被中断返回-7
     *
     * @param timeout 超时时间  ms
     * @return 读取结果
     */
    public int detectReader(long timeout) throws IOException {
        // Starts DetectThread and waits up to timeout ms; it returns -5 if the thread has not yet
        // stored a result, -7 if the wait is interrupted, or the value of readWithRetry.
        errorMessage = "";
        final Object lock = new Object();
        // Only index 0 is used, as a mutable result slot shared with DetectThread.
        final int[] result = {-5, 0};
        // The thread is started while lock is held, so its notify cannot come before wait()
        // releases the lock. A timeout of 0 waits with no limit.
        synchronized (lock) {
            lastResult = -1;
            new DetectThread(this, result, lock).start();
            try {
                lock.wait(timeout);
            } catch (InterruptedException e) {
                result[0] = -7;

                e.printStackTrace();
            }
        }
        return result[0];
    }

    /**
     * 资源回收
     */
    public void release() {
        // managerService and driver are used without null checks, so they must both exist.
        managerService.unRegisterReceiver();
        driver.close();
    }

    private IDecodeIDServerListener serverListener;

    /**
     * 服务器监测回调
     *
     * @param companyListener 回调处理
     */
    public void setServerListener(IDecodeIDServerListener companyListener) {
        this.serverListener = companyListener;
    }

    /**
     * 卡指令透传接口
     *
     * @param buffer 透传指令
     * @return 返回数据流
     * @throws IOException 读卡器未就绪或透传失败
     */
    public byte[] transmitCard(byte[] buffer) throws IOException {
        // Sends buffer as the body of command 0x12 and returns the reply body; a null reply or a
        // non-zero subcommand means failure.
        checkReaderReady();
        Packet packet = driver.transmit(new Packet()
                .setCommand((byte) 0x12)
                .setSubCommand((byte) 0x00)
                .setBody(buffer)
        );
        if ((packet == null) || (packet.getSubCommand() != 0x00))
            throw new IOException("TransmitCard失败");
        return packet.getBody();
    }

    /**
     * 读取序列号
     *
     * @return 返回号码
     * @throws IOException 读卡器未就绪
     */
    public String readCardSn() throws IOException {
        String result = null;
        checkReaderReady();
        // Command 0x28 returns the serial in the first 10 bytes of the reply body.
        Packet packet = driver.transmit(new Packet()
                .setCommand((byte) 0x28)
                .setSubCommand((byte) 0x00)
                .setChecksum((byte) 0x28));
        if (packet != null) {
            byte[] newbytes = packet.getBody();
            byte[] destbyte = new byte[16];
            // The 10 bytes are placed right-aligned in a 16-byte array, leaving 6 leading zero
            // bytes; a body shorter than 10 bytes throws.
            System.arraycopy(newbytes, 0, destbyte, 6, 10);

            // Returns null when the driver gives no reply.
            result = HexUtil2.toSpacedHex(destbyte, 0, 0, 16);
        }
        return result;
    }

    /**
     * 设置密钥
     *
     * @param buffer 密钥
     */
    public void setKey(byte[] buffer) {
        // Passes the key to the Bluetooth Reader object, not to this class's own key field used
        // for decryption.
        reader.setKey(buffer);
    }

    /**
     * 读取数据
     *
     * @return 返回信息
     * @throws IOException 读卡器未就绪或读取失败
     */
    public byte[] readBlock() throws IOException {
        // Command 0x11; a non-zero subcommand logs the whole reply packet in hex before the
        // IOException.
        checkReaderReady();
        Packet packet = driver.transmit(new Packet()
                .setCommand((byte) 0x11)
                .setSubCommand((byte) 0x00)
                .setChecksum((byte) 0x11));
        if ((packet == null) || (packet.getSubCommand() != 0)) {
            if (packet != null) {
                ReaderUtil.log("" + HexUtil2.toSpacedHex(
                        packet.toBytes(), 0, 0, packet.toBytes().length));
            }
            throw new IOException("");
        }
        return packet.getBody();
    }

    /**
     * 重置卡片信息
     *
     * @throws IOException 读卡器未就绪
     */
    public void resetCard() throws IOException {
        checkReaderReady();
        // The reply is ignored, so only an unready reader is reported.
        driver.transmit(new Packet()
                .setCommand((byte) 0x13)
                .setSubCommand((byte) 0x00)
                .setChecksum((byte) 0x13));
    }

    /**
     * 返回读卡器是否受支持
     *
     * @return True 支持    False 不支持
     */
    public boolean isSupported() {
        // Any reader whose manufacturer differs from the checked string counts as supported, and
        // so does a failure to get the name.
        boolean result = true;
        String manufacturer;
        try {
            manufacturer = getManufacturerName2();
        } catch (Throwable th) {//api 21才能使用
            Log.e("OTGReaderDrvier", "unsupport downer than api 21");
            return result;
        }
        if ("SUNRISE".equals(manufacturer)) {
            int year = 0;
            try {
                // Removes the run of zero bytes that readCardSn adds, then reads the remaining hex
                // as characters.
                byte[] readCardSn = HexUtil2.fromHex(readCardSn().replace("000000000000", ""));
                String temp = new String(readCardSn);
                // Characters 1 to 3 are read as a hex year: "7E1" gives 2017 and stays supported,
                // while "7E0" gives 2016.
                String yearTemp = temp.substring(1, 4);
                year = Integer.parseInt(yearTemp, 16);
                Log.d("OTGReaderDrvier", temp + "\n" + year);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If reading or parsing failed, year stays 0 and the reader is reported as
            // unsupported.
            if (year < 2017) result = false;
        }
        return result;
    }

    /**
     * UsbDevice.getManufacturerName needs API 21; on failure, or when no USB device is attached,
     * the result is an empty string.
     */
    @TargetApi(21)
    public String getManufacturerName2() {
        String manufacturerName = "";
        try {
            try {
                Iterator<UsbDevice> iterator = ((UsbManager) context.getSystemService(Context.USB_SERVICE))
                        .getDeviceList()
                        .values()
                        .iterator();
                // Only the first device from the map's iterator is checked, so with several
                // devices the choice depends on iteration order.
                manufacturerName = iterator.hasNext()
                        ? iterator.next().getManufacturerName()
                        : "";
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable th) {
        }
        return manufacturerName;
    }

    /**
     * 获取包含设备信息的数据包
     *
     * @return 返回设备包
     */
    public byte[] getDeviceInfo() {
        // An empty command returns the reader's raw info; at least 8 bytes are needed because
        // bytes 4 to 7 are read.
        byte[] buffer = driver.send_cmd_to_reader(new byte[]{});
        if ((buffer != null) && (buffer.length >= 8)) {
            byte[] reduData = new byte[4];
            // Those four bytes also become readerId, using the platform default charset.
            System.arraycopy(buffer, 4, reduData, 0, reduData.length);
            readerId = new String(reduData);
            Log.d("OTGReaderDrvier", readerId);
            // They are wrapped as the body of a command 0x0B packet, which DetectThread sends to
            // the first server.
            buffer = new Packet()
                    .setCommand((byte) 0x0B)
                    .setBody(reduData)
                    .setChecksum((byte) 0)
                    .toBytes();
        } else {
            buffer = null;
        }
        return buffer;
    }

    /**
     * 获取电池电量
     *
     * @return 返回电池电量
     * @throws IOException 读卡器未就绪或读取失败
     */
    public double readBattery() throws IOException {
        // Command -12 returns a float at body offset 0, read by the HTTP client helper.
        checkReaderReady();
        Packet packet = driver.transmit(new Packet()
                .setCommand((byte) -12)
                .setChecksum((byte) -12));
        if ((packet != null) && (packet.getSubCommand() == 0)) {
            float v = HttpClient.INSTANCE.bytesToFloat(packet.getBody(), 0);
            // Maps the 3.4–4.7 range to 0–1: a reading of 4.05 gives 0.65 / 1.3 = 0.5; readings
            // outside the range give values below 0 or above 1.
            return (v - 3.4) / (4.7 - 3.4);
        }
        // On failure the raw reply, or a note that there was none, is logged before the
        // IOException.
        if (packet != null) {
            Log.d("OTGReaderDrvier", "" + HexUtil2.toSpacedHex(
                    packet.toBytes(), 0, 0, packet.toBytes().length));
            ReaderUtil.log("" + HexUtil2.toSpacedHex(
                    packet.toBytes(), 0, 0, packet.toBytes().length));
        } else {
            Log.d("OTGReaderDrvier", "电量返回为空 ");
            ReaderUtil.log("电量返回为空 ");
        }

        throw new IOException("");
    }

    /**
     * 切换读卡器状态
     *
     * @return 成功返回0，失败返回-1
     */
    public int toggleMode() {
        // State 3 on success is the state checkReaderReady requires; a failed open sets state 0
        // and returns -1.
        int result = 0;
        if (driver.open()) {
            driver.setState(3);
        } else {
            driver.setState(0);
            result = -1;
        }
        return result;
    }

    /**
     * 获取网安卡信息
     */
    public IdentityCardMSG getCardMsg() {
        // The message from the most recent read that built one, or null if none has.
        return cardMsg;
    }

    /**
     * Background worker for detectReader; it writes the read result into the shared array and then
     * notifies the shared lock.
     */
    static class DetectThread extends Thread {

        final int[] results;
        final CardReader2 outer;
        final Object lock;

        DetectThread(CardReader2 cardreader2, int[] ai, Object obj) {
            super();
            outer = cardreader2;
            results = ai;
            lock = obj;
        }

        @Override
        public void run() {
            // Only for one access account: the support check runs first, and its result also sets
            // stopRequested, which later decides how runSession ends a session.
            if (outer.managerInfo.accessAccount() != null && outer.managerInfo.accessAccount().equals("china_telecom")) {
            outer.stopRequested = outer.isSupported();
                    byte[] deviceInfo;
                if (outer.stopRequested) {
                    ReaderUtil.log("N");
                    // When supported, the device-info packet is sent to the first configured
                    // server and the reply body becomes the reader key; a null reply is passed to
                    // setKey unchanged.
                    deviceInfo = outer.getDeviceInfo();
                    if (deviceInfo != null && deviceInfo.length > 0) {
                        ReaderServerInfo serverInfo = ((ReaderServerInfo) outer.managerInfo.theSetServer().get(0));
                        byte[] result = outer.sendRequest(deviceInfo,serverInfo.host(), serverInfo.port());
                        outer.setKey(result);
                    }
                } else {
                    ReaderUtil.log("O");
                }
            }
            // Stored before taking the lock, so detectReader may see it even when its wait has
            // already timed out.
            results[0] = outer.readWithRetry();//尝试读取
            // idInfoListener is not null-checked here, so it must be provided when detectReader is
            // used.
            outer.idInfoListener.onNetDelayChange(outer.lastResult);
            try {
                // Taking the lock here waits until detectReader has entered wait(), so the notify
                // is not lost.
                synchronized (lock) {
                    lock.notify();
                }
            } catch (Exception e) {
            }
        }
    }
}
