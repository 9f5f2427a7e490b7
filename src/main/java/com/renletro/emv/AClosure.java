/*
 * Runs an EMV/PBOC card transaction as a chain of Handler messages. Each message.what code runs
 * one kernel step through PbocController.emvCore on this looper's thread, then does one of three
 * things: posts the next code through outer.handler, reports to ResultNotifier and waits for an
 * outside message, or does nothing more. Chains posted here include 2 to 100 to 3 to 51, and 5 to
 * 6 to 11 to 12. Codes 2000 and 3000 branch off from 100, and failures and offline outcomes funnel
 * into 9999. Steps share state through the outer controller and the static app.dataStore, so
 * amount, transaction type, message and result code written by one step decide later branches. Any
 * exception escaping a step is reported as a PBOC intent with code 65297.
 */
package com.renletro.emv;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pos.sdk.emvcore.PosTermInfo;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.ByteUtil;
import com.renletro.emv2.CardUtil;
import com.renletro.emv2.PosHelper;
import com.renletro.emv2.RecordFile;
import com.renletro.hardware.ServiceManager2;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.intent.CardType;
import com.renletro.intent.EcBalanceBuilder;
import com.renletro.intent.IcRequestBuilder;
import com.renletro.intent.IcResultBuilder;
import com.renletro.intent.OnlineResponse;
import com.renletro.intent.ResultPacket;
import com.renletro.intent.TransLogBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Because this is a Handler, steps run one at a time on the looper given to the constructor. A
 * step never overlaps the next one it posts; the next step starts only after this call returns.
 */
class AClosure extends Handler {
    /**
     * Controller whose fields this handler reads and rewrites between steps: mode, readLogMode,
     * termInfo, retryCount, tagBuffer, aidIndex, resultCode, slotIndex, resultIntent and logFlag.
     * It also supplies the handler that later steps are posted to.
     */
    final PbocController outer;

    /**
     * Binds the handler to the caller's looper, so every step of the transaction runs on that
     * looper's thread.
     */
    AClosure(PbocController pbocController, Looper looper) {
        super(looper);
        this.outer = pbocController;
    }

    /**
     * Dispatches on message.what. Codes 8 and 9, and any code with no branch, fall through and do
     * nothing. The whole body sits in one try, so an exception in any step ends in the catch at
     * the bottom instead of propagating to the looper.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        Logger.logError(getClass(), "msg.what = " + message.what);
        try {
            // Holds kernel return codes in several branches and is also reused as the loop counter
            // in the log-reading branch.
            int readRecordAppData;
            // Code 1 prepares a new transaction. For a cash collection, the amount in
            // CardType.amount is copied into the data store first, so the preparation sees it.
            if (message.what == 1) {
                Logger.logInfo(getClass(), "Begin Icc");
                Logger.logError(getClass(), " >>22mApp.mCurrTran.isCashCollection() : " + PbocController.app.dataStore.isCashCollection());
                if (PbocController.app.dataStore.isCashCollection()) {
                    Logger.logError(getClass(), "金额的为：" + CardType.amount);
                    PbocController.app.dataStore.setAmt(CardType.amount);
                }
                Logger.logError(getClass(), " >>22mApp.mCurrTran.setAmt: " + PbocController.app.dataStore.getAmt());
                // The IC-processing flag is set only after prepareEmvTransaction returns. If
                // preparation throws, the flag stays unset and the catch below reports code 65297.
                this.outer.prepareEmvTransaction();
                PbocController.app.dataStore.setIcProcessing(true);
            } else if (message.what == 102) {
                // Code 2 posts 102 again when application selection fails, so this branch can run
                // several times in one transaction.
                this.outer.selectApplication();
            } else if (message.what == 2) {
                Logger.logError(getClass(), "选择的应用为 = " + this.outer.mode);
                try {
                    // readLogMode 0 selects the application for a normal transaction. Any other
                    // value selects it for reading the card's transaction log, with the fixed
                    // arguments 1 and 0.
                    if (this.outer.readLogMode == 0) {
                        readRecordAppData = PbocController.emvCore.EmvSelectApp(this.outer.mode, 0);
                    } else {
                        readRecordAppData = PbocController.emvCore.EmvSelectAppForLog(this.outer.mode, 1, 0);
                    }
                } catch (Exception e) {
                    PbocController.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("IC卡交互异常", "IC card interaction exception"));
                    PbocController.app.dataStore.setResultCode(-5);
                    this.outer.handler.sendEmptyMessage(9999);
                    return;
                }
                try {
                    // reportResult failures are printed and ignored. The same guard follows each
                    // kernel call below, so a reporting problem cannot stop the card flow.
                    ServiceManager2.getInstance().getPbocService().reportResult(readRecordAppData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any nonzero selection result clears appListReady and goes back to 102 to select
                // again. Only 0 moves on to 100; for example, a result of -3 leads to 102 and a
                // result of 0 leads to 100.
                if (readRecordAppData != 0) {
                    this.outer.appListReady = false;
                    this.outer.handler.sendEmptyMessage(102);
                } else {
                    this.outer.handler.sendEmptyMessage(100);
                }
            } else if (message.what == 100) {
                Logger.logInfo(getClass(), "mApp.mCurrTran.isbNeedAmt(): " + PbocController.app.dataStore.isNeedAmt());
                // Transaction type 281 goes to the log reader (3000) and 280 to the balance reader
                // (2000) before the amount is checked, so neither needs an amount.
                if (PbocController.app.dataStore.getTransactionType() == 281) {
                    this.outer.handler.sendEmptyMessage(3000);
                } else if (PbocController.app.dataStore.getTransactionType() == 280) {
                    this.outer.handler.sendEmptyMessage(2000);
                } else if (PbocController.app.dataStore.getAmt() == null || Long.parseLong(PbocController.app.dataStore.getAmt()) <= 0) {
                    ResultNotifier.getInstance().notifyResult(9);
                } else {
                    this.outer.handler.sendEmptyMessage(3);
                }
            } else if (message.what == 3) {
                // aid stays "" unless the else branch reads it. When the data store says
                // electronic cash is supported, the exact-AID check and the card-organisation
                // prefixes below all see "", so none of them apply.
                String aid = "";
                // The flag starts at 0 on every pass, so a value left from an earlier transaction
                // does not carry over.
                this.outer.termInfo.bTermEcSpt = 0;
                if (PbocController.app.dataStore.isEcSupported()) {
                    Logger.logError(getClass(), "设置支持电子现金为1");
                    this.outer.termInfo.bTermEcSpt = 1;
                } else {
                    // The AID from the kernel is hex-encoded. An AID that starts with
                    // "A000000333010106" turns terminal electronic-cash support on even though the
                    // data store says it is off.
                    byte[] aidBytes = PbocController.emvCore.EmvGetTlvData(79);
                    if (aidBytes != null) {
                        aid = ByteUtil.toHexString(aidBytes, 0, aidBytes.length);
                        if (aid.startsWith("A000000333010106")) {
                            Logger.logInfo(getClass(), "Only Ec Business");
                            this.outer.termInfo.bTermEcSpt = 1;
                        }
                    }
                }
                Logger.logError(getClass(), "设置到EMV内核的termInfo2:" + this.outer.termInfo.toString());
                // The terminal info, with bTermEcSpt now decided, is pushed to the kernel before
                // EmvGetProcOpt runs below, so that step uses the flag.
                PbocController.emvCore.EmvSetTermInfo(this.outer.termInfo);
                Logger.logError(getClass(), "终端参数2:" + PbocController.emvCore.EmvGetTermInfo().toString());
                // This check uses exact equality, whereas the check above uses startsWith. A
                // longer AID with the same prefix enables electronic cash but skips this check.
                // The exact AID is accepted only for types 258, 279 and 278 or for an
                // electronic-cash transaction. Any other type ends with result -5 before the
                // amount is sent.
                if ("A000000333010106".equals(aid)) {
                    if (!(PbocController.app.dataStore.getTransactionType() == 258 || PbocController.app.dataStore.getTransactionType() == 279 || PbocController.app.dataStore.getTransactionType() == 278 || PbocController.app.dataStore.isEcTrans())) {
                        PbocController.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("不支持该应用", "The application is not supported"));
                        PbocController.app.dataStore.setResultCode(-5);
                        this.outer.handler.sendEmptyMessage(9999);
                        return;
                    }
                }
                // Card organisation comes from the first ten hex digits of the AID. The five
                // prefixes are the same length and all different, so at most one matches. An AID
                // matching none leaves the stored organisation as it was.
                if (aid.startsWith("A000000003")) {
                    PbocController.app.dataStore.setCardOrg("VIS");
                }
                if (aid.startsWith("A000000004")) {
                    PbocController.app.dataStore.setCardOrg("MCC");
                }
                if (aid.startsWith("A000000005")) {
                    PbocController.app.dataStore.setCardOrg("MAE");
                }
                if (aid.startsWith("A000000065")) {
                    PbocController.app.dataStore.setCardOrg("JCB");
                }
                if (aid.startsWith("A000000333")) {
                    PbocController.app.dataStore.setCardOrg("CUP");
                }
                Logger.logError(getClass(), "设置到EMV内核的金额为:" + PosHelper.normalizeAmount(PbocController.app.dataStore.getAmt()));
                // The amount is normalised for the kernel and then cleared from the data store.
                // Because of this, a later pass through code 100 on the same data store finds null
                // and stops with result 9 unless an amount is set again.
                PbocController.emvCore.EmvInputAmt(PosHelper.normalizeAmount(PbocController.app.dataStore.getAmt()), "");
                PbocController.app.dataStore.setAmt((String) null);
                Logger.logError(getClass(), "终端参数3:" + PbocController.emvCore.EmvGetTermInfo().toString());
                // Getting processing options must return exactly 0 to continue to 51. Every
                // nonzero result, including -5, stores the kernel's error message and code and
                // ends through 9999.
                int emvGetProcOpt = PbocController.emvCore.EmvGetProcOpt();
                Logger.logError(getClass(), "EmvGetProcOpt() >>>>   ret : " + emvGetProcOpt);
                try {
                    ServiceManager2.getInstance().getPbocService().reportResult(emvGetProcOpt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (emvGetProcOpt != 0) {
                    if (emvGetProcOpt == -5) {
                        PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(emvGetProcOpt));
                        PbocController.app.dataStore.setResultCode(emvGetProcOpt);
                        this.outer.handler.sendEmptyMessage(9999);
                        return;
                    }
                    PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(emvGetProcOpt));
                    PbocController.app.dataStore.setResultCode(emvGetProcOpt);
                    this.outer.handler.sendEmptyMessage(9999);
                } else {
                    Logger.logError(getClass(), "终端参数4:" + PbocController.emvCore.EmvGetTermInfo().toString());
                    this.outer.handler.sendEmptyMessage(51);
                }
            } else if (message.what == 51) {
                Logger.logInfo(getClass(), "goto PbocIccReadAppData ");
                // Code 51 reads the card records. Unlike the steps above, any non-negative result
                // counts as success, so a positive return also builds the card-data packet.
                readRecordAppData = PbocController.emvCore.EmvReadRecordData();
                Logger.logError(getClass(), " mPosEmv.EmvReadRecordData()  >>>> ret : " + readRecordAppData);
                try {
                    ServiceManager2.getInstance().getPbocService().reportResult(readRecordAppData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (readRecordAppData >= 0) {
                    // Collects the card data that is sent out with result 5.
                    ResultPacket resultPacket = new ResultPacket(new Intent());
                    // The PAN is hex-encoded and its trailing F padding stripped. It is then
                    // written to the data store, the packet and AppConfig's config, and masked for
                    // display. If the kernel returns null here, the exception is reported as code
                    // 65297.
                    byte[] panBytes = PbocController.emvCore.EmvGetTlvData(90);
                    String cardNo = PosHelper.stripTrailingF(ByteUtil.toHexString(panBytes, 0, panBytes.length));
                    PbocController.app.dataStore.setCardNumber(cardNo);
                    resultPacket.setPan(cardNo);
                    AppConfig.getInstance().config.cardNo = cardNo;
                    resultPacket.setMaskedPan(CardUtil.maskCardNo(cardNo, true));
                    // Whether the card holds an electronic-cash issuer authorisation code switches
                    // the transaction type between 258 (code present) and 279 (code absent). Other
                    // types are left alone. The flag is kept for the exception-file check below
                    // and for the online request built in code 12.
                    if (PbocController.emvCore.EmvGetTlvData(40820) != null) {
                        Logger.logError(getClass(), "有电子现金发卡行授权码");
                        PbocController.app.dataStore.setHasEcAuthCode(true);
                        if (PbocController.app.dataStore.getTransactionType() == 258) {
                            PbocController.app.dataStore.setTransactionType(279);
                        }
                    } else {
                        Logger.logError(getClass(), "没有电子现金发卡行授权码");
                        PbocController.app.dataStore.setHasEcAuthCode(false);
                        if (PbocController.app.dataStore.getTransactionType() == 279) {
                            PbocController.app.dataStore.setTransactionType(258);
                        }
                    }
                    // With the authorisation code present, the kernel's current terminal info gets
                    // bExceptionFile set to 1 before the exception check runs. A nonzero check
                    // result ends through 9999 before any card data is sent out.
                    if (PbocController.app.dataStore.hasEcAuthCode()) {
                        Logger.logError(getClass(), "电子现金检查异常文件");
                        PosTermInfo emvGetTermInfo = PbocController.emvCore.EmvGetTermInfo();
                        emvGetTermInfo.bExceptionFile = 1;
                        Logger.logError(getClass(), "设置到EMV内核的termInfo3:" + emvGetTermInfo.toString());
                        PbocController.emvCore.EmvSetTermInfo(emvGetTermInfo);
                        int checkRet = PbocController.emvCore.EmvCheckException();
                        Logger.logError(getClass(), "电子现金检查异常文件ret = " + checkRet);
                        try {
                            ServiceManager2.getInstance().getPbocService().reportResult(checkRet);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (checkRet != 0) {
                            Logger.logInfo(getClass(), "readRecordAppData error:" + checkRet);
                            PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(checkRet));
                            PbocController.app.dataStore.setResultCode(checkRet);
                            this.outer.handler.sendEmptyMessage(9999);
                            return;
                        }
                    }
                    // The data store keeps the expiry hex in card byte order, while the packet
                    // gets the first two bytes swapped. For example, bytes 25 12 31 store "251231"
                    // and send "1225". A missing tag, or one shorter than two bytes, sends null.
                    byte[] expiryBytes = PbocController.emvCore.EmvGetTlvData(24356);
                    String expiry = expiryBytes == null ? null : ByteUtil.toHexString(expiryBytes, 0, expiryBytes.length);
                    Logger.logInfo(getClass(), " " + expiry);
                    PbocController.app.dataStore.setExpiryDate(expiry);
                    if (expiryBytes != null) {
                        if (expiryBytes.length >= 2) {
                            byte[] swapped = new byte[]{expiryBytes[1], expiryBytes[0]};
                            resultPacket.setExpiredDate(ByteUtil.toHexString(swapped, 0, swapped.length));
                        } else {
                            resultPacket.setExpiredDate(null);
                        }
                    } else {
                        resultPacket.setExpiredDate(null);
                    }
                    // Card sequence number: the same hex goes to both the data store and the
                    // packet, or null goes to both when the tag is missing.
                    byte[] cardSeqBytes = PbocController.emvCore.EmvGetTlvData(24372);
                    if (cardSeqBytes != null) {
                        Logger.logInfo(getClass(), "  " + ByteUtil.toHexString(cardSeqBytes, 0, cardSeqBytes.length));
                        PbocController.app.dataStore.setCardSeqNumber(ByteUtil.toHexString(cardSeqBytes, 0, cardSeqBytes.length));
                        resultPacket.setCardSequenceNumber(ByteUtil.toHexString(cardSeqBytes, 0, cardSeqBytes.length));
                    } else {
                        PbocController.app.dataStore.setCardSeqNumber(null);
                        resultPacket.setCardSequenceNumber(null);
                    }
                    // The data store receives the ASCII bytes of the full track 2 hex string,
                    // padding included. Only the packet gets the trimmed string.
                    byte[] track2Bytes = PbocController.emvCore.EmvGetTlvData(87);
                    String hexString = ByteUtil.toHexString(track2Bytes, 0, track2Bytes.length);
                    PbocController.app.dataStore.setTrack2(hexString.getBytes());
                    int length = hexString.length();
                    // drop the trailing 'F' padding of track 2
                    while (length > 0 && hexString.charAt(length - 1) == 'F') {
                        length--;
                    }
                    hexString = hexString.substring(0, length);
                    Logger.logInfo(getClass(), "获取的二磁道数据 磁道数据长度为:" + hexString.length());
                    resultPacket.setTrack2(hexString);
                    resultPacket.setTrack2Ex(hexString);
                    // Result 5 hands the card data out and returns without posting a message. The
                    // flow continues only when something else posts code 5.
                    ResultNotifier.getInstance().notifyResult(5, resultPacket.getIntent());
                    return;
                }
                // On a negative read result, the kernel's error message and code are stored and
                // the transaction ends through 9999.
                Logger.logInfo(getClass(), "readRecordAppData error:" + readRecordAppData);
                PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                PbocController.app.dataStore.setResultCode(readRecordAppData);
                Toast.makeText(AppConfig.getInstance().context, PbocController.app.dataStore.getMessage(), 0);
                this.outer.handler.sendEmptyMessage(9999);
            } else if (message.what == 5) {
                Logger.logInfo(getClass(), "goto PbocIccCardAuth ");
                // Code 5 first authenticates the card, which must return exactly 0. Processing
                // restrictions then fail only on a negative value, so a positive restriction
                // result still continues.
                readRecordAppData = PbocController.emvCore.EmvCardAuth();
                Logger.logError(getClass(), " mPosEmv.EmvCardAuth()  >>>> ret : " + readRecordAppData);
                try {
                    ServiceManager2.getInstance().getPbocService().reportResult(readRecordAppData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (readRecordAppData != 0) {
                    if (readRecordAppData == -11) {
                        Logger.logInfo(getClass(), "交易拒绝:" + this.outer.getErrorMessage(readRecordAppData));
                    }
                    PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                    PbocController.app.dataStore.setResultCode(readRecordAppData);
                    this.outer.handler.sendEmptyMessage(9999);
                } else {
                    readRecordAppData = PbocController.emvCore.EmvProcRestric();
                    try {
                        ServiceManager2.getInstance().getPbocService().reportResult(readRecordAppData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (readRecordAppData < 0) {
                        if (readRecordAppData == -11) {
                            Logger.logInfo(getClass(), "交易拒绝:" + this.outer.getErrorMessage(readRecordAppData));
                        }
                        PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setResultCode(readRecordAppData);
                        this.outer.handler.sendEmptyMessage(9999);
                    } else {
                        // Resets the cursor retryCount and fills tagBuffer with the CVM list
                        // before posting 6. Code 6 reads tagBuffer at that cursor, so this order
                        // must hold.
                        this.outer.retryCount = 0;
                        PbocController.emvCore.EmvGetCvmList(this.outer.tagBuffer);
                        this.outer.handler.sendEmptyMessage(6);
                    }
                }
            } else if (message.what == 6) {
                Logger.logInfo(getClass(), "bigin to PbocHolderVerifyInitial");
                Logger.logInfo(getClass(), "NowType:" + this.outer.retryCount);
                Logger.logInfo(getClass(), "pCvmType[NowType]:" + (int) this.outer.tagBuffer[this.outer.retryCount]);
                // Type 288 posts code 8, and code 8 does nothing in this handler, so cardholder
                // verification is not started here for that type.
                if (PbocController.app.dataStore.getTransactionType() == 288) {
                    this.outer.handler.sendEmptyMessage(8);
                    return;
                }
                // Resetting aidIndex makes the next code 7 treat its first call as the initial PIN
                // prompt rather than a retry.
                this.outer.aidIndex = 0;
                // The post-increment consumes one CVM entry per pass. Unknown entries re-post 6,
                // which reads the next one. For example, with tagBuffer {5, 2}, the first pass
                // hits default and re-posts 6, and the second pass handles 2 as an online PIN.
                switch (this.outer.tagBuffer[this.outer.retryCount++]) {
                    // Entry 0, like entry 4 below, posts nothing, so the flow waits for an outside
                    // message.
                    case (byte) 0:
                        break;
                    case (byte) 1:
                        // A plain-PIN prompt is skipped for type 287, for type 290, and for type
                        // 289 when noPinFlag is 1. In those cases the kernel is told verification
                        // passed (0) and holder verification (11) follows. Type 289 with noPinFlag
                        // 0 still prompts.
                        if (PbocController.app.dataStore.getTransactionType() != 287) {
                            if (PbocController.app.dataStore.getTransactionType() != 290) {
                                if (PbocController.app.dataStore.getTransactionType() != 289 || PbocController.app.dataStore.getNoPinFlag() != 1) {
                                    Logger.logInfo(getClass(), "need plainverify!");
                                    // Result 6 with false and 3 asks the caller for PIN entry,
                                    // then waits. No message is posted.
                                    ResultNotifier.getInstance().notifyResult(6, Boolean.valueOf(false), Integer.valueOf(3));
                                    break;
                                }
                                PbocController.emvCore.EmvSetPlainVerifyResult(0);
                                this.outer.handler.sendEmptyMessage(11);
                                break;
                            }
                            PbocController.emvCore.EmvSetPlainVerifyResult(0);
                            this.outer.handler.sendEmptyMessage(11);
                            break;
                        }
                        PbocController.emvCore.EmvSetPlainVerifyResult(0);
                        this.outer.handler.sendEmptyMessage(11);
                        break;
                    case (byte) 2:
                        // Same three exemptions as entry 1. Here the online PIN result is set to 0
                        // instead, and the prompt sends true rather than false.
                        if (PbocController.app.dataStore.getTransactionType() != 287) {
                            if (PbocController.app.dataStore.getTransactionType() != 290) {
                                if (PbocController.app.dataStore.getTransactionType() != 289 || PbocController.app.dataStore.getNoPinFlag() != 1) {
                                    Logger.logInfo(getClass(), "need online pin verify!");
                                    ResultNotifier.getInstance().notifyResult(6, Boolean.valueOf(true), Integer.valueOf(3));
                                    break;
                                }
                                PbocController.emvCore.EmvSetOnlinePinResult(0);
                                this.outer.handler.sendEmptyMessage(11);
                                break;
                            }
                            PbocController.emvCore.EmvSetOnlinePinResult(0);
                            this.outer.handler.sendEmptyMessage(11);
                            break;
                        }
                        PbocController.emvCore.EmvSetOnlinePinResult(0);
                        this.outer.handler.sendEmptyMessage(11);
                        break;
                    case (byte) 4:
                        Logger.logInfo(getClass(), "需要脱机密文PIN!");
                        break;
                    // Entries 30 and 31 go straight to holder verification without setting any
                    // verification result here.
                    case (byte) 30:
                        this.outer.handler.sendEmptyMessage(11);
                        return;
                    case (byte) 31:
                        this.outer.handler.sendEmptyMessage(11);
                        return;
                    case (byte) 32:
                        // Certificate check: the type tag and the number tag must both be present.
                        // If either is missing, the kernel gets a failed certificate result (-1)
                        // and holder verification continues without asking anyone.
                        byte[] certTypeBytes = PbocController.emvCore.EmvGetTlvData(40802);
                        if (certTypeBytes == null) {
                            PbocController.emvCore.EmvSetCertVerifyResult(-1);
                            this.outer.handler.sendEmptyMessage(11);
                            return;
                        }
                        // The type bytes are hex-encoded and then parsed as a decimal number. For
                        // example, byte 03 gives "03", which is 3 and selects the entry-card text.
                        // A hex digit A to F makes parseInt throw, which the catch reports as
                        // 65297.
                        int certType = Integer.parseInt(ByteUtil.toHexString(certTypeBytes, 0, certTypeBytes.length));
                        byte[] certNoBytes = PbocController.emvCore.EmvGetTlvData(40801);
                        if (certNoBytes == null) {
                            PbocController.emvCore.EmvSetCertVerifyResult(-1);
                            this.outer.handler.sendEmptyMessage(11);
                            return;
                        }
                        // The certificate number is decoded with the platform's default charset.
                        String certNo = new String(certNoBytes, 0, certNoBytes.length);
                        String certTip = LanguageUtils.getInstance().selectText("请核对证件,", "Please check the documents,");
                        // Types above 5 fall to default, so the prompt keeps only the generic
                        // request to check documents.
                        switch (certType) {
                            case 0:
                                certTip = certTip + LanguageUtils.getInstance().selectText("身份证:", "Id card:");
                                break;
                            case 1:
                                certTip = certTip + LanguageUtils.getInstance().selectText("军官证:", "Certificate of officers:");
                                break;
                            case 2:
                                certTip = certTip + LanguageUtils.getInstance().selectText("护照:", "Passport:");
                                break;
                            case 3:
                                certTip = certTip + LanguageUtils.getInstance().selectText("入境证:", "The entry card:");
                                break;
                            case 4:
                                certTip = certTip + LanguageUtils.getInstance().selectText("临时身份证:", "Temporary identity card:");
                                break;
                            case 5:
                                certTip = certTip + LanguageUtils.getInstance().selectText("其它证件:", "Other documents:");
                                break;
                            default:
                                break;
                        }
                        // Result 4 sends the prompt and certificate number to the caller and waits
                        // for an outside message to continue.
                        ResultNotifier.getInstance().notifyResult(4, certTip, certNo);
                        return;
                    default:
                        this.outer.handler.sendEmptyMessage(6);
                        return;
                }
            } else if (message.what == 7) {
                // Code 7 marks resultCode as 7 and asks the kernel for the PIN try count. A count
                // of 1 sets the plain-verify result to -22 and moves to holder verification
                // without prompting again.
                this.outer.resultCode = 7;
                readRecordAppData = PbocController.emvCore.EmvCheckPinCnt();
                String pinTip = "";
                Logger.logInfo(getClass(), "pin cnt:" + readRecordAppData);
                if (readRecordAppData == 1) {
                    PbocController.emvCore.EmvSetPlainVerifyResult(-22);
                    this.outer.handler.sendEmptyMessage(11);
                    return;
                }
                // The first code 7 after code 6 (aidIndex 0) only bumps aidIndex and leaves the
                // tip empty. Later calls pick the tip by count: 2 gives last chance, 4 asks for an
                // offline PIN, and any other count says wrong password. For example, a first call
                // with count 3 gives "", and a second call with count 2 gives last chance.
                if (this.outer.aidIndex == 0) {
                    this.outer.aidIndex++;
                } else if (readRecordAppData == 2) {
                    pinTip = LanguageUtils.getInstance().selectText("密码错误,请重新输入,这是最后一次机会", "Password error, please re-enter, this is the last chance");
                } else if (readRecordAppData == 4) {
                    pinTip = LanguageUtils.getInstance().selectText("请输入脱机Pin", "Please enter the offline Pin");
                } else {
                    pinTip = LanguageUtils.getInstance().selectText("密码错误,请重新输入", "Password error, please re-enter");
                }
                Logger.logInfo(getClass(), "go pboc.PbocVerifyPlainPin");
                // Only stores the tip. Nothing is posted, so PIN entry is driven from outside.
                PbocController.app.dataStore.setPinTip(pinTip);
            } else if (message.what != 8 && message.what != 9) {
                if (message.what == 11) {
                    Logger.logInfo(getClass(), "begin to PbocHolderVerify");
                    // Holder verification returning -99 goes back to code 6 to try the next CVM
                    // entry. Other negative values end through 9999, and zero or positive values
                    // go on to risk management (12).
                    readRecordAppData = PbocController.emvCore.EmvDoHolderVerify();
                    try {
                        ServiceManager2.getInstance().getPbocService().reportResult(readRecordAppData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (readRecordAppData == -99) {
                        this.outer.handler.sendEmptyMessage(6);
                        return;
                    } else if (readRecordAppData < 0) {
                        if (readRecordAppData == -11) {
                            Logger.logInfo(getClass(), "交易拒绝:" + this.outer.getErrorMessage(readRecordAppData));
                        }
                        PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setResultCode(readRecordAppData);
                        this.outer.handler.sendEmptyMessage(9999);
                    } else {
                        Logger.logInfo(getClass(), " PbocHolderVerify ok");
                        this.outer.handler.sendEmptyMessage(12);
                    }
                } else if (message.what == 12) {
                    // The risk-management return value is not checked. The transaction-processing
                    // result picks the outcome: 6 sets resultCode 9000 and posts nothing, 0
                    // approves offline, -31 goes online, -11 declines, and anything else is
                    // treated as an exception.
                    PbocController.emvCore.EmvRiskManagement();
                    Logger.logInfo(getClass(), "Emv Trans Proc");
                    readRecordAppData = PbocController.emvCore.EmvTransProc();
                    Logger.logInfo(getClass(), "Emv Trans Proc:ret = " + readRecordAppData);
                    try {
                        ServiceManager2.getInstance().getPbocService().reportResult(readRecordAppData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (readRecordAppData == 6) {
                        this.outer.resultCode = 9000;
                    } else if (readRecordAppData == 0) {
                        Logger.logInfo(getClass(), "交易结束:" + this.outer.getErrorMessage(readRecordAppData));
                        ServiceManager2.getInstance().logMessage(AppConfig.getInstance().config.toLogString());
                        // Offline approval beeps, stores response code "00", and ends through 9999
                        // with the kernel's message for 0.
                        ServiceManager2.getInstance().getBeeper().beep(500, 1500, 1);
                        PbocController.app.dataStore.setF39RetCode("00");
                        PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setResultCode(readRecordAppData);
                        this.outer.handler.sendEmptyMessage(9999);
                    } else if (readRecordAppData == -31) {
                        IcRequestBuilder icRequestBuilder = new IcRequestBuilder(new Intent());
                        Logger.logInfo(getClass(), "准备联机!");
                        byte[] aidBytes = PbocController.emvCore.EmvGetTlvData(79);
                        // buildField55 runs before keyEntries[55] is read below, so the IC data in
                        // the request is whatever that entry holds after this call.
                        this.outer.buildField55();
                        byte[] arqcBytes = PbocController.emvCore.EmvGetTlvData(40742);
                        if (arqcBytes != null) {
                            icRequestBuilder.setTcData(ByteUtil.toHexString(arqcBytes, 0, arqcBytes.length));
                        }
                        // Only the first byte of the script-result value is passed on as the
                        // request's AA result.
                        byte[] scriptResultFlag = PbocController.emvCore.EmvGetTlvData(57137);
                        if (scriptResultFlag != null) {
                            Logger.logInfo(getClass(), "[0xDF31]: " + ByteUtil.toHexString(scriptResultFlag, 0, scriptResultFlag.length));
                            icRequestBuilder.setAaResult(scriptResultFlag[0]);
                        }
                        byte[] cardSeqBytes = PbocController.emvCore.EmvGetTlvData(24372);
                        if (cardSeqBytes != null) {
                            icRequestBuilder.setCardSeqNum(ByteUtil.toHexString(cardSeqBytes, 0, cardSeqBytes.length));
                        }
                        icRequestBuilder.setIcData(ByteUtil.toHexString(PbocController.app.keyEntries[55].data, 0, PbocController.app.keyEntries[55].length));
                        byte[] tvrBytes = PbocController.emvCore.EmvGetTlvData(149);
                        if (tvrBytes != null) {
                            icRequestBuilder.setTvr(ByteUtil.toHexString(tvrBytes, 0, tvrBytes.length));
                        }
                        byte[] emvGetScriptResult = PbocController.emvCore.EmvGetScriptResult();
                        if (emvGetScriptResult != null) {
                            // The alternative IC data is the field 55 hex immediately followed by
                            // the kernel's script result hex, with no separator.
                            icRequestBuilder.setIcDataAlt(ByteUtil.toHexString(PbocController.app.keyEntries[55].data, 0, PbocController.app.keyEntries[55].length) + ByteUtil.toHexString(emvGetScriptResult, 0, emvGetScriptResult.length));
                        }
                        // The request is declined with -1 only when the AID is longer than 8
                        // bytes, its first 8 bytes hex-encode to the exact string, and the
                        // transaction is not electronic cash. A null or shorter AID, any other
                        // AID, or an electronic-cash transaction sends the online request.
                        if (aidBytes == null || aidBytes.length <= 8 || !"A000000333010106".equals(ByteUtil.toHexString(aidBytes, 0, 8)) || PbocController.app.dataStore.isEcTrans()) {
                            // Before going online, a card with the electronic-cash authorisation
                            // code is put back to type 258 and the flag is cleared.
                            if (PbocController.app.dataStore.hasEcAuthCode()) {
                                PbocController.app.dataStore.setTransactionType(258);
                                PbocController.app.dataStore.setHasEcAuthCode(false);
                            }
                            ServiceManager2.getInstance().logMessage(AppConfig.getInstance().config.toLogString());
                            // Result 7 hands out the online request and waits. The host reply is
                            // expected later as code 9000 with outer.resultIntent filled in.
                            ResultNotifier.getInstance().notifyResult(7, icRequestBuilder.getIntent());
                        } else {
                            PbocController.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("交易拒绝", "Transaction declined to"));
                            PbocController.app.dataStore.setResultCode(-1);
                            this.outer.handler.sendEmptyMessage(9999);
                        }
                    } else if (readRecordAppData == -11) {
                        Logger.logInfo(getClass(), "交易拒绝:" + this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setResultCode(readRecordAppData);
                        this.outer.handler.sendEmptyMessage(9999);
                    } else {
                        Logger.logInfo(getClass(), "交易异常:" + this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(readRecordAppData));
                        PbocController.app.dataStore.setResultCode(readRecordAppData);
                        this.outer.handler.sendEmptyMessage(9999);
                    }
                } else if (message.what == 9000) {
                    // Code 9000 reads the host response from outer.resultIntent, which must be set
                    // before this message is posted.
                    OnlineResponse onlineResponse = new OnlineResponse(this.outer.resultIntent);
                    Logger.logError(getClass(), "mApp.mCurrTran.getF39RetCode(): " + PbocController.app.dataStore.getF39RetCode());
                    String rspCode = onlineResponse.getRespCode();
                    Logger.logInfo(getClass(), "RspCode = " + rspCode);
                    Logger.logInfo(getClass(), "联机后处理---1");
                    // slotIndex 0 means the host response is treated as accepted, and 3 means it
                    // is not. "00", "10", "11", "A2", "A4", "A5" and "A6" become "00"; "01" is
                    // accepted but kept as "01". Any other code, such as "05" or null, gives
                    // slotIndex 3 and is passed on unchanged.
                    if ("01".equals(rspCode)) {
                        byte[] panBytes = PbocController.emvCore.EmvGetTlvData(90);
                        new String(panBytes, 0, panBytes.length);
                        this.outer.slotIndex = 0;
                    } else if ("00".equals(rspCode) || "10".equals(rspCode) || "11".equals(rspCode)) {
                        this.outer.slotIndex = 0;
                        rspCode = "00";
                    } else if ("A2".equals(rspCode) || "A4".equals(rspCode) || "A5".equals(rspCode) || "A6".equals(rspCode)) {
                        this.outer.slotIndex = 0;
                        rspCode = "00";
                    } else {
                        this.outer.slotIndex = 3;
                    }
                    Logger.logInfo(getClass(), "联机后处理---2");
                    byte[] arpc = null;
                    // The host authorisation code and IC data arrive as hex strings and are
                    // converted to bytes. The lengths stay 0 when either is absent.
                    if (onlineResponse.getAuthCode() != null) {
                        Logger.logInfo(getClass(), "压缩ARPC " + onlineResponse.getAuthCode());
                        arpc = ByteUtil.hexStringToBytes(onlineResponse.getAuthCode(), onlineResponse.getAuthCode().length());
                    }
                    byte[] script = null;
                    if (onlineResponse.getIcData() != null) {
                        Logger.logInfo(getClass(), "压缩脚本数据  " + onlineResponse.getIcData());
                        script = ByteUtil.hexStringToBytes(onlineResponse.getIcData(), onlineResponse.getIcData().length());
                    }
                    Logger.logInfo(getClass(), "联机后处理---3");
                    int arpcLength = 0;
                    int scriptLength = 0;
                    if (arpc != null) {
                        Logger.logInfo(getClass(), "ARPC:" + ByteUtil.toHexString(arpc, 0, arpc.length));
                        arpcLength = arpc.length;
                    }
                    if (script != null) {
                        Logger.logInfo(getClass(), "Script:" + ByteUtil.toSpacedHex(script, script.length));
                        scriptLength = script.length;
                        // Checks whether any byte of the script equals 113 or 114 (0x71 or 0x72).
                        // This is a scan of raw bytes, not a TLV parse, and only logging depends
                        // on it.
                        if (ByteUtil.containsByte(script, (byte) 113) || ByteUtil.containsByte(script, (byte) 114)) {
                            Logger.logInfo(getClass(), "Script包含脚本数据，onTransactionResult回调之后，请调用ServiceManager.getInstence().getPboc().getScriptResult()获取脚本执行结果！");
                        } else {
                            Logger.logInfo(getClass(), "Script数据不包含脚本数据，请核实！");
                        }
                    }
                    byte[] bytes = rspCode != null ? rspCode.getBytes() : null;
                    Logger.logInfo(getClass(), "联机后处理---4");
                    Logger.logInfo(getClass(), "onlineResult = " + this.outer.slotIndex);
                    Logger.logInfo(getClass(), "rspCode = " + (bytes != null ? ByteUtil.toSpacedHex(bytes, bytes.length) : "null"));
                    if (arpc != null) {
                        Logger.logInfo(getClass(), "authCode = " + ByteUtil.toHexString(arpc, 0, arpc.length));
                    } else {
                        Logger.logInfo(getClass(), "authCode = null");
                    }
                    Logger.logInfo(getClass(), "authCodelen = " + arpcLength);
                    if (script != null) {
                        Logger.logInfo(getClass(), "script = " + ByteUtil.toHexString(script, 0, script.length));
                    } else {
                        Logger.logInfo(getClass(), "script = null");
                    }
                    Logger.logInfo(getClass(), "scriptlen = " + scriptLength);
                    Logger.logInfo(getClass(), "rspCode2 = " + (bytes != null ? ByteUtil.toSpacedHex(bytes, bytes.length) : "null"));
                    // Passes the acceptance flag, the response code bytes, an empty string, 0, the
                    // ARPC and the script to the kernel with their lengths. The result decides the
                    // ending below.
                    int onlineTrans = PbocController.emvCore.EmvOnlineTrans(this.outer.slotIndex, bytes, "".getBytes(), 0, arpc, arpcLength, script, scriptLength);
                    Logger.logError(getClass(), " mPosEmv.EmvOnlineTrans() >>>>> ret :" + onlineTrans);
                    try {
                        ServiceManager2.getInstance().getPbocService().reportResult(onlineTrans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The TVR after online processing is used to refresh the copies stored in the
                    // offline script and reversal record files.
                    byte[] tvrBytes = PbocController.emvCore.EmvGetTlvData(149);
                    new HashMap<>();
                    HashMap<String, String> scriptMap = RecordFile.loadMap("/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat");
                    Logger.logError(getClass(), ">>>>>script data >>>>" + scriptMap);
                    if (scriptMap != null) {
                        Logger.logError(getClass(), ">>>>>script data f55>>>>");
                        String field55 = (String) scriptMap.get("field55");
                        if (field55 != null) {
                            int index = field55.indexOf("9505");
                            // Rewrites field 55 by cutting the 14 hex characters starting at
                            // "9505" (the 4-character header plus 5 value bytes) and appending
                            // "9505" with the first 10 hex characters of the new TVR. For example,
                            // "AA01" + "95050000008000" + "BB01" becomes "AA01BB01" + "9505" + the
                            // new TVR.
                            if (index >= 0) {
                                // replace the stored TVR (tag 95) with the current one
                                RecordFile.updateOfflineRecord(0, "/data/data/com.android.cuppos_aidl/ScriptResultoffline.dat", "field55", field55.substring(0, index) + field55.substring(index + 14) + "9505" + ByteUtil.toHexString(tvrBytes, 0, tvrBytes.length).substring(0, 10));
                            }
                        }
                    }
                    if (scriptMap != null) {
                        scriptMap.clear();
                    }
                    // Same TVR refresh, applied to the reversal record file.
                    HashMap<String, String> reverseMap = RecordFile.loadMap("/data/data/com.android.cuppos_aidl/reverse.dat");
                    if (reverseMap != null) {
                        String field55 = (String) reverseMap.get("field55");
                        if (field55 != null) {
                            int index = field55.indexOf("9505");
                            if (index >= 0) {
                                RecordFile.updateOfflineRecord(0, "/data/data/com.android.cuppos_aidl/reverse.dat", "field55", field55.substring(0, index) + field55.substring(index + 14) + "9505" + ByteUtil.toHexString(tvrBytes, 0, tvrBytes.length).substring(0, 10));
                            }
                        }
                    }
                    // For electronic cash, the balance is re-read after the online step and stored
                    // as text.
                    if (PbocController.app.dataStore.isEcTrans()) {
                        PbocController.app.dataStore.setBalance("" + PbocController.emvCore.EmvReadEcBalance());
                    }
                    byte[] scriptResult = PbocController.emvCore.EmvGetScriptResult();
                    if (scriptResult != null) {
                        Logger.logInfo(getClass(), "scriptresult: " + ByteUtil.toHexString(scriptResult, 0, scriptResult.length));
                    } else {
                        Logger.logInfo(getClass(), "criptresult  is null... ");
                    }
                    byte[] scriptResultTlv = new byte[256];
                    if (scriptResult != null) {
                        // Wraps the kernel script result in a TLV inside a 256-byte buffer. The
                        // tag (short) -8399 is 0xDF31 as an unsigned 16-bit value (65536 - 8399 =
                        // 57137, the value read above and logged as [0xDF31]). Code 9999
                        // hex-encodes the stored array as the script data.
                        PosHelper.appendTlv((short) -8399, scriptResult, 0, scriptResultTlv, 0, scriptResult.length);
                    }
                    if (scriptResult != null) {
                        PbocController.app.dataStore.setTlvData(scriptResultTlv);
                    }
                    // For electronic cash, a TVR whose fifth byte has bit 0x20 or 0x10 set fails
                    // the transaction with -1. Before that, it adds reversal reason "106" for type
                    // 290 and, when the data store asks for it, an ATC record with the fixed
                    // "9F3602" header.
                    if (PbocController.app.dataStore.isEcTrans()) {
                        byte[] currentTvr = PbocController.emvCore.EmvGetTlvData(149);
                        if (currentTvr != null) {
                            if ((currentTvr[4] & 32) == 32 || (currentTvr[4] & 16) == 16) {
                                // The logged voucher text is built from the default-charset bytes
                                // of capkEntries[11].
                                String voucher = new String(PbocController.app.capkEntries[11].data);
                                Logger.logError(getClass(), "Voucher: " + voucher);
                                if (PbocController.app.dataStore.getTransactionType() == 290) {
                                    RecordFile.appendReverseRecord("reason", "106");
                                }
                                byte[] atcBytes = PbocController.emvCore.EmvGetTlvData(40758);
                                if (PbocController.app.dataStore.needsAtcRecord()) {
                                    RecordFile.appendReverseRecord("atc", "9F3602" + ByteUtil.toHexString(atcBytes, 0, atcBytes.length));
                                }
                                PbocController.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("交易失败", "Transaction failure"));
                                PbocController.app.dataStore.setResultCode(-1);
                                this.outer.handler.sendEmptyMessage(9999);
                                return;
                            }
                        }
                    }
                    Logger.logError(getClass(), "  ret :" + onlineTrans);
                    if (onlineTrans == 0) {
                        byte[] tcBytes = PbocController.emvCore.EmvGetTlvData(40742);
                        String tlvText = "";
                        if (tcBytes != null) {
                            tlvText = tlvText + "9F2608" + ByteUtil.toHexString(tcBytes, 0, tcBytes.length);
                        }
                        byte[] cidBytes = PbocController.emvCore.EmvGetTlvData(40743);
                        String fullTlvText = tlvText + "9F2701" + ByteUtil.toHexString(cidBytes, 0, cidBytes.length);
                        byte[] finalTvr = PbocController.emvCore.EmvGetTlvData(149);
                        if (finalTvr != null) {
                            byte tvrByte = finalTvr[4];
                        }
                    } else if (onlineTrans == -11 && this.outer.slotIndex == 0) {
                        if (PbocController.app.dataStore.needsAtcRecord()) {
                            PbocController.emvCore.EmvGetTlvData(40758);
                        }
                        if (arpc == null) {
                            PbocController.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                            PbocController.app.dataStore.setResultCode(-1);
                            this.outer.handler.sendEmptyMessage(9999);
                            return;
                        }
                        byte[] declinedTvr = PbocController.emvCore.EmvGetTlvData(149);
                        if (declinedTvr != null && (declinedTvr[4] & 64) == 64) {
                            PbocController.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("交易失败,请联系发卡行", "If the transaction fails, please contact the issuing bank"));
                            PbocController.app.dataStore.setResultCode(-1);
                            this.outer.handler.sendEmptyMessage(9999);
                            return;
                        }
                    }
                    // Common ending: the message comes from the online result, but a host
                    // rejection (slotIndex 3) forces result code -99 whatever the kernel returned.
                    PbocController.app.dataStore.setMessage(this.outer.getErrorMessage(onlineTrans));
                    if (this.outer.slotIndex == 3) {
                        PbocController.app.dataStore.setResultCode(-99);
                    } else {
                        PbocController.app.dataStore.setResultCode(onlineTrans);
                    }
                    this.outer.handler.sendEmptyMessage(9999);
                } else if (message.what == 9998) {
                    // Code 9998 reports a PBOC intent with code 65281 and marks the transaction as
                    // ended in the data store.
                    Intent intent = new Intent();
                    intent.putExtra("state", "PBOC");
                    intent.putExtra("code", 65281);
                    ResultNotifier.getInstance().notifyResult(0, intent);
                    PbocController.app.dataStore.setTransEnd(true);
                } else if (message.what == 2000) {
                    // Code 2000 reads the electronic-cash balance. A negative balance reports a
                    // PBOC intent with code 65292 and stops.
                    readRecordAppData = PbocController.emvCore.EmvReadEcBalance();
                    Logger.logError(getClass(), "balance:" + readRecordAppData);
                    if (readRecordAppData < 0) {
                        Intent intent = new Intent();
                        intent.putExtra("state", "PBOC");
                        intent.putExtra("code", 65292);
                        ResultNotifier.getInstance().notifyResult(0, intent);
                        return;
                    }
                    Logger.logError(getClass(), "获取电子现金货币代码及第二货币信息");
                    EcBalanceBuilder ecBalanceBuilder = new EcBalanceBuilder(new Intent());
                    PbocController.app.dataStore.setBalance(new StringBuilder(String.valueOf(readRecordAppData)).toString());
                    // The currency code is read through the card reader service, not emvCore. When
                    // it is missing, "0156" is used with the same balance.
                    byte[] currencyBytes = ServiceManager2.getInstance().getCardReader().emvGetData(40785);
                    if (currencyBytes != null) {
                        Logger.logError(getClass(), "9F51tagbytes:" + ByteUtil.toSpacedHex(currencyBytes, currencyBytes.length));
                        ecBalanceBuilder.setCurrencyBalance(ByteUtil.toHexString(currencyBytes, 0, currencyBytes.length), readRecordAppData);
                    } else {
                        Logger.logError(getClass(), "9F51获取为null");
                        ecBalanceBuilder.setCurrencyBalance("0156", readRecordAppData);
                    }
                    ResultNotifier.getInstance().notifyResult(10, ecBalanceBuilder.getIntent());
                    return;
                } else if (message.what == 3000) {
                    TransLogBuilder transLogBuilder = new TransLogBuilder(new Intent());
                    Logger.logError(getClass(), "开始读取交易明细数据");
                    Logger.logError(getClass(), "iLogIndex :" + this.outer.logFlag);
                    // Log records are added at indexes 0 to size - 1 in list order, and then the
                    // count is set. An empty list sends a count of 0.
                    List logs = this.outer.getLastTenLogs();
                    for (readRecordAppData = 0; readRecordAppData < logs.size(); readRecordAppData++) {
                        transLogBuilder.setRecord(readRecordAppData, (String) logs.get(readRecordAppData));
                    }
                    transLogBuilder.setRecordNum(logs.size());
                    ResultNotifier.getInstance().notifyResult(11, transLogBuilder.getIntent());
                    return;
                } else if (message.what == 9999) {
                    // Code 9999 collects the card and kernel values for the result. A missing tag
                    // becomes null instead of stopping the step. The application label and name
                    // tags are decoded as GBK text.
                    byte[] tvrBytes = PbocController.emvCore.EmvGetTlvData(149);
                    String tvr;
                    if (tvrBytes != null) {
                        tvr = ByteUtil.toHexString(tvrBytes, 0, tvrBytes.length);
                    } else {
                        tvr = null;
                    }
                    byte[] tsiBytes = PbocController.emvCore.EmvGetTlvData(155);
                    String tsi;
                    if (tsiBytes != null) {
                        tsi = ByteUtil.toHexString(tsiBytes, 0, tsiBytes.length);
                    } else {
                        tsi = null;
                    }
                    byte[] tcBytes = PbocController.emvCore.EmvGetTlvData(40742);
                    String tc = tcBytes != null ? ByteUtil.toHexString(tcBytes, 0, tcBytes.length) : null;
                    byte[] aidBytes = PbocController.emvCore.EmvGetTlvData(132);
                    String aid = aidBytes != null ? ByteUtil.toHexString(aidBytes, 0, aidBytes.length) : null;
                    byte[] atcBytes = PbocController.emvCore.EmvGetTlvData(40758);
                    String atc = atcBytes != null ? ByteUtil.toHexString(atcBytes, 0, atcBytes.length) : null;
                    byte[] appLabelBytes = PbocController.emvCore.EmvGetTlvData(80);
                    String appLabel;
                    if (appLabelBytes != null) {
                        try {
                            appLabel = new String(appLabelBytes, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            appLabel = null;
                        }
                    } else {
                        appLabel = null;
                    }
                    byte[] appNameBytes = PbocController.emvCore.EmvGetTlvData(65313);
                    String appName;
                    if (appNameBytes != null) {
                        try {
                            appName = new String(appNameBytes, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            appName = null;
                        }
                    } else {
                        appName = null;
                    }
                    byte[] iadBytes = PbocController.emvCore.EmvGetTlvData(40720);
                    String iad = iadBytes != null ? ByteUtil.toHexString(iadBytes, 0, iadBytes.length) : null;
                    byte[] aipBytes = PbocController.emvCore.EmvGetTlvData(130);
                    String aip = aipBytes != null ? ByteUtil.toHexString(aipBytes, 0, aipBytes.length) : null;
                    byte[] cardSeqBytes = PbocController.emvCore.EmvGetTlvData(24372);
                    String cardSeqNo = cardSeqBytes != null ? ByteUtil.toHexString(cardSeqBytes, 0, cardSeqBytes.length) : null;
                    byte[] unpredictableBytes = PbocController.emvCore.EmvGetTlvData(40759);
                    String unpredictableNum = unpredictableBytes != null ? ByteUtil.toHexString(unpredictableBytes, 0, unpredictableBytes.length) : null;
                    byte[] cvmResultBytes = PbocController.emvCore.EmvGetTlvData(40756);
                    String cvmResult = cvmResultBytes != null ? ByteUtil.toHexString(cvmResultBytes, 0, cvmResultBytes.length) : null;
                    byte[] termCapBytes = PbocController.emvCore.EmvGetTlvData(40755);
                    String termCap = null;
                    if (termCapBytes != null) {
                        termCap = ByteUtil.toHexString(termCapBytes, 0, termCapBytes.length);
                    }
                    // TVR and TSI are stored in the data store for both approved and failed
                    // endings.
                    PbocController.app.dataStore.setTvr(tvr);
                    PbocController.app.dataStore.setTsi(tsi);
                    Logger.logError(getClass(), "  ### ORIN ###   mApp.mCurrTran.getMessage() :" + PbocController.app.dataStore.getMessage());
                    // Approval is decided by comparing the stored message with the localized
                    // approval text, so a path reaches result 513 only if the message it set
                    // matches that text exactly. A null message throws here and is reported as
                    // 65297.
                    if (PbocController.app.dataStore.getMessage().equals(LanguageUtils.getInstance().selectText("批准", "approval"))) {
                        Intent intent = new Intent();
                        intent.putExtra("TC", tc);
                        intent.putExtra("TVR", tvr);
                        intent.putExtra("AID", aid);
                        intent.putExtra("ATC", atc);
                        intent.putExtra("TSI", tsi);
                        Logger.logError(getClass(), "APP_LABEL = " + appLabel);
                        intent.putExtra("APP_LABEL", appLabel);
                        intent.putExtra("APN", appName);
                        intent.putExtra("IAD", iad);
                        intent.putExtra("AIP", aip);
                        intent.putExtra("CSN", cardSeqNo);
                        intent.putExtra("Unpr Num", unpredictableNum);
                        intent.putExtra("CVMR", cvmResult);
                        intent.putExtra("Term Cap", termCap);
                        IcResultBuilder icResultBuilder = new IcResultBuilder(intent);
                        icResultBuilder.setResult(0);
                        byte[] outTcBytes = PbocController.emvCore.EmvGetTlvData(40742);
                        if (outTcBytes != null) {
                            Logger.logError(getClass(), "0x9F26[outdata]:" + outTcBytes);
                            // Only the first 8 bytes of the cryptogram are hex-encoded for the
                            // result.
                            icResultBuilder.setTcData(ByteUtil.toHexString(outTcBytes, 0, 8));
                        }
                        Logger.logError(getClass(), "[getIssuerScript]:" + PbocController.app.dataStore.getTlvData());
                        if (PbocController.app.dataStore.getTlvData() != null) {
                            icResultBuilder.setScriptData(ByteUtil.toHexString(PbocController.app.dataStore.getTlvData(), 0, PbocController.app.dataStore.getTlvData().length));
                        }
                        Logger.logError(getClass(), "onTransactionResult----11");
                        // The reversal data comes from buildReverseField55 and is hex-encoded into
                        // the result.
                        byte[] buildReverseField55 = this.outer.buildReverseField55();
                        icResultBuilder.setReversalData(ByteUtil.toHexString(buildReverseField55, 0, buildReverseField55.length));
                        // Approval reports result 8 with 513 and the full intent. Every other
                        // ending reports 8 with 516 and an empty intent.
                        ResultNotifier.getInstance().notifyResult(8, Integer.valueOf(513), icResultBuilder.getIntent());
                        return;
                    }
                    ResultNotifier.getInstance().notifyResult(8, Integer.valueOf(516), new Intent());
                }
            }
        } catch (Exception e) {
            // Any exception from any step, including null tag data or unparseable numbers, ends
            // here. It is reported as a PBOC intent with code 65297, and no further step is
            // posted.
            Logger.logInfo(getClass(), "PBOC流程出错" + e.getMessage());
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", 65297);
            ResultNotifier.getInstance().notifyResult(0, intent);
        }
    }
}
