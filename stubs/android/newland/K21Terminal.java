// Stand-in for the K21 MCU of a Newland terminal (the security processor behind "k21_service"). It runs one session per
// connect() on a K21Socket: it answers the status bytes (A7 -> A8, or FF while a command runs; A0 tt tt -> A8 and F4 when
// the transaction time is up; A1 -> A5; A2 -> AA for a waiting command; FE ends the session), checks each frame
// (02 | LEN BCD | CMD | 2F | fields | 03 | LRC; a bad one is dropped), decodes the fields with the @CommandField metadata
// of the command class registered for CMD, and answers from its own state: "08" notifications, then one final frame
// (RET 00, "00", the response fields). A CMD without a handler gets answer "FF". Each frame goes out in one write.
//
// State held here: the keypad (keys a person presses, one at a time), the LCD's menus and the EMV working mode.
// Command codes other than 1C07, A110 and A10F are local choices, read from the command classes.
package android.newland;

import com.newland.me.command.keypad.KeypadReading;
import com.newland.me.emv.config.SwitchCommand;
import com.newland.me.keypad.FunctionKeyResult;
import com.newland.me.keypad.KeyPressResult;
import com.newland.me.menu.LoadMenuCommand;
import com.newland.me.menu.LoadMenuCommandResult;
import com.newland.me.menu.ShowMenuCommand;
import com.newland.me.menu.ShowMenuResult;
import com.newland.me.emv.config.ConfigCodec;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandCodec;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class K21Terminal {

    /** Keys of the keypad as the K21 reports them. */
    public static final byte KEY_CANCEL = 0x06;
    public static final byte KEY_ENTER = 0x0d;

    /** Gap after a notification, the time between two key presses. */
    private static final long KEY_GAP_MILLIS = 100;
    private static final Charset GBK = Charset.forName("GBK");

    /** Answers one decoded request. */
    public interface Handler {
        void handle(Exchange exchange) throws InterruptedException;
    }

    /** One menu entry as the LCD holds it, parsed from a menu payload. */
    public static class MenuEntry {
        public final String prefix;
        public final boolean hasChild;
        public final String content;
        public final String eCode;

        MenuEntry(String prefix, boolean hasChild, String content, String eCode) {
            this.prefix = prefix;
            this.hasChild = hasChild;
            this.content = content;
            this.eCode = eCode;
        }
    }

    private final Map<String, Class<?>> commandClasses = new HashMap<String, Class<?>>();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final BlockingQueue<Byte> keys = new LinkedBlockingQueue<Byte>();

    /** Card slots, swiper, LCD and lights. */
    public final K21Peripherals peripherals;
    /** EMV parameters. */
    public final K21Emv emv;

    private volatile List<MenuEntry> loadedMenu = new ArrayList<MenuEntry>();
    private volatile int menuTimeout;
    private volatile EmvWorkingMode emvMode;
    private volatile byte emvEndState;

    private OutputStream toPhone;
    private InputStream phoneSide;
    private Thread running;
    private Thread transactionTimer;
    private Thread session;

    public K21Terminal() {
        register(SwitchCommand.class, this::switchEmv);
        register(LoadMenuCommand.class, this::loadMenu);
        register(ShowMenuCommand.class, this::showMenu);
        register(KeypadReading.class, this::readKeypad);
        peripherals = new K21Peripherals(this);
        emv = new K21Emv(this);
    }

    /** Adds the handler of a command class, under the code of its @CommandEntity. */
    public final void register(Class<?> commandClass, Handler handler) {
        String code = hex(commandClass.getAnnotation(CommandEntity.class).commandCode());
        if (handlers.containsKey(code)) {
            throw new IllegalStateException("code " + code + " already taken by " + commandClasses.get(code));
        }
        commandClasses.put(code, commandClass);
        handlers.put(code, handler);
    }

    /** A person presses these keys, in order. */
    public void press(byte... pressed) {
        for (byte k : pressed) {
            keys.add(k);
        }
    }

    /** The next key pressed, or null when none comes within the given time. */
    public Byte takeKey(long millis) throws InterruptedException {
        return keys.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Whether a command is running (waiting for keys or a card). */
    public synchronized boolean isBusy() {
        return running != null;
    }

    public List<MenuEntry> getLoadedMenu() {
        return loadedMenu;
    }

    public int getMenuTimeout() {
        return menuTimeout;
    }

    public EmvWorkingMode getEmvMode() {
        return emvMode;
    }

    public byte getEmvEndState() {
        return emvEndState;
    }

    synchronized K21Socket connect() {
        K21Socket socket = new K21Socket();
        toPhone = socket.toPhone.out;
        phoneSide = socket.toPhone.in;
        final InputStream in = socket.toK21.in;
        session = new Thread(() -> serve(in), "K21Terminal");
        session.setDaemon(true);
        session.start();
        return socket;
    }

    private void serve(InputStream in) {
        try {
            int b;
            while ((b = in.read()) >= 0) {
                switch (b) {
                    case 0x02:
                        readFrame(in);
                        break;
                    case 0xa7:
                        synchronized (this) {
                            write(new byte[]{(byte) (running != null ? 0xff : 0xa8)});
                        }
                        break;
                    case 0xa0:
                        startTransaction(((in.read() & 0xff) << 8) | (in.read() & 0xff));
                        break;
                    case 0xa1:
                        endTransaction();
                        break;
                    case 0xa2:
                        cancelRunning();
                        break;
                    case 0xfe:
                        endTransaction();
                        cancelRunning();
                        return;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // the phone closed the socket
        }
    }

    private void readFrame(InputStream in) throws IOException {
        byte[] len = readFully(in, 2);
        if (!isBcd(len)) {
            return;
        }
        int n = Integer.parseInt(hex(len));
        byte[] rest = readFully(in, n + 2);
        byte[] whole = new byte[n + 2];
        System.arraycopy(len, 0, whole, 0, 2);
        System.arraycopy(rest, 0, whole, 2, n);
        if (n < 3 || rest[n] != CommandCodec.ETX || rest[2] != CommandCodec.SEPARATOR
                || CommandCodec.lrc(whole, 0, n + 2) != (byte) (rest[n + 1] ^ CommandCodec.ETX)) {
            return;
        }
        final byte[] code = {rest[0], rest[1]};
        final ByteBuffer fields = ByteBuffer.wrap(rest, 3, n - 3);
        synchronized (this) {
            if (running != null) {
                write(new byte[]{(byte) 0xff});
                return;
            }
            final Handler handler = handlers.get(hex(code));
            if (handler == null) {
                write(CommandCodec.pack(code, "\0FF".getBytes(StandardCharsets.US_ASCII)));
                return;
            }
            final Exchange exchange = new Exchange(code, decode(commandClasses.get(hex(code)), fields));
            running = new Thread(() -> {
                try {
                    handler.handle(exchange);
                } catch (InterruptedException e) {
                    // cancelled by the phone
                }
            }, "K21Terminal-" + hex(code));
            running.setDaemon(true);
            running.start();
        }
    }

    private static Map<String, Object> decode(Class<?> commandClass, ByteBuffer in) {
        Map<String, Object> values = new HashMap<String, Object>();
        for (Field f : CommandCodec.fieldsOf(commandClass)) {
            CommandField cf = f.getAnnotation(CommandField.class);
            if (in.hasRemaining()) {
                values.put(f.getName(), CommandCodec.serializerOf(cf).read(in, f.getType(), cf));
            }
        }
        return values;
    }

    private synchronized void cancelRunning() throws IOException {
        if (running != null) {
            running.interrupt();
            running = null;
            write(new byte[]{(byte) 0xaa});
        }
    }

    private synchronized void startTransaction(final int seconds) throws IOException {
        endTimer();
        write(new byte[]{(byte) 0xa8});
        transactionTimer = new Thread(() -> {
            try {
                Thread.sleep(seconds * 1000L);
                synchronized (K21Terminal.this) {
                    transactionTimer = null;
                    write(new byte[]{(byte) 0xf4});
                }
            } catch (InterruptedException | IOException e) {
                // ended before its time
            }
        }, "K21Terminal-transaction");
        transactionTimer.setDaemon(true);
        transactionTimer.start();
    }

    private synchronized void endTransaction() throws IOException {
        endTimer();
        write(new byte[]{(byte) 0xa5});
    }

    private void endTimer() {
        if (transactionTimer != null) {
            transactionTimer.interrupt();
            transactionTimer = null;
        }
    }

    private void write(byte[] frame) throws IOException {
        toPhone.write(frame);
    }

    /** A decoded request and its way back to the phone. */
    public class Exchange {
        final byte[] code;
        final Map<String, Object> fields;

        Exchange(byte[] code, Map<String, Object> fields) {
            this.code = code;
            this.fields = fields;
        }

        public Object field(String name) {
            return fields.get(name);
        }

        /** Sends an "08" notification of the given type with these field values (name, value, ...). */
        public void notify(Class<?> type, Object... nameValues) throws InterruptedException {
            send("08", type, nameValues, false);
            // the controller holds one pending response: let the phone read this one before the next comes
            try {
                for (int i = 0; i < 1000 && phoneSide.available() > 0; i++) {
                    Thread.sleep(5);
                }
            } catch (IOException e) {
                // the socket is gone: nothing waits for the notification
            }
            Thread.sleep(KEY_GAP_MILLIS);
        }

        /** Ends the command without an answer. */
        public void abandon() {
            synchronized (K21Terminal.this) {
                if (running == Thread.currentThread()) {
                    running = null;
                }
            }
        }

        /** Ends the command with another answer code and no fields. */
        public void answer(String code) {
            send(code, CommandResponse.class, new Object[0], true);
        }

        /** Ends the command with "00" and a response of the given type with these field values (name, value, ...). */
        public void reply(Class<?> type, Object... nameValues) {
            send("00", type, nameValues, true);
        }

        /** Ends the command as cancelled on the terminal (AA). */
        public void cancel() {
            synchronized (K21Terminal.this) {
                if (running == Thread.currentThread()) {
                    running = null;
                    try {
                        write(new byte[]{(byte) 0xaa});
                    } catch (IOException e) {
                        // the phone went away
                    }
                }
            }
        }

        /** Ends the command without an answer. */
        public void drop() {
            synchronized (K21Terminal.this) {
                if (running == Thread.currentThread()) {
                    running = null;
                }
            }
        }

        private void send(String answer, Class<?> type, Object[] nameValues, boolean last) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0);
            body.write(answer.charAt(0));
            body.write(answer.charAt(1));
            byte[] encoded = CommandCodec.encode(build(type, nameValues));
            body.write(encoded, 0, encoded.length);
            synchronized (K21Terminal.this) {
                if (running != Thread.currentThread()) {
                    return;
                }
                if (last) {
                    running = null;
                }
                try {
                    write(CommandCodec.pack(code, body.toByteArray()));
                } catch (IOException e) {
                    // the phone went away
                }
            }
        }
    }

    private static Object build(Class<?> type, Object[] nameValues) {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object o = ctor.newInstance();
            for (int i = 0; i < nameValues.length; i += 2) {
                field(type, (String) nameValues[i]).set(o, nameValues[i + 1]);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // ---- EMV: working mode and end state

    private void switchEmv(Exchange ex) {
        emvEndState = (Byte) ex.field("endState");
        emvMode = (EmvWorkingMode) ex.field("emvAlgorithmType");
        ex.reply(ConfigCodec.class);
    }

    // ---- LCD menus

    private void loadMenu(Exchange ex) {
        List<MenuEntry> entries = parseMenu((byte[]) ex.field("menuPayload"));
        boolean whole = entries != null && entries.size() == (Integer) ex.field("menuNum");
        if (whole) {
            loadedMenu = entries;
            menuTimeout = (Integer) ex.field("timeout");
        }
        ex.reply(LoadMenuCommandResult.class, "result",
                (whole ? LoadMenuResult.SUCCESS : LoadMenuResult.FAILED).getCode());
    }

    /** Shows the menu; the keys pressed walk it by prefix digits, cancel gives up, no key in time is a timeout. */
    private void showMenu(Exchange ex) throws InterruptedException {
        List<MenuEntry> entries = parseMenu((byte[]) ex.field("menuPayload"));
        int chosen = entries == null ? MENU_CANCELLED : chooseMenuItem(entries, (Integer) ex.field("timeout"));
        if (chosen >= 0) {
            ex.reply(ShowMenuResult.class, "state", ShowMenuResult.SELECTED, "selectedIndex", chosen);
        } else {
            ex.reply(ShowMenuResult.class, "state",
                    chosen == MENU_TIMEOUT ? ShowMenuResult.TIMEOUT : ShowMenuResult.CANCELLED);
        }
    }

    static final int MENU_CANCELLED = -1;
    static final int MENU_TIMEOUT = -2;

    /**
     * Walks the entries with the keys pressed: digits extend the prefix path, a leaf ends the walk.
     *
     * @return the chosen entry's position, MENU_CANCELLED or MENU_TIMEOUT
     */
    int chooseMenuItem(List<MenuEntry> entries, int seconds) throws InterruptedException {
        String path = "";
        while (true) {
            Byte key = nextKey(seconds * 1000L);
            if (key == null) {
                return MENU_TIMEOUT;
            }
            if (key == KEY_CANCEL) {
                return MENU_CANCELLED;
            }
            String next = path + (char) (byte) key;
            for (int i = 0; i < entries.size(); i++) {
                MenuEntry e = entries.get(i);
                if (e.prefix.equals(next)) {
                    if (!e.hasChild) {
                        return i;
                    }
                    path = next;
                }
            }
        }
    }

    /** The next key a person presses, or null if none in time. */
    Byte nextKey(long millis) throws InterruptedException {
        return keys.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Items: prefix BCD(2, padded with 0) | hasChild | content length BCD(2) | GBK content | eCode(5 ASCII). */
    private static List<MenuEntry> parseMenu(byte[] payload) {
        List<MenuEntry> entries = new ArrayList<MenuEntry>();
        ByteBuffer in = ByteBuffer.wrap(payload);
        while (in.hasRemaining()) {
            if (in.remaining() < 5) {
                return null;
            }
            byte[] prefix = new byte[2];
            in.get(prefix);
            boolean hasChild = in.get() == 1;
            byte[] len = new byte[2];
            in.get(len);
            int n = Integer.parseInt(hex(len));
            if (in.remaining() < n + 5) {
                return null;
            }
            byte[] content = new byte[n];
            in.get(content);
            byte[] eCode = new byte[5];
            in.get(eCode);
            entries.add(new MenuEntry(hex(prefix).replaceAll("0+$", ""), hasChild, new String(content, GBK),
                    new String(eCode, StandardCharsets.US_ASCII)));
        }
        return entries;
    }

    // ---- keypad

    /**
     * Reads keys until enter (with at least minLen characters) or cancel: each character key is notified as a
     * KeyPressResult with the key and the text so far; enter ends with a FunctionKeyResult naming the function key and
     * the text (no key value: it was a function key); cancel is notified, then the command ends as cancelled (AA).
     * No key in time ends the command without an answer.
     */
    private void readKeypad(Exchange ex) throws InterruptedException {
        int timeoutMillis = (Integer) ex.field("timeout");
        int minLen = (Integer) ex.field("minLen");
        int maxLen = (Integer) ex.field("maxLen");
        StringBuilder text = new StringBuilder();
        while (true) {
            Byte key = nextKey(timeoutMillis);
            if (key == null) {
                ex.drop();
                return;
            }
            if (key == KEY_ENTER && text.length() >= minLen) {
                ex.reply(FunctionKeyResult.class, "functionKey", key, "text", text.toString().getBytes(GBK));
                return;
            }
            if (key == KEY_CANCEL) {
                ex.notify(KeyPressResult.class, "keyCode", key, "data", text.toString().getBytes(GBK),
                        "keyValue", key);
                ex.cancel();
                return;
            }
            if (key >= 0x20 && text.length() < maxLen) {
                text.append((char) (byte) key);
                ex.notify(KeyPressResult.class, "keyCode", (byte) 0, "data", text.toString().getBytes(GBK),
                        "keyValue", key);
            }
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0; off < n; ) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("closed");
            }
            off += r;
        }
        return b;
    }

    private static boolean isBcd(byte[] b) {
        for (byte x : b) {
            if ((x & 0x0f) > 9 || ((x >> 4) & 0x0f) > 9) {
                return false;
            }
        }
        return true;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
