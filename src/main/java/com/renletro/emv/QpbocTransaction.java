/*
 * Runs a card transaction on the shared PosEmvCoreManager kernel and hands its outcome either to
 * ResultNotifier or to a step message for the EmvTransactionHandler. getInstance lazily creates
 * the single instance, the AppConfig reference and the initialised kernel, all held in static
 * fields that every method reads. doPreProc sets terminal attributes, capabilities, merchant name
 * and amount; selectAndTransact then builds the application list and selects in the mode set by
 * appListMode and normalFlow. runQpbocFlow continues through processing, verification, record
 * reading, a blacklist check and QPbocFdda, and on success packs tag data and TLV fields into the
 * result. runSimpleFlow stops after reading card details into app.dataStore and cardRecord.
 */
package com.renletro.emv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.emvcore.PosEmvParam;
import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.intent.IcResultBuilder;
import com.renletro.intent.PaymentConfig;
import com.renletro.intent.ResultPacket;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.ByteUtil;
import com.renletro.emv2.CardUtil;
import com.renletro.emv2.HexUtil2;
import com.renletro.emv2.HexUtil3;
import com.renletro.emv2.PosHelper;
import com.renletro.hardware.ServiceManager2;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QpbocTransaction {
    int fallbackMode = 0;

    /**
     * Shared configuration whose dataStore carries transaction type, step, result and card data
     * between this class and the handler; getInstance fills it when null and setApp replaces it.
     */
    static AppConfig app = null;
    public static PaymentConfig paymentConfig = null;

    /**
     * Kernel handle shared by all instances; getInstance obtains it and calls EmvEnvInit once, and
     * the 280/281 branches of both flows repeat that if it is still null.
     */
    public static PosEmvCoreManager emvCore = null;

    /**
     * Instance returned by getInstance; the constructor is public, so other instances can exist,
     * and they all share the static fields.
     */
    private static QpbocTransaction instance = null;

    /**
     * Mode passed to EmvCreateAppList. At 0, selection goes through EmvSelectApp or
     * PiccSelectAppNoGPO; at 1, it goes through EmvSelectAppForLog. Each flow resets it to 0 and
     * sets it to 1 only for transaction type 281.
     */
    private static int appListMode = 0;

    /**
     * When false and appListMode is 0, selection uses PiccSelectAppNoGPO instead of EmvSelectApp;
     * each flow sets it false for types 280 and 281 and true otherwise.
     */
    private static boolean normalFlow = true;
    /**
     * Card details collected by runSimpleFlow; each call replaces it with a fresh packet before
     * any step can fail, so it never carries a previous card's fields into a new run.
     */
    public static ResultPacket cardRecord = null;

    final int codeTwo = 2;
    final int codeSeven = 7;
    final int codeFive = 5;
    final int codeFourteen = 14;
    final int codeFifteen = 15;
    final int codeNine = 9;
    final int codeTen = 10;
    final int codeFour = 4;
    final int codeTwenty = 20;
    final int codeTwentyTwo = 22;
    final int codeThirteen = 13;
    final int codeTwentyOne = 21;
    final int codeThree = 3;
    final int codeEleven = 11;
    final int codeSix = 6;
    final int codeEight = 8;
    final int codeOne = 1;
    public boolean reversalPending = false;
    final int codeTwentyThree = 23;

    /**
     * Posts delayedTask on the main looper; like the handler field further down, it reads
     * AppConfig's context while the object is constructed, so that context must be set before the
     * first instance is made.
     */
    Handler mainHandler = new Handler(AppConfig.getInstance().context.getMainLooper());

    final int secondCodeTen = 10;
    final int codeTwelve = 12;

    private static String activityName = "QPbocActivity";

    /**
     * Tag for the android.util.Log calls in checkAppList; the other methods log through Logger
     * instead.
     */
    private static String logTag = "AIDLQPBOC";

    public Intent resultIntent = null;

    PbocController reversalData = null;

    private Intent predata = null;

    public QpbocTransaction() {

    }

    /**
     * Lazily creates and caches three shared objects in order: the config, the instance, then the
     * kernel with EmvEnvInit. Later calls reuse them, so EmvEnvInit runs here only while emvCore
     * is null.
     */
    public static QpbocTransaction getInstance() {
        if (app == null) {
            app = AppConfig.getInstance();
        }
        if (instance == null) {
            Logger.logError(QpbocTransaction.class, "实例化QPbocActivity");
            instance = new QpbocTransaction();
        }
        if (emvCore == null) {
            Logger.logError(QpbocTransaction.class, "初始化emv内核");
            emvCore = PosEmvCoreManager.getDefault();
            emvCore.EmvEnvInit();
        }
        return instance;
    }

    /**
     * Reads the kernel's card log entry by entry, starting at index 1, and collects the strings
     * until the kernel returns null, so at most 99 entries come back.
     */
    final List readTransLogs() {
        Logger.logError(getClass(), "getLastTenDetailInquiryInfo() >>>>>");
        List detailInfoList = new ArrayList();
        String detailLog = null;
        String strR = null;
        for (int i = 1; i < 100; i++) {
            Logger.logError(getClass(), "读取第" + i + "条记录");
            try {
                detailLog = emvCore.EmvReadCardLog(i);
            } catch (Exception e) {
                strR = "读取日志出现异常 = " + e.getMessage();
                Logger.logError(getClass(), strR);
            }
            Logger.logError(getClass(), "detailLog = " + detailLog);
            // A null entry marks the end of the log; if the very first read is null, the list
            // comes back empty.
            if (detailLog == null) {
                Logger.logError(getClass(), "log is null ....");
                break;
            }
            detailInfoList.add(detailLog);
        }
        Logger.logError(getClass(), "end getLastTenDetailInquiryInfo()");
        return detailInfoList;
    }

    /**
     * Maps bits 5 and 4 of the given byte to a single flag bit: 2 gives 0x80, 1 gives 0x40, 3
     * gives 0x20 and 0 gives 0. buildField55 uses it to derive a CID from the fifth IAD byte when
     * the kernel has no 9F27 value.
     */
    public byte getCvmBits(byte paramByte) {
        byte b = 0;
        // Masking with 0x30 and shifting by 4 leaves a value from 0 to 3. For 0x25, 0x25 & 0x30 is
        // 0x20, shifting gives 2, and 128 cast to byte is 0x80 (-128).
        byte func = (byte) ((paramByte & 0x30) >> 4);
        switch (func) {
            case 2:
                b = (byte) (b + 128);
                break;
            case 1:
                b = (byte) (b + 64);
                break;
            case 3:
                b = (byte) (b + 32);
                break;
        }
        return b;
    }


    /**
     * Prepares the kernel for one transaction: channel, terminal functions, QPBOC attributes for
     * type 258, transaction info, capabilities and merchant name, then the amount and EmvPreProc.
     * Returns 0 on success and -1 when EmvPreProc reports any nonzero code; the flows call it with
     * amount "0" for types 280 and 281.
     */
    public int doPreProc(String strAmt) {
        int ret = 0;
        Logger.logError(getClass(), "DoPreProc>>>>>>  strAmt :" + strAmt);
        emvCore.EmvSetTransChannel(4);

        // The enabled flag in AppConfig decides whether PICC support is added to QPBOC; for type
        // 258 with forced online disabled, this choice is overwritten below with QPBOC plus ICC.
        if (AppConfig.getInstance().enabled) {
            emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC);
        } else {
            emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC | PosEmvCoreManager.SUPPORT_PICC);
        }

        Logger.logError(getClass(),
                "mApp.mCurrTran.getType() = " + app.dataStore.getTransactionType());

        // Only type 258 adjusts the QPBOC terminal attributes; other types keep whatever the
        // kernel already holds.
        if (app.dataStore.getTransactionType() == 258) {

            if (app.dataStore.isForceOnlineDisabled()) {
                Logger.logError(getClass(), "不强制联机");
                byte[] attr = emvCore.QPbocGetTerminalTransAttr();
                // Clearing the top bit of the second attribute byte turns off the bit that the
                // other branch sets; for example, 0xC0 becomes 0x40. The changed array is then
                // written back with QPbocSetTerminalTransAttr.
                attr[1] = (byte) (attr[1] & 0x7F);
                emvCore.QPbocSetTerminalTransAttr(attr);
                emvCore.EmvSetTermFunc(PosEmvCoreManager.SUPPORT_QPBOC | PosEmvCoreManager.SUPPORT_ICC);
            } else {

                Logger.logError(getClass(), "强制联机");
                Logger.logError(getClass(),
                        "mPosEmv.QPbocGetTerminalTransAttr() "
                                + ByteUtil.toSpacedHex(
                                emvCore.QPbocGetTerminalTransAttr(),
                                emvCore.QPbocGetTerminalTransAttr().length));

                // The step is recorded as 258 before the attributes change. With a first byte of
                // 0x00 the two ORs give 0x36, and the second byte gains 0x80 before the array is
                // written back.
                app.dataStore.setTransStep(258);
                byte[] tmpTransAttr = emvCore.QPbocGetTerminalTransAttr();

                tmpTransAttr[0] = (byte) (tmpTransAttr[0] | 0x30);
                tmpTransAttr[0] = (byte) (tmpTransAttr[0] | 0x06);
                tmpTransAttr[1] = (byte) (tmpTransAttr[1] | 0x80);
                //set qpboc trans attribute
                emvCore.QPbocSetTerminalTransAttr(tmpTransAttr);
            }
        }
        // Every transaction type gets bTransType 0x02 here, whatever the type stored in dataStore.
        PosTermInfo posTermInfo = emvCore.EmvGetTermInfo();
        posTermInfo.bTransType = 0x02;
        emvCore.EmvSetTermInfo(posTermInfo);

        PosEmvParam posEmvParam = emvCore.EmvGetTermPara();

        // Extra capability bits are set only when forced online is not disabled; ExCapability[3]
        // gains 0x40 while Capability[1] is replaced outright rather than ORed.
        if (!app.dataStore.isForceOnlineDisabled()) {
            posEmvParam.ExCapability[3] |= 0x40;
            // 0xE9 already contains the 0x20 bit, so after the next line Capability[1] stays 0xE9.
            posEmvParam.Capability[1] = (byte) 0xe9;
            posEmvParam.Capability[1] |= (byte) 0x20;
        }

        String name = app.store.getName();
        byte[] name_however;
        // The merchant name is encoded as GB2312, the field is space-filled with the encoded space
        // byte, and the name is copied in, cut to the field length; if MerchName held 20 bytes, a
        // 30-byte name would keep its first 20.
        try {
            name_however = name.getBytes("gb2312");
            byte[] no = " ".getBytes("gb2312");
            Arrays.fill(posEmvParam.MerchName, no[0]);

            System.arraycopy(name_however, 0, posEmvParam.MerchName, 0, Math.min(name_however.length, posEmvParam.MerchName.length));
            Logger.logError(getClass(), "设置商户信息  name:" + name);
            // The parameters, including the capability changes above, are written back only inside
            // this try, so an UnsupportedEncodingException skips EmvSetTermPara and leaves the
            // kernel's earlier parameters in place.
            emvCore.EmvSetTermPara(posEmvParam);
            Logger.logError(getClass(), "emv内核参数:" + emvCore.EmvGetTermPara().toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The amount is given to the kernel before EmvPreProc, which receives the same string; a
        // nonzero kernel code is collapsed to -1, so callers never see the kernel's own value.
        emvCore.EmvInputAmt(strAmt, null);
        ret = emvCore.EmvPreProc(strAmt);
        if (ret != 0) {
            Logger.logError(getClass(), "mPosEmv.EmvPreProc(strAmt) 失败");
            ret = -1;
        } else {
            Logger.logError(getClass(),
                    "mPosEmv.QPbocGetTerminalTransAttr() "
                            + ByteUtil.toSpacedHex(
                            emvCore.QPbocGetTerminalTransAttr(),
                            emvCore.QPbocGetTerminalTransAttr().length));
        }

        return ret;

    }

    /**
     * Walks a field-55 byte array element by element and logs each tag, length and value; it
     * changes nothing and returns 0. buildField55 calls it only to log what it built.
     */
    public int parseF55(byte[] f55) {

        Logger.logError(getClass(), "parseF55 ..");
        Logger.logError(getClass(), "F55 len = " + f55.length);

        int offset = 0;
        // As used here, PosHelper.parseTlvInfo returns the tag, the value offset and the value
        // length for the element at offset, and the next element starts right after the value.
        while (offset < f55.length) {
            short[] str = PosHelper.parseTlvInfo(f55, offset);
            // The loop stops on a null or wrongly sized result, or when the value would run past
            // the end of the array, so a truncated trailing element is skipped without an error.
            if ((str == null) || (str.length != 3) || (f55.length < str[1] + str[2])) {
                // a malformed element ends the parse
                break;
            }
            byte[] value = new byte[str[2]];
            System.arraycopy(f55, str[1], value, 0, str[2]);

            Logger.logError(
                    QpbocTransaction.class,
                    "TLVParse [" + HexUtil3.toHex(PosHelper.tagToBytes(str[0]), false) + "]["
                            + str[2] + "][" + HexUtil3.toHex(value) + "]");
            // For bytes 9F 27 01 80 read as tag 9F27 with its value at 3 and length 1, the next
            // offset is 4, equal to the array length, which ends the loop.
            offset = str[1] + str[2];
        }
        return 0;

    }

    /**
     * Writes the static field through the instance, so the new config applies to every instance
     * and to later getInstance calls.
     */
    public void setApp(AppConfig app) {
        this.app = app;
    }

    /**
     * Runs the full flow from selection onward. Types 280 and 281 only pre-process with amount "0"
     * and select. Other types are not pre-processed here; they go on through terminal processing,
     * QPbocTrans, verification, record reading, blacklist checks and QPbocFdda. Every return path
     * hands the outcome on through ResultNotifier or through a step number sent to the handler.
     */
    public void runQpbocFlow() {
        Logger.logError(getClass(), "DoQPbocFlowWithoutHandler");
        final PosAccessoryManager accManager = PosAccessoryManager.getDefault();
        int ret = -1;
        // Reset before the type check, so a previous 281 run does not leave log-mode selection
        // active.
        appListMode = 0;
        if (app.dataStore.getTransactionType() == 280
                || app.dataStore.getTransactionType() == 281) {
            Logger.logError(getClass(), "查询余额或者明细");
            normalFlow = false;
            if (emvCore == null) {
                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            // The pre-processing result is replaced by the selection result below without being
            // checked.
            ret = doPreProc("0");
            if (app.dataStore.getTransactionType() == 281) {
                appListMode = 1;
                fallbackMode = 0;
            }
        } else {
            normalFlow = true;
        }

        // Selection uses appListMode and normalFlow as just set; any nonzero code ends the flow
        // here.
        ret = selectAndTransact();
        Logger.logError(getClass(), "DoQpbocTrans() >>>>>  iret : "
                + ret);
        Logger.logError(getClass(), "DoQpbocTrans   QPbocGetTerminalTransAttr() "
                + ByteUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
        // On selection failure, an Intent with state "PBOC" and a numeric code is sent with 0; no
        // process result is stored in dataStore on this path.
        if (ret != 0) {
            Intent intent=new Intent();
            // Selection codes -5 and -7 share code 65292, and -9 from checkAppList gives 1001.
            // Every other failure, such as -6 or -4, falls to the last branch and gives 771.
            if ((ret == -5) || (ret == -7)) {

                intent.putExtra("state","PBOC");
                intent.putExtra("code", 65292);


            } else if (ret == -9) {
                Logger.logError(getClass(), "外卡，请刷卡支付");

                intent.putExtra("state","PBOC");
                intent.putExtra("code",1001);


            } else {

                intent.putExtra("state","PBOC");
                intent.putExtra("code",771);

            }
            ResultNotifier.getInstance().notifyResult(
                    0,
                    intent);
            return;
        }

        // Types 280 and 281 skip the whole processing chain and fall to the else branch at the
        // end, which posts step 9 with result 0.
        if ((app.dataStore.getTransactionType() != 280)
                && (app.dataStore.getTransactionType() != 281)) {
            // Only -70008 lets the flow continue; any other result is stored as the process
            // result, and step 4 is read back from dataStore and sent to the handler.
            ret = emvCore.QPbocTerminalProcess();
            Logger.logError(getClass(), "DoQpbocTrans   QPbocGetTerminalTransAttr() " + ByteUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
            Logger.logError(getClass(), "QPbocTerminalProcess() >>>>>  iret : "
                    + ret);

            // Reporting to the PBOC service is best effort: an exception is printed, and the flow
            // carries on with the same ret.
            try {
                ServiceManager2.getInstance().getPbocService().reportResult(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (ret != -70008) {

                app.dataStore.setNextStep(4);
                app.dataStore.setProcessResult(ret);
                final int msgWhat = app.dataStore.getNextStep();
                getHandler().sendEmptyMessage(msgWhat);
                return;
            }

            // QPbocTrans must return 1 for the flow to go on; any other value is stored and step 9
            // is sent to the handler.
            ret = emvCore.QPbocTrans();
            Logger.logError(getClass(), "QPbocTrans   QPbocGetTerminalTransAttr() " + ByteUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
            Logger.logError(getClass(), "QPbocTrans() >>>>>  iret : " + ret);
            try {
                ServiceManager2.getInstance().getPbocService().reportResult(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ret != 1) {

                Logger.logError(getClass(), "QPbocTrans() >>>>>  Msg.AC_TC");
                app.dataStore.setNextStep(9);
                app.dataStore.setProcessResult(ret);
                final int msgWhat = app.dataStore.getNextStep();
                getHandler().sendEmptyMessage(msgWhat);
                return;
            }

            Logger.logError(getClass(), "准备终端认证QPbocDoCvm");
            try {
                // Only an exception from QPbocDoCvm stops the flow here, because its return value
                // is not examined; that failure sets result code -9 and notifies code 65283.
                emvCore.QPbocDoCvm();
            } catch (Exception e) {
                Logger.logError(getClass(), "QPbocDoCvm() >>>>>  出错");
                app.dataStore
                        .setMessage(LanguageUtils
                                .getInstance()
                                .selectText(
                                        "发生错误,交易终止",
                                        "An error occurred and the transaction terminated"));
                app.dataStore
                        .setResultCode(-9);

                Intent intent=new Intent();
                intent.putExtra("state","PBOC");
                intent.putExtra("code",65283);

                ResultNotifier.getInstance().notifyResult(
                        0,
                        intent);
                return;
            }
            // Record reading maps 80 to -2 and 81 to -3, which are handled after this block
            // through step 0. -70004 and every other code except -33 notify and return at once,
            // while -33 notifies 65298 and then also reaches the step 0 code.
            ret = emvCore.QPbocReadRecordData();

            Logger.logError(getClass(), "QPbocReadRecordData() >>>>>  iret : " + ret);
            try {
                ServiceManager2.getInstance().getPbocService().reportResult(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ret != 0) {
                if (ret == 80) {
                    ret = -2;
                } else if (ret == 81) {
                    ret = -3;
                } else {
                    if (ret == -70004) {
                        // Two beeps 200 ms apart signal the rejection before the blacklisted
                        // message, result code -1 and code 65283 are set and sent.
                        accManager.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        accManager.setBeep(true, 1500, 500);

                        app.dataStore
                                .setMessage(LanguageUtils.getInstance().selectText(
                                        "该卡被列入黑名单", "The card was blacklisted"));
                        app.dataStore
                                .setResultCode(-1);
                        Intent intent=new Intent();

                        intent.putExtra("state","PBOC");
                        intent.putExtra("code",65283);

                        ResultNotifier.getInstance().notifyResult(
                                0,
                                intent);

                        return;
                    }

                    // General read failures set result code -1, beep twice and report code 65282.
                    if (ret != -33) {
                        app.dataStore.setMessage(LanguageUtils
                                .getInstance().selectText("交易失败",
                                        "Transaction failure"));
                        app.dataStore
                                .setResultCode(-1);

                        accManager.setBeep(true, 1500, 500);
                        try {
                            Thread.currentThread();
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        accManager.setBeep(true, 1500, 500);
                        Intent intent=new Intent();

                        intent.putExtra("state","PBOC");
                        intent.putExtra("code",65282);

                        ResultNotifier.getInstance().notifyResult(
                                0,
                                intent);
                        return;
                    }

                    Logger.logError(getClass(), "QPbocReadRecordData() >>>>>闪卡错误返回");
                    Intent intent=new Intent();
                    intent.putExtra("state","PBOC");
                    intent.putExtra("code",65298);

                    ResultNotifier.getInstance().notifyResult(
                            0,
                            intent);
                }
                // Reached only for -2, -3 and -33. All three store the result and step 0, but only
                // -2 and -3 send that step to the handler; -33 has already been reported through
                // ResultNotifier.
                app.dataStore.setProcessResult(ret);
                app.dataStore
                        .setNextStep(0);
                if (ret == -2 || ret == -3) {
                    getHandler().sendEmptyMessage(app.dataStore.getNextStep());
                }
                return;
            }

            // When the card supplied 9F74, the kernel's exception-file check is switched on
            // through bExceptionFile before EmvCheckException runs; a -70004 result is handled
            // like the blacklist case above.
            byte[] tag9f74 = emvCore.EmvGetTlvData((short) 0x9F74);
            if (tag9f74 != null) {
                PosTermInfo pinfo = emvCore.EmvGetTermInfo();
                pinfo.bExceptionFile = 1;
                emvCore.EmvSetTermInfo(pinfo);

                int res = emvCore.EmvCheckException();
                if (res == -70004) {
                    accManager.setBeep(true, 1500, 500);
                    try {
                        Thread.currentThread();
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    accManager.setBeep(true, 1500, 500);

                    app.dataStore
                            .setMessage(LanguageUtils.getInstance().selectText(
                                    "该卡被列入黑名单", "The card was blacklisted"));
                    app.dataStore
                            .setResultCode(-1);


                    Intent intent=new Intent();
                    intent.putExtra("state","PBOC");
                    intent.putExtra("code",65283);

                    ResultNotifier.getInstance().notifyResult(
                            0,
                            intent);
                    return;
                }
            }
            // One beep marks a successful read before QPbocFdda; any nonzero result from it is
            // reported as 8 with code 64261 and no intent.
            accManager.setBeep(true, 1500, 500);
            ret = emvCore.QPbocFdda();

            Logger.logError(getClass(), "QPbocFdda() >>>>>  iret : " + ret);
            try {
                ServiceManager2.getInstance().getPbocService().reportResult(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ret != 0) {

                ResultNotifier.getInstance().notifyResult(8, Integer.valueOf(64261),null);
                return;
            }

            // The delayed task is scheduled 750 ms ahead on the main looper, only on this success
            // path and before the result data is gathered.
            mainHandler.postDelayed(delayedTask, 750);
            // The kernel's available offline amount is stored as a plain decimal string, so a
            // value of 1500 becomes "1500".
            long   ret3 = emvCore.QPbocGetAvailableOffSpdAmt();
            Logger.logError(getClass(), "QPbocGetAvailableOffSpdAmt() >>>>>  " + ret3);
            app.dataStore.setBalance("" + ret3);

            // The presence of 9F74 alone sets the offline-completed flag; its value is not
            // inspected.
            byte[] tag9f74Data = emvCore.EmvGetTlvData((short) 0x9F74);
            if (tag9f74Data != null) {
                app.dataStore.setOfflineCompleted(true);
            } else {
                app.dataStore.setOfflineCompleted(false);
            }

            // 90 is 0x5A written in decimal, the same tag runSimpleFlow reads; its hex form is
            // passed through PosHelper.stripTrailingF before it is stored as the card number, and
            // a missing tag clears the number.
            byte[] track2 = emvCore.EmvGetTlvData(90);

            if (track2 != null) {
                String strTrack2 = ByteUtil.toHexString(track2, 0, track2.length);
                strTrack2 = PosHelper.stripTrailingF(strTrack2);
                app.dataStore.setCardNumber(strTrack2);
            } else {
                app.dataStore.setCardNumber((String) null);
            }

            // Sequence number and expiry are stored as hex strings. A missing sequence clears the
            // stored value, while a missing expiry leaves whatever expiry dataStore already held.
            byte[] ic_pan_seq = emvCore.EmvGetTlvData(0x5F34);
            if (ic_pan_seq != null) {
                Logger.logInfo(getClass(),
                        " " + ByteUtil.toHexString(ic_pan_seq, 0, ic_pan_seq.length));
                app.dataStore.setCardSeqNumber(ByteUtil.toHexString(ic_pan_seq, 0, ic_pan_seq.length));
            } else {
                app.dataStore.setCardSeqNumber(null);
            }

            byte[] appl = emvCore.EmvGetTlvData(0x5F24);
            if (appl != null) {
                Logger.logInfo(getClass(), " " + ByteUtil.toHexString(appl, 0, appl.length));
                app.dataStore.setExpiryDate(ByteUtil.toHexString(appl, 0, appl.length));
            }
            // The card organisation is set to the default only when nothing has set it earlier.
            if (app.dataStore.getCardOrg() == null) {
                app.dataStore.setCardOrg("CUP");
            }
            // The success state is written to dataStore before the Intent is built, so it is
            // already in place while the tag values below are collected.
            app.dataStore.setProcessResult(0);
            app.dataStore.setMessage(LanguageUtils.getInstance().selectText("交易成功",
                    "A successful deal"));
            app.dataStore.setResultCode(0);

            String tvr = null;
            String tsi = null;
            String aid = null;
            String atc = null;
            String tc = null;
            String label = null;
            String apn = null;
            String iad = null;
            String aip = null;
            String csn = null;
            String unNumber = null;
            String cvm = null;
            String termCap = null;
            byte[] qData = null;
            // Each tag below is read once and kept as hex, or left null when the kernel has no
            // value; nulls are still put into the Intent as extras.
            qData = emvCore.EmvGetTlvData(0x95);
            if (qData != null) {
                tvr = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData(0x9B);
            if (qData != null) {
                tsi = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData((short) 0x9F26);
            if (qData != null) {
                tc = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData(0x84);
            if (qData != null) {
                aid = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData((short) 0x9F36);
            if (qData != null) {
                atc = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData(0x50);
            if (qData != null) {
                String appstr;
                // The two label tags are decoded as GBK text rather than hex; an encoding failure
                // leaves that extra null.
                try {
                    appstr = new String(qData, "GBK");

                    label = appstr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            qData = emvCore.EmvGetTlvData((short) 0xFF21);
            if (qData != null) {
                String appstr;
                try {
                    appstr = new String(qData, "GBK");
                    apn = appstr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            qData = emvCore.EmvGetTlvData((short) 0x9F10);
            if (qData != null) {
                iad = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData(0x82);
            if (qData != null) {
                aip = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData(0x5F34);
            if (qData != null) {
                csn = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData((short) 0x9F37);
            if (qData != null) {
                unNumber = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData((short) 0x9F34);
            if (qData != null) {
                cvm = ByteUtil.toHexString(qData, 0, qData.length);
            }
            qData = emvCore.EmvGetTlvData((short) 0x9F33);
            if (qData != null) {
                termCap = ByteUtil.toHexString(qData, 0, qData.length);
            }
            // The extras use exactly these key strings, including the spaces in "Unpr Num" and
            // "Term Cap", so any reader of the Intent must match them character for character.
            Intent intent = new Intent();
            intent.putExtra("TC", tc);
            intent.putExtra("TVR", tvr);
            intent.putExtra("AID", aid);
            intent.putExtra("ATC", atc);
            intent.putExtra("TSI", tsi);
            intent.putExtra("APP_LABEL", label);
            intent.putExtra("APN", apn);
            intent.putExtra("IAD", iad);
            intent.putExtra("AIP", aip);
            intent.putExtra("CSN", csn);
            intent.putExtra("Unpr Num", unNumber);
            intent.putExtra("CVMR", cvm);
            intent.putExtra("Term Cap", termCap);

            Logger.logInfo(getClass(), "TC" + tc);
            Logger.logInfo(getClass(), "TVR" + tvr);
            Logger.logInfo(getClass(), "AID" + aid);
            Logger.logInfo(getClass(), "ATC" + atc);
            Logger.logInfo(getClass(), "TSI" + tsi);
            Logger.logInfo(getClass(), "APP_LABEL" + label);
            Logger.logInfo(getClass(), "APN" + apn);
            Logger.logInfo(getClass(), "IAD" + iad);
            Logger.logInfo(getClass(), "AIP" + aip);
            Logger.logInfo(getClass(), "CSN" + csn);
            Logger.logInfo(getClass(), "Unpr Num" + unNumber);
            Logger.logInfo(getClass(), "CVMR" + cvm);
            Logger.logInfo(getClass(), "Term Cap" + termCap);

            // buildField55 must run before the builder reads keyEntries[55], because that call is
            // what fills the entry with the freshly built field.
            buildField55();
            IcResultBuilder builder = new IcResultBuilder(intent);
            Logger.logInfo(getClass(), "电子现金交易成功");
            builder.setScriptData(ByteUtil.toHexString(app.keyEntries[55].data, 0, app.keyEntries[55].length));
            builder.setResult(0);
            Logger.logInfo(getClass(), "setResult(0)");
            // The TC is the first 8 bytes of 9F26, hex-encoded into 16 characters.
            builder.setTcData(ByteUtil.toHexString(emvCore.EmvGetTlvData((short) 0x9F26), 0, 8));
            //返回冲正数据
            byte[] rdata = buildReverseF55();
            // The field from buildReverseF55 is unpacked into a buffer twice its length and turned
            // into a String, so a 12-byte field becomes 24 characters.
            byte[] rrdata = new byte[rdata.length * 2];
            HexUtil2.unpackNibblesInto(rdata, 0, rrdata, 0, rrdata.length, true);
            String reverseData = new String(rrdata, 0, rrdata.length);
            // After the reversal data, the builder's Intent is sent with 8 and code 513 as the
            // success result.
            builder.setReversalData(reverseData);
            Logger.logInfo(getClass(), "setReversalData");
            //返回数据
            ResultNotifier.getInstance().notifyResult(8, Integer.valueOf(513), builder.getIntent());
            return;
        } else {
            // Types 280 and 281 reach here with ret 0 after a successful selection; step 9 hands
            // them to the handler.
            app.dataStore.setNextStep(9);
            app.dataStore.setProcessResult(ret);
            final int msgWhat = app.dataStore.getNextStep();
            getHandler().sendEmptyMessage(msgWhat);
        }

    }

    /**
     * Reads card identity data without completing a payment. Returns 0 on success, and also when
     * types 280 and 281 have been handed to the handler with step 9. Returns the selection code
     * when selection fails, and -1 when terminal processing or QPbocTrans stops the reading.
     */
    public int runSimpleFlow() {
        // A new packet is created on every call, before pre-processing, so a failed run leaves
        // cardRecord empty of card fields.
        cardRecord = new ResultPacket(new Intent());
        int ret = -1;
        appListMode = 0;
        // Pre-processing runs for every type, and types 280 and 281 run it a second time below;
        // neither result is checked.
        ret = doPreProc("0");
        if (app.dataStore.getTransactionType() == 280
                || app.dataStore.getTransactionType() == 281) {
            Logger.logError(getClass(), "简易流程查询余额或者明细");
            normalFlow = false;
            if (emvCore == null) {
                emvCore = PosEmvCoreManager.getDefault();
                emvCore.EmvEnvInit();
            }
            ret = doPreProc("0");
            if (app.dataStore.getTransactionType() == 281) {
                appListMode = 1;
                fallbackMode = 0;
            }

        } else {
            normalFlow = true;
        }

        // Only a selection result of 0 goes further; any other code from selectAndTransact is
        // returned as it is.
        ret = selectAndTransact();
        if (ret == 0) {
            if ((app.dataStore.getTransactionType() != 280)
                    && (app.dataStore.getTransactionType() != 281)) {
                {
                    ret = emvCore.QPbocTerminalProcess();

                    try {
                        ServiceManager2.getInstance().getPbocService().reportResult(ret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // As in runQpbocFlow, -70008 is the only terminal-processing result that
                    // continues.
                    if (ret != -70008) {
                        return -1;
                    } else {

                        ret = emvCore.QPbocTrans();
                        try {
                            ServiceManager2.getInstance().getPbocService().reportResult(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only -70001 and -9 stop the flow after QPbocTrans; other codes,
                        // including 1, go on to read the PAN.
                        if (ret == -70001 || ret == -9) {
                            return -1;
                        }

                        // The result of QPbocReadPanByReadRecord is reported but not checked; the
                        // tags read below decide what gets stored.
                        ret = emvCore.QPbocReadPanByReadRecord();

                        try {
                            ServiceManager2.getInstance().getPbocService().reportResult(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The 0x5A value, passed through stripTrailingF, is stored as the card
                        // number and as both the clear and the masked PAN in cardRecord.
                        byte[] track2Data = emvCore.EmvGetTlvData(0x5A);

                        if (track2Data != null) {
                            String strTrack2 = ByteUtil.toHexString(track2Data, 0, track2Data.length);
                            strTrack2 = PosHelper.stripTrailingF(strTrack2);
                            app.dataStore.setCardNumber(strTrack2);
                            cardRecord.setPan(strTrack2);
                            /** 对卡号做脱敏显示 */
                            cardRecord.setMaskedPan(CardUtil.maskCardNo(strTrack2, true));
                        }

                        // 0x57 is read after 0x5A, so its outcome decides the final card number in
                        // dataStore: the hex characters before the first D replace it, and a
                        // missing 0x57 clears it to null.
                        byte[] track2Data2 = emvCore.EmvGetTlvData(0x57);

                        if (track2Data2 != null) {
                            String strTrack2 = ByteUtil.toHexString(track2Data2, 0, track2Data2.length);

                            app.dataStore.setTrack2(ByteUtil.toHexString(track2Data2, 0, track2Data2.length).getBytes());
                            cardRecord.setTrack2(ByteUtil.toHexString(track2Data2, 0, track2Data2.length));
                            // For a track string such as "1234D5678", the part kept as the card
                            // number is "1234".
                            strTrack2 = strTrack2.substring(0, strTrack2.indexOf("D"));
                            app.dataStore.setCardNumber(strTrack2);
                        } else {

                            app.dataStore.setCardNumber((String) null);
                        }

                        // The sequence number goes into both dataStore and cardRecord, or is null
                        // in both when absent; the expiry further down is written only when
                        // present.
                        byte[] ic_pan_seq = emvCore.EmvGetTlvData(0x5F34);

                        if (ic_pan_seq != null) {
                            Logger.logInfo(getClass(), " " + ByteUtil.toHexString(ic_pan_seq, 0, ic_pan_seq.length));
                            app.dataStore.setCardSeqNumber(ByteUtil.toHexString(ic_pan_seq, 0, ic_pan_seq.length));
                            cardRecord.setCardSequenceNumber(ByteUtil.toHexString(ic_pan_seq, 0, ic_pan_seq.length));
                        } else {
                            app.dataStore.setCardSeqNumber(null);
                            cardRecord.setCardSequenceNumber(null);
                        }
                        if (app.dataStore.getCardOrg() == null) {
                            app.dataStore.setCardOrg("CUP");
                        }
                        byte[] appl = emvCore.EmvGetTlvData(0x5F24);

                        if (appl != null) {
                            Logger.logInfo(getClass(), " " + ByteUtil.toHexString(appl, 0, appl.length));
                            app.dataStore.setExpiryDate(ByteUtil.toHexString(appl, 0, appl.length));
                            cardRecord.setExpiredDate(ByteUtil.toHexString(appl, 0, appl.length));
                        }

                        // ret is forced to 0 here even if QPbocTrans or the record read returned
                        // another value.
                        ret = 0;
                    }
                }
            } else {
                // Types 280 and 281 stop after selection, hand step 9 to the handler, and return
                // 0.
                app.dataStore.setNextStep(9);
                app.dataStore.setProcessResult(ret);
                final int msgWhat = app.dataStore.getNextStep();
                getHandler().sendEmptyMessage(msgWhat);
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Confirms that the kernel has candidate applications and that a ready application starts with
     * the fixed five-byte AID prefix. Returns -1 with a message when the count is zero, -9 when no
     * ready application matches, and 0 otherwise, including when the ready list is null.
     */
    public int checkAppList() {
        int i = 0;
        int j = 0;
        int matchIndex = -1;
        int iRet = -1;
        int appnum = emvCore.EmvGetAppListNum();
        String strAid = "";
        Log.d(logTag, "appnum = " + appnum);
        if (appnum == 0) {
            Log.e(logTag, "no app in Applist");
            app.dataStore.setMessage(LanguageUtils.getInstance()
                    .selectText("应用列表不存在", "The application list does not exist"));
            return iRet;
        }

        PosEmvAppList[] posEmvAppLists = emvCore.EmvGetReadyAppList();
        if (posEmvAppLists != null) {
            Log.d(logTag, "EMV_APPLIST-------1");
            for (i = 0; i < posEmvAppLists.length; i++) {
                // Only the first five AID bytes are turned into hex and compared with the literal,
                // so longer AIDs sharing that prefix all match; matchIndex ends at the last match.
                strAid = ByteUtil.toHexString(posEmvAppLists[i].AID, 0, 5);
                Log.d(logTag, "strAid = " + strAid);
                if ("A000000333".equals(strAid)) {
                    Log.d(logTag, "EMV_APPLIST(i = " + i + ")");
                    j = j + 1;
                    matchIndex = i;
                }
            }
            // The -9 result passes unchanged through selectAndTransact, whose result starts at -9,
            // and runQpbocFlow maps it to code 1001.
            if (matchIndex == -1) {
                Log.e(logTag, "外卡");
                return -9;
            }
        }
        iRet = 0;
        return iRet;
    }

    /**
     * Builds the application list, checks it and selects an application, mapping kernel results to
     * this class's codes. 80 gives -2, 81 gives -3, -70022 gives -5, -70004 gives -6 and -70001
     * gives -7; other nonzero codes give -4 and 0 gives 0. A list without a matching application
     * gives -9.
     */
    public int selectAndTransact() {
        // Starting at -9 lets the checkAppList -9 case below leave the value untouched.
        int iRet = -9;
        int ret = 0;

        // TVR and TSI in dataStore are reset to zero strings before each selection, so values from
        // a previous transaction are not carried over.
        app.dataStore.setTvr("0000000000");

        app.dataStore.setTsi("0000");

        Logger.logInfo(getClass(), "DoQpbocTrans>>>>>");
        // The appListMode chosen by the flow is used both here and when choosing the selection
        // call below.
        ret = emvCore.EmvCreateAppList(appListMode);
        Logger.logInfo(getClass(), "EmvCreateAppList[ret]: " + ret);
        try {
            ServiceManager2.getInstance().getPbocService().reportResult(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a list result of 0 leads on to checkAppList; 80 and 81 map to -2 and -3, and any
        // other code maps to -4.
        switch (ret) {
            case 80:
                iRet = -2;
                break;
            case 81:
                iRet = -3;
                break;
            case 0:
                ret = checkAppList();
                switch (ret) {
                    case 0:
                        Logger.logInfo(getClass(), "goto EmvSelect App");
                        Logger.logError(getClass(), "EmvCreateAppList   QPbocGetTerminalTransAttr() " + ByteUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
                        try {
                            // Three selection calls are possible. Log mode (appListMode 1) uses
                            // EmvSelectAppForLog; mode 0 with normalFlow uses EmvSelectApp; mode 0
                            // without it uses PiccSelectAppNoGPO.
                            if (appListMode == 0) {
                                if (!normalFlow) {
                                    Logger.logError(getClass(), "无读取log无GPO选择应用");
                                    ret = emvCore.PiccSelectAppNoGPO(0);
                                } else {
                                    Logger.logError(getClass(), "无读取log有GPO选择应用");
                                    ret = emvCore.EmvSelectApp(0, 0);
                                }
                            } else {
                                Logger.logError(getClass(), "有读取log有GPO选择应用");
                                ret = emvCore.EmvSelectAppForLog(0, 1, 0);
                            }
                        } catch (Exception e) {
                            // A thrown selection is reported here with code 65282 and also
                            // returned as -4, which runQpbocFlow then reports again as 771.
                            iRet = -4;
                            Intent intent=new Intent();

                            intent.putExtra("state","PBOC");
                            intent.putExtra("code",65282);

                            ResultNotifier.getInstance().notifyResult(
                                    0,
                                    intent);
                            break;

                        }

                        try {
                            ServiceManager2.getInstance().getPbocService().reportResult(ret);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.logError(getClass(), "EmvSelectApp   QPbocGetTerminalTransAttr() " + ByteUtil.toSpacedHex(emvCore.QPbocGetTerminalTransAttr(), emvCore.QPbocGetTerminalTransAttr().length));
                        Logger.logInfo(getClass(), "EmvSelect App[ret]:" + ret);

                        try {
                            // 9F68 is fetched from the card reader only for logging; a failure
                            // there is printed and does not change the result.
                            byte[] tag9f68 = ServiceManager2.getInstance().getCardReader().emvGetData(0x9F68);
                            if (tag9f68 != null) {
                                Logger.logInfo(getClass(), "[9f68]:" + ByteUtil.toSpacedHex(tag9f68, tag9f68.length));
                            } else {
                                Logger.logInfo(getClass(), "[9f68]:null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (ret == 80) {

                            iRet = -2;
                        } else if (ret == 81) {

                            iRet = -3;
                        } else if (ret == -70022) {

                            iRet = -5;
                        } else if (ret == -70004) {

                            iRet = -6;
                        } else if (ret == -70001) {

                            iRet = -7;
                        } else if (ret != 0) {

                            iRet = -4;
                        } else {
                            iRet = 0;
                        }
                        break;

                    // checkAppList's -1, returned when there are no applications, becomes -4,
                    // while its -9 keeps the initial value.
                    case -1:
                        Log.e(logTag, "选择应用出错");
                        iRet = -4;
                        break;
                    case -9:
                        Log.e(logTag, "外卡");
                        break;
                }

                break;
            default:
                iRet = -4;
        }

        return iRet;
    }

    /**
     * Returns the handler that receives the step numbers the flows write to dataStore.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Built during construction with this instance and the main looper; because it reads
     * AppConfig's context, that context must exist before the first instance is made.
     */
    @SuppressLint("HandlerLeak")
    private final EmvTransactionHandler handler = new EmvTransactionHandler(QpbocTransaction.this, AppConfig.getInstance().context.getMainLooper());

    /**
     * Created with this instance and posted by runQpbocFlow 750 ms after a successful QPbocFdda.
     */
    Runnable delayedTask = new QpbocDelayedTask(this);

    /**
     * Builds field 55 as concatenated TLV elements for the listed transaction types and stores it,
     * with its length, in app.keyEntries[55]. Returns 0 when built and -1 for any other type, in
     * which case keyEntries[55] keeps its old content.
     */
    public int buildField55() {
        Logger.logError(getClass(), "setF55_BILL...");
        int iRet = 0;
        // Elements are written into a 256-byte working buffer, which is copied out at the final
        // length.
        byte[] f55_BILL = new byte[256];
        byte[] f55 = null;
        int iLen = 0;
        // build f55
        int funType = app.dataStore.getTransactionType();
        Logger.logError(getClass(), "funType = " + funType);
        switch (app.dataStore.getTransactionType()) {
            case 258:
            case 259:
            case 260:
            case 261:
            case 270:
            case 274:
            case 275:
            case 276:
            case 278:
            case 279:
            case 283:
            case 287:
            case 288:
            case 289:
            case 290:
                Logger.logError(getClass(), " %%%%     mPosEmv : " + emvCore);

                byte[] appCryp = emvCore.EmvGetTlvData((short) 0x9F26);
                if (appCryp != null) {
                    Logger.logError(getClass(), "0x9F26[appCryp]:" + ByteUtil.toSpacedHex(appCryp, appCryp.length));
                    // As used here, PosHelper.appendTlv writes tag, length and value at iLen and
                    // returns the offset after them. The last argument fixes the value length: 8
                    // for 9F26, 1 for CID, 4 for 9F37, 2 for ATC and 5 for TVR, while IAD and the
                    // optional tags use their own length.
                    iLen = PosHelper.appendTlv((short) 0x9F26, appCryp, 0, f55_BILL, iLen, 8);
                }


                byte[] iad = emvCore.EmvGetTlvData((short) 0x9F10);
                if (iad != null) {
                    Logger.logError(getClass(), "0x9F10[IAD]:" + ByteUtil.toHexString(iad, 0, iad.length));
                    iLen = PosHelper.appendTlv((short) 0x9F10, iad, 0, f55_BILL, iLen, iad.length);
                }

                byte[] CID = emvCore.EmvGetTlvData((short) 0x9F27);
                if (CID != null) {
                    Logger.logError(getClass(), "1>>>>0x9F27[CID]:" + ByteUtil.toHexString(CID, 0, CID.length));
                    iLen = PosHelper.appendTlv((short) 0x9F27, CID, 0, f55_BILL, iLen, 1);
                } else {
                    // Without a 9F27 value from the kernel, the CID is derived from the fifth IAD
                    // byte through getCvmBits; with IAD byte 0x10, (0x10 & 0x30) >> 4 is 1, giving
                    // CID 0x40.
                    if (iad != null) {
                        byte ciddr = getCvmBits(iad[4]);
                        CID = new byte[]{ciddr};
                        Logger.logError(getClass(), "2>>>>0x9F27[CID]:" + ByteUtil.toHexString(CID, 0, CID.length));
                        iLen = PosHelper.appendTlv((short) 0x9F27, CID, 0, f55_BILL, iLen, 1);
                    }
                }


                byte[] unpredNum = emvCore.EmvGetTlvData((short) 0x9F37);
                if (unpredNum != null) {
                    Logger.logError(getClass(), "0x9F37[unpredNum]:" + ByteUtil.toHexString(unpredNum, 0, unpredNum.length));
                    iLen = PosHelper.appendTlv((short) 0x9F37, unpredNum, 0, f55_BILL, iLen, 4);
                }


                byte[] ATC = emvCore.EmvGetTlvData((short) 0x9F36);
                if (ATC != null) {
                    Logger.logError(getClass(), "0x9F36[ATC]:" + ByteUtil.toHexString(ATC, 0, ATC.length));
                    iLen = PosHelper.appendTlv((short) 0x9F36, ATC, 0, f55_BILL, iLen, 2);
                }

                byte[] tvr = emvCore.EmvGetTlvData(0x95);
                if (tvr != null) {
                    Logger.logError(getClass(), "0x95[TVR]:" + ByteUtil.toHexString(tvr, 0, tvr.length));
                    iLen = PosHelper.appendTlv((short) 0x95, tvr, 0, f55_BILL, iLen, 5);
                }
                byte[] transDate = emvCore.EmvGetTlvData(0x9A);
                if (transDate != null) {
                    Logger.logError(getClass(), "0x9A[transDate]: " + ByteUtil.toSpacedHex(transDate, transDate.length));
                    iLen = PosHelper.appendTlv((short) 0x9A, transDate, 0, f55_BILL, iLen, 3);
                }
                byte[] transType = emvCore.EmvGetTlvData(0x9C);
                if (transType != null) {
                    Logger.logError(getClass(), "0x9C[transType]:" + ByteUtil.toHexString(transType, 0, transType.length));
                    iLen = PosHelper.appendTlv((short) 0x9C, transType, 0, f55_BILL, iLen, 1);
                }
                byte[] transAmount = emvCore.EmvGetTlvData((short) 0x9F02);
                // When the kernel has no amount, no 9F02 element is appended to field 55.
                if (transAmount == null) {
                    Logger.logError(getClass(), "0x9F02 is null");
                    transAmount = "000000".getBytes();
                } else {
                    Logger.logError(getClass(), "0x9F02[transAmount]:" + ByteUtil.toHexString(transAmount, 0, transAmount.length));
                    iLen = PosHelper.appendTlv((short) 0x9F02, transAmount, 0, f55_BILL, iLen, 6);
                }

                byte[] currencyCode = emvCore.EmvGetTlvData(0x5F2A);
                if (currencyCode != null) {
                    Logger.logError(getClass(), "0x5F2A[currencyCode]:" + ByteUtil.toHexString(currencyCode, 0, currencyCode.length));
                    iLen = PosHelper.appendTlv((short) 0x5F2A, currencyCode, 0, f55_BILL, iLen, 2);
                }

                byte[] appInter = emvCore.EmvGetTlvData(0x82);
                if (appInter != null) {
                    Logger.logError(getClass(), "0x82[appInter]:" + ByteUtil.toHexString(appInter, 0, appInter.length));
                    iLen = PosHelper.appendTlv((short) 0x82, appInter, 0, f55_BILL, iLen, 2);
                }

                byte[] terCounCode = emvCore.EmvGetTlvData((short) 0x9F1A);
                if (terCounCode != null) {
                    Logger.logError(getClass(), "0x9F1A[terCounCode]:" + ByteUtil.toHexString(terCounCode, 0, terCounCode.length));
                    iLen = PosHelper.appendTlv((short) 0x9F1A, terCounCode, 0, f55_BILL, iLen, 2);
                }


                // Amount other is appended in every case; an absent value becomes six zero bytes.
                byte[] amountOther = emvCore.EmvGetTlvData((short) 0x9F03);
                if (amountOther == null) {
                    amountOther = new byte[6];
                }
                Logger.logError(getClass(), "0x9F03[amountOther]:" + ByteUtil.toHexString(amountOther, 0, amountOther.length));
                iLen = PosHelper.appendTlv((short) 0x9F03, amountOther, 0, f55_BILL, iLen, 6);


                // Unlike the tags above, 9F33 has no null check, so this step relies on the kernel
                // returning a value.
                byte[] terCapab = emvCore.EmvGetTlvData((short) 0x9F33);
                Logger.logError(getClass(), "0x9F33[terCapab]:" + ByteUtil.toHexString(terCapab, 0, terCapab.length));
                iLen = PosHelper.appendTlv((short) 0x9F33, terCapab, 0, f55_BILL, iLen, 3);

                // Both branches add 9F1E, 84, 9F09, 9F41, 9F34, 9F35 and 9F63 when present. The
                // isEcTrans branch also adds 9F74 and ends with 8A, using the kernel's value or
                // the two ASCII bytes of "Y1". The other branch adds 91, 71, 72 and DF31, writes
                // three zero bytes when 9F34 is absent, and adds no 8A.
                if (app.dataStore.isEcTrans()) {
                    Logger.logError(getClass(), "获取电子现金快速支付TAG");
                    byte[] tag9f1e = emvCore.EmvGetTlvData((short) 0x9F1E);
                    if (tag9f1e != null) {
                        Logger.logError(getClass(), "0x9F1E[DataOut]:" + ByteUtil.toHexString(tag9f1e, 0, tag9f1e.length));
                        iLen = PosHelper.appendTlv((short) 0x9F1E, tag9f1e, 0, f55_BILL, iLen, tag9f1e.length);
                    }
                    byte[] tag84 = emvCore.EmvGetTlvData(0x84);
                    if (tag84 != null) {
                        Logger.logError(getClass(), "0x84[DataOut]:" + ByteUtil.toHexString(tag84, 0, tag84.length));
                        iLen = PosHelper.appendTlv((short) 0x84, tag84, 0, f55_BILL, iLen, tag84.length);
                    }
                    byte[] tag9f09 = emvCore.EmvGetTlvData((short) 0x9F09);
                    if (tag9f09 != null) {
                        Logger.logError(getClass(), "0x9F09[DataOut]:" + ByteUtil.toHexString(tag9f09, 0, tag9f09.length));
                        iLen = PosHelper.appendTlv((short) 0x9F09, tag9f09, 0, f55_BILL, iLen, tag9f09.length);
                    }
                    byte[] tag9f41 = emvCore.EmvGetTlvData((short) 0x9F41);
                    if (tag9f41 != null) {
                        Logger.logError(getClass(), "0x9F41[DataOut]:" + ByteUtil.toHexString(tag9f41, 0, tag9f41.length));
                        iLen = PosHelper.appendTlv((short) 0x9F41, tag9f41, 0, f55_BILL, iLen, tag9f41.length);
                    }
                    byte[] tag9f34 = emvCore.EmvGetTlvData((short) 0x9F34);
                    if (tag9f34 != null) {
                        Logger.logError(getClass(), "0x9F34[DataOut]:" + ByteUtil.toHexString(tag9f34, 0, tag9f34.length));
                        iLen = PosHelper.appendTlv((short) 0x9F34, tag9f34, 0, f55_BILL, iLen, tag9f34.length);
                    }
                    byte[] tag9f35 = emvCore.EmvGetTlvData((short) 0x9F35);
                    if (tag9f35 != null) {
                        Logger.logError(getClass(), "0x9F35[DataOut]:" + ByteUtil.toHexString(tag9f35, 0, tag9f35.length));
                        iLen = PosHelper.appendTlv((short) 0x9F35, tag9f35, 0, f55_BILL, iLen, tag9f35.length);
                    }
                    byte[] tag9f74 = emvCore.EmvGetTlvData((short) 0x9F74);
                    if (tag9f74 != null) {
                        Logger.logError(getClass(), "0x9F74[DataOut]:" + ByteUtil.toHexString(tag9f74, 0, tag9f74.length));
                        iLen = PosHelper.appendTlv((short) 0x9F74, tag9f74, 0, f55_BILL, iLen, tag9f74.length);
                    }
                    byte[] tag9f63 = emvCore.EmvGetTlvData((short) 0x9F63);
                    if (tag9f63 != null) {
                        Logger.logError(getClass(), "0x9F63[DataOut]:" + ByteUtil.toHexString(tag9f63, 0, tag9f63.length));
                        iLen = PosHelper.appendTlv((short) 0x9F63, tag9f63, 0, f55_BILL, iLen, tag9f63.length);
                    }
                    byte[] authResCode = emvCore.EmvGetTlvData(0x8A);
                    if (authResCode != null) {
                        Logger.logError(getClass(), "0x8A[authResCode]:" + ByteUtil.toHexString(authResCode, 0, authResCode.length));
                        iLen = PosHelper.appendTlv((short) 0x8A, authResCode, 0, f55_BILL, iLen, 2);
                    } else {
                        iLen = PosHelper.appendTlv((short) 0x8A, "Y1".getBytes(), 0, f55_BILL, iLen, 2);
                    }
                } else {
                    byte[] tag9f34 = emvCore.EmvGetTlvData((short) 0x9F34);
                    if (tag9f34 != null) {
                        Logger.logError(getClass(), "0x9F34[DataOut]:" + ByteUtil.toHexString(tag9f34, 0, tag9f34.length));
                        iLen = PosHelper.appendTlv((short) 0x9F34, tag9f34, 0, f55_BILL, iLen, tag9f34.length);
                    } else {
                        iLen = PosHelper.appendTlv((short) 0x9F34, new byte[3], 0, f55_BILL, iLen, 3);
                    }
                    byte[] tag9f35 = emvCore.EmvGetTlvData((short) 0x9F35);
                    if (tag9f35 != null) {
                        Logger.logError(getClass(), "0x9F35[DataOut]:" + ByteUtil.toHexString(tag9f35, 0, tag9f35.length));
                        iLen = PosHelper.appendTlv((short) 0x9F35, tag9f35, 0, f55_BILL, iLen, tag9f35.length);
                    }
                    byte[] tag9f1e = emvCore.EmvGetTlvData((short) 0x9F1E);
                    if (tag9f1e != null) {
                        Logger.logError(getClass(), "0x9F1E[DataOut]:" + ByteUtil.toHexString(tag9f1e, 0, tag9f1e.length));
                        iLen = PosHelper.appendTlv((short) 0x9F1E, tag9f1e, 0, f55_BILL, iLen, tag9f1e.length);
                    }
                    byte[] tag84 = emvCore.EmvGetTlvData(0x84);
                    if (tag84 != null) {
                        Logger.logError(getClass(), "0x84[DataOut]:" + ByteUtil.toHexString(tag84, 0, tag84.length));
                        iLen = PosHelper.appendTlv((short) 0x84, tag84, 0, f55_BILL, iLen, tag84.length);
                    }
                    byte[] tag9f09 = emvCore.EmvGetTlvData((short) 0x9F09);
                    if (tag9f09 != null) {
                        Logger.logError(getClass(), "0x9F09[DataOut]:" + ByteUtil.toHexString(tag9f09, 0, tag9f09.length));
                        iLen = PosHelper.appendTlv((short) 0x9F09, tag9f09, 0, f55_BILL, iLen, tag9f09.length);
                    }
                    byte[] tag9f41 = emvCore.EmvGetTlvData((short) 0x9F41);
                    if (tag9f41 != null) {
                        Logger.logError(getClass(), "0x9F41[DataOut]:" + ByteUtil.toHexString(tag9f41, 0, tag9f41.length));
                        iLen = PosHelper.appendTlv((short) 0x9F41, tag9f41, 0, f55_BILL, iLen, tag9f41.length);
                    }
                    byte[] tag91 = emvCore.EmvGetTlvData(0x91);
                    if (tag91 != null) {
                        Logger.logError(getClass(), "0x91[DataOut]:" + ByteUtil.toHexString(tag91, 0, tag91.length));
                        iLen = PosHelper.appendTlv((short) 0x91, tag91, 0, f55_BILL, iLen, tag91.length);
                    }
                    byte[] tag71 = emvCore.EmvGetTlvData(0x71);
                    if (tag71 != null) {
                        Logger.logError(getClass(), "0x71[DataOut]:" + ByteUtil.toHexString(tag71, 0, tag71.length));
                        iLen = PosHelper.appendTlv((short) 0x71, tag71, 0, f55_BILL, iLen, tag71.length);
                    }
                    byte[] tag72 = emvCore.EmvGetTlvData(0x72);
                    if (tag72 != null) {
                        Logger.logError(getClass(), "0x72[DataOut]:" + ByteUtil.toHexString(tag72, 0, tag72.length));
                        iLen = PosHelper.appendTlv((short) 0x72, tag72, 0, f55_BILL, iLen, tag72.length);
                    }
                    byte[] tagdf31 = emvCore.EmvGetTlvData((short) 0xDF31);
                    if (tagdf31 != null) {
                        Logger.logError(getClass(), "0xDF31[DataOut]:" + ByteUtil.toHexString(tagdf31, 0, tagdf31.length));
                        iLen = PosHelper.appendTlv((short) 0xDF31, tagdf31, 0, f55_BILL, iLen, tagdf31.length);
                    }
                    byte[] tag9f63 = emvCore.EmvGetTlvData((short) 0x9F63);
                    if (tag9f63 != null) {
                        Logger.logError(getClass(), "0x9F63[DataOut]:" + ByteUtil.toHexString(tag9f63, 0, tag9f63.length));
                        iLen = PosHelper.appendTlv((short) 0x9F63, tag9f63, 0, f55_BILL, iLen, tag9f63.length);
                    }
                }
                // The working buffer is trimmed to the bytes actually written.
                f55 = new byte[iLen];
                System.arraycopy(f55_BILL, 0, f55, 0, f55.length);

                Logger.logError(getClass(), "Field55: " + ByteUtil.toSpacedHex(f55, f55.length));
                // parseF55 only logs the elements; its result is ignored.
                parseF55(f55);
                // The entry is marked present and given the new array and length, which
                // runQpbocFlow then hex-encodes as script data.
                app.keyEntries[55].present = true;
                app.keyEntries[55].data = f55;
                app.keyEntries[55].length = f55.length;
                break;
            default:
                iRet = -1;
        }
        return iRet;
    }

    /**
     * 电子现金冲正域数据,记录交易时.
     *
     * @return 冲正数据 冲正的数据为(55)域的数据
     */
    public byte[] buildReverseF55() {
        Logger.logError(getClass(), "setReverseF55 ....");
        int len = 0;
        // TVR comes first, followed by 9F1E and 9F10 when present, all written into a 256-byte
        // working buffer.
        byte[] revers55_BILL = new byte[256];
        byte[] tvr = emvCore.EmvGetTlvData(0x95);
        // TVR is appended with a fixed length of 5 and no null check, unlike the two optional tags
        // after it.
        len = PosHelper.appendTlv((short) 0x95, tvr, 0, revers55_BILL, len, 5);

        byte[] tag9f1e = emvCore.EmvGetTlvData((short) 0x9F1E);
        if (tag9f1e != null) {
            len = PosHelper.appendTlv((short) 0x9F1E, tag9f1e, 0, revers55_BILL, len, tag9f1e.length);
        }

        byte[] iad = emvCore.EmvGetTlvData((short) 0x9F10);
        if (iad != null) {
            len = PosHelper.appendTlv((short) 0x9F10, iad, 0, revers55_BILL, len, iad.length);
        }

        // Trimmed copy of the written bytes; runQpbocFlow hex-unpacks it into the reversal string.
        byte[] revers55 = new byte[len];

        System.arraycopy(revers55_BILL, 0, revers55, 0, len);

        Logger.logError(getClass(), "revers55 = " + ByteUtil.toSpacedHex(revers55, len));

        return revers55;

    }


}
