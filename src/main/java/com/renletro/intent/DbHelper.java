/*
 * A plain mutable holder for one card transaction's state: merchant and terminal IDs, card and PIN
 * data, amounts, EMV results and flow-control numbers. Callers fill it field by field through
 * setters and read it back through getters. Nothing is checked, derived or kept consistent between
 * fields, so each value is exactly what was last set, or the Java default (null, 0 or false) if it
 * was never set. Unlike the other types in this package it wraps no Intent, though getReader
 * returns a ReaderOptions that does.
 */
package com.renletro.intent;

import java.util.List;

public class DbHelper {
    /**
     * Public static but not final, so each value is one per process rather than one per instance,
     * and any caller can reassign it.
     */
    public static int TYPE_NORMAL=0;
    public static int TYPE_SPECIAL=1;

    private String merchantId;
    private String terminalId;
    private int pinTries;
    /**
     * Raw answer-to-reset bytes; only setAtrData writes this field, and it keeps its own array.
     */
    private byte[] atrData;
    private String ksn;
    private String pinBlock;
    private boolean cardPresent;
    private boolean pinPadEnabled;
    private int pinLength;
    private boolean manualEntry;
    private boolean fallback;
    private String cardNumber;
    private int statusCode;
    private int transactionType;
    private String sessionId;
    /**
     * Amounts are ints here, while amt holds an amount as a String; these are separate fields and
     * setting one leaves the other unchanged.
     */
    private int transactionAmount;
    private int otherAmount;
    private String cardSeqNumber;
    private String transactionDate;
    private String merchantName;
    /**
     * Held by reference: setTlvData stores the caller's array and getTlvData hands back that same
     * array, so edits on either side show up in this object.
     */
    private byte[] tlvData;
    private boolean reversal;
    private boolean contactless;
    private String track2Data;
    private int retryCount;
    private String cardholderName;
    private boolean forceOnline;
    /**
     * A raw List with no element type; setRecords stores the caller's list itself, not a copy.
     */
    private List records;
    private boolean pinRequired;
    /**
     * Shared with whoever set it: getReader returns the same ReaderOptions, whose Intent extras
     * are read and written in place.
     */
    private ReaderOptions reader;
    private boolean cancelAllowed;
    private String amt;
    private String cardMode;
    private boolean ecSupported;
    private boolean transAttrCustomized;
    private boolean forceOnlineDisabled;
    private boolean cashCollection;
    private boolean fromEmv;
    private String message;
    private int resultCode;
    private boolean ecTrans;
    private boolean icProcessing;
    private boolean needAmt;
    private boolean offlineCompleted;
    private String cardOrg;
    private boolean ecAuthCode;
    private String expiryDate;
    /**
     * Kept as an int flag rather than a boolean; getNoPinFlag returns it as stored.
     */
    private int noPinFlag;
    private String pinTip;
    private String f39RetCode;
    private String balance;
    private boolean atcRecord;
    private String tvr;
    private String tsi;
    private boolean transEnd;
    /**
     * processResult, nextStep, flowType, onlineState and transStep are bare ints with no named
     * constants in this class, so their meaning comes from the code that sets them.
     */
    private int processResult;
    private int nextStep;
    private int flowType;
    private int onlineState;
    private int transStep;
    /**
     * Separate from track2Data: this field holds raw bytes and that one a String, and neither
     * setter updates the other.
     */
    private byte[] track2;

    public String getTerminalId(){
        return terminalId;
    }

    public void setTerminalId(String terminalId){
        this.terminalId=terminalId;
    }

    public void setMerchantId(String merchantId){
        this.merchantId=merchantId;
    }

    public String getMerchantName(){
        return this.merchantName;
    }

    public void setMerchantName(String merchantName){
        this.merchantName=merchantName;
    }

    public void setTlvData(byte[] data){
        this.tlvData=data;
    }

    public byte[] getTlvData(){
        return this.tlvData;
    }

    public void setReversal(boolean reversal){
        this.reversal=reversal;
    }

    public boolean isReversal(){
        return this.reversal;
    }

    public void setCardSeqNumber(String number){
        this.cardSeqNumber=number;
    }

    public void setTrack2Data(String data){
        this.track2Data=data;
    }

    public void setKsn(String ksn){
        this.ksn=ksn;
    }

    public void setTransactionDate(String date){
        this.transactionDate=date;
    }

    public void setSessionId(String sessionId){
        this.sessionId=sessionId;
    }

    public void setPinBlock(String pinBlock){
        this.pinBlock=pinBlock;
    }

    public void setPinTries(int tries){
        this.pinTries=tries;
    }

    public void setReader(ReaderOptions reader){
        this.reader=reader;
    }

    public void setPinLength(int length){
        this.pinLength=length;
    }

    public void setManualEntry(boolean manualEntry){
        this.manualEntry=manualEntry;
    }

    public void setFallback(boolean fallback){
        this.fallback=fallback;
    }

    public boolean isCardPresent(){
        return this.cardPresent;
    }

    public void setCardNumber(String number){
        this.cardNumber=number;
    }

    public String getCardNumber(){
        return this.cardNumber;
    }

    public int getStatusCode(){
        return this.statusCode;
    }

    public boolean isPinPadEnabled(){
        return this.pinPadEnabled;
    }

    public boolean isPinRequired(){
        return this.pinRequired;
    }

    public void setContactless(boolean contactless){
        this.contactless=contactless;
    }

    public boolean isContactless(){
        return this.contactless;
    }

    public void setRecords(List records){
        this.records=records;
    }

    /**
     * Only stored; nothing here increments or caps the count.
     */
    public void setRetryCount(int retryCount){
        this.retryCount=retryCount;
    }

    public int getRetryCount(){
        return this.retryCount;
    }

    public String getCardholderName(){
        return this.cardholderName;
    }

    public void setCardholderName(String cardholderName){
        this.cardholderName=cardholderName;
    }

    public boolean isForceOnline(){
        return this.forceOnline;
    }

    public void setForceOnline(boolean forceOnline){
        this.forceOnline=forceOnline;
    }

    public void setTransactionType(int type){
        this.transactionType=type;
    }

    public int getTransactionType(){
        return this.transactionType;
    }

    /**
     * No range check: zero and negative values are stored as given.
     */
    public void setTransactionAmount(int amount){
        this.transactionAmount=amount;
    }

    public int getTransactionAmount(){
        return this.transactionAmount;
    }

    public void setOtherAmount(int otherAmount){
        this.otherAmount=otherAmount;
    }

    public int getOtherAmount(){
        return this.otherAmount;
    }

    public ReaderOptions getReader(){
        return this.reader;
    }

    public boolean isCancelAllowed(){
        return this.cancelAllowed;
    }

    // stores a copy of the given data
    public void setAtrData(byte[] data){
        // A null argument clears the field instead of throwing; a zero-length array yields a new
        // zero-length array.
        if (data==null) {
            this.atrData=null;
        } else {
            // Allocating exactly data.length makes the destination as long as the source, so the
            // arraycopy below cannot run out of room.
            this.atrData=new byte[data.length];
            System.arraycopy(data, 0, this.atrData, 0, data.length);
        }
    }

    /**
     * Returned exactly as set, with no parsing into a number.
     */
    public String getAmt(){
        return this.amt;
    }

    public void setAmt(String amt){
        this.amt=amt;
    }

    public void setCardMode(String cardMode){
        this.cardMode=cardMode;
    }

    public boolean isEcSupported(){
        return this.ecSupported;
    }

    public void setEcSupported(boolean ecSupported){
        this.ecSupported=ecSupported;
    }

    public boolean isTransAttrCustomized(){
        return this.transAttrCustomized;
    }

    public boolean isForceOnlineDisabled(){
        return this.forceOnlineDisabled;
    }

    public boolean isCashCollection(){
        return this.cashCollection;
    }

    public void setFromEmv(boolean fromEmv){
        this.fromEmv=fromEmv;
    }

    public String getMessage(){
        return this.message;
    }

    public void setMessage(String message){
        this.message=message;
    }

    public int getResultCode(){
        return this.resultCode;
    }

    public void setResultCode(int resultCode){
        this.resultCode=resultCode;
    }

    public boolean isEcTrans(){
        return this.ecTrans;
    }

    public void setIcProcessing(boolean icProcessing){
        this.icProcessing=icProcessing;
    }

    public boolean isNeedAmt(){
        return this.needAmt;
    }

    public void setOfflineCompleted(boolean offlineCompleted){
        this.offlineCompleted=offlineCompleted;
    }

    public String getCardOrg(){
        return this.cardOrg;
    }

    public void setCardOrg(String cardOrg){
        this.cardOrg=cardOrg;
    }

    /**
     * Getter and setter names differ from the field: hasEcAuthCode and setHasEcAuthCode both act
     * on ecAuthCode.
     */
    public boolean hasEcAuthCode(){
        return this.ecAuthCode;
    }

    public void setHasEcAuthCode(boolean ecAuthCode){
        this.ecAuthCode=ecAuthCode;
    }

    public void setExpiryDate(String expiryDate){
        this.expiryDate=expiryDate;
    }

    public int getNoPinFlag(){
        return this.noPinFlag;
    }

    public void setPinTip(String pinTip){
        this.pinTip=pinTip;
    }

    public String getF39RetCode(){
        return this.f39RetCode;
    }

    public void setF39RetCode(String f39RetCode){
        this.f39RetCode=f39RetCode;
    }

    public void setBalance(String balance){
        this.balance=balance;
    }

    /**
     * Returns the atcRecord field, which is false unless it has been assigned.
     */
    public boolean needsAtcRecord(){
        return this.atcRecord;
    }

    public void setTvr(String tvr){
        this.tvr=tvr;
    }

    public void setTsi(String tsi){
        this.tsi=tsi;
    }

    public void setTransEnd(boolean transEnd){
        this.transEnd=transEnd;
    }

    public int getProcessResult(){
        return this.processResult;
    }

    public void setProcessResult(int processResult){
        this.processResult=processResult;
    }

    public int getNextStep(){
        return this.nextStep;
    }

    public void setNextStep(int nextStep){
        this.nextStep=nextStep;
    }

    public void setFlowType(int flowType){
        this.flowType=flowType;
    }

    public void setOnlineState(int onlineState){
        this.onlineState=onlineState;
    }

    public void setTransStep(int transStep){
        this.transStep=transStep;
    }

    /**
     * Stores the caller's array without copying, unlike setAtrData, so later writes to that array
     * change what this object holds.
     */
    public void setTrack2(byte[] track2){
        this.track2=track2;
    }
}
