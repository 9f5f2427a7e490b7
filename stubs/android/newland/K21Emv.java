// Stand-in for the EMV parameter store of a Newland terminal's K21 MCU (see K21Terminal): AIDs by AID, CA public keys by
// RID and index, and the terminal parameters, as the legacy (1Cxx) and the extended (1Dxx, with a working mode) commands
// add, delete, clear and fetch them. Parameters are kept as the TLV the commands carry.
package android.newland;

import com.newland.me.command.emv.EmvEntries;
import com.newland.me.command.emv.LegacyAidCommand;
import com.newland.me.command.emv.LegacyAidQueryResult;
import com.newland.me.command.emv.LegacyCaKeyCommand;
import com.newland.me.command.emv.LegacyCaKeyQueryResult;
import com.newland.me.command.emv.LegacyTrmnlParamsCommand;
import com.newland.me.command.extended.emv.AidCommand;
import com.newland.me.command.extended.emv.CaKeyCommand;
import com.newland.me.command.extended.emv.TrmnlParamsCommand;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class K21Emv {

    private final EmvPackager packager = ISOUtils.newEmvPackager();
    /** AID (hex) -> AID parameters (TLV) */
    private final Map<String, byte[]> aids = new TreeMap<String, byte[]>();
    /** RID (hex) + index -> CA public key (TLV) */
    private final Map<String, byte[]> caKeys = new TreeMap<String, byte[]>();
    private volatile byte[] terminalParams;

    K21Emv(K21Terminal terminal) {
        terminal.register(LegacyAidCommand.class, this::aid);
        terminal.register(AidCommand.class, this::aid);
        terminal.register(LegacyCaKeyCommand.class, this::caKey);
        terminal.register(CaKeyCommand.class, this::caKey);
        terminal.register(LegacyTrmnlParamsCommand.class, this::terminalParams);
        terminal.register(TrmnlParamsCommand.class, this::terminalParams);
    }

    public byte[] getTerminalParams() {
        return terminalParams;
    }

    private void aid(K21Terminal.Exchange ex) {
        byte op = (Byte) ex.field("operation");
        byte[] data = (byte[]) ex.field("data");
        List<byte[]> found = new ArrayList<byte[]>();
        synchronized (aids) {
            if (op == LegacyAidCommand.ADD) {
                aids.put(ISOUtils.hexString(packager.unpack(data, new AIDConfig()).getAid()), data);
            } else if (op == LegacyAidCommand.ADD_WITH_DATA_SOURCE) {
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                EmvPackager.writeTlv(tlv, 0x9F06, data);
                aids.put(ISOUtils.hexString(data), tlv.toByteArray());
            } else if (op == LegacyAidCommand.CLEAR_ALL) {
                aids.clear();
            } else if (op == LegacyAidCommand.DELETE) {
                aids.remove(ISOUtils.hexString(data));
            } else if (op == LegacyAidCommand.FETCH_ALL) {
                found.addAll(aids.values());
            } else if (op == LegacyAidCommand.FETCH && aids.containsKey(ISOUtils.hexString(data))) {
                found.add(aids.get(ISOUtils.hexString(data)));
            }
        }
        ex.reply(LegacyAidQueryResult.class, "data", EmvEntries.join(found));
    }

    private void caKey(K21Terminal.Exchange ex) {
        byte op = (Byte) ex.field("operation");
        byte[] rid = (byte[]) ex.field("rid");
        int index = (Integer) ex.field("index");
        byte[] data = (byte[]) ex.field("data");
        List<byte[]> found = new ArrayList<byte[]>();
        synchronized (caKeys) {
            if (op == LegacyAidCommand.ADD) {
                caKeys.put(key(rid, packager.unpack(data, new CAPublicKey()).getIndex()), data);
            } else if (op == LegacyAidCommand.ADD_WITH_DATA_SOURCE) {
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                EmvPackager.writeTlv(tlv, 0x9F06, rid);
                EmvPackager.writeTlv(tlv, 0x9F22, ISOUtils.intToBytes(index, true));
                caKeys.put(key(rid, index), tlv.toByteArray());
            } else if (op == LegacyAidCommand.CLEAR_ALL) {
                if (rid.length == 0) {
                    caKeys.clear();
                } else {
                    caKeys.keySet().removeIf(k -> k.startsWith(ISOUtils.hexString(rid) + "/"));
                }
            } else if (op == LegacyAidCommand.DELETE) {
                caKeys.remove(key(rid, index));
            } else if (op == LegacyAidCommand.FETCH_ALL) {
                found.addAll(caKeys.values());
            } else if (op == LegacyAidCommand.FETCH && caKeys.containsKey(key(rid, index))) {
                found.add(caKeys.get(key(rid, index)));
            }
        }
        ex.reply(LegacyCaKeyQueryResult.class, "data", EmvEntries.join(found));
    }

    private void terminalParams(K21Terminal.Exchange ex) {
        terminalParams = (byte[]) ex.field("data");
        ex.reply(CommandResponse.class);
    }

    private static String key(byte[] rid, int index) {
        return ISOUtils.hexString(rid) + "/" + index;
    }
}
