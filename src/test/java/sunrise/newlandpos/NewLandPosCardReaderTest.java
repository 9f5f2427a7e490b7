package sunrise.newlandpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.newland.K21IcSlot;

import com.newland.device.K21Fixture;
import com.renletro.icardreader.model.IDReadCardInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.device.SimCardChip;

@RunWith(RobolectricTestRunner.class)
public class NewLandPosCardReaderTest {

    private static final String ICCID = "89860012345678901234";

    private final K21Fixture k21 = new K21Fixture();
    private final K21IcSlot slot = new K21IcSlot(k21.terminal);
    private final NewLandPosCardReader reader = new NewLandPosCardReader();

    @After
    public void closeChannel() {
        k21.close();
    }

    private void insertAndConnect(String imsi) {
        slot.insert(new SimCardChip(ICCID, imsi, new byte[10]));
        assertTrue(reader.connectDevice(k21.app));
    }

    @Test
    public void theIccidAndImsiOfTheSimInTheTerminalAreRead() {
        insertAndConnect("460011234567890");
        IDReadCardInfo info = reader.readCardInfo();
        assertEquals(IDReadCardInfo.RES_CARD_SUCCESS, info.retCode);
        assertEquals(ICCID, info.ICCID);

        byte[] iccid = new byte[20];
        assertEquals(1, reader.readSimICCID(iccid));
        assertEquals(ICCID, new String(iccid));
        assertEquals("460011234567890", reader.readCardIMSI());
    }

    @Test
    public void anImsiAndAnSmsCentreAreWrittenToABlankSim() {
        insertAndConnect(null);
        assertTrue(reader.writeSimCard("460019876543210", "13010112500"));
        assertEquals("460019876543210", reader.readCardIMSI());
        assertEquals("13010112500", reader.readCardMSGNumber());
    }

    @Test
    public void withoutTheK21TheReaderIsNotConnectedAndCannotPowerTheCard() {
        k21.nlManager.setK21Status(-1);
        assertFalse(reader.connectDevice(k21.app));
        assertEquals("-2", reader.readCardIMSI());
    }
}
