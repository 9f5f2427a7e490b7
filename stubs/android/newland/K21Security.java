// Stand-in for the security part of a Newland terminal's K21 MCU (the commands of com.newland.me.security): its identity
// (device type), random numbers from SecureRandom, the CSN it was given and the key sound switch. Installed on a
// K21Terminal, it answers those commands from that state.
package android.newland;

import com.newland.me.command.security.GetDeviceInfoByAudioCommand;
import com.newland.me.command.security.GetDeviceInfoCommand;
import com.newland.me.command.security.GetSecurityRandomCommand;
import com.newland.me.command.security.KeySoundCommand;
import com.newland.me.command.security.SetCsnCommand;
import com.newland.mtype.DeviceType;
import com.newland.mtypex.command.CommandResponse;

import java.security.SecureRandom;

public class K21Security {

    private static final int RANDOM_LENGTH = 8;

    private final DeviceType type;
    private final SecureRandom random = new SecureRandom();
    private volatile String csn;
    private volatile boolean keySound = true;

    public K21Security(K21Terminal terminal, DeviceType type) {
        this.type = type;
        terminal.register(GetSecurityRandomCommand.class, this::random);
        terminal.register(GetDeviceInfoCommand.class, ex -> info(ex, GetDeviceInfoCommand.Result.class));
        terminal.register(GetDeviceInfoByAudioCommand.class, ex -> info(ex, GetDeviceInfoByAudioCommand.Result.class));
        terminal.register(SetCsnCommand.class, this::setCsn);
        terminal.register(KeySoundCommand.class, this::keySound);
    }

    public String getCsn() {
        return csn;
    }

    public boolean isKeySound() {
        return keySound;
    }

    private void random(K21Terminal.Exchange ex) {
        byte[] b = new byte[RANDOM_LENGTH];
        random.nextBytes(b);
        ex.reply(GetSecurityRandomCommand.Result.class, "random", b);
    }

    private void info(K21Terminal.Exchange ex, Class<?> result) {
        ex.reply(result, "pid", type.getCode());
    }

    private void setCsn(K21Terminal.Exchange ex) {
        csn = new String((byte[]) ex.field("csn"));
        ex.reply(CommandResponse.class);
    }

    private void keySound(K21Terminal.Exchange ex) {
        keySound = (Byte) ex.field("on") == 1;
        ex.reply(CommandResponse.class);
    }
}
