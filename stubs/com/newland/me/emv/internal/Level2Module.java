// Stand-in for the terminal's EMV level-2 kernel, the extended module "EMV_INNERLEVEL2" with its native engine (jni).
// It holds the card in the reader (PAN, track 2, sequence number, PBOC log records) and runs the card side of each step
// from that data: step 0 reads the application (no card: abort), step 1 reads the card data and its log (DF77) and asks
// to confirm, step 6 is the first GENERATE AC (a TC at or under the floor limit, else an ARQC that asks to go online),
// and the host's answer makes the second GENERATE AC (TC for "00", else AAC). Cryptograms are SHA-256 over the card key,
// PAN, amount and transaction counter.
package com.newland.me.emv.internal;

import com.newland.me.emv.EmvModuleImpl;
import com.newland.me.emv.EmvParamsPackage;
import com.newland.me.emv.EmvTransControllerBase;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PbocTransFormat;
import com.newland.mtype.module.common.emv.PbocTransLog;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.ModuleManager;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class Level2Module extends EmvModuleImpl {

    /** Length of one PBOC log record. */
    public static final int LOG_RECORD_LENGTH = 43;

    private static final int STEP_READ_APPLICATION = 0;
    private static final int STEP_READ_CARD = 1;
    private static final int STEP_FIRST_AC = 6;
    private static final int CID_AAC = 0x00;
    private static final int CID_TC = 0x40;
    private static final int CID_ARQC = 0x80;

    private final EmvPackager packager = ISOUtils.newEmvPackager();

    /** The kernel's native engine. */
    public final Jni jni = new Jni();

    private volatile String pan;
    private volatile byte[] track2;
    private volatile byte[] cardKey;
    private final List<byte[]> logRecords = new ArrayList<byte[]>();
    private volatile long floorLimit;
    private int atc;
    private volatile String amount;
    private volatile boolean finished;

    public Level2Module(ModuleManager moduleManager) {
        super(moduleManager);
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public String getExModuleType() {
        return "EMV_INNERLEVEL2";
    }

    /** A card goes into the reader. */
    public void insertCard(String pan, String track2, byte[] cardKey) {
        this.pan = pan;
        this.track2 = ISOUtils.str2bcd(track2.replace('=', 'D'), false);
        this.cardKey = cardKey;
    }

    /** The card's PBOC log gets this record (43 bytes). */
    public void addLogRecord(byte[] record) {
        synchronized (logRecords) {
            logRecords.add(Arrays.copyOf(record, LOG_RECORD_LENGTH));
        }
    }

    /** Amounts (in cents) at or under this are approved offline. */
    public void setFloorLimit(long cents) {
        this.floorLimit = cents;
    }

    /** Whether the last transaction was ended (doFinish). */
    public boolean isFinished() {
        return finished;
    }

    /** Runs one step, given by DF71 (the package's "timeout" field). */
    public EmvTransInfo transfer(EmvParamsPackage pack, EmvTransInfo info) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        finished = false;
        int result;
        if (pan == null) {
            result = EmvTransControllerBase.RESULT_ABORT;
        } else if (pack.getTimeout() == STEP_READ_APPLICATION) {
            EmvPackager.writeTlv(tlv, 0x5A, ISOUtils.str2bcd(pan, false));
            result = EmvTransControllerBase.RESULT_OK;
        } else if (pack.getTimeout() == STEP_READ_CARD) {
            EmvPackager.writeTlv(tlv, 0x5A, ISOUtils.str2bcd(pan, false));
            EmvPackager.writeTlv(tlv, 0xDF77, logData());
            result = EmvTransControllerBase.RESULT_CONTINUE;
        } else if (pack.getTimeout() == STEP_FIRST_AC) {
            amount = pack.getProviderId() == null ? "0" : pack.getProviderId();
            boolean offline = Long.parseLong(amount) <= floorLimit;
            generateAc(tlv, offline ? CID_TC : CID_ARQC);
            result = offline ? EmvTransControllerBase.RESULT_CONTINUE : EmvTransControllerBase.RESULT_PIN_REQUIRED;
        } else {
            result = EmvTransControllerBase.RESULT_OK;
        }
        EmvPackager.writeTlv(tlv, 0xDF75, ISOUtils.intToBytes(result, true));
        return packager.unpack(tlv.toByteArray(), info);
    }

    /** The host's answer: the second GENERATE AC. */
    public EmvTransInfo secondIssuance(EmvParamsPackage pack, SecondIssuanceRequest request, EmvTransInfo info) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        boolean approved = "00".equals(request.getAuthorisationResponseCode());
        EmvPackager.writeTlv(tlv, 0x8A, request.getAuthorisationResponseCode().getBytes(StandardCharsets.US_ASCII));
        generateAc(tlv, approved ? CID_TC : CID_AAC);
        EmvPackager.writeTlv(tlv, 0xDF75, ISOUtils.intToBytes(
                approved ? EmvTransControllerBase.RESULT_CONTINUE : EmvTransControllerBase.RESULT_DECLINED, true));
        return packager.unpack(tlv.toByteArray(), info);
    }

    /** Ends the transaction on the card. */
    public void setSuspended(EmvParamsPackage pack, boolean suspended) {
        finished = true;
    }

    /** Fills the asked tags the card holds into the partial package, or a new one of the type. */
    public Object query(Class type, Object partial, Set tags) {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        if (pan != null && tags.contains(0x5A)) {
            EmvPackager.writeTlv(tlv, 0x5A, ISOUtils.str2bcd(pan, false));
        }
        if (track2 != null && tags.contains(0x57)) {
            EmvPackager.writeTlv(tlv, 0x57, track2);
        }
        try {
            AbstractEmvPackage target = partial != null ? (AbstractEmvPackage) partial
                    : (AbstractEmvPackage) type.getConstructor().newInstance();
            return packager.unpack(tlv.toByteArray(), target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getPbocLogCount() {
        synchronized (logRecords) {
            return logRecords.size();
        }
    }

    public PbocTransFormat getPbocTransFormat() {
        return new PbocTransFormat(LOG_RECORD_LENGTH);
    }

    /** @param index from 1 */
    public PbocTransLog readPbocLog(int index, PbocTransFormat format) {
        synchronized (logRecords) {
            return index > logRecords.size() ? null
                    : new PbocTransLog(logRecords.get(index - 1), format.getRecordLength());
        }
    }

    public void processTransInfo(EmvTransInfo info) {
        finished = true;
    }

    /** The log as the card gives it: each record followed by one filler byte. */
    private byte[] logData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (logRecords) {
            for (byte[] r : logRecords) {
                out.write(r, 0, r.length);
                out.write(0xff);
            }
        }
        return out.toByteArray();
    }

    private void generateAc(ByteArrayOutputStream tlv, int cid) {
        int counter;
        synchronized (this) {
            counter = ++atc;
        }
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(cardKey);
            sha.update((pan + "|" + amount + "|" + counter + "|" + cid).getBytes(StandardCharsets.US_ASCII));
            EmvPackager.writeTlv(tlv, 0x9F26, Arrays.copyOf(sha.digest(), 8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        EmvPackager.writeTlv(tlv, 0x9F27, new byte[]{(byte) cid});
    }

    /** The native engine: which interface's kernel takes the card, and the card's application type. */
    public class Jni {
        private volatile String activeInterface;

        public int jniemvrfsuspend(int arg) {
            activeInterface = "contactless";
            return 0;
        }

        public int jniemvSuspend(int arg) {
            activeInterface = "contact";
            return 0;
        }

        /** @return 0 and the application type in apptype[0] when a card is in */
        public int jniemvICCgetdata(int what, byte[] apptype, int[] returnval) {
            if (pan == null) {
                return -1;
            }
            apptype[0] = 1;
            returnval[0] = 0;
            return 0;
        }

        public String getActiveInterface() {
            return activeInterface;
        }
    }
}
