// Stand-in for the terminal's EMV kernel service ("dralero_device_emv") and the three command services it
// hands out: it keeps the AID and CA public key parameter blocks and the transaction logs it is given, and
// answers kernel data from the TLVs last fed to the kernel. The meaning of optionFlag is in no file: every
// update adds or replaces the block. Card checking, going online and printing are not emulated.
package com.dralero.standin;

import android.os.IBinder;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.emv.IICCardAppMsgReport;
import com.dralero.dev.emv.IICCardFinancialAppCmd;
import com.dralero.dev.emv.IICCardFinancialKernelCmd;
import com.dralero.dev.emv.IICCardKernelMsgReport;
import com.dralero.dev.emv.IICCardLoadToKernelRequstCmd$Stub;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvStandIn extends IEmvServer.Stub {

    public final App app = new App();
    public final Kernel kernel = new Kernel();
    public final LoadToKernel loadToKernel = new LoadToKernel();

    @Override
    public IBinder getICCardFinancialAppCmd() {
        return app;
    }

    @Override
    public IBinder getICCardFinancialKernelCmd() {
        return kernel;
    }

    @Override
    public IBinder getICCardLoadToKernelRequstCmd() {
        return loadToKernel;
    }

    /** Parses a flat BER-TLV list into tag (hex) -> whole TLV; null if it is malformed. */
    static Map<String, byte[]> parseTlv(byte[] data) {
        Map<String, byte[]> tlvs = new LinkedHashMap<>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i++] & 0x80) != 0) {
                }
            }
            if (i >= data.length) {
                return null;
            }
            String tag = ApduCard.hex(Arrays.copyOfRange(data, start, i));
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + len > data.length) {
                return null;
            }
            i += len;
            tlvs.put(tag, Arrays.copyOfRange(data, start, i));
        }
        return tlvs;
    }

    /** The value of a TLV as hex, or null. */
    private static String value(Map<String, byte[]> tlvs, String tag) {
        byte[] tlv = tlvs == null ? null : tlvs.get(tag);
        if (tlv == null) {
            return null;
        }
        int lenAt = tag.length() / 2;
        int len = tlv[lenAt] & 0xFF;
        int from = lenAt + 1 + (len > 0x80 ? len & 0x7F : 0);
        return ApduCard.hex(Arrays.copyOfRange(tlv, from, tlv.length));
    }

    public static class App extends IICCardFinancialAppCmd.Stub {
        private final Map<String, byte[]> aids = new LinkedHashMap<>();
        private final Map<String, byte[]> capks = new LinkedHashMap<>();
        private final List<byte[]> txnLogs = new ArrayList<>();

        /** The key of a block: its 9F06 (AID / RID) value, with 9F22 (key index) for a CA public key. */
        private static String key(byte[] tlv, boolean capk) {
            Map<String, byte[]> tlvs = parseTlv(tlv);
            String aid = value(tlvs, "9F06");
            if (!capk || aid == null) {
                return aid;
            }
            String index = value(tlvs, "9F22");
            return index == null ? null : aid + index;
        }

        @Override
        public synchronized int updateAIDParams(byte optionFlag, byte[] aidParams) {
            String key = key(aidParams, false);
            if (key == null) {
                return -6;
            }
            aids.put(key, aidParams.clone());
            return 0;
        }

        @Override
        public synchronized int updateCAPKParams(byte optionFlag, byte[] caParams) {
            String key = key(caParams, true);
            if (key == null) {
                return -6;
            }
            capks.put(key, caParams.clone());
            return 0;
        }

        @Override
        public synchronized BinderRet aidParamRead(byte[] kernelData) {
            return read(aids, key(kernelData, false));
        }

        @Override
        public synchronized BinderRet caPublicKeyParamRead(byte[] param) {
            return read(capks, key(param, true));
        }

        private static BinderRet read(Map<String, byte[]> blocks, String key) {
            if (key == null) {
                return new BinderRet(-6);
            }
            byte[] block = blocks.get(key);
            return block == null ? new BinderRet(-5) : new BinderRet(0, block.clone(), null);
        }

        @Override
        public synchronized int saveTxnLog(byte[] txnlog) {
            txnLogs.add(txnlog.clone());
            return 0;
        }

        @Override
        public synchronized BinderRet collectBatchSent() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] log : txnLogs) {
                out.write(log, 0, log.length);
            }
            return new BinderRet(0, out.toByteArray(), null);
        }

        @Override
        public synchronized int clearBatchSent() {
            txnLogs.clear();
            return 0;
        }

        @Override
        public synchronized int clearTransData() {
            txnLogs.clear();
            return 0;
        }

        @Override
        public int abortKernel(byte iccardReaderNo, IICCardAppMsgReport listener) {
            return -1;
        }

        @Override
        public BinderRet buildPrinterData(byte[] elementType) {
            return new BinderRet(-1);
        }

        @Override
        public int cancelCheck(byte iccardReaderNo, IICCardAppMsgReport listener) {
            return -1;
        }

        @Override
        public int cancelCheckCard() {
            return -1;
        }

        @Override
        public int checkCard(byte iccardReaderNo, byte timeoutserial, IICCardAppMsgReport listener) {
            return -1;
        }

        @Override
        public int comTest() {
            return -1;
        }

        @Override
        public int formartCoreSystem() {
            return -1;
        }

        @Override
        public int online(byte activetype, byte tranReqtype, byte[] payoptions, IICCardAppMsgReport listener) {
            return -1;
        }

        @Override
        public BinderRet onlinePackage(byte[] bizData) {
            return new BinderRet(-1);
        }

        @Override
        public int paramsGetting(byte param) {
            return -1;
        }

        @Override
        public BinderRet paramsSettings(byte name, byte mode) {
            return new BinderRet(-1);
        }

        @Override
        public int print(byte[] printdata, IICCardAppMsgReport listener) {
            return -1;
        }

        @Override
        public BinderRet readStorageInfo() {
            return new BinderRet(-1);
        }

        @Override
        public int updatePublicKey(byte[] publickeydata) {
            return -1;
        }

        @Override
        public int ymodemPramasDownload(IICCardAppMsgReport listener) {
            return -1;
        }
    }

    public static class Kernel extends IICCardFinancialKernelCmd.Stub {
        private Map<String, byte[]> data = new LinkedHashMap<>();

        private synchronized int feed(byte[] input) {
            Map<String, byte[]> tlvs = parseTlv(input);
            if (tlvs == null) {
                return -6;
            }
            data = tlvs;
            return 0;
        }

        /** The TLVs of the tags asked for, from the last input fed to the kernel. */
        @Override
        public synchronized BinderRet readKernelData(byte[] kernelDataTag) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int i = 0;
            while (i < kernelDataTag.length) {
                int start = i;
                if ((kernelDataTag[i++] & 0x1F) == 0x1F) {
                    while (i < kernelDataTag.length && (kernelDataTag[i++] & 0x80) != 0) {
                    }
                }
                byte[] tlv = data.get(ApduCard.hex(Arrays.copyOfRange(kernelDataTag, start, i)));
                if (tlv != null) {
                    out.write(tlv, 0, tlv.length);
                }
            }
            return out.size() == 0 ? new BinderRet(-5) : new BinderRet(0, out.toByteArray(), null);
        }

        @Override
        public synchronized int resetKernel(byte iccardReaderNo) {
            data = new LinkedHashMap<>();
            return 0;
        }

        @Override
        public int inputOnlineRespDataInf(byte[] onlinerespdata, IICCardKernelMsgReport listener) {
            return feed(onlinerespdata);
        }

        @Override
        public int offlineAuthStartProcInf(byte[] companyandappsel, IICCardKernelMsgReport listener) {
            return feed(companyandappsel);
        }

        @Override
        public int rfCompleteProcInf(byte[] rfData, IICCardKernelMsgReport listener) {
            return feed(rfData);
        }

        @Override
        public int rfKernelProcInf(byte[] iccardType, IICCardKernelMsgReport listener) {
            return feed(iccardType);
        }

        @Override
        public int rfPretreatmentProcess(byte[] rfData, IICCardKernelMsgReport listener) {
            return feed(rfData);
        }

        @Override
        public int rfStartProcInf(byte[] rfData, IICCardKernelMsgReport listener) {
            return feed(rfData);
        }

        @Override
        public int standardDebitAndCreditCompleteProcInf(byte[] transresult, IICCardKernelMsgReport listener) {
            return feed(transresult);
        }

        @Override
        public int standardDebitAndCreditKernelProcInf(byte[] cardinfo, IICCardKernelMsgReport listener) {
            return feed(cardinfo);
        }

        @Override
        public int standardDebitAndCreditStartProcInf(byte[] appsel, IICCardKernelMsgReport listener) {
            return feed(appsel);
        }

        @Override
        public BinderRet readCardLoadLog(byte positionMode, byte loadorconsum, IICCardKernelMsgReport listener) {
            return new BinderRet(-1);
        }

        @Override
        public BinderRet readCardLog(byte positionMode, IICCardKernelMsgReport listener) {
            return new BinderRet(-1);
        }

        @Override
        public BinderRet readCardOfflineBalance(byte positionMode, IICCardKernelMsgReport listener) {
            return new BinderRet(-1);
        }

        @Override
        public BinderRet readCardOfflineDoubleBalance(byte positionMode, IICCardKernelMsgReport listener) {
            return new BinderRet(-1);
        }
    }

    /** Records the user's answers the application feeds to the kernel. */
    public static class LoadToKernel extends IICCardLoadToKernelRequstCmd$Stub {
        private final List<String> answers = new ArrayList<>();

        public synchronized List<String> getAnswers() {
            return new ArrayList<>(answers);
        }

        private synchronized int record(String name, byte[] value) {
            answers.add(name + "=" + ApduCard.hex(value));
            return 0;
        }

        @Override
        public int amountByUser(byte[] amount) {
            return record("amount", amount);
        }

        @Override
        public int pinByUser(byte[] pin) {
            return record("pin", pin);
        }

        @Override
        public int accTypeSelectByUser(byte[] account) {
            return record("accType", account);
        }

        @Override
        public int resultOfUserAuthentication(byte[] status) {
            return record("userAuthentication", status);
        }

        @Override
        public int resultOfAIDSelect(byte[] status) {
            return record("aidSelect", status);
        }

        @Override
        public int resultOfIssuerVoiceReference(byte[] status) {
            return record("issuerVoiceReference", status);
        }

        @Override
        public int resultOfMessageExcute(byte bytExcResult) {
            return record("messageExcute", new byte[]{bytExcResult});
        }

        @Override
        public int resultOfElectricCashTip(byte[] status) {
            return record("electricCashTip", status);
        }

        @Override
        public int appConfigData(byte[] appConfigData) {
            return record("appConfigData", appConfigData);
        }

        @Override
        public int panInfoConfirm(byte result) {
            return record("panInfoConfirm", new byte[]{result});
        }
    }
}
