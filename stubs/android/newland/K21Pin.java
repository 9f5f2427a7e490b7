// Stand-in for the key store and PIN pad of a Newland terminal's K21 MCU (the commands of com.newland.me.pin and
// com.newland.me.pin2). Main keys are held by index; working keys arrive encrypted under their main key (DES-EDE) and are
// held by type and index; a check value is the first 4 bytes of DES-EDE(key, 8 x 00). A MAC is ANSI X9.19 over the data
// padded with zeros (blocks sent in parts are chained). A PIN is typed on the terminal's keypad (K21Terminal.press):
// digits, backspace 0x0a, enter 0x0d, cancel 0x06; the answer is the ISO 9564-0 PIN block encrypted with the PIN key.
// All crypto is javax.crypto.
package android.newland;

import com.newland.me.command.mac.CalcMacCommand.MacBlockType;
import com.newland.me.command.pin.CalcMacCommand;
import com.newland.me.command.pin.LoadMainKeyCommand;
import com.newland.me.command.pin.PinInputCommand;
import com.newland.me.command.pin.StartPinInputCommand;
import com.newland.me.command.pin.request.DeleteKeyCommand;
import com.newland.me.command.pin.request.StartFixedPinInputCommand;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.CommandResponse;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class K21Pin {

    private static final byte KEY_BACKSPACE = 0x0a;
    private static final int RETURN_CANCEL = 0x06;

    private final K21Terminal terminal;
    private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
    private final Map<String, byte[]> workingKeys = new HashMap<String, byte[]>();
    /** CBC state of a MAC sent in parts */
    private byte[] macChain;

    public K21Pin(K21Terminal terminal) {
        this.terminal = terminal;
        terminal.register(LoadMainKeyCommand.class, this::loadMainKey);
        terminal.register(com.newland.me.command.pin.LoadWorkingKeyCommand.class,
                ex -> loadWorkingKey(ex, com.newland.me.command.pin.LoadWorkingKeyCommand.Response.class));
        terminal.register(com.newland.me.command.pin.request.LoadWorkingKeyCommand.class, ex -> loadWorkingKey(ex,
                com.newland.me.command.pin.request.LoadWorkingKeyCommand.LoadWorkingKeyResponse.class));
        terminal.register(DeleteKeyCommand.class, this::deleteKey);
        terminal.register(CalcMacCommand.class, this::calcMac);
        terminal.register(com.newland.me.command.mac.CalcMacCommand.class, this::calcMacBlock);
        terminal.register(StartPinInputCommand.class, ex -> inputPin(ex, StartPinInputCommand.PinInputNotificationResult.class,
                StartPinInputCommand.PinInputEventResult.class));
        terminal.register(com.newland.me.command.pin.request.StartPinInputCommand.class, ex -> inputPin(ex,
                com.newland.me.command.pin.request.StartPinInputCommand.PinNotifyResponse.class,
                com.newland.me.command.pin.request.StartPinInputCommand.PinInputResponse.class));
        terminal.register(StartFixedPinInputCommand.class, ex -> inputPin(ex,
                StartFixedPinInputCommand.FixedPinNotifyResponse.class,
                StartFixedPinInputCommand.FixedPinInputResponse.class));
        terminal.register(PinInputCommand.class, ex -> inputPin(ex, PinInputCommand.Notification.class,
                PinInputCommand.Result.class));
    }

    // ---- keys

    private synchronized void loadMainKey(K21Terminal.Exchange ex) {
        byte[] key = (byte[]) ex.field("key");
        mainKeys.put((Integer) ex.field("index"), key);
        ex.reply(LoadMainKeyCommand.Response.class, "checkValue", checkValue(key));
    }

    private synchronized void loadWorkingKey(K21Terminal.Exchange ex, Class<?> result) {
        byte[] mainKey = mainKeys.get((Integer) ex.field("mainKeyIndex"));
        byte[] key = desEde(mainKey, (byte[]) ex.field("key"), Cipher.DECRYPT_MODE);
        workingKeys.put(ex.field("type") + "/" + ex.field("index"), key);
        ex.reply(result, "checkValue", checkValue(key));
    }

    /** Modes of CommandFactory: 1 index keys and 2 the key store (all keys), 3 a main key, 4 a working key. */
    private synchronized void deleteKey(K21Terminal.Exchange ex) {
        byte mode = (Byte) ex.field("mode");
        int index = (Integer) ex.field("index");
        if (mode == 1 || mode == 2) {
            mainKeys.clear();
            workingKeys.clear();
        } else if (mode == 3) {
            mainKeys.remove(index);
        } else {
            workingKeys.remove(ex.field("type") + "/" + index);
        }
        ex.reply(CommandResponse.class);
    }

    private byte[] workingKey(WorkingKeyType type, K21Terminal.Exchange ex) {
        return workingKeys.get(type.getCode() + "/" + ex.field("keyIndex"));
    }

    private static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(desEde(key, new byte[8], Cipher.ENCRYPT_MODE), 4);
    }

    // ---- MAC

    private synchronized void calcMac(K21Terminal.Exchange ex) {
        byte[] key = workingKey(WorkingKeyType.MAC, ex);
        byte[] mac = x919(key, cbc(key, new byte[8], (byte[]) ex.field("data")));
        ex.reply(CalcMacCommand.CalcMacResult.class, "mac", mac, "ksn", new byte[0]);
    }

    private synchronized void calcMacBlock(K21Terminal.Exchange ex) {
        byte[] key = workingKey(WorkingKeyType.MAC, ex);
        MacBlockType part = MacBlockType.values()[(Byte) ex.field("blockType")];
        byte[] iv = part == MacBlockType.ONLY_BLOCK || part == MacBlockType.FIRST_BLOCK ? new byte[8] : macChain;
        macChain = cbc(key, iv, (byte[]) ex.field("block"));
        byte[] mac = part == MacBlockType.ONLY_BLOCK || part == MacBlockType.LAST_BLOCK ? x919(key, macChain) : new byte[0];
        ex.reply(com.newland.me.command.mac.CalcMacCommand.CalcMacResult.class, "mac", mac, "ksn", new byte[0]);
    }

    /** Single DES CBC with the key's left half over the data padded with zeros: the last block. */
    private static byte[] cbc(byte[] key, byte[] iv, byte[] data) {
        byte[] chain = iv.clone();
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                chain[j] ^= padded[i + j];
            }
            chain = des(Arrays.copyOfRange(key, 0, 8), chain, Cipher.ENCRYPT_MODE);
        }
        return chain;
    }

    /** X9.19 ending: decrypt with the right half, encrypt with the left half. */
    private static byte[] x919(byte[] key, byte[] last) {
        byte[] right = des(Arrays.copyOfRange(key, 8, 16), last, Cipher.DECRYPT_MODE);
        return des(Arrays.copyOfRange(key, 0, 8), right, Cipher.ENCRYPT_MODE);
    }

    // ---- PIN

    /**
     * Reads the PIN from the keypad: notifies enter and backspace, answers the encrypted PIN block, or return code 6
     * on cancel. No key in time ends the command without an answer.
     */
    private void inputPin(K21Terminal.Exchange ex, Class<?> notification, Class<?> result)
            throws InterruptedException {
        int seconds = (Integer) ex.field("timeout");
        StringBuilder pin = new StringBuilder();
        while (true) {
            Byte key = terminal.takeKey(seconds * 1000L);
            if (key == null) {
                ex.abandon();
                return;
            }
            if (key == K21Terminal.KEY_CANCEL) {
                ex.reply(result, "returnCode", RETURN_CANCEL);
                return;
            }
            if (key == KEY_BACKSPACE || key == K21Terminal.KEY_ENTER) {
                if (key == KEY_BACKSPACE && pin.length() > 0) {
                    pin.setLength(pin.length() - 1);
                }
                ex.notify(notification, "notifyCode", (int) key);
                if (key == K21Terminal.KEY_ENTER) {
                    break;
                }
            } else if (key >= '0' && key <= '9') {
                pin.append((char) (byte) key);
            }
        }
        String pan = (Byte) ex.field("accountInputType") == AccountInputType.UNUSE_ACCOUNT.getCode()
                ? "" : new String((byte[]) ex.field("accountNo"));
        byte[] block;
        synchronized (this) {
            block = desEde(workingKey(WorkingKeyType.PININPUT, ex), pinBlock(pin.toString(), pan), Cipher.ENCRYPT_MODE);
        }
        ex.reply(result, "returnCode", 0, "inputLength", pin.length(), "pinBlock", block, "ksn", new byte[0]);
    }

    /** ISO 9564 format 0: 0 | length | PIN | F padding, XOR 0000 | the 12 PAN digits left of the check digit. */
    static byte[] pinBlock(String pin, String pan) {
        String field = String.format("0%X%s", pin.length(), pin);
        while (field.length() < 16) {
            field += "F";
        }
        String account = pan.length() > 1 ? pan.substring(0, pan.length() - 1) : "";
        account = "000000000000" + account;
        account = "0000" + account.substring(account.length() - 12);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (Integer.parseInt(field.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(account.substring(2 * i, 2 * i + 2), 16));
        }
        return b;
    }

    // ---- ciphers

    private static byte[] desEde(byte[] key, byte[] data, int mode) {
        byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
        if (key.length == 16) {
            System.arraycopy(key, 0, k, 16, 8);
        }
        return cipher("DESede", k, data, mode);
    }

    private static byte[] des(byte[] key, byte[] data, int mode) {
        return cipher("DES", key, data, mode);
    }

    private static byte[] cipher(String algorithm, byte[] key, byte[] data, int mode) {
        try {
            Cipher c = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, algorithm));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
