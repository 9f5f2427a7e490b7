// Stand-in for the card slots, magnetic swiper, LCD and indicator lights of a Newland terminal, as its K21 MCU (see
// K21Terminal) drives them. It answers the card reader, swiper, single-key, LCD and light commands from its own state:
// the cards present (an IC card, an RF card, a swiped magnetic card with its tracks), the screen (text, cursor,
// backlight, pictures drawn, display settings) and each light (off, on, or blinking with its on/off times). Keys come from K21Terminal.
package android.newland;

import com.newland.me.cmd.cardreader.CloseCardReaderCommand;
import com.newland.me.cmd.cardreader.OpenCardReaderCommand;
import com.newland.me.cmd.k21.cardreader.K21OpenCardReaderCommand;
import com.newland.me.command.keypad.ConnectThread;
import com.newland.me.command.lcd.ClearScreenCommand;
import com.newland.me.command.lcd.DrawBitmapCommand;
import com.newland.me.command.lcd.DrawLineCommand;
import com.newland.me.command.lcd.DrawRectangleCommand;
import com.newland.me.command.lcd.DrawTextCommand;
import com.newland.me.command.lcd.DrawTextWithinTimeCommand;
import com.newland.me.command.lcd.FlushCommand;
import com.newland.me.command.lcd.GetCursorPositionCommand;
import com.newland.me.command.lcd.LaunchMenuCommand;
import com.newland.me.command.lcd.SetBackgroundLightCommand;
import com.newland.me.command.lcd.SetCursorPositionCommand;
import com.newland.me.command.lcd.SetDisplayTypeCommand;
import com.newland.me.command.lcd.SetFlushTypeCommand;
import com.newland.me.command.lcd.SetWordsColorCommand;
import com.newland.me.command.light.OperateLightCommand;
import com.newland.me.command.light.SetLightsStateCommand;
import com.newland.me.command.swiper.ReadPlainCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.light.LightType;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.protocol.CommandResponse;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class K21Peripherals {

    private static final Charset GBK = Charset.forName("GBK");
    private static final long CARD_POLL_MILLIS = 20;

    private final K21Terminal terminal;

    private final Set<ModuleType> cardsPresent = ConcurrentHashMap.newKeySet();
    private volatile String[] tracks;
    private volatile boolean readerOpen;

    private final StringBuilder screen = new StringBuilder();
    private volatile int cursorX;
    private volatile int cursorY;
    private volatile boolean backlight;
    private volatile int pictures;
    /** Display type, flush type and word colours, as last set (field name -> value). */
    private final Map<String, Object> screenSettings = Collections.synchronizedMap(new HashMap<String, Object>());

    private final Map<LightType, String> lights = new EnumMap<LightType, String>(LightType.class);

    K21Peripherals(K21Terminal terminal) {
        this.terminal = terminal;
        terminal.register(OpenCardReaderCommand.class, this::openCardReader);
        terminal.register(K21OpenCardReaderCommand.class, this::openCardReader);
        terminal.register(CloseCardReaderCommand.class, this::closeCardReader);
        terminal.register(ReadPlainCommand.class, this::readPlain);
        terminal.register(ConnectThread.class, this::readKey);
        terminal.register(ClearScreenCommand.class, this::clearScreen);
        terminal.register(DrawTextCommand.class, this::drawText);
        terminal.register(DrawTextWithinTimeCommand.class, this::drawText);
        terminal.register(DrawBitmapCommand.class, this::drawPicture);
        terminal.register(DrawLineCommand.class, this::drawPicture);
        terminal.register(DrawRectangleCommand.class, this::drawPicture);
        terminal.register(FlushCommand.class, ex -> ex.reply(CommandResponse.class));
        terminal.register(SetCursorPositionCommand.class, this::setCursor);
        terminal.register(GetCursorPositionCommand.class, ex -> ex.reply(
                GetCursorPositionCommand.CursorPositionResult.class, "x", cursorX, "y", cursorY));
        terminal.register(SetBackgroundLightCommand.class, this::setBacklight);
        terminal.register(LaunchMenuCommand.class, this::launchMenu);
        terminal.register(SetDisplayTypeCommand.class, this::setScreen);
        terminal.register(SetFlushTypeCommand.class, this::setScreen);
        terminal.register(SetWordsColorCommand.class, this::setScreen);
        terminal.register(SetLightsStateCommand.class, this::setLights);
        terminal.register(OperateLightCommand.class, this::operateLights);
    }

    /** A card goes into the slot of this reader type (COMMON_ICCARDREADER, COMMON_RFCARDREADER). */
    public void insert(ModuleType readerType) {
        cardsPresent.add(readerType);
    }

    /** A magnetic card is swiped with these tracks (null where the card has none). */
    public void swipe(String track1, String track2, String track3) {
        tracks = new String[]{track1, track2, track3};
        cardsPresent.add(ModuleType.COMMON_SWIPER);
    }

    public boolean isReaderOpen() {
        return readerOpen;
    }

    public String getScreen() {
        synchronized (screen) {
            return screen.toString();
        }
    }

    public boolean isBacklightOn() {
        return backlight;
    }

    public int getPictures() {
        return pictures;
    }

    /** "off", "on", or "blink on/off" in milliseconds. */
    public String getLight(LightType light) {
        synchronized (lights) {
            String state = lights.get(light);
            return state == null ? "off" : state;
        }
    }

    // ---- card reader and swiper

    /**
     * Waits until a card is present in one of the asked readers; reports those readers, or none at the timeout.
     * With tracks asked (K21 form), a swiped card's tracks are notified first, one by one.
     */
    private void openCardReader(K21Terminal.Exchange ex) throws InterruptedException {
        readerOpen = true;
        ModuleType[] asked = (ModuleType[]) ex.field("readerTypes");
        SwiperReadModel[] models = (SwiperReadModel[]) ex.field("models");
        long waitMillis = (Integer) ex.field("timeout") * 1000L;
        List<ModuleType> found = new ArrayList<ModuleType>();
        // waits by sleeping: the clock is Robolectric's in tests, not the wall's
        for (long waited = 0; found.isEmpty() && waited < waitMillis; waited += CARD_POLL_MILLIS) {
            for (ModuleType t : asked) {
                if (cardsPresent.contains(t)) {
                    found.add(t);
                }
            }
            if (found.isEmpty()) {
                Thread.sleep(CARD_POLL_MILLIS);
            }
        }
        if (models != null && found.contains(ModuleType.COMMON_SWIPER)) {
            for (SwiperReadModel m : models) {
                String track = tracks[m.ordinal()];
                ex.notify(K21OpenCardReaderCommand.NotifyResponse.class, "data", bytes(track));
            }
        }
        // both commands' responses hold just the readers found
        ex.reply(OpenCardReaderCommand.Response.class, "readerTypes", found.toArray(new ModuleType[0]));
    }

    private void closeCardReader(K21Terminal.Exchange ex) {
        readerOpen = false;
        ex.reply(CommandResponse.class);
    }

    /** The swiped card's asked tracks; the account and expiry come from track 2 (PAN=YYMM...). */
    private void readPlain(K21Terminal.Exchange ex) {
        String[] swiped = tracks;
        if (swiped == null) {
            ex.reply(ReadPlainCommand.ReadPlainResult.class, "resultType", SwipResultType.SWIP_FAILED);
            return;
        }
        SwiperReadModel[] asked = (SwiperReadModel[]) ex.field("models");
        String[] read = new String[3];
        for (SwiperReadModel m : asked) {
            read[m.ordinal()] = swiped[m.ordinal()];
        }
        String track2 = swiped[1] == null ? "" : swiped[1];
        int sep = track2.indexOf('=');
        ex.reply(ReadPlainCommand.ReadPlainResult.class, "readModels", asked,
                "firstTrackData", bytes(read[0]), "secondTrackData", bytes(read[1]), "thirdTrackData", bytes(read[2]),
                "account", bytes(sep < 0 ? track2 : track2.substring(0, sep)),
                "validDate", bytes(sep < 0 ? "" : track2.substring(sep + 1, Math.min(sep + 5, track2.length()))),
                "resultType", SwipResultType.SUCCESS);
        tracks = null;
        cardsPresent.remove(ModuleType.COMMON_SWIPER);
    }

    // ---- single key

    private void readKey(K21Terminal.Exchange ex) throws InterruptedException {
        Byte key = terminal.nextKey((Integer) ex.field("timeout"));
        if (key == null) {
            ex.drop();
        } else {
            ex.reply(ConnectThread.Result.class, "resultCode", key);
        }
    }

    // ---- LCD

    private void clearScreen(K21Terminal.Exchange ex) {
        synchronized (screen) {
            screen.setLength(0);
        }
        cursorX = 0;
        cursorY = 0;
        ex.reply(CommandResponse.class);
    }

    private void drawText(K21Terminal.Exchange ex) {
        String text = new String((byte[]) ex.field("text"), GBK);
        synchronized (screen) {
            screen.append(text);
        }
        cursorX += text.length();
        ex.reply(CommandResponse.class);
    }

    private void drawPicture(K21Terminal.Exchange ex) {
        pictures++;
        ex.reply(CommandResponse.class);
    }

    private void setCursor(K21Terminal.Exchange ex) {
        cursorX = (Integer) ex.field("x");
        cursorY = (Integer) ex.field("y");
        ex.reply(CommandResponse.class);
    }

    private void setBacklight(K21Terminal.Exchange ex) {
        backlight = (Byte) ex.field("on") == 1;
        ex.reply(CommandResponse.class);
    }

    private void setScreen(K21Terminal.Exchange ex) {
        screenSettings.putAll(ex.fields);
        ex.reply(CommandResponse.class);
    }

    /** Runs the loaded menu: the keys walk it; the answer names the chosen entry's eCode. */
    private void launchMenu(K21Terminal.Exchange ex) throws InterruptedException {
        List<K21Terminal.MenuEntry> menu = terminal.getLoadedMenu();
        if (menu.isEmpty()) {
            ex.reply(LaunchMenuCommand.LaunchMenuResult.class, "resultCode", LaunchMenuCommand.LaunchMenuResult.NO_MENU);
            return;
        }
        int chosen = terminal.chooseMenuItem(menu, (Integer) ex.field("timeout"));
        if (chosen >= 0) {
            ex.reply(LaunchMenuCommand.LaunchMenuResult.class, "resultCode", LaunchMenuCommand.LaunchMenuResult.SELECTED,
                    "selectedItem", bytes(menu.get(chosen).eCode));
        } else {
            ex.reply(LaunchMenuCommand.LaunchMenuResult.class, "resultCode", chosen == K21Terminal.MENU_TIMEOUT
                    ? LaunchMenuCommand.LaunchMenuResult.TIMEOUT : LaunchMenuCommand.LaunchMenuResult.CANCELLED);
        }
    }

    // ---- lights

    private void setLights(K21Terminal.Exchange ex) {
        byte state = (Byte) ex.field("state");
        String now = state == 0 ? "off" : state == 1 ? "on" : "blink";
        synchronized (lights) {
            for (LightType l : (LightType[]) ex.field("lights")) {
                lights.put(l, now);
            }
        }
        ex.reply(CommandResponse.class);
    }

    private void operateLights(K21Terminal.Exchange ex) {
        String now = "blink " + ex.field("onTime") + "/" + ex.field("offTime");
        synchronized (lights) {
            for (LightType l : (LightType[]) ex.field("lights")) {
                lights.put(l, now);
            }
        }
        ex.reply(CommandResponse.class);
    }

    private static byte[] bytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.US_ASCII);
    }
}
