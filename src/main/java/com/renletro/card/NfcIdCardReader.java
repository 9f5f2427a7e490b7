package com.renletro.card;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.HttpClient;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ServerSession;
import com.renletro.reader.pos.IPOSCardReader;
import com.renletro.util.CardCrypto;
import com.renletro.util.HexUtil2;
import com.renletro.util.IdCardParser;

import java.util.Arrays;
import java.util.Map;

/**
 * POS非接读身份证：寻到卡后经解码服务器读取（CardSessionThread）
 */
public class NfcIdCardReader implements NfcAdapter.ReaderCallback {

    int progressLevel;
    int readMode;
    int failCode;
    ManagerInfo managerInfo;
    ReaderManagerService manager;
    String logTag = "NfcIdCardReader";
    IDecodeIDServerListener listener;
    NfcIdCardReader host;
    final Object lock = new Object();

    public IdentityCardZ card;

    private final Context context;
    private final IPOSCardReader reader;

    public NfcIdCardReader(Context context, IPOSCardReader reader, ManagerInfo managerInfo) {
        this.context = context;
        this.reader = reader;
        this.managerInfo = managerInfo;
        this.manager = ReaderManagerService.getManager();
        this.host = this;
        this.readMode = 2;
    }

    /**
     * 读身份证
     *
     * @param ms 超时毫秒
     * @return 0成功（结果在 card），其它为错误码
     */
    public int readCard(long ms) {
        failCode = -7;
        synchronized (lock) {
            reader.findIDCard(this);
            try {
                lock.wait(ms);
            } catch (InterruptedException e) {
                Log.e(logTag, "", e);
            }
        }
        return failCode;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        new CardSessionThread(this).start();
    }

    String getTerminalId() {
        return HttpClient.getDeviceSerial(context);
    }

    void handlerError(int code) {
        failCode = code;
    }

    /**
     * 经一台解码服务器读一次卡
     *
     * @return F2/F4 的数据，失败为null（错误码在 failCode）
     */
    byte[] runCardSession(ReaderServerInfo server) {
        ServerSession session = new ServerSession(null);
        session.setServer(server);
        try {
            int r = session.connectSam(managerInfo);
            if (r < 0) {
                failCode = -9;
                return null;
            }
            if (r > 0) {
                failCode = r;
                return null;
            }
            Packet p = session.exchange(new Packet().setCommand((byte) 0x90).setSubCommand((byte) 0));
            while (true) {
                if (p == null) {
                    failCode = -3;
                    return null;
                }
                if (p.getSubCommand() != 0 || p.getCommand() == (byte) 0xFF) {
                    failCode = -5;
                    return null;
                }
                if (p.getCommand() == (byte) 0xF2 || p.getCommand() == (byte) 0xF4) {
                    return p.getBody();
                }
                if (p.getCommand() != (byte) 0xA4 && p.getCommand() != (byte) 0xA5) {
                    failCode = -5;
                    return null;
                }
                byte[] answer = reader.transceive(p.getBody());
                if (answer == null || answer.length == 0) {
                    failCode = -6;
                    return null;
                }
                p = session.exchange(new Packet().setCommand(p.getCommand()).setSubCommand((byte) 0)
                        .setBody(Arrays.copyOf(answer, answer.length - 1)));
            }
        } finally {
            session.close();
        }
    }

    /**
     * 解析解码服务器返回的身份证数据（TLV：01 文字，02 照片，03 DN）
     */
    void parseIdCard(byte[] body) {
        byte[] data = body;
        if (managerInfo.authorise() && managerInfo.key() != null && !managerInfo.key().equals("")) {
            data = new CardCrypto().decrypt(body, HexUtil2.fromHex(managerInfo.key()));
        }
        IdentityCardZ idInfo = new IdentityCardZ();
        byte[] text = Arrays.copyOfRange(data, 3, 3 + 256);
        Map map = IdCardParser.parseIdCard(text, null);
        idInfo.originalBytes = text;
        idInfo.originalString = BytesText.toText(text);
        idInfo.name = (String) map.get("ID_NAME");
        idInfo.sex = (String) map.get("ID_GENDER_NAME");
        idInfo.ethnicity = (String) map.get("ID_NATION_NAME");
        idInfo.birth = (String) map.get("ID_BIRTHDAY");
        idInfo.birthPrim = idInfo.formatBirth(idInfo.birth);
        idInfo.address = (String) map.get("ID_ADDRESS");
        idInfo.cardNo = (String) map.get("ID_NUMBER");
        idInfo.authority = (String) map.get("ID_ASSIGN_ORG");
        idInfo.periodStart = (String) map.get("ID_VALID_FROM");
        idInfo.periodEnd = (String) map.get("ID_VALID_TO");
        idInfo.period = idInfo.periodStart + "-" + idInfo.periodEnd;
        idInfo.periodPrim = idInfo.formatPeriod(idInfo.periodStart, idInfo.periodEnd);
        int len = (data[260] & 0xFF) | (data[261] & 0xFF) << 8;
        idInfo.avatar = Arrays.copyOfRange(data, 262, 262 + len);
        if (data.length >= 262 + len + 3 + 16) {
            byte[] dn = Arrays.copyOfRange(data, 262 + len + 3, 262 + len + 3 + 16);
            idInfo.dn = HexUtil2.toSpacedHex(dn, 0, 0, dn.length);
        }
        card = idInfo;
    }
}
