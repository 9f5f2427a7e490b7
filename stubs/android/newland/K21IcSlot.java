// Stand-in for the contact card slot IC1 of a Newland terminal's K21 MCU (the commands of com.newland.me.iccard): a card
// inserted there (a SimCardChip) is powered on with its answer to reset, takes APDUs while powered and is powered off;
// an empty slot, or an APDU to a card not powered, gets no ATR or R-APDU (answer code "FF").
package android.newland;

import com.newland.me.command.iccard.CallCommand;
import com.newland.me.command.iccard.PowerOffCommand;
import com.newland.me.command.iccard.PowerOnCommand;
import com.newland.mtypex.command.CommandResponse;

import stub.device.SimCardChip;

public class K21IcSlot {

    /** ATR of a T=0 card in direct convention with two historical bytes */
    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};

    private volatile SimCardChip card;
    private volatile boolean powered;

    public K21IcSlot(K21Terminal terminal) {
        terminal.register(PowerOnCommand.class, this::powerOn);
        terminal.register(PowerOffCommand.class, this::powerOff);
        terminal.register(CallCommand.class, this::call);
    }

    public void insert(SimCardChip card) {
        this.card = card;
        this.powered = false;
    }

    private void powerOn(K21Terminal.Exchange ex) {
        if (card == null) {
            ex.answer("FF");
            return;
        }
        powered = true;
        ex.reply(PowerOnCommand.Response.class, "atr", ATR);
    }

    private void powerOff(K21Terminal.Exchange ex) {
        powered = false;
        ex.reply(CommandResponse.class);
    }

    private void call(K21Terminal.Exchange ex) {
        if (card == null || !powered) {
            ex.answer("FF");
            return;
        }
        ex.reply(CallCommand.Response.class, "rapdu", card.process((byte[]) ex.field("apdu")));
    }
}
