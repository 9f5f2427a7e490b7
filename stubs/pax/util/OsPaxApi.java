// Stand-in for pax.util.OsPaxApi, the JNI layer of the PAX terminal's RPC channel and contactless (RF) reader.
// The reader sees the simulated card of standin.IsoCard: it detects it by its ISO 14443 type and relays APDUs.
// The return codes are the ones PiccManager maps: 0 ok, 1 parameter, 2 not opened, 3 no card / not activated,
// 6 card still in the field.
package pax.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import standin.IsoCard;

public class OsPaxApi {
    private static boolean rpcOpened;
    private static boolean opened;
    private static IsoCard activated;
    private static byte[] piccPara;
    private static int idCardOption;
    private static boolean felica;
    private static byte[] light = new byte[2];

    public static synchronized int open_rpc() {
        rpcOpened = true;
        return 0;
    }

    public static synchronized void close_rpc() {
        rpcOpened = false;
    }

    public static synchronized byte PiccOpen() throws IOException {
        opened = true;
        return 0;
    }

    public static synchronized void PiccClose() throws IOException {
        opened = false;
        activated = null;
    }

    /** type[0] = the card's type, serial[0] = n followed by the n UID bytes, cid[0] = 0, other zero. */
    public static synchronized byte PiccDetect(byte mode, byte[] type, byte[] serial, byte[] cid, byte[] other) throws IOException {
        if (!opened) {
            return 2;
        }
        IsoCard card = IsoCard.inField();
        if (card == null || card.category() != IsoCard.CATEGORY_PICC || mode != card.type()) {
            return 3;
        }
        byte[] uid = card.uid();
        type[0] = (byte) card.type();
        serial[0] = (byte) uid.length;
        System.arraycopy(uid, 0, serial, 1, uid.length);
        cid[0] = 0;
        Arrays.fill(other, (byte) 0);
        card.activate();
        activated = card;
        return 0;
    }

    /** rcvLen[0] is the capacity on the way in and the answer's length on the way out. */
    public static synchronized byte PiccCmdExchange(int sndLen, byte[] snd, int[] rcvLen, byte[] rcv) throws IOException {
        if (!opened) {
            return 2;
        }
        byte[] answer = activated == null ? null : activated.transmit(Arrays.copyOf(snd, sndLen));
        if (answer == null) {
            return 3;
        }
        if (answer.length > rcvLen[0] || answer.length > rcv.length) {
            return 1;
        }
        System.arraycopy(answer, 0, rcv, 0, answer.length);
        rcvLen[0] = answer.length;
        return 0;
    }

    /** send is an APDU_SEND block (Command[4], Lc, DataIn[512], Le; little-endian), recv an APDU_RESP block. */
    public static synchronized byte PiccIsoCommand(byte cid, byte[] send, byte[] recv) throws IOException {
        if (!opened) {
            return 2;
        }
        ByteBuffer in = ByteBuffer.wrap(send).order(ByteOrder.LITTLE_ENDIAN);
        byte[] command = new byte[4];
        in.get(command);
        int lc = in.getShort();
        byte[] dataIn = new byte[512];
        in.get(dataIn);
        int le = in.getShort();
        byte[] apdu = IsoCard.concat(command, lc > 0 ? IsoCard.concat(new byte[]{(byte) lc}, Arrays.copyOf(dataIn, lc)) : new byte[0]);
        if (le > 0) {
            apdu = IsoCard.concat(apdu, new byte[]{(byte) le});
        }
        byte[] answer = activated == null ? null : activated.transmit(apdu);
        if (answer == null) {
            return 3;
        }
        ByteBuffer out = ByteBuffer.wrap(recv).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) (answer.length - 2));
        out.put(answer, 0, answer.length - 2);
        out.position(2 + 512);
        out.put(answer[answer.length - 2]);
        out.put(answer[answer.length - 1]);
        return 0;
    }

    public static synchronized byte PiccRemove(byte mode, byte cardType) throws IOException {
        if (activated != null && IsoCard.inField() == activated) {
            return 6;
        }
        activated = null;
        return 0;
    }

    public static synchronized byte PiccSetup(byte type, byte[] param) throws IOException {
        piccPara = param.clone();
        return 0;
    }

    public static synchronized void PiccSetupIdCard(byte setupType, int option) throws IOException {
        idCardOption = option;
    }

    public static synchronized byte PiccInitFelica(byte activeType, byte pollingDesc) throws IOException {
        felica = true;
        return 0;
    }

    public static synchronized void PiccLight(byte state, byte status) throws IOException {
        light = new byte[]{state, status};
    }

    // The ID card is not a Mifare card.

    public static byte M1Authority(byte authType, byte addr, byte[] pukKey, byte[] keys) throws IOException {
        return 3;
    }

    public static byte M1ReadBlock(byte addr, byte[] data) throws IOException {
        return 3;
    }

    public static byte M1WriteBlock(byte addr, byte[] value) throws IOException {
        return 3;
    }

    public static byte M1Operate(byte cmd, byte addr, byte[] value, byte destAddr) throws IOException {
        return 3;
    }
}
