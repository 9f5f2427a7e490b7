package com.pax.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.pax.idcard.IdCardReader;

import standin.IsoCard;

public class PiccManagerTest {

    private IsoCard card;
    private IdCardReader reader;
    private PiccManager picc;

    @Before
    public void setUp() throws Exception {
        card = IsoCard.load(getClass().getResourceAsStream("/standin/id-card.properties"));
        reader = IdCardReader.getInstance();
        assertTrue(reader.isPaxDevice());
        picc = PiccManager.getInstance();
        picc.piccOpen();
    }

    @After
    public void tearDown() throws Exception {
        IsoCard.remove();
        picc.piccClose();
    }

    @Test
    public void detectsTheIdCardAndExchangesApdus() throws Exception {
        IsoCard.present(card);
        PiccManager.PiccCardInfo info = picc.piccDetect(reader.getDetectMode());
        assertEquals('B', info.CardType);
        assertArrayEquals(card.uid(), info.SerialInfo);
        assertArrayEquals(IsoCard.hex("9000"), reader.exePiccCommand(IsoCard.hex("00A4000C021001")));
        reader.exePiccCommand(IsoCard.hex("00A4020C020101"));
        byte[] read = reader.exePiccCommand(IsoCard.hex("00B0000000"));
        assertArrayEquals(IsoCard.concat(IsoCard.hex(card.fixture().getProperty("ef.1001.0101")), IsoCard.hex("9000")), read);
    }

    @Test
    public void noCardInTheFieldIsNoCardInfo() throws Exception {
        assertNull(picc.piccDetect(reader.getDetectMode()));
        IsoCard.present(card);
        assertNull(picc.piccDetect((byte) 'A'));
    }

    @Test
    public void aClosedReaderRefusesTheExchange() throws Exception {
        IsoCard.present(card);
        picc.piccDetect(reader.getDetectMode());
        picc.piccClose();
        try {
            picc.piccCmdExchange(IsoCard.hex("00A4000C021001"), 1024);
            fail();
        } catch (PiccException e) {
            assertEquals(PiccException.NOT_OPEN, e.exceptionCode);
        }
        assertNull(reader.exePiccCommand(IsoCard.hex("00A4000C021001")));
    }
}
