/*
 * Drives card detection on the POS EMV core: detectDevice builds a reader mask from the allowed
 * card types and the transaction type, registers the shared static eventListener and starts
 * detection. The first onCardDetected callback then either reads magnetic tracks or hands ICC and
 * PICC cards on, to the PBOC handler or to QpbocTransaction. Outcomes go out through
 * ResultNotifier's numbered result types, and onError sends error intents the same way. State is
 * shared through static fields: comService, the EMV core handle and the cardDetectHandled flag.
 * getInstance must run before detection, because it loads comService, which the listener and
 * dealWithPiccEvent read.
 */
package com.renletro.emv;

import android.content.Intent;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.intent.CardType;
import com.renletro.intent.MagCardResult;
import com.renletro.intent.PiccResult;
import com.renletro.intent.ResultPacket;
import com.renletro.hardware.ServiceManager2;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.ByteUtil;
import com.renletro.emv2.CardUtil;
import com.renletro.log.Logger;

/**
 * Lazily created singleton whose methods work on static state, so the handle and flags are shared
 * by every caller.
 */
public class EmvManager {

    private static EmvManager instance = null;

    /**
     * EMV core handle, set from PosEmvCoreManager.getDefault() in detectDevice and nulled by
     * releaseDevice. The listener's magnetic branch relies on detectDevice having set it.
     */
    static PosEmvCoreManager emvCoreManager = null;

    /**
     * Stays null until the first getInstance call loads it; the listener, detectDevice and
     * dealWithPiccEvent all dereference it.
     */
    static AppConfig comService = null;

    static PbocController messageHub = PbocController.getInstance();

    private static QpbocTransaction stateHelper = QpbocTransaction.getInstance();

    /**
     * Guards against handling more than one detection: the first onCardDetected sets it, and later
     * callbacks skip the switch. Nothing in this class clears it, so it has to be false again
     * before the next detection for a card to be processed.
     */
    public static boolean cardDetectHandled = false;

    String pendingData = "";

    /**
     * Shared listener registered in detectDevice. Each handled branch unregisters it before
     * reporting, so no further events arrive for that detection.
     */
    static PosEmvCoreManager.EventListener eventListener = new PosEmvCoreManager.EventListener() {

        @Override
        public void onCardDetected(PosEmvCoreManager emvMgr, int what) {
            Logger.logInfo(getClass(), "onCardDetected = " + what);

            if (!cardDetectHandled) {
                cardDetectHandled = true;
                // A what value other than 4, 1 or 2 still consumes the flag, but it reports
                // nothing and leaves the listener registered.
                switch (what) {
                    case 4:
                        Logger.logInfo(getClass(), "检测到磁条卡");
                        boolean[] hasTrack = new boolean[3];
                        Intent magResult = new Intent();
                        MagCardResult magResultPacket = new MagCardResult(magResult);
                        String[] magneticTrackData = new String[3];

                        // entryCount and entryMode record the path taken: 258 and mag here, 259
                        // and icc or 260 and picc in the other branches, and 257 on errors.
                        comService.entryCount = 258;
                        AppConfig.getInstance().config.entryMode = "mag";

                        hasTrack[0] = false;
                        hasTrack[1] = false;
                        hasTrack[2] = false;
                        Logger.logInfo(getClass(), "处理一磁道数据");
                        // Track 1 is optional; its text only goes into the raw track array passed
                        // to setTracks.
                        byte[] r = emvCoreManager.EmvReadMagData(1);
                        if (r != null) {
                            magneticTrackData[0] = new String(r);
                            hasTrack[0] = true;
                            Logger.logInfo(getClass(), "一磁道数据长度为：" + r.length);
                        }
                        Logger.logInfo(getClass(), "处理二磁道数据");
                        // Track 2 is required. Without it the device is released and a result with
                        // all three track flags false is reported, skipping track 3 and PAN
                        // extraction.
                        byte[] track = emvCoreManager.EmvReadMagData(2);
                        if (track == null) {
                            emvCoreManager.EmvDevRelease();
                            hasTrack[0] = false;
                            hasTrack[1] = false;
                            hasTrack[2] = false;

                            magResultPacket.setHasTrack(hasTrack);
                            PosEmvCoreManager.getDefault().unregisterListener(eventListener);
                            ResultNotifier.getInstance().notifyResult(1, 258, magResultPacket.getIntent());
                            break;
                        } else {
                            magneticTrackData[1] = new String(track);
                            Logger.logInfo(getClass(), "获取的二磁道数据长度为:" + track.length);
                            // Service code and expiry are parsed by CardUtil from the raw track 2
                            // bytes.
                            magResultPacket.setTrack2WithHexString(new String(track));
                            magResultPacket.setServiceCode(CardUtil.extractCode(track));

                            magResultPacket.setExpiredDate(CardUtil.extractExpiry(track));

                            hasTrack[1] = true;
                            Logger.logError(getClass(), "Comservice::track2value length = " + track.length);
                        }

                        // Track 3 is optional; it sets its flag and hex field only when present.
                        r = emvCoreManager.EmvReadMagData(3);
                        if (r != null) {
                            magResultPacket.setTrack3WithHexString(new String(r));
                            hasTrack[2] = true;
                            magneticTrackData[2] = new String(r);
                        } else {
                            hasTrack[2] = false;
                        }

                        magResultPacket.setHasTrack(hasTrack);
                        // The PAN is extracted from track 2 over its full length. It is masked
                        // with the true flag for the masked field and also stored in dataStore as
                        // the card number.
                        Logger.logError(getClass(), "磁条卡cardno = " + CardUtil.maskCardNo(CardUtil.extractPan(track, track.length), true));
                        magResultPacket.setPan(CardUtil.extractPan(track, track.length));

                        Logger.logError(getClass(), "磁条卡maskcardno = " + CardUtil.maskCardNo(CardUtil.extractPan(track, track.length),true));
                        magResultPacket.setMaskedPan(CardUtil.maskCardNo(CardUtil.extractPan(track, track.length),true));

                        comService.dataStore.setCardNumber(CardUtil.extractPan(track, track.length));

                        magResultPacket.setHasTrack(hasTrack);
                        magResultPacket.setTracks(magneticTrackData);
                        // Unregistering before notifying means the listener is already off when
                        // the client receives the card.
                        PosEmvCoreManager.getDefault().unregisterListener(eventListener);
                        // 记录交易流水
                        AppConfig.getInstance().config.cardInfo = magResultPacket.getPan();
                        ServiceManager2.getInstance().logMessage(AppConfig.getInstance().config.toLogString());
                        ResultNotifier.getInstance().notifyResult(1, 258, magResultPacket.getIntent());
                        break;

                    case 1:
                        // ICC reports the card with no intent, then a type 2 process-start
                        // notification, then posts message 1 to the PBOC handler so processing
                        // continues there. It returns instead of breaking, so the trailing log is
                        // skipped.
                        comService.entryCount = 259;
                        AppConfig.getInstance().config.entryMode = "icc";
                        comService.dataStore.setCardMode(CardType.ICC);
                        Logger.logInfo(getClass(), "icc");

                        PosEmvCoreManager.getDefault().unregisterListener(eventListener);
                        ResultNotifier.getInstance().notifyResult(1, 259, null);
                        ResultNotifier.getInstance().notifyResult(2);
                        messageHub.getHandler().sendEmptyMessage(1);
                        return;

                    case 2:
                        // PICC first reports the card with a PiccResult of card type 260, then
                        // runs dealWithPiccEvent synchronously inside this callback. Any exception
                        // becomes an error result with state PBOC and code 65297.
                        comService.entryCount = 260;
                        AppConfig.getInstance().config.entryMode = "picc";
                        comService.dataStore.setCardMode(CardType.PICC);
                        Logger.logError(getClass(), "已检测到 PICC ");
                        PiccResult piccReuslt = null;
                        piccReuslt = new PiccResult(new Intent());
                        piccReuslt.setCardType(260);

                        PosEmvCoreManager.getDefault().unregisterListener(eventListener);
                        ResultNotifier.getInstance().notifyResult(1, 260, piccReuslt.getIntent());
                        try {
                            dealWithPiccEvent();
                        } catch (Exception e) {
                            Logger.logError(getClass(), "dealWithPiccEvent检测到异常 ");
                            Intent exception = new Intent();
                            exception.putExtra("state", "PBOC");
                            exception.putExtra("code", 65297);
                            ResultNotifier.getInstance().notifyResult(0, exception, null);
                        }
                        break;
                }
            }
            Logger.logError(getClass(), "unregisterListener");
        }

        @Override
        public void onError(PosEmvCoreManager emvMgr, int vreason, int index) {
            Logger.logInfo(getClass(), "onError = " + vreason);
            Intent exception = new Intent();

            // Every branch unregisters the listener, sets entryCount to 257 and sends an error
            // intent with state PBOC. Only vreason 1 uses code -8; all other values use 170.
            switch (vreason) {
                case 1:

                    PosEmvCoreManager.getDefault().unregisterListener(eventListener);

                    comService.entryCount = 257;
                    exception.putExtra("state", "PBOC");
                    exception.putExtra("code", -8);
                    Logger.logInfo(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                    ResultNotifier.getInstance().notifyResult(0, exception);
                    break;

                case 2:
                    PosEmvCoreManager.getDefault().unregisterListener(eventListener);

                    comService.entryCount = 257;
                    exception.putExtra("state", "PBOC");
                    exception.putExtra("code", 170);
                    Logger.logInfo(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                    ResultNotifier.getInstance().notifyResult(0, exception);
                    break;
                default:
                    PosEmvCoreManager.getDefault().unregisterListener(eventListener);

                    comService.entryCount = 257;
                    exception.putExtra("state", "PBOC");
                    exception.putExtra("code", 170);
                    Logger.logInfo(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
                    ResultNotifier.getInstance().notifyResult(0, exception);
                    break;
            }

            Logger.logError(getClass(), "unregisterListener");
        }

        // Info events are only logged.
        @Override
        public void onInfo(PosEmvCoreManager emvMgr, int mode, int msg) {
            Logger.logError(getClass(), "onInfo");
        }

    };

    /**
     * Creates the instance lazily. Only on that first call does it load comService and pass it to
     * QpbocTransaction.
     */
    public static EmvManager getInstance() {
        if (instance == null) {
            Logger.logError(EmvManager.class, "实例化comService");
            comService = AppConfig.getInstance();
            instance = new EmvManager();
            stateHelper.setApp(comService);
            Logger.logError(EmvManager.class, "获取comService");
        }
        Logger.logError(EmvManager.class, "初始化comService完成");
        return instance;
    }


    /**
     * 判断走简易流程还是走qPBOC流程
     */
    public static void dealWithPiccEvent() {
        Logger.logError(EmvManager.class, "dealWithPiccEvent");

        // Transaction types 259, 260, 282 and 272 take the simple flow. A zero result reports
        // QpbocTransaction.cardRecord as a type 5 simple-flow result. Any other result becomes an
        // activate_rf_card error (code 143) carrying the flow result, so runSimpleFlow returning 3
        // gives err_code 3.
        int flowId = 0;
        if (comService.dataStore.getTransactionType() == 259 || comService.dataStore.getTransactionType() == 260 || comService.dataStore.getTransactionType() == 282 || comService.dataStore.getTransactionType() == 272) {
            Logger.logError(EmvManager.class, "走简易流程");
            flowId = stateHelper.runSimpleFlow();
            if (flowId == 0) {
                ResultPacket resultPacket = QpbocTransaction.cardRecord;
                ResultNotifier.getInstance().notifyResult(5, resultPacket.getIntent());
            } else {
                Intent errorInfo = new Intent();
                errorInfo.putExtra("state", "activate_rf_card");
                errorInfo.putExtra("code", 143);
                errorInfo.putExtra("err_code", flowId);
                ResultNotifier.getInstance().notifyResult(0, errorInfo);
            }
        } else {
            Logger.logError(EmvManager.class, "不走简易流程");
            // Other types run the full qPBOC flow. A null amount defaults to "0" so doPreProc
            // always receives a value, and preprocessing must come before runQpbocFlow.
            if (comService.dataStore.getAmt() == null) {
                comService.dataStore.setAmt("0");
            }
            stateHelper.doPreProc(comService.dataStore.getAmt());
            stateHelper.runQpbocFlow();
        }
    }

    /**
     * Starts one detection cycle and returns EmvDevDetect's result; card events for the cycle then
     * arrive through eventListener.
     */
    public int detectDevice() {
        Logger.logError(getClass(), "SendMagCardInitCmd>>>");

        // Releasing first drops any previous handle, so the null check below always fetches the
        // default manager again.
        releaseDevice();

        if (null == emvCoreManager) {
            emvCoreManager = PosEmvCoreManager.getDefault();
        }
        Logger.logError(getClass(), "registerListener");
        // Registered before detection starts, so callbacks for this cycle have a receiver.
        PosEmvCoreManager.getDefault().registerListener(eventListener);
        Logger.logError(getClass(), "进入设备检测----寻卡");
        // Mode bits are 2 for magnetic, 1 for IC and 4 for contactless, OR-ed from the reader's
        // allowances. Magnetic plus contactless gives 6, and when none is allowed the mode falls
        // back to 7, all three.
        int nDevMode = 0;
        if (comService.dataStore.getReader().isMagneticAllowed()) {
            Logger.logError(getClass(), "isMagCardUsed");
            nDevMode = 2;
            Logger.logError(getClass(), "DevMode = " + nDevMode);
        }

        if (comService.dataStore.getReader().isIcAllowed()) {
            Logger.logError(getClass(), "isICCardUsed");
            nDevMode |= 1;
            Logger.logError(getClass(), "DevMode = " + nDevMode);
        }

        if (comService.dataStore.getReader().isNfcAllowed()) {
            Logger.logError(getClass(), "isRFCardUsed");
            nDevMode |= 4;
            Logger.logError(getClass(), "DevMode = " + nDevMode);
        }
        Logger.logError(getClass(), "DevMode = " + nDevMode);
        if (nDevMode == 0) {
            nDevMode = 0x07;
        }

        // Outside the listed transaction types bit 4 is cleared, so 7 becomes 3. Because this runs
        // after the zero fallback, a reader that allows only contactless ends up with mode 0 here.
        if (AppConfig.getInstance().dataStore.getTransactionType() != 258
                && AppConfig.getInstance().dataStore.getTransactionType() != 259
                && AppConfig.getInstance().dataStore.getTransactionType() != 260
                && AppConfig.getInstance().dataStore.getTransactionType() != 278
                && AppConfig.getInstance().dataStore.getTransactionType() != 280
                && AppConfig.getInstance().dataStore.getTransactionType() != 281
                && AppConfig.getInstance().dataStore.getTransactionType() != 282
                ) {
            nDevMode &= 0xFFFFFFFB;
        }
        // The EMV environment is initialised before terminal attributes are read or written.
        emvCoreManager.EmvEnvInit();

        // Unless the transaction attributes were customised, the first two bytes of the current
        // terminal transaction attributes are overwritten with 0x36 and 0x80 and written back; the
        // later bytes are kept.
        if (!comService.dataStore.isTransAttrCustomized()) {
            byte[] tt = emvCoreManager.QPbocGetTerminalTransAttr();
            tt[0] = 0x36;
            tt[1] = (byte) 0x80;
            emvCoreManager.QPbocSetTerminalTransAttr(tt);
        }

        Logger.logError(getClass(), "EmvGetTermInfo = " + emvCoreManager.EmvGetTermInfo().toString());
        Logger.logError(getClass(), "QPbocGetTerminalTransAttr = " + ByteUtil.toSpacedHex(emvCoreManager.QPbocGetTerminalTransAttr(), emvCoreManager.QPbocGetTerminalTransAttr().length));
        // Timeout is retryCount times 1000, so a retryCount of 30 gives 30000.
        int timeout = (AppConfig.getInstance().retryCount) * 1000;
        int ret = emvCoreManager.EmvDevDetect(nDevMode, timeout);

        Logger.logError(getClass(), "EmvDevDetect() >>>> ret :" + ret);

        // A nonzero result unregisters the listener, so the listener stays registered only when
        // detection started with 0.
        if (ret != 0) {
            PosEmvCoreManager.getDefault().unregisterListener(eventListener);
        }

        return ret;
    }

    /**
     * Releases and clears the handle; a second call does nothing because the handle is then null.
     */
    public void releaseDevice() {
        if (null != emvCoreManager) {
            emvCoreManager.EmvDevRelease();
            emvCoreManager = null;
        }
    }

}
