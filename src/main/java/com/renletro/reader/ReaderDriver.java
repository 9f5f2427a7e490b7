/*
 * Runs a Bluetooth card reader and hands each read to a chain of remote servers. connect() checks
 * the reader link, authenticates and walks the server list: each attempt runs a ReadCardThread
 * through connectOnce, and the loop moves to the next server after retryLimit failures on one.
 * handleResponse turns a reply Packet into an IdentityCardZ, can also build a signed
 * IdentityCardMSG, and passes the result to the IdInfoListener. openReader must succeed before
 * connect or any single-command method, because each of those first calls ensureReady. The other
 * public methods each send one Packet through readerConn.transact and check the reply.
 */
package com.renletro.reader;

import android.util.Base64;
import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.codec.ByteUtil;
import com.renletro.config.ReaderConfig;
import com.renletro.bluetooth.Reader;
import com.renletro.card.BytesText;
import com.renletro.icardreader.model.IdentityCardMSG;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.util.CardCrypto;
import com.renletro.util.HexUtil2;
import com.renletro.util.IdCardParser;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderDriver {
    public int stateReady = 3;
    /**
     * Null until openReader, which builds a new link on every call; while it is null, connectOnce
     * returns -1 and ensureReady throws.
     */
    private BluetoothReader readerConn = null;
    /**
     * connectOnce blocks on this monitor with no timeout until another thread notifies it; it is
     * package-private, so other classes in the package can reach it.
     */
    Object connectLock = new Object();
    private Object managerLock = new Object();
    /**
     * Holds the elapsed value of the last ReadCardThread; connectTimed sets it to -1 before each
     * run.
     */
    long lastElapsed = 0;
    private String deviceAddress = "";
    public String lastCode = "";
    /**
     * Result of the latest connectOnce; connect returns it when retries or the preferred-server
     * fallback end.
     */
    private int lastStatus = -7;
    /**
     * Set only by probeCmdMode; disconnect uses it to choose between send_cmd_to_reader and
     * sendPing as the last message.
     */
    boolean cmdMode = false;
    Reader reader = new Reader();
    static final UUID serviceUuid = UUID.fromString("");
    String deviceId = "";
    private String[] tags = {"", "", "", "", ""};
    /**
     * First reader reply longer than 2 bytes. probeCmdMode and buildAuthCommand reuse it, so the
     * reader is asked only until one such reply is cached.
     */
    public byte[] cachedResponse;
    /**
     * Number of attempts in a row on one server before connect moves to the next slot.
     */
    public int retryLimit = 2;
    public long lastTimestamp = 0;
    public long lastTimeMillis = 0;
    /**
     * disconnect sets it to true; connect and connectTimed clear it. While it is true, the retry
     * loop stops and disconnect sends no final message.
     */
    boolean closed;
    IdInfoListener cardListener;
    StateListener stateListener;
    ReaderManagerService managerService;
    /**
     * Built again by handleResponse only when a sign string is set; otherwise it keeps its last
     * value, which may be null.
     */
    private IdentityCardMSG identityCardMsg;
    private RetryPolicy retryPolicy;
    ManagerInfo managerInfo;
    private IDecodeIDServerListener listener;
    private byte[] sessionKey;

    /**
     * Stores the collaborators, then calls initManager, which reports states 0 and 4 to the
     * listener. Only after that is the hex key parsed, so managerInfo must not be null.
     */
    public ReaderDriver(String deviceAddress,IdInfoListener cardListener,StateListener mstateListener, RetryPolicy retryPolicy, ManagerInfo managerInfo){
        this.deviceAddress = deviceAddress;
        this.cardListener = cardListener;
        stateListener = mstateListener;
        this.retryPolicy = retryPolicy;
        this.managerInfo = managerInfo;
        initManager();
        sessionKey = HexUtil2.fromHex(managerInfo.key());

    }

    /**
     * Starts one ReadCardThread and waits on connectLock until it is notified. The finally block
     * interrupts the thread, records its elapsed time and returns its result. Because the return
     * sits in finally, any exception thrown in the try is dropped.
     */
    private int connectOnce(ServerSession serverSession){
        int ret = -1;
        if (readerConn == null){
            return ret;
        }
        ReadCardThread t = new ReadCardThread(this,readerConn,serverSession);
        try {
            t.start();
            synchronized (connectLock) {
                connectLock.wait();
            }
        }catch (InterruptedException ie){
            ie.printStackTrace();
        }finally {
            t.interrupt();
            lastElapsed = t.getElapsed();
            return t.getResult();
        }
    }
    /**
     * A reply with command byte -12 (0xF4 as a signed byte) is always decrypted with the
     * configured key. Other replies are decrypted only when authorise() is true and the key is not
     * empty; otherwise the body is used as is.
     */
    private void handleResponse(Packet response){
        byte[] resp;
        if (response.getCommand() == -12){
            sessionKey = HexUtil2.fromHex(managerInfo.key());
            CardCrypto cardCrypto = new CardCrypto();
            resp  = cardCrypto.decrypt(response.getBody(),sessionKey);
        }else {
            if (managerInfo.authorise()&&managerInfo.key()!=null&&!managerInfo.key().equals("")){
                sessionKey = HexUtil2.fromHex(managerInfo.key());
                CardCrypto cardCrypto = new CardCrypto();
                resp  = cardCrypto.decrypt(response.getBody(),sessionKey);
            }else {
                resp  = response.getBody();
            }
        }

        IdentityCardZ idCard = new IdentityCardZ();
        // With no key, the raw undecoded body is delivered through idInfo alone and the method
        // returns early. idInfoText and idImage are not called on this path.
        if (managerInfo.key()==null || managerInfo.key().equals("")){
            idCard.originalStringNotDecode = new String(response.getBody());
            idCard.originalBytesNotDecode = response.getBody();
            if(cardListener!=null){
                cardListener.idInfo(idCard);
            }

            return;
        }
        // For this account the decrypted reply is JSON: the whole of resp is parsed as UTF-8 text,
        // while the 256 bytes from offset 3 are kept as originalBytes. The reply must therefore
        // hold at least 259 bytes, or arraycopy throws.
        if (managerInfo.accessAccount().equals("china_mobile")){
            byte[] idJson = new byte[256];
            System.arraycopy(resp,3,idJson,0,idJson.length);
            try {
                String strJson = new String(resp, "UTF-8");
                System.out.println(strJson.length());
                JSONObject JSbody = new JSONObject(strJson);
                idCard.originalString = BytesText.format(resp);
                idCard.originalBytes = idJson;
                idCard.name = JSbody.getString("name");
                idCard.address = JSbody.getString("address");
                idCard.authority = JSbody.getString("authority");
                idCard.birth = JSbody.getString("birth");
                idCard.birthPrim = idCard.formatBirth(JSbody.getString("birth"));
                idCard.cardNo = JSbody.getString("cardNo");
                idCard.ethnicity = JSbody.getString("ethnicity");
                idCard.period = JSbody.getString("period");
                // The period must have the form "start-end". Without a '-', t[1] throws
                // ArrayIndexOutOfBoundsException, and neither catch below handles it.
                String[] t = idCard.period.split("-");
                idCard.periodStart = t[0];
                idCard.periodEnd = t[1];
                idCard.periodPrim = idCard.formatPeriod(idCard.periodStart,idCard.periodEnd);
                idCard.sex = JSbody.getString("");
                // The formatted values replace the raw period and birth, but only after those raw
                // values have been used to derive periodPrim and birthPrim.
                idCard.period = idCard.periodPrim;
                idCard.birth = idCard.birthPrim;

                if (idCard.sex.equals("1")){
                    idCard.sex = "";
                }else {
                    idCard.sex = "";
                }

                // The picture comes as Base64 text and is stored as raw image bytes.
                idCard.avatar = Base64.decode(JSbody.getString("picture"), Base64.DEFAULT);

                idCard.dn = JSbody.getString("");
                idCard.UUID = JSbody.getString("UUID");
                idCard.nfcSignature = JSbody.getString("nfcSignature");
                idCard.timeTag = JSbody.getString("timeTag");

            } catch (JSONException e) {
                e.printStackTrace();
                // A missing JSON key is raised again as IllegalStateException, so the listener is
                // not called. UTF-8 is a required charset in Java, so the
                // UnsupportedEncodingException branch cannot occur in practice.
                throw new IllegalStateException(e);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            // Other accounts use a fixed binary layout: a 256-byte text block copied from offset
            // 3, where the two characters at block offset 248 choose the parser.
            byte[] idJson = new byte[256];
            System.arraycopy(resp,3,idJson,0,idJson.length);
            // The first matching branch wins. Any other idType, or a null one, falls through to
            // IdCardParser.
            String idType = IdentityCardZ.extract(idJson,248,2);
            if(idType!=null&&idType.equals("")){
                Map<String,String> info = IdentityCardZ.extractFPRIDInfo(idJson,null);
                idCard.originalString = BytesText.format(resp);
                idCard.originalBytes = idJson;
                idCard.idType = "";//身份证类型
                idCard.chineseName = info.get("ID_CHINESE_NAME");//中文名
                idCard.englishName = info.get("ID_NAME");;//英文名
                idCard.authorityCode = info.get("ID_ASSIGN_ORG");;//签发机关代码
                idCard.birth = info.get("ID_BIRTHDAY");;//出生日期
                idCard.birthPrim = idCard.formatBirth(info.get("ID_BIRTHDAY"));;//出生日期
                idCard.cardNo = info.get("ID_NUMBER");;//证件号码
                idCard.nationality = info.get("ID_NATION_NAME");;//国籍或地区代码
                idCard.sex = info.get("ID_GENDER_NAME");;//性别名称
                idCard.issuanceDate = info.get("ID_VALID_FROM");;//证件签发日期
                idCard.expiryDate = info.get("ID_VALID_TO");;//证件失效日期
            }else if(idType!=null&&idType.equals("")){
                // This branch also takes UUID from the device serial number and timeTag from the
                // current time, because the reply block does not carry them.
                Map<String,String> info = IdentityCardZ.extractGATIDInfo(idJson,null);
                idCard.originalString = BytesText.format(resp);
                idCard.originalBytes = idJson;
                idCard.idType = "";//身份证类型
                idCard.CertType = "";
                idCard.name = info.get("ID_NAME");//姓名
                idCard.address = info.get("ID_ADDRESS");//地址

                idCard.authority = info.get("ID_ASSIGN_ORG");//签发机关代码
                idCard.birth = info.get("ID_BIRTHDAY");//出生日期
                idCard.birthPrim = idCard.formatBirth(info.get("ID_BIRTHDAY"));;//出生日期
                idCard.cardNo = info.get("ID_NUMBER");//证件号码
                idCard.PassCardNo = info.get("ID_ACESSNUM");//通行证件号码
                idCard.PassNu = info.get("ID_SIGNNUM");//签发次数
                idCard.period = info.get("ID_VALID_FROM") + "-" + info.get("ID_VALID_TO");
                ReaderUtil.log(idCard.period);
                idCard.periodPrim = idCard.formatPeriod(info.get("ID_VALID_FROM"),info.get("ID_VALID_TO"));
                idCard.sex = info.get("ID_GENDER_NAME");;//性别名称
                idCard.periodStart = info.get("ID_VALID_FROM");
                idCard.periodEnd = info.get("ID_VALID_TO");
                idCard.UUID = managerInfo.getSerialNumber();
                idCard.timeTag = DeviceUtil.INSTANCE.currentTime();

            }else {

                Map<String,String> info = IdCardParser.parseIdCard(idJson,null);
                idCard.originalString = BytesText.format(resp);
                idCard.originalBytes = idJson;
                idCard.idType = "";//身份证类型
                idCard.name = info.get("ID_NAME");//姓名
                idCard.address = info.get("ID_ADDRESS");//地址

                idCard.authority = info.get("ID_ASSIGN_ORG");//签发机关代码
                idCard.birth = info.get("ID_BIRTHDAY");//出生日期
                idCard.birthPrim = idCard.formatBirth(info.get("ID_BIRTHDAY"));;//出生日期
                idCard.cardNo = info.get("ID_NUMBER");//证件号码
                idCard.ethnicity = info.get("ID_NATION_NAME");;//民族
                idCard.period = info.get("ID_VALID_FROM")+"-"+info.get("ID_VALID_TO");
                ReaderUtil.log(idCard.period);
                idCard.periodPrim = idCard.formatPeriod(info.get("ID_VALID_FROM"),info.get("ID_VALID_TO"));
                idCard.sex = info.get("ID_GENDER_NAME");;//性别名称
                idCard.periodStart = info.get("ID_VALID_FROM");
                idCard.periodEnd = info.get("ID_VALID_TO");
            }

            // The avatar length is a little-endian 16-bit value at resp[260..261], and the image
            // bytes start at 262. For example, bytes 0x00,0x04 give 0 + (4<<8) = 1024.
            int avatarLen = (resp[260]&0xFF)+((resp[261]&0xFF)<<8);
            Log.d("BTReaderDriver","len: "+ avatarLen);
            byte[] avatar = new byte[avatarLen];
            System.arraycopy(resp,262,avatar,0,avatar.length);
            idCard.avatar = avatar;
            // The 16-byte dn lies 3 bytes after the image and is read only if the reply is long
            // enough. With avatarLen 1024 the reply needs at least 262+1024+3+16 = 1305 bytes; if
            // it is shorter, dn stays unset.
            if (resp.length>=(262+avatarLen+3+16)){
                byte[] dn = new byte[16];
                System.arraycopy(resp,262+avatarLen+3,dn,0,dn.length);
                String ids = HexUtil2.toSpacedHex(dn,0,0,16);
                idCard.dn = ids;
                System.out.println(ids);
            }
            // A signed message is built only when a sign string is configured. Its fields are
            // chosen by idType, the same way as the parsers above.
            if (managerInfo.getMashanggouSign()!= null&&!managerInfo.getMashanggouSign().equals("")){
                identityCardMsg = new IdentityCardMSG();
                identityCardMsg.appToken = managerInfo.getMashanggouSign();
                identityCardMsg.appKey = "sunrise";
                if (idCard.idType!= null && idCard.idType.equals("")){
                    identityCardMsg.englishName = idCard.englishName;
                    identityCardMsg.nationality = idCard.nationality;
                    identityCardMsg.idType = "";
                    identityCardMsg.chineseName = idCard.chineseName;
                    identityCardMsg.idCardVersion = idCard.idCardVersion;
                    identityCardMsg.authorityCode = idCard.authorityCode;
                    identityCardMsg.birth = idCard.birth;
                    identityCardMsg.dn = idCard.dn;
                    identityCardMsg.cardNo = idCard.cardNo;
                    identityCardMsg.nationality = idCard.nationality;
                    identityCardMsg.issuanceDate = idCard.issuanceDate;
                    identityCardMsg.expiryDate = idCard.expiryDate;
                    identityCardMsg.reservedTerm = idCard.reservedTerm;
                }else if(idCard.idType!=null&&idCard.idType.equals("")){
                    identityCardMsg.Name = idCard.name;
                    identityCardMsg.Address = idCard.address;
                    identityCardMsg.IssuedAt = idCard.authority;
                    identityCardMsg.Born = idCard.birth;
                    identityCardMsg.CardNo = idCard.cardNo;
                    identityCardMsg.PassCardNo = idCard.PassCardNo;
                    identityCardMsg.PassNu = idCard.PassNu;
                    identityCardMsg.CertType = idCard.CertType;
                    identityCardMsg.EffectedDate = idCard.periodStart;
                    identityCardMsg.ExpiredDate = idCard.periodEnd;
                    identityCardMsg.Sex = idCard.sex;
                    identityCardMsg.Dn = idCard.dn;
                }else {
                    identityCardMsg.Name = idCard.name;
                    identityCardMsg.Address = idCard.address;
                    identityCardMsg.IssuedAt = idCard.authority;
                    identityCardMsg.Born = idCard.birth;
                    identityCardMsg.CardNo = idCard.cardNo;
                    identityCardMsg.Nation = idCard.ethnicity;
                    identityCardMsg.EffectedDate = idCard.periodStart;
                    identityCardMsg.ExpiredDate = idCard.periodEnd;
                    identityCardMsg.Sex = idCard.sex;
                    identityCardMsg.Dn = idCard.dn;
                }


                // contentSign is computed before the avatar is attached, so the image is not part
                // of it. The image has its own photoSign below.
                Map<String, String> params = DeviceUtil.INSTANCE.buildCardParams(identityCardMsg);
                String sign = DeviceUtil.INSTANCE.signParams(params);
                identityCardMsg.contentSign = sign;
                Log.i("BTReaderDriver", "sign:" + sign);

                // The image is sent as a BMP data URI. NO_WRAP already leaves out line breaks, so
                // the replace call finds nothing to remove.
                String img = "data:image/bmp;base64,"+Base64.encodeToString(idCard.avatar, Base64.NO_WRAP).replace("\n","");
                Log.i("BTReaderDriver",""+img);
                identityCardMsg.avatar = img;

                // photoSign is md5Hex over appKey, then appToken, then the full data URI, joined
                // in that order.
                String str = identityCardMsg.appKey + identityCardMsg.appToken+img;//计算签名
                String sign2 = DeviceUtil.INSTANCE.md5Hex(str);
                identityCardMsg.photoSign = sign2;
                Log.i("BTReaderDriver", "imgsign:" + sign2);
            }
        }
        // Callbacks run in a fixed order: raw block bytes, then image bytes, then the full record.
        if(cardListener!=null){
            cardListener.idInfoText(idCard.originalBytes);
            cardListener.idImage(idCard.avatar);
            ReaderUtil.log("idImageLen:"+idCard.avatar.length);
            cardListener.idInfo(idCard);
        }
    }
    /**
     * Makes one TCP exchange: connect timeout 4 s, read timeout 7 s. The reply is read as a 2-byte
     * head, a 2-byte length, a command byte, a subcommand byte, length-2 body bytes and a checksum
     * byte. For example, a length of 18 gives a 16-byte body. Socket and IO errors are logged and
     * give null.
     */
    final byte[] sendAndReceive(byte[] data,String ip,int port){
        byte[] ret = null;
        Socket socket = null;
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        try {
            socket = new Socket();
            socket.setTrafficClass(0x12);
            socket.setReceiveBufferSize(64);
            socket.setSendBufferSize(64);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(7000);
            socket.bind(null);
            socket.connect(new InetSocketAddress(ip,port),4000);
            Log.e("",ip+":"+port);
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataOutputStream.write(data,0,data.length);
            dataOutputStream.flush();
            dataInputStream = new DataInputStream(socket.getInputStream());
            if (dataInputStream!=null) {
                byte[] head = new byte[2];
                dataInputStream.readFully(head); //head
                byte[] temp = new byte[2];
                dataInputStream.readFully(temp); //length
                int _len = ByteUtil.toInt(false,0,2,temp);
                byte over2 = dataInputStream.readByte();
                byte over3 = dataInputStream.readByte();
                // The length counts the command and subcommand bytes as well as the body. A length
                // below 2 gives a negative array size, which throws an unchecked exception that is
                // not caught here.
                byte[] _itemData = new byte[_len-2];
                dataInputStream.readFully(_itemData);
                byte over4 = dataInputStream.readByte();
                //看看返回啥
                Packet packet = new Packet().setCommand(over2).setSubCommand(over3).setMagic(head).setChecksum(over4).setBody(_itemData);
                Log.d("BTReaderDriver","return key length:" + packet.toBytes().length);
                ret = packet.getBody();
            }else {
                throw new IOException("无法获取输入流");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }finally {
            try {
                if (dataOutputStream != null)
                    dataOutputStream.close();
                if (dataInputStream != null)
                    dataInputStream.close();
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Formats the current time with the default locale; configureSession adds the result to the
     * time info it sends to the reader.
     */
    public static String formatNow() {
        SimpleDateFormat dfo = new SimpleDateFormat("", Locale.getDefault());
        return dfo.format(new Date());
    }
    /**
     * Called from the constructor, so managerService is normally set before connect runs. The
     * listener sees state 0 and then state 4.
     */
    private void initManager(){
        managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);
        if (stateListener !=null){
            stateListener.stateChanged(0);
            stateListener.stateChanged(4);
        }
    }
    /**
     * Creates a fresh random id as the sign random and sets connect method 1. It then requires a
     * ready reader, configures the session for one account, authenticates, and walks the server
     * list. It returns -1 if the reader is not ready, -10 if there is no manager or no server, -11
     * if authentication fails, -5 if interrupted, and otherwise the last attempt's status.
     */
    final int connect() {

        GuidUtils.getInstance().newRandom();
        String rd32 = GuidUtils.getInstance().getCurrentId();
        managerInfo.setSignRandom(rd32);
        managerInfo.setConnectMethod(1);
        try {
            ensureReady();
            if(managerInfo.accessAccount().equals("unicom_china")){
                configureSession();// 配置会话参数
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("BTReaderDriver","",e);
            ReaderUtil.log(e.getMessage());
            return -1;
        }
        ServerSession serverSession = new ServerSession(stateListener);
        try {
            // Waits only if managerService is still null. If it is still null after waking, the
            // method gives -10.
            synchronized (managerLock){
                if (managerService == null)
                    managerLock.wait();
            }
            if (managerService == null){
                return -10;
            }
            int state = ReaderAuthenticator.INSTANCE.authenticate(managerInfo);
            if (state!= 0) {
                Log.e("BTReaderDriver", "reqAuth : " + state);
                return -11;
            }

            List<ReaderServerInfo> serverInfos = managerInfo.theSetServer();
            if (serverInfos == null || serverInfos.size() == 0){
                return -10;
            }
            int slot;
            boolean first = true;
            // Starts at the saved server index. trySlot is the slot just before it, with
            // wrap-around, and marks the point where every server has been tried. For example,
            // with 3 servers and index 0, trySlot is 2: the loop moves 0→1→2 and breaks once slot
            // 2 has also used up its retries.
            int trySlot = slot = managerService.getServerIndex();
            trySlot = trySlot>0?trySlot-1:serverInfos.size()-1;
            int tryCountPServ = 0;
            int tryCountCServ = 0;
            closed = false;
            do {
                // The first pass only assigns the server. Later passes move to the next slot only
                // when the current server has failed retryLimit times in a row.
                if (tryCountPServ!= 0){
                    if (tryCountCServ>=retryLimit){
                        // every server has been tried once
                        if (slot == trySlot)
                            break;
                        slot++;
                        if (slot>=serverInfos.size())
                            slot = 0;
                        ReaderUtil.log(""+serverSession.getServer()+"] 已经连续 2 次失败，切换到下一个服务器");
                        Log.d("BTReaderDriver",""+serverSession.getServer()+"] 已经连续 2 次失败，切换到下一个服务器");
                        serverSession.setServer(serverInfos.get(slot%serverInfos.size()));
                        tryCountCServ = 0;
                    }
                }else {
                    serverSession.setServer(serverInfos.get(slot%serverInfos.size()));
                }
                try {
                    // A 50 ms pause between attempts; an interrupt here is ignored.
                    Thread.sleep(50);
                }catch (InterruptedException ie){}
                ReaderUtil.log(""+serverSession.getServer()+"");
                ReaderUtil.log(""+(tryCountPServ+1) +"");
                // The optional listener gets the host, the port and the attempt number on this
                // server.
                if (this.listener != null)
                    this.listener.getThisServer(serverSession.getServer().host(),serverSession.getServer().port(),tryCountCServ+1);
                lastStatus = connectOnce(serverSession);
                tryCountPServ++;
                tryCountCServ++;
                Log.d("BTReaderDriver","tryCountPServ:"+tryCountCServ);
                // A -8 on the very first attempt ends the call at once. -10, -11 and any positive
                // status end it at any time. 0 saves the slot so the next connect starts there.
                // Other negative values go on retrying.
                if (first && lastStatus == -8)
                    return lastStatus;
                if (lastStatus == -10 || lastStatus==-11 || lastStatus > 0)
                    return lastStatus;
                if (lastStatus == 0){
                    managerService.saveServerIndex(slot);
                    return lastStatus;
                }
                first = false;
            } while (retryPolicy != null && retryPolicy.tryAgain(tryCountPServ + 1) && !closed);

            
            // Reached when the loop ends without a decisive status, including after a break.
            // Unless the account is china_telecom and when a host is set, each preferred server is
            // tried once in order, stopping at the first 0. The list is copied into a new
            // ArrayList before iteration.
            if(!managerInfo.accessAccount().equals("china_telecom") && managerService.getManagerInfo().host()!=null && !managerService.getManagerInfo().host().equals("")){
                List<ReaderServerInfo> preferServerList = new ArrayList<>(managerService.getManagerInfo().preferServers());
                for (int i = 0; i < preferServerList.size(); i++) {
                    serverSession.setServer(preferServerList.get(i));
                    lastStatus = connectOnce(serverSession);
                    if (lastStatus == 0)
                        break;
                }

            }

            return lastStatus;
        }catch (InterruptedException ie){
            ie.printStackTrace();
            Log.e("BTReaderDriver","",ie);
            ReaderUtil.log(ie.getMessage());
            return -5;
        }finally {
            disconnect();
            serverSession.close();
        }
    }
    /**
     * The reader link must exist and report state 3. Otherwise the state, or the fact that the
     * link is null, is logged and an IOException is thrown.
     */
    private void ensureReady()throws IOException{
        if (readerConn != null && readerConn.getState() == 3)
            return;
        if (readerConn != null)
            ReaderUtil.log("reader state: " + readerConn.getState());
        else
            ReaderUtil.log("reader null");
        throw new IOException("");
    }
    /**
     * Writes fixed flags to ReaderConfig, then vendor info from the reader id, the device address
     * and the time info "06" + id + time. Any failure, including an IOException from readDeviceId,
     * is caught here, so connect goes on.
     */
    private void configureSession(){
        try {
            ReaderConfig.setSimFlag((byte) 0x01);
            ReaderConfig.setDeviceType((byte) 0x01);
            ReaderConfig.setLoginState((byte) 0x00);
            ReaderConfig.setTradeMode((byte) 0x01);
            ReaderConfig.setCommandVersion((byte) 0x06);
            String did = readDeviceId();
            byte [] tmp = HexUtil2.fromHex(did);
            ReaderConfig.setVendorInfo(tmp);
            // An odd-length address gets a trailing "0" so that it parses as whole bytes; for
            // example "ABC" becomes "ABC0", which gives 2 bytes.
            tmp = HexUtil2.fromHex(deviceAddress.length()%2!=0?deviceAddress+"0": deviceAddress);
            ReaderConfig.setDeviceAddress(tmp);
            String timestr = formatNow();
            tmp = HexUtil2.fromHex("06" + did + timestr);
            ReaderConfig.setTimeInfo(tmp);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Runs connect on a worker thread and waits up to time ms for it; with time 0, Object.wait
     * waits with no limit. If the wait ends first, the result stays -7. The finally block
     * disconnects, which sets closed and stops the worker's retry loop.
     */
    public int connectTimed(long time)throws IOException{
        lastCode = "";
        closed = false;
        ReaderManagerService.getManager().setIsBusy(true);
        final Object lock = new Object();
        final int[] state = { -7,0};
        synchronized (lock){
            lastElapsed = -1;
            // The worker is started while lock is held, so its notifyAll cannot run before wait
            // releases the lock and the wake-up cannot be lost.
            new Thread(){
                public void run(){
                    state[0] = ReaderDriver.this.connect();
                    synchronized (lock){
                        lock.notifyAll();
                    }
                }
            }.start();
            try {
                lock.wait(time);
            }catch (InterruptedException ie){
                ie.printStackTrace();
            } finally {
                disconnect();
            }
        }
        ReaderManagerService.getManager().setIsBusy(false);
        return state[0];
    }
    /**
     * Any earlier link is disconnected first, with errors ignored, and a new one is always built.
     * The address given here opens the link; configureSession uses the address passed to the
     * constructor.
     */
    public int openReader(String deviceAddress){

        if (readerConn == null){
            readerConn = new BluetoothReader(stateListener);
        }else {
            try {
                readerConn.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
            readerConn = new BluetoothReader(stateListener);
        }

        return readerConn.connect(deviceAddress);
    }
    /**
     * Sends one final message only if the driver is not already closed, so later calls skip it.
     * closed is set only when nothing above throws, and exceptions are logged.
     */
    public void disconnect(){
        try {
            if (readerConn != null){
                if (!closed){
                    if (cmdMode)
                        readerConn.send_cmd_to_reader(new byte[]{});
                    else
                        readerConn.sendPing();
                    Log.d("BTReaderDriver", "");
                }
                readerConn.disconnect();
            }
            closed = true;
        }catch (Exception e){
            e.printStackTrace();

        }
    }
    public void setListener(IDecodeIDServerListener listener){
        this.listener = listener;
    }
/*
* 读卡器操作方法
* */
    /*
    * 透传
    * */
    public byte[] transmitCard(byte[] ApduCmd) throws IOException{
        // A null reply or a non-zero subcommand is treated as failure.
        ensureReady();
        Packet p = readerConn.transact(new Packet().setCommand((byte)0x12).setSubCommand((byte)0x00).setBody(ApduCmd));
        if (p == null || p.getSubCommand() != 0)
            throw new IOException("TransmitCard失败");
        return p.getBody();
    }

    /*
    * 读取读卡器id串
    * */
    public String readDeviceId() throws IOException{
        ensureReady();
        // The first 10 body bytes are copied into bytes 6–15 of a 16-byte buffer, leaving the
        // first 6 bytes zero, and rendered as spaced hex. A body shorter than 10 bytes throws.
        Packet p = readerConn.transact(new Packet().setCommand((byte)0x28).setSubCommand((byte)0x00).setChecksum((byte)0x28));
        if (p == null)
            return null;
        byte[] buf = p.getBody();
        byte[] buf2 = new byte[16];
        System.arraycopy(buf,0,buf2,6,10);
        String s = HexUtil2.toSpacedHex(buf2,0,0,16);
        return s;
    }
    /**
     * Forwards the key to the Reader held in the reader field.
     */
    public void setKey(byte[] key){
        reader.setKey(key);
    }

    /*
    * 读取uid
    * */
    public String readUid() throws IOException{
        ensureReady();
        // Sends the same command as readDeviceId but reads the body as text.
        Packet p = readerConn.transact(new Packet().setCommand((byte)0x28).setSubCommand((byte)0x00).setChecksum((byte)0x28));
        if (p == null)
            return null;
        byte[] buf = p.getBody();
        String s = new String(buf);
        StringBuffer sbf = new StringBuffer("");
        try{
            // Keeps char 0, turns hex chars 1–3 into decimal, keeps char 4, turns hex char 5 into
            // decimal, and turns the hex rest into decimal padded to at least 5 digits. For
            // example, "A01FB3000C8" gives A+31+B+3+"00200" = "A31B300200". Any parse error,
            // including a rest too large for int, gives "".
            sbf.append(s.charAt(0)).append(String.valueOf(Integer.parseInt(s.substring(1,4),16))).append(String.valueOf(s.charAt(4))).append(String.valueOf(Integer.parseInt(String.valueOf(s.charAt(5)),16)));
            s = String.valueOf(Integer.parseInt(s.substring(6,s.length()),16));
            while (s.length()<5){
                s = "0" + s;
            }
            sbf.append(s);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return "" + sbf.toString();
    }

    /*
    * 读取终端信息
    * */
    public String readTerminalInfo() throws IOException{
        ensureReady();
        // A null reply gives null and a null body gives "". Otherwise the body is decoded with the
        // platform default charset.
        Packet p = readerConn.transact(new Packet().setCommand((byte)0x26).setSubCommand((byte)0x00).setChecksum((byte)0x26));
        if (p == null)
            return null;
        byte[] buf = p.getBody();
        if (buf == null)
            return "";
        else
            return new String(buf);
    }

    /*
    * 上电
    * */
    public byte[] powerOnCard() throws IOException{
        // On failure the raw reply is logged as hex, or a note that the reply was empty, before
        // the exception is thrown.
        ensureReady();
        Packet p = readerConn.transact(new Packet().setCommand((byte)0x11).setSubCommand((byte)0x00).setChecksum((byte)0x11));
        if (p == null || p.getSubCommand() != 0) {
            if (p != null) {
                Log.d("BTReaderDriver","" + HexUtil2.toSpacedHex(p.toBytes(), 0, 0, p.toBytes().length));
                ReaderUtil.log("" + HexUtil2.toSpacedHex(p.toBytes(), 0, 0, p.toBytes().length));
            } else {
                Log.d("BTReaderDriver","上电返回为空 ");
                ReaderUtil.log("上电返回为空 ");
            }
            throw new IOException("");
        }
        return p.getBody();
    }

    /*
     * 下电
     * */
    public void powerOffCard() throws IOException{
        ensureReady();
        // The reply is ignored, so only the ready check can fail here.
        readerConn.transact(new Packet().setCommand((byte)0x13).setSubCommand((byte)0x00).setChecksum((byte)0x13));
    }

    /*
    * 读取电池电量
    * */
    public double readBatteryLevel() throws IOException {
        ensureReady();
        // The request sets no subcommand; the reply's subcommand must still be 0.
        Packet p = readerConn.transact(new Packet().setCommand((byte) 0xf4).setChecksum((byte) 0xf4));
        if (p == null || p.getSubCommand() != 0){
            if (p != null) {
                Log.d("BTReaderDriver", "" + HexUtil2.toSpacedHex(p.toBytes(), 0, 0, p.toBytes().length));
                ReaderUtil.log("" + HexUtil2.toSpacedHex(p.toBytes(), 0, 0, p.toBytes().length));
            } else {
                Log.d("BTReaderDriver","电量返回为空 ");
                ReaderUtil.log("电量返回为空 ");
            }
            throw new IOException("");
        }
        float level = DeviceUtil.INSTANCE.bytesToFloat(p.getBody(), 0);
        // A linear map with 3.4 → 0 and 4.7 → 1; for example 4.05 → 0.65/1.3 = 0.5. The result is
        // not clamped, so readings outside that range fall below 0 or above 1.
        return (level - 3.4)/1.3000000000000003;
    }

    /**
     * A reply longer than 2 bytes turns on command mode and is cached; after that the cached reply
     * is reused. With no cache, readerConn must already exist.
     */
    public boolean probeCmdMode(){
        boolean ok = true;
        byte[] msg = cachedResponse != null ? cachedResponse : readerConn.send_cmd_to_reader(new byte[]{});
        if (msg == null || msg.length <= 2) {
            ok = false;
            ReaderUtil.log("");
            cmdMode = false;
        }
        else{
            ReaderUtil.log("");
            cmdMode = true;
            cachedResponse = msg;
        }
        return ok;
    }

    /**
     * Takes the 4 bytes at offset 4 of the reply as deviceId, so the reply needs at least 8 bytes,
     * and wraps them in a packet. It returns null if no reply longer than 2 bytes is available,
     * and it does not cache the reply.
     */
    public byte[] buildAuthCommand(){
        byte[] msg = cachedResponse != null ? cachedResponse : readerConn.send_cmd_to_reader(new byte[]{});
        if (msg != null && msg.length > 2){
            byte[] idCmd = new byte[4];
            System.arraycopy(msg, 4, idCmd, 0, idCmd.length);
            deviceId = new String(idCmd);
            Log.d("BTReaderDriver",deviceId);
            Packet p = new Packet().setCommand((byte)0xb).setBody(idCmd).setChecksum((byte)0x0);
            byte [] data = p.toBytes();
            return data;
        }
        return null;
    }

    /**
     * Returns the message from the last signed read, or null if none has been built.
     */
    public IdentityCardMSG getIdentityCardMsg(){
        return identityCardMsg;
    }


}
