/*
 * Runs an EMV transaction as a sequence of TransControllerType steps. startEmv optionally powers
 * on an RF card, then doStart builds the EmvParamsPackage, calls startTrans on the caller's thread
 * and runs advanceStep on a new thread. advanceStep chooses the next step, writes that step's code
 * into the package, calls processTrans and passes the result to an EmvStep, which calls back into
 * advanceStep, completeStep or finishAndNotify. The EXTENDED step can divert to FALLBACK, where
 * the listener confirms, and then to SECOND, where the request from secondIssuance is processed.
 * Reaching REFUND marks the transaction finished so doFinish runs once, and each listener callback
 * runs on its own new thread.
 */
package com.newland.me.emv;

import com.newland.me.cardreader.CardReaderImpl;
import com.newland.me.module.emv.impl.RfEmvController;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class EmvTransControllerBase implements EmvTransController {
    /**
     * Codes compared against the execute result in transInfo, here and in DefaultEmvStep.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CONTINUE = 1;
    public static final int RESULT_RETRY = 2;
    public static final int RESULT_PIN_REQUIRED = 3;
    public static final int RESULT_ONLINE = 4;
    public static final int RESULT_DECLINED = 255;
    public static final int RESULT_ABORT = 254;
    public static final int RESULT_TIMEOUT = -2105;
    public static final int RESULT_CANCEL = 247;
    public static final int STEP_0 = 0;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;
    public static final int STEP_7 = 7;
    public static final int STEP_8 = 8;
    static DeviceLogger logger = DeviceLoggerFactory.getLogger(EmvTransControllerBase.class);
    /**
     * Maps a step to the code written with setTimeout before processTrans; it is filled in the
     * static block, and reaching a step missing from it aborts the transaction.
     */
    private static Map stepCodeMap = new HashMap();
    private OnlinePinConfig onlinePinConfig;
    EmvTransInfo transInfo;
    private EmvParamsPackage pbocParam;
    private SecondIssuanceRequest secondIssuanceRequest;
    /**
     * Step order used by advanceStep; this is the contact list unless the constructor sees the RF
     * reader.
     */
    private List stepList = TransControllerType.contactTypes();
    /**
     * volatile so step changes made on worker threads are seen by getCurrentStep callers and by
     * DefaultEmvStep.
     */
    volatile TransControllerType currentStep;
    /**
     * Set by DefaultEmvStep when the EXTENDED step asks for a PIN; it makes advanceStep go to
     * FALLBACK instead of REFUND.
     */
    boolean waitingConfirm;
    /**
     * Handlers by step; steps without an entry get a new DefaultEmvStep each time.
     */
    private final Map stepActions;
    EmvControllerListener listener;
    private Device device;
    private CardReader cardReader;

    protected EmvTransControllerBase(Device device, EmvControllerListener listener) {
        this.currentStep = TransControllerType.GENERAL;
        this.waitingConfirm = false;
        this.stepActions = new HashMap();
        this.listener = listener;
        this.device = device;
        // The standard card-reader module must be a CardReaderImpl (K21CardReaderImpl qualifies);
        // the cast fails for anything else.
        this.cardReader = (CardReaderImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        // Uses the reader types last reported by the card reader, so the contactless list is
        // picked only if an open response listing the RF reader arrived before construction.
        if (this.supportsModule(ModuleType.COMMON_RFCARDREADER)) { // 如果支持非接模块
            this.stepList = TransControllerType.contactlessTypes();
        }

        this.initStepActions(); // 初始化
    }

    protected EmvTransControllerBase(Device device, EmvControllerListener listener, List stepList) {
        this.currentStep = TransControllerType.GENERAL;
        this.waitingConfirm = false;
        this.stepActions = new HashMap();
        this.listener = listener;
        this.device = device;
        this.cardReader = (CardReaderImpl) device.getStandardModule(ModuleType.COMMON_CARDREADER);
        // The given list is used as is, without the RF check.
        this.stepList = stepList;
        this.initStepActions();
    }

    private String formatAmount(BigDecimal amount) {
        // Rounds to two decimals, then scales to minor units: 12.345 becomes 12.35 and then
        // "1235".
        long value = amount
                .setScale(2, RoundingMode.HALF_UP)
                .multiply(new BigDecimal("100")).toBigInteger().longValue();
        // At most twelve digits of minor units are allowed; 10000000000.00 gives 1000000000000 and
        // is rejected.
        if (value > 999999999999L) {
            throw new IllegalArgumentException("amt out of range:" + value);
        } else {
            return Long.toString(value);
        }
    }

    private void notifyFallback(final EmvTransInfo result) {
        this.runAsync(new Runnable() {
            public void run() {
                try {
                    // Listener exceptions are logged and not rethrown.
                    listener.onFallback(result);
                } catch (Exception e) {
                    EmvTransControllerBase.logger.error("onFallback error!", e);
                }
            }
        });
    }

    /**
     * A new thread per call, so callbacks queued close together (for example onError and
     * onEmvFinished from completeStep) run in no fixed order.
     */
    void runAsync(Runnable runnable) {
        (new Thread(runnable)).start();
    }

    private void notifyStepResult(final boolean success, final EmvTransInfo result) {
        this.runAsync(new Runnable() {
            public void run() {
                try {
                    if (success) {
                        logger.debug("on complete:" + result);
                        listener.onEmvFinished(true, result);
                    } else {
                        logger.debug("on reject:" + result);
                        listener.onEmvFinished(false, result);
                    }

                    logger.debug("complete notify finished:" + result);
                } catch (Exception e) {
                    logger.error("call onComplete error!", e);
                }

            }
        });
    }

    private void prepareTransaction(int cardType, int timeout, BigDecimal cashbackAmount, BigDecimal pinAmount, boolean isPinReuse) {
        this.pbocParam = new EmvParamsPackage();
        // The IC reader is checked first, so when both IC and RF are reported the value is 0.
        if (this.supportsModule(ModuleType.COMMON_ICCARDREADER)) { // 如果是IC卡
            this.pbocParam.setRetryCount(0);
        } else if (this.supportsModule(ModuleType.COMMON_RFCARDREADER)) { // 如果是RF卡
            this.pbocParam.setRetryCount(1);
        } else {
            // When neither reader is reported, getDefaultMediaType is used, and it throws unless a
            // subclass overrides it.
            this.pbocParam.setRetryCount(this.getDefaultMediaType()); // 设置媒介类型
        }

        this.pbocParam.setCardType(cardType); // 设置卡类型
        this.pbocParam.setCeilingLimit(timeout); // 设置超时时间
        if (cashbackAmount != null) {
            // Stored in minor units via formatAmount; a null amount leaves the field unset.
            this.pbocParam.setProviderId(this.formatAmount(cashbackAmount));
        }

        if (pinAmount != null) {
            this.pbocParam.setProviderName(this.formatAmount(pinAmount));
        }

        this.pbocParam.setEnabled(isPinReuse);
        // Keeps the online PIN config from createPbocParam's module for getOnlinePinConfig.
        this.onlinePinConfig = this.createPbocParam().getOnlinePinConfig();
        // startTrans runs on the caller's thread, before doStart launches the first advanceStep.
        this.startTrans(this.pbocParam);
    }

    private void runCompleteAsync(final EmvTransInfo result) {
        this.runAsync(new Runnable() {
            public void run() {
                try {
                    EmvTransControllerBase.logger.debug("on transfer complete:" + result);
                    listener.onRequestTransferConfirm(EmvTransControllerBase.this, result);
                    EmvTransControllerBase.logger.debug("transfer completed:" + result);
                } catch (Exception e) {
                    EmvTransControllerBase.logger.error("onTransferComplete error!", e);
                }

            }
        });
    }

    private void notifyError(final Exception e) {
        this.runAsync(new Runnable() {
            public void run() {
                try {
                    EmvTransControllerBase.logger.debug("on error:", e);
                    listener.onError(EmvTransControllerBase.this, e);
                    EmvTransControllerBase.logger.debug("on error completed");
                } catch (Exception ex) {
                    EmvTransControllerBase.logger.error("onEmvError error!", ex);
                }

            }
        });
    }

    private void startFinish(EmvTransInfo result) throws Exception {
        // Locks on the enum constant currently held; the check and the change to FALLBACK happen
        // under that constant's monitor.
        synchronized (this.currentStep) {
            // Only EXTENDED may move to FALLBACK; any other step throws, and advanceStep turns
            // that into handleException.
            if (this.currentStep != TransControllerType.EXTENDED) {
                throw new EmvTransferException("not accepted step:" + this.currentStep);
            }

            this.currentStep = TransControllerType.FALLBACK;
        }

        this.runCompleteAsync(result);
    }

    private void finishStep(boolean stepMode) {
        synchronized (this.currentStep) {
            // REFUND marks the transaction finished: the first call sets it and runs doFinish, and
            // later calls return at once, so completeStep after handleException does not finish
            // twice.
            if (this.currentStep == TransControllerType.REFUND) {
                return;
            }

            this.currentStep = TransControllerType.REFUND;
        }

        this.doFinish(this.pbocParam, stepMode);
    }

    private void initStepActions() {
        this.stepActions.put(TransControllerType.ENTRY, new OnlineEmvStep(this));
        this.stepActions.put(TransControllerType.ONLINE, new OnlineEmvStep(this));
    }

    private void processSecondIssuance() {
        // Synchronizing on a null field would throw NullPointerException, so the null case is
        // rejected with its own message first.
        if (this.currentStep == null) {
            throw new EmvTransferException("not accepted step:null");
        }

        synchronized (this.currentStep) {
            if (this.currentStep != TransControllerType.FALLBACK) {
                throw new EmvTransferException("not accepted step:" + this.currentStep);
            }

            // The step becomes SECOND before the request is checked.
            this.currentStep = TransControllerType.SECOND;
        }

        if (this.secondIssuanceRequest != null) {
            try {
                // The returned info replaces transInfo; codes 0, 2, 4 and 255 then end the
                // transaction unsuccessfully, 1 ends it successfully, and any other code throws
                // into the catch below.
                this.transInfo = this.processSecondIssuance(this.pbocParam, this.secondIssuanceRequest, this.transInfo);
                Integer processCode = this.transInfo.getExecuteRslt();
                System.out.println("unknown processingCode:" + processCode + ",currentStep:" + this.currentStep);
                if (processCode == null) {
                    throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
                }

                switch (processCode) {
                    case 0:
                    case 4:
                        this.completeStep(false);
                        break;
                    case 1:
                        this.completeStep(true);
                        break;
                    case 2:
                        this.completeStep(false);
                        break;
                    case 255:
                        this.completeStep(false);
                        break;
                    default:
                        throw new ProcessEmvStepException(processCode, "unknown processingCode:" + processCode + ",currentStep:" + this.currentStep);
                }

                return;
            } catch (Exception e) {
                // Failures inside the try, including a null result code, go to handleException and
                // are not rethrown.
                this.handleException(e);
                return;
            }
        }

        // Reached with currentStep already SECOND; the exception propagates to advanceStep, which
        // passes it to handleException.
        throw new EmvTransferException("second issuance request should not be null!");
    }

    protected int getDefaultMediaType() {
        throw new EmvTransferException("cannot start emv transfer without a expected mediatype!");
    }

    public abstract EmvTransInfo processTrans(EmvParamsPackage pbocParam, EmvTransInfo transInfo);

    protected abstract EmvTransInfo processSecondIssuance(EmvParamsPackage pbocParam, SecondIssuanceRequest request, EmvTransInfo transInfo);

    protected void doStart(int cardType, int timeout, final BigDecimal cashbackAmount, final BigDecimal pinAmount, final boolean isPinReuse) {
        int timeoutLimit; // 超时时间设定
        if (timeout == -1) {
            // -1 asks TimeoutPolicy for the default for this card type.
            timeoutLimit = TimeoutPolicy.defaultTimeout(cardType);
        } else {
            timeoutLimit = timeout;
        }

        this.prepareTransaction(cardType, timeoutLimit, cashbackAmount, pinAmount, isPinReuse); // 做交易前的设定
        // The first advanceStep runs off the caller's thread, so startEmv returns before any step
        // runs.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                EmvTransControllerBase.this.advanceStep();
            }
        });
        thread.start();
    }

    protected abstract void startTrans(EmvParamsPackage pbocParam);

    protected abstract void doFinish(EmvParamsPackage pbocParam, boolean success);

    protected void handleException(Exception e) {
        try {
            // Finishing is attempted before the listener hears of the error, and notifyError runs
            // even if finishing fails.
            this.finishStep(false);
        } catch (Exception e1) {
            logger.error("invoke emv finish command failed!", e1);
        } finally {
            this.notifyError(e);
        }

    }

    protected void completeStep(boolean complete) {
        try {
            // onEmvFinished is sent even after a failed finish; in that case handleException also
            // sends onError, so the listener gets both.
            this.finishStep(complete);
        } catch (Exception e) {
            this.handleException(e);
        } finally {
            this.notifyStepResult(complete, this.transInfo);
        }

    }

    protected boolean supportsModule(ModuleType moduleType) { // 比较所传与实际的模块类型是否一致
        boolean flag = false;
        // Null reader types count as unsupported.
        ModuleType[] lastTypes = this.cardReader.getLastReaderTypes();
        if (lastTypes != null) {
            for (ModuleType type : lastTypes) {
                if (moduleType == type) {
                    return true;
                }
            }
        }

        return flag;
    }

    protected void advanceStep() {
        try {
            if (this.currentStep == null) {
                // Caught below and passed to handleException.
                throw new EmvTransferException("current step should not be null!");
            } else {
                TransControllerType next = null;
                synchronized (this.currentStep) {
                    // EXTENDED goes to FALLBACK when a PIN was requested and to REFUND otherwise;
                    // FALLBACK always goes to SECOND; any other step asks findInList on stepList.
                    if (this.currentStep == TransControllerType.EXTENDED) {
                        if (this.waitingConfirm) {
                            next = TransControllerType.FALLBACK;
                        } else {
                            next = TransControllerType.REFUND;
                        }
                    } else if (this.currentStep == TransControllerType.FALLBACK) {
                        next = TransControllerType.SECOND;
                    } else {
                        next = this.currentStep.findInList(this.stepList);
                    }
                }

                Integer pbocStep;
                if (next == null) {
                    // No next step ends the transaction successfully.
                    this.completeStep(true);
                } else if (next == TransControllerType.FALLBACK) {
                    this.startFinish(this.transInfo);
                } else if (next == TransControllerType.SECOND) {
                    this.processSecondIssuance();
                } else if (next == TransControllerType.REFUND) {
                    // REFUND is not stored here; finishStep, called through completeStep, sets it.
                    this.completeStep(true);
                } else {
                    this.currentStep = next;
                    // For example, next ENTRY gives 1, which is written with setTimeout before
                    // processTrans.
                    pbocStep = (Integer) stepCodeMap.get(this.currentStep);
                    if (pbocStep == null) {
                        throw new EmvTransferException("unknown step translate to pboc step:" + next);
                    }

                    this.pbocParam.setTimeout(pbocStep);
                    if (this.transInfo == null) {
                        this.transInfo = new EmvTransInfo();
                        // On the first step the card type comes from the first reported reader
                        // type; a null or empty array throws and ends in handleException.
                        this.transInfo.setOpenCardType(this.cardReader.getLastReaderTypes()[0]); // 设置openCard卡类型
                    }

                    // processTrans supplies the info the step handler reads; ENTRY and ONLINE go
                    // to OnlineEmvStep.
                    this.transInfo = this.processTrans(this.pbocParam, this.transInfo);
                    EmvStep stepAction = (EmvStep) this.stepActions.get(this.currentStep);
                    if (stepAction == null) {
                        stepAction = new DefaultEmvStep(this);
                    }

                    ((EmvStep) stepAction).handleResult(); // 处理执行结果
                }
            }
        } catch (Exception e) {
            this.handleException(e);
        }

    }

    protected abstract void setRfEnabled(boolean enabled);

    protected void finishAndNotify() {
        try {
            this.finishStep(false);
        } catch (Exception e) {
            this.handleException(e);
        } finally {
            // onFallback is sent whether or not finishing succeeds.
            this.notifyFallback(this.transInfo);
        }

    }

    public void cancelEmv() {
        // Ends the transaction as unsuccessful; after REFUND, doFinish is not repeated but
        // onEmvFinished(false) is still sent.
        this.doEmvFinish(false);
    }

    public List getStepList() {
        return this.stepList;
    }

    public void doEmvFinish(boolean b) {
        this.completeStep(b);
    }

    public TransControllerType getCurrentStep() {
        return this.currentStep;
    }

    public boolean isWaitingConfirm() {
        return this.waitingConfirm;
    }

    public EmvTransInfo getTransInfo() {
        return this.transInfo;
    }

    public List getPbocLog() {
        throw new UnsupportedOperationException("not support this method!");
    }

    public EmvParamsPackage getPbocParam() {
        return this.pbocParam;
    }

    public SecondIssuanceRequest getSecondIssuanceRequest() {
        return this.secondIssuanceRequest;
    }

    public EmvControllerListener getListener() {
        return this.listener;
    }

    public Device getDevice() {
        return this.device;
    }

    protected abstract AbstractEmvModule createPbocParam();

    protected OnlinePinConfig getOnlinePinConfig() {
        return this.onlinePinConfig;
    }

    public void secondIssuance(SecondIssuanceRequest secondIssuanceRequest) {
        // Stored first because the SECOND step, reached by advancing from FALLBACK, rejects a null
        // request.
        this.secondIssuanceRequest = secondIssuanceRequest;
        this.advanceStep(); // 跳转到继续步骤
    }

    public void sendAmtInputResult(BigDecimal inputAmt) {
    }

    public void selectApplication(byte[] indexOfApp) {
    }

    public void sendPinInputResult(byte[] pin) {

    }

    public void transferConfirm(boolean isConfirm) {
        // Confirming advances the flow, and from FALLBACK that is the SECOND step, which needs a
        // request already stored by secondIssuance; declining ends the transaction unsuccessfully.
        if (isConfirm) {
            this.advanceStep();
        } else {
            this.completeStep(false);
        }
    }

    public void startEmv(BigDecimal cashbackAmount, BigDecimal pinAmount, boolean isPinReuse) {
        // RF is enabled only when the last reader types include the RF reader.
        this.setRfEnabled(this.supportsModule(ModuleType.COMMON_RFCARDREADER));

        // RF power-on is attempted only in RfEmvController subclasses; a failure is only logged
        // and the transaction still starts.
        if (this instanceof RfEmvController && this.supportsModule(ModuleType.COMMON_RFCARDREADER)) {
            RFCardModule rfCardModule = (RFCardModule) this.device.getStandardModule(ModuleType.COMMON_RFCARDREADER);

            try {
                // Waits up to 3 seconds for a type A or type B card.
                RFResult result = rfCardModule.powerOn(new RFCardType[]{RFCardType.ACARD, RFCardType.BCARD}, 3, TimeUnit.SECONDS);
                if (logger.isDebugEnabled() && result != null) {
                    logger.debug("rfcard powerup:" + result.getQpCardType());
                }
            } catch (Exception e) {
                logger.debug("powerOn failed:" + e.getMessage());
            }
        }
        // A zero or negative PIN amount is passed as null, so no PIN amount is stored: 0.00 and -1
        // give null, while 0.01 is kept.
        if (pinAmount != null && pinAmount.compareTo(new BigDecimal("0.00")) > 0) {
            // Card type 0 and timeout 1 are fixed here; since 1 is not -1, TimeoutPolicy is not
            // consulted.
            this.doStart(0, 1, cashbackAmount, pinAmount, isPinReuse);
        } else {
            this.doStart(0, 1, cashbackAmount, null, isPinReuse);
        }

    }

    public void startEmv(int cardType, int timeout, BigDecimal cashbackAmount, BigDecimal pinAmount, boolean isPinReuse) {
        this.setRfEnabled(this.supportsModule(ModuleType.COMMON_RFCARDREADER));
        if (this instanceof RfEmvController && this.supportsModule(ModuleType.COMMON_RFCARDREADER)) {
            RFCardModule rfCardModule = (RFCardModule) this.device.getStandardModule(ModuleType.COMMON_RFCARDREADER);

            try {
                RFResult result = rfCardModule.powerOn(new RFCardType[]{RFCardType.ACARD, RFCardType.BCARD}, 3, TimeUnit.SECONDS);
                if (logger.isDebugEnabled() && result != null) {
                    logger.debug("rfcard powerup:" + result.getQpCardType());
                }
            } catch (Exception e) {
                logger.debug("powerOn failed:" + e.getMessage());
            }
        }
        // Unlike the three-argument form, pinAmount is passed through unchanged.
        this.doStart(cardType, timeout, cashbackAmount, pinAmount, isPinReuse);
    }

    static {
        // Only these steps have codes; reaching any other step through advanceStep throws.
        stepCodeMap.put(TransControllerType.ICC, Integer.valueOf(0)); // STEP_0
        stepCodeMap.put(TransControllerType.ENTRY, Integer.valueOf(1)); // STEP_1
        stepCodeMap.put(TransControllerType.QUICK, Integer.valueOf(4)); // STEP_4
        stepCodeMap.put(TransControllerType.EXTENDED, Integer.valueOf(6)); // STEP_6
        stepCodeMap.put(TransControllerType.ONLINE, Integer.valueOf(8)); // STEP_8
    }
}
