package com.dralero.standin;

import com.dralero.dev.barcode.IBarCode;
import com.dralero.dev.emv.IEmvServer;
import com.dralero.dev.externalpinpad.IExternalPinPad;
import com.dralero.dev.iccard.IICCard;
import com.dralero.dev.magcard.IMagCard;
import com.dralero.dev.memorycard.IMemoryCard4442;
import com.dralero.dev.oled.IOled;
import com.dralero.dev.pinpad.IPinPad;
import com.dralero.dev.printer.IPrinter;
import com.dralero.dev.psamcard.IPSAMCard;
import com.dralero.dev.rfcard.IRFCard;
import com.dralero.dev.serial.ISerialDev;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The dralero device services under Robolectric: one stand-in per service for the JVM (the managers are
 * singletons that keep the first service they get), registered under the binder names the managers look up.
 * PSAM slot 2 stays unregistered.
 */
public final class DraleroStandIns {
    public static final BarCodeStandIn BAR_CODE = new BarCodeStandIn();
    public static final EmvStandIn EMV = new EmvStandIn();
    public static final ExternalPinPadStandIn EXTERNAL_PIN_PAD = new ExternalPinPadStandIn();
    public static final ICCardStandIn IC_CARD = new ICCardStandIn();
    public static final MagCardStandIn MAG_CARD = new MagCardStandIn();
    public static final MemoryCard4442StandIn MEMORY_CARD_4442 = new MemoryCard4442StandIn();
    public static final OledStandIn OLED = new OledStandIn();
    public static final PinPadStandIn PIN_PAD = new PinPadStandIn();
    public static final PrinterStandIn PRINTER = new PrinterStandIn();
    public static final PSAMCardStandIn PSAM_1 = new PSAMCardStandIn(4);
    public static final RFCardStandIn RF_CARD = new RFCardStandIn();
    public static final SerialStandIn SERIAL_1 = new SerialStandIn("serial1-standin");
    public static final SerialStandIn SERIAL_2 = new SerialStandIn("serial2-standin");

    static {
        SerialStandIn.wire(SERIAL_1, SERIAL_2);
    }

    private DraleroStandIns() {
    }

    /** Call before the first getManager. */
    public static void registerAll() {
        ShadowServiceManager.addBinderService("dralero_device_bardcode", IBarCode.class, BAR_CODE);
        ShadowServiceManager.addBinderService("dralero_device_emv", IEmvServer.class, EMV);
        ShadowServiceManager.addBinderService("dralero_device_externalpinpad_service", IExternalPinPad.class, EXTERNAL_PIN_PAD);
        ShadowServiceManager.addBinderService("dralero_device_iccard", IICCard.class, IC_CARD);
        ShadowServiceManager.addBinderService("dralero_device_magcard", IMagCard.class, MAG_CARD);
        ShadowServiceManager.addBinderService("dralero_device_memorycard_4442_service", IMemoryCard4442.class, MEMORY_CARD_4442);
        ShadowServiceManager.addBinderService("dralero_device_oled_service", IOled.class, OLED);
        ShadowServiceManager.addBinderService("dralero_device_pinpad", IPinPad.class, PIN_PAD);
        ShadowServiceManager.addBinderService("dralero_device_printer", IPrinter.class, PRINTER);
        ShadowServiceManager.addBinderService("dralero_device_psamcard1", IPSAMCard.class, PSAM_1);
        ShadowServiceManager.addBinderService("dralero_device_rfcard", IRFCard.class, RF_CARD);
        ShadowServiceManager.addBinderService("dralero_device_serial1", ISerialDev.class, SERIAL_1);
        ShadowServiceManager.addBinderService("dralero_device_serial2", ISerialDev.class, SERIAL_2);
    }
}
