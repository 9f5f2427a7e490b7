// Stand-in for the Yifeng POS terminal's service app (com.yifengcom.yfpos): its contactless reader with an ID card
// (an IdCardChip) in the field or none. rfidOpenEx opens the field and finds the card ({0,1}) or not ({0,0});
// rfidApduEx passes the APDU to the card found and answers length (2 bytes, little-endian) ‖ answer (empty without a
// card or with the field closed); the ATTRIB of type B (1D ...) is answered 00; rfidCloseEx closes the field.
package stub.device;

import com.yifengcom.yfpos.service.IService;

public class YifengRfidService extends IService.Stub {

    private IdCardChip card;
    private boolean open;

    public YifengRfidService(IdCardChip card) {
        this.card = card;
    }

    /** Puts a card in the field (null: takes it away). */
    public synchronized void setCard(IdCardChip card) {
        this.card = card;
    }

    @Override
    public synchronized byte[] rfidOpenEx(int timeoutSeconds) {
        open = card != null;
        return new byte[]{0, (byte) (open ? 1 : 0)};
    }

    @Override
    public synchronized byte[] rfidApduEx(byte[] apdu, int mode) {
        byte[] answer;
        if (card == null || !open) {
            answer = new byte[0];
        } else if (apdu.length > 0 && apdu[0] == 0x1D) {
            answer = new byte[]{0x00};
        } else {
            answer = card.process(apdu);
        }
        byte[] r = new byte[answer.length + 2];
        r[0] = (byte) answer.length;
        r[1] = (byte) (answer.length >> 8);
        System.arraycopy(answer, 0, r, 2, answer.length);
        return r;
    }

    @Override
    public synchronized void rfidCloseEx() {
        open = false;
    }
}
