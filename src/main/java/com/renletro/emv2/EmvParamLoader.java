/*
 * Loads terminal EMV parameters into the POS EMV kernel. Each loadAidParams or loadCapkParams call
 * walks one TLV record with PosHelper.parseTlvInfo, fills one PosEmvAppList or PosEmvCapk from the
 * tags it recognises, and adds that object through PosEmvCoreManager. writeAllAids and
 * writeAllCapks run this over the hex-string tables in EmvConfigData, packing each string into
 * bytes first. getInstance initialises the kernel environment before any loading, and both loaders
 * set a persisted flag in AppConfig, so AppConfig.init must already have run.
 */
package com.renletro.emv2;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.sdk.emvcore.PosEmvCapk;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.log.Logger;

import java.math.BigInteger;

public class EmvParamLoader {
    /**
     * Obtained and initialised with EmvEnvInit on the first getInstance call; the loaders use it
     * without a null check, so getInstance must be called before loading.
     */
    private static PosEmvCoreManager emvCoreManager = null;
    private static EmvParamLoader instance = null;

    public static EmvParamLoader getInstance() {
        if(instance == null) {
            instance = new EmvParamLoader();
        }
        if(emvCoreManager == null) {
            emvCoreManager = PosEmvCoreManager.getDefault();
            emvCoreManager.EmvEnvInit();
        }
        return instance;
    }
    /**
     * Returns -1 when the data cannot be parsed or a value runs past the array; otherwise returns
     * the result of EmvAddTermSptApp. Unlisted tags are skipped. An empty record (tlvLen 0) still
     * adds an application that carries only the fixed settings set after the loop.
     */
    public int loadAidParams(byte[] tlvData, int tlvLen) {
        int rt = 0;
        Logger.logError(this.getClass(),"AID[" + tlvLen + "]" + ByteUtil.toSpacedHex(tlvData, tlvLen));
        PosEmvAppList posEmvAppList = new PosEmvAppList();
        // i always points at the next tag and moves to the end of the current value after each
        // element, so elements are read back to back.
        for(int i = 0; i < tlvLen;) {
            Logger.logError(this.getClass(),"TLVParse start i=" + i);
            short[] tagInfo = PosHelper.parseTlvInfo(tlvData,i);
            Logger.logError(this.getClass(),"tagInfo.length=" + (tagInfo == null ? 0 : tagInfo.length));
            // Guards the copy below: parseTlvInfo gives null when fewer than three bytes remain,
            // and the value's end, tagInfo[1] + tagInfo[2], must lie inside the array.
            if(tagInfo == null || tagInfo.length != 3 || tlvData.length < tagInfo[1] + tagInfo[2]) {
                return -1;
            }
            short valueOffset = tagInfo[1];
            short valueLen = tagInfo[2];
            Logger.logError(this.getClass(),"TLVParse tagInfo[0]="+ HexUtil3.toHex(PosHelper.tagToBytes(tagInfo[0]), false) + " tagInfo[1]=" + tagInfo[1] + " tagInfo[2]=" + tagInfo[2]);
            byte[] buffer = new byte[valueLen];
            System.arraycopy(tlvData,valueOffset,buffer,0, valueLen);
            Logger.logError(this.getClass(),"TLVParse buffer[" + HexUtil3.toHex(buffer) + "]");
            // Tags are compared as shorts, so two-byte tags above 0x7FFF are negative, as the
            // numbers in the case comments show; (short)0xFFFFDF01 equals (short)0xDF01.
            switch(tagInfo[0]) {
                case ((short)0x9f7b):    //电子现金终端交易限额 	9F7B   -24709
                    // Amounts are read as BCD: the hex text of the bytes is parsed as decimal, so
                    // 00 00 00 10 00 00 becomes "000000100000" and then 100000. Any nibble A-F
                    // makes Long.parseLong throw NumberFormatException.
                    String value_9f7b = ByteUtil.toHexString(buffer,0, buffer.length);
                    posEmvAppList.ucECTSIFlg = (short)1;
                    posEmvAppList.ucECTSIVal = 1;
                    posEmvAppList.ucECTTLFlg = (short)1;
                    long tmpFloor = Long.parseLong(value_9f7b,10);
                    // Twelve BCD digits can reach 999999999999, so anything above
                    // Integer.MAX_VALUE is clamped before it is stored as an int.
                    if(tmpFloor > Integer.MAX_VALUE) {
                        posEmvAppList.ulECTTLVal =  Integer.MAX_VALUE;
                    }else {
                        posEmvAppList.ulECTTLVal =  (int)tmpFloor;
                    }
                    Logger.logError(this.getClass(),"[0x9F7B]" + posEmvAppList.ulECTTLVal);
                    break;
                case ((short)0x9f1b):    //终端最低限额 	9F1B  -24805
                    // Unlike the amount tags, this value is read as signed big-endian binary: 00
                    // 00 27 10 gives 10000.
                    posEmvAppList.FloorLimit = new BigInteger(buffer).intValue();
                    break;

                case ((short)0xdf19):    //闪付最大脱机交易限额 	DF19  -8423
                    posEmvAppList.IfContactlessOfflineTransMoneyLimitExist = 1;
                    long tmpTransMoneyLimit = Long.parseLong(ByteUtil.toHexString(buffer,0, buffer.length),10);
                    if(tmpTransMoneyLimit > Integer.MAX_VALUE) {
                        posEmvAppList.ContactlessOfflineTransMoneyLimit =  Integer.MAX_VALUE;
                    }else {
                        posEmvAppList.ContactlessOfflineTransMoneyLimit =  (int)tmpTransMoneyLimit;
                    }
                    Logger.logError(this.getClass(),"[0xDF19]" + posEmvAppList.ContactlessOfflineTransMoneyLimit);
                    break;
                case ((short)0xdf20):     //闪付读写器交易限额 	DF20  -8416
                    posEmvAppList.IfContactlessTransMoneyLimitExist = 1;
                    long tmpTransMoney = Long.parseLong(ByteUtil.toHexString(buffer,0, buffer.length),10);
                    if(tmpTransMoney > Integer.MAX_VALUE) {
                        posEmvAppList.ContactlessTransMoneyLimit =  Integer.MAX_VALUE;
                    }else {
                        posEmvAppList.ContactlessTransMoneyLimit =  (int)tmpTransMoney;
                    }
                    Logger.logError(this.getClass(),"[0xDF20]" + posEmvAppList.ContactlessTransMoneyLimit);
                    break;

                case ((short)0xdf21):   //闪付CVM限额 	DF21  -8415
                    posEmvAppList.IfTermDoCvmMoneyLimitExist = 1;
                    long tmpCvmMoney = Long.parseLong(ByteUtil.toHexString(buffer,0, buffer.length),10);
                    if(tmpCvmMoney > Integer.MAX_VALUE) {
                        posEmvAppList.TermDoCvmMoneyLimit =  Integer.MAX_VALUE;
                    }else {
                        posEmvAppList.TermDoCvmMoneyLimit =  (int)tmpCvmMoney;
                    }
                    Logger.logError(this.getClass(),"[0xDF21]" + posEmvAppList.TermDoCvmMoneyLimit);
                    break;
                case ((short)0x9F09):   //终端应用版本号 	9F09   -24823
                case ((short)0x9F08):   //	应用版本号 	9F08   -24824
                    // Both version tags write the same field, so the later one in the record wins.
                    // arraycopy throws if a value is longer than its destination array.
                    System.arraycopy(buffer, 0, posEmvAppList.Version, 0, buffer.length);
                    break;
                case ((short)0x9F06):  //AID	9F06   -24826
                    System.arraycopy(buffer, 0, posEmvAppList.AID, 0, buffer.length);
                    posEmvAppList.AidLen = (byte) buffer.length;
                    break;
                case ((short) 0xFFFFDF01): //应用选择标志 	DF01  -8447
                    posEmvAppList.SelFlag = buffer[0];
                    break;
                case ((short) 0xFFFFDF11): //默认TAC 	DF11  -8431
                    System.arraycopy(buffer, 0, posEmvAppList.TACDefault, 0, buffer.length);
                    break;
                case ((short) 0xFFFFDF12): //联机TAC 	DF12  -8430
                    System.arraycopy(buffer, 0, posEmvAppList.TACOnline, 0, buffer.length);
                    break;
                case ((short) 0xFFFFDF13): //拒绝TAC 	DF13  -8429
                    System.arraycopy(buffer, 0, posEmvAppList.TACDenial, 0, buffer.length);
                    break;
                case ((short) 0xFFFFDF14): //缺省DDOL 	DF14  -8428
                    System.arraycopy(buffer, 0, posEmvAppList.dDOL, 0, buffer.length);
                    break;
                case ((short) 0xFFFFDF15): //偏置随机选择阈值	DF15  -8427
                    // Binary like the floor limit, not BCD.
                    posEmvAppList.Threshold = new BigInteger(buffer).intValue();
                    break;
                case ((short) 0xFFFFDF16): //最大目标百分数 	DF16  -8426
                    // BCD again: 0x99 becomes "99" and then 99. A value above 127 makes
                    // Byte.parseByte throw.
                    posEmvAppList.MaxTargetPer = Byte.parseByte(ByteUtil.toHexString(buffer,0, buffer.length),10);
                    break;
                case ((short) 0xFFFFDF17): //目标百分数 	DF17  -8425
                    posEmvAppList.TargetPer = Byte.parseByte(ByteUtil.toHexString(buffer,0, buffer.length),10);
                    break;

                case ((short)0xdf18):   //联机PIN支持标志 	DF18  -8424
                    posEmvAppList.OnlinePinSpt = buffer[0];
                    break;

                default:
                    break;
            }
            i= tagInfo[1] + tagInfo[2];
            Logger.logError(this.getClass(),"TLVParse end i=" + i);
        }
        Logger.logInfo(this.getClass(),"save aidParam");
        // These settings are the same for every application, whatever tags the record holds.
        posEmvAppList.RandTransSel = (byte) 0x01;
        posEmvAppList.VelocityCheck = (byte) 0x01;
        posEmvAppList.FloorLimitCheck = (byte) 0x01;
        posEmvAppList.TermLeastTransLimit = 10000;
        // The flag is committed before the kernel call, so it is set even if EmvAddTermSptApp
        // reports an error. A parse failure returns earlier and leaves the flag unchanged.
        AppConfig.getInstance().setAidInit(true);
        rt = emvCoreManager.EmvAddTermSptApp(posEmvAppList);
        return  rt;
    }

    /**
     * Walks the record the same way as loadAidParams, producing one PosEmvCapk. It also returns -1
     * when the DF02 value is longer than 248 bytes, before anything is added.
     */
    public int loadCapkParams(byte[] tlvData, int tlvLen) {
        int rt = 0;
        Logger.logError(this.getClass(),"CAPK[" + tlvLen + "]" + ByteUtil.toSpacedHex(tlvData, tlvLen));
        PosEmvCapk emvCapk = new PosEmvCapk();

        new PosEmvCapk();
        for(int i = 0; i < tlvLen;) {
            short[] tagInfo = PosHelper.parseTlvInfo(tlvData,i);
            Logger.logError(this.getClass(),"tagInfo.length=" + (tagInfo == null ? 0 : tagInfo.length));
            if(tagInfo == null || tagInfo.length != 3 || tlvData.length < tagInfo[1] + tagInfo[2]) {
                return -1;
            }
            short valueOffset = tagInfo[1];
            short valueLen = tagInfo[2];
            Logger.logError(this.getClass(),"TLVParse tagInfo[0]="+ HexUtil3.toHex(PosHelper.tagToBytes(tagInfo[0]), false) + " tagInfo[1]=" + tagInfo[1] + " tagInfo[2]=" + tagInfo[2]);
            byte[] buffer = new byte[valueLen];
            System.arraycopy(tlvData, valueOffset, buffer, 0, valueLen);
            Logger.logError(this.getClass(),"TLVParse buffer[" + HexUtil3.toHex(buffer) + "]");
            switch(tagInfo[0]) {
                case ((short)0x9f06):   //RID 	9F06   -24826
                    System.arraycopy(buffer, 0, emvCapk.RID, 0, buffer.length);
                    break;
                case ((short)0x9f22):   //公钥索引 	9F22   -24798
                    emvCapk.KeyID = buffer[0];
                    break;
                case ((short)0xdf02):   //公钥模 	DF02  -8446
                    if(buffer.length > 248) {
                        return -1;
                    }
                    // ModulLen and ExponentLen take the actual value length, so the kernel reads
                    // only the bytes copied.
                    emvCapk.ModulLen = buffer.length;
                    System.arraycopy(buffer, 0, emvCapk.Modul, 0, buffer.length);
                    break;
                case ((short)0xdf03):   //公钥校验值 	DF03  -8445
                    System.arraycopy(buffer, 0, emvCapk.CheckSum, 0, buffer.length);
                    break;
                case ((short)0xdf04):   //公钥指数 	DF04  -8444
                    emvCapk.ExponentLen = buffer.length;
                    System.arraycopy(buffer, 0, emvCapk.Exponent, 0, buffer.length);
                    break;
                case ((short)0xdf05):   //有效期 	DF05  -8443
                    // An 8-byte value is treated as eight hex characters: the first two are
                    // dropped and the other six are packed into three bytes, so ASCII "20251231"
                    // gives 25 12 31. A 4-byte value drops its first byte, so 20 25 12 31 also
                    // gives 25 12 31. Any other length leaves ExpDate as constructed.
                    if(tagInfo[2] == 8) {
                        byte[] checkBytes = new byte[6];
                        System.arraycopy(buffer, 2, checkBytes, 0, 6);
                        byte[] pack = HexUtil2.packNibbles(checkBytes, 0, checkBytes.length, false);
                        System.arraycopy(pack, 0, emvCapk.ExpDate, 0, pack.length);
                    }else if(tagInfo[2] == 4) {
                        byte[] checkBytes = new byte[3];
                        System.arraycopy(buffer,1,checkBytes,0, 3);
                        System.arraycopy(checkBytes, 0, emvCapk.ExpDate, 0, checkBytes.length);
                    }

                    break;
                case ((short)0xdf06):   //哈希算法标识 	DF06  -8442
                    emvCapk.HashInd = buffer[0];
                    break;
                case ((short)0xdf07):   //公钥算法标识 	DF07  -8441
                    emvCapk.ArithInd = buffer[0];
                    break;

                default:
                    break;
            }
            i= tagInfo[1] + tagInfo[2];
            Logger.logError(this.getClass(),"TLVParse end i=" + i);
        }
        // As with setAidInit, the flag is committed before EmvAddCapk, whatever that call returns.
        AppConfig.getInstance().setCapkInit(true);
        rt = emvCoreManager.EmvAddCapk(emvCapk);
        return  rt;
    }

    public void writeAllAids(){
        Logger.logError(this.getClass(),"writeAid() >> ");
        EmvParamLoader dataLoader = getInstance();

        for(int i = 0; i < EmvConfigData.aidList.length; i++) {
            String tmpTlv = EmvConfigData.aidList[i];
            // Rounds up so an odd-length string fits. With pad false, packNibblesInto puts the
            // last digit in the high nibble of the final byte, so "9F0" becomes 9F 00.
            int len = tmpTlv.length()/2+tmpTlv.length()%2;
            byte[] tmpBuff = new byte[len];
            HexUtil2.packNibblesInto(tmpTlv.getBytes(), 0, tmpTlv.length(), tmpBuff, 0, false);
            Logger.logError(this.getClass(), "AID[" + i + "]" + HexUtil2.bytesToHex(tmpBuff, tmpBuff.length));
            // The return code is not checked, so a failing record does not stop the records after
            // it.
            dataLoader.loadAidParams(tmpBuff,tmpBuff.length);
        }
        Logger.logError(this.getClass()," END writeAid() %%%%%");
    }

    public void writeAllCapks(){
        Logger.logError(this.getClass(),"writeCapk() >> ");
        EmvParamLoader dataLoader = getInstance();
        for(int i = 0; i < EmvConfigData.capkList.length; i++) {
            String tmpTlv = EmvConfigData.capkList[i];
            int len = tmpTlv.length()/2+tmpTlv.length()%2;
            byte[] tmpBuff = new byte[len];
            HexUtil2.packNibblesInto(tmpTlv.getBytes(), 0, tmpTlv.length(), tmpBuff, 0, false);
            Logger.logError(this.getClass(), "CAPK[" + i + "]" + HexUtil2.bytesToHex(tmpBuff, tmpBuff.length));
            dataLoader.loadCapkParams(tmpBuff,tmpBuff.length);
        }
        Logger.logError(this.getClass()," END writeCapk() %%%%%");
    }
}
