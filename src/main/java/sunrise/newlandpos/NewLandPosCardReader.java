/*
 * Drives a payment terminal's IC card reader so SIM card helper logic can exchange commands with a
 * CPU card in slot IC1. connectDevice must succeed first: it sets up the shared device manager and
 * fetches the card module that every power and transmit call uses. Most read and write methods
 * power the card on, wrap this object in a SimCardHelper that sends its commands back through
 * transmitCard, run one helper operation, and power off. Results are string or int codes, with
 * "-2" meaning power-on failed.
 */
package sunrise.newlandpos;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.renletro.card.ReaderCallbackHandler;
import com.renletro.card.SimCardHelper;
import com.renletro.icardreader.model.IDReadCardInfo;

import java.util.concurrent.TimeUnit;

import sunrise.wangpos.IRegisterICCardLister;

public class NewLandPosCardReader implements ReaderCallbackHandler {

    /**
     * Set only by connectDevice and null until then; cardPowerOn then just returns false, while
     * transmitCard would throw.
     */
    private ICCardModule cardModule;
    /**
     * Static, so it is shared by all instances, and each connectDevice call replaces it.
     */
    private static DeviceManager deviceManager;
    private IRegisterICCardLister registerICCardLister;

    /**
     * Returns -2 if power-on fails, 0 if an exception is thrown, otherwise the helper's code; it
     * leaves the card powered, and writeSimCard's following writeMSGNumber powers it off in its
     * finally block.
     */
    private int writeIMSItoUnicom(String imsi) {
        int res = 0;
        try {
            if (!cardPowerOn()) return Integer.parseInt("-2");
            SimCardHelper simCardHelper = new SimCardHelper(this);
            res = simCardHelper.writeImsi(imsi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Errors are swallowed so this can run in finally blocks even when power-on failed.
     */
    @Override
    public void cardPowerOff(){
        try{
            cardModule.powerOff(ICCardSlot.IC1, ICCardType.CPUCARD);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The card counts as powered only when it answers with a non-empty ATR; a null or empty ATR,
     * or an exception, gives false.
     */
    public boolean cardPowerOn(){
        try{
            byte[] atr = cardModule.powerOn(ICCardSlot.IC1, ICCardType.CPUCARD);
            if (atr != null && atr.length > 0)
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any failure while initialising, connecting or fetching the module is caught and reported as
     * false.
     */
    public boolean connectDevice(Context context){
        try{
            deviceManager= ConnUtils.getDeviceManager();
            deviceManager.init(context,
                    "com.newland.me.K21Driver",
                    new NSConnV100ConnParams(),
                    new DeviceEventListener<ConnectionCloseEvent>() {
                        @Override
                        public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {

                        }

                        @Override
                        public android.os.Handler getUIHandler() {
                            return null;
                        }
                    });

            deviceManager.connect();
            deviceManager.getDevice().setBundle(new NSConnV100ConnParams());

            // This module is the one that cardPowerOn, cardPowerOff and transmitCard all use.
            cardModule=(ICCardModule)deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ICCARDREADER);

            return true;
        }catch (Exception e){
            Log.d(getClass().getName(),"not newlandpos");
            return false;
        }
    }

    public void disconnectDevice(){
        try{
            deviceManager.disconnect();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * setRegisterICCardLister must be called first, otherwise this dereferences null.
     */
    public void iRegisterICCardListerReady(){
        registerICCardLister.ready();
    }

    public String readBankCardNum(){
        // On a failed power-on the card is never powered off.
        if (!cardPowerOn()) return  IDReadCardInfo.RES_CARD_FAILED;
        SimCardHelper simCardHelper = new SimCardHelper(this);
        String res = simCardHelper.readPanAndExpiry();
        cardPowerOff();
        return res;
    }

    public String readCardIMSI(){
        try{
            // The finally block still powers off after this early "-2" return; an exception gives
            // "-1".
            if (!cardPowerOn()) return "-2";
            SimCardHelper simCardHelper = new SimCardHelper(this);
            return simCardHelper.readImsi();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cardPowerOff();
        }
        return "-1";
    }

    /**
     * CARDTYPE is "1" when checkCard returns "-1" and "0" otherwise; retCode is success only when
     * the ICCID query does not return "-1".
     */
    public IDReadCardInfo readCardInfo(){
        IDReadCardInfo idReadCardInfo = new IDReadCardInfo();
        try{
            if (!cardPowerOn()){
                // The retCode becomes the string "-2".
                idReadCardInfo.retCode =  Integer.parseInt("-2")+"";
                return idReadCardInfo;
            }

            SimCardHelper simCardHelper = new SimCardHelper(this);
            String card_type = simCardHelper.checkCard();
            String iccid = simCardHelper.queryUsimNumber();

            if("-1".equalsIgnoreCase(card_type)){
                idReadCardInfo.CARDTYPE = "1";
            }else {
                idReadCardInfo.CARDTYPE = "0";
            }

            if ("-1".equalsIgnoreCase(iccid)){
                idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
                idReadCardInfo.ICCID = "";
            }else{
                idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
                idReadCardInfo.ICCID = iccid;
            }

        }catch (Exception e){
            e.printStackTrace();
            idReadCardInfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
        }finally {
            cardPowerOff();
        }
        return idReadCardInfo;
    }

    public String readCardMSGNumber(){
        try{
            if (!cardPowerOn()) return Integer.parseInt("-2")+"";
            SimCardHelper simCardHelper = new SimCardHelper(this);
            return simCardHelper.readMsgCenterNumber();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cardPowerOff();
        }
        return "-1";
    }

    /**
     * 返回：-2：上电失败
     * **/
    public String readMobileCardAllInfo(){
        if (!cardPowerOn()) return Integer.parseInt("-2")+"";
        String res;
        SimCardHelper simCardHelper = new SimCardHelper(this);
        res = simCardHelper.readCardAllInfo();
        // The alternative read runs in the same power session, before powering off.
        if (res.equals("-1")){
            res = simCardHelper.readCardAllInfoAlt();
        }
        cardPowerOff();
        return res;
    }

    public String readMobileCardInfo(){
        if (!cardPowerOn()) return Integer.parseInt("-2")+"";
        SimCardHelper simCardHelper = new SimCardHelper(this);
        String res = simCardHelper.readCardInfo();
        cardPowerOff();
        return res;
    }

    public String readMobileICCardSN(){
        if (!cardPowerOn()) return Integer.parseInt("-2")+"";
        String res;
        SimCardHelper simCardHelper = new SimCardHelper(this);
        res = simCardHelper.readIccid();
        cardPowerOff();
        // The retry gets its own power cycle but reuses the same helper; if the second power-on
        // fails, "-2" is returned even though the first read ran.
        if (res.equals("-1")){
            if (!cardPowerOn()) return Integer.parseInt("-2")+"";
            res = simCardHelper.readIccidAlt();
            cardPowerOff();
        }
        return res;
    }

    /**
     * Copies the ICCID bytes, in the platform charset, into the caller's buffer and returns the
     * card type as 1 or 0. The buffer must be at least as long as the ICCID: a 20-character ICCID
     * in a 19-byte buffer throws and gives -1.
     */
    public int readSimICCID(byte[] iccid) {
        try{
            IDReadCardInfo idReadCardInfo = readCardInfo();
            // The read succeeds only when retCode is exactly "0".
            if (idReadCardInfo.retCode.equals("0")){
                if (idReadCardInfo.CARDTYPE.equals("1")){
                    byte[] b =idReadCardInfo.ICCID.getBytes();
                    System.arraycopy(b, 0, iccid, 0, b.length);
                    return 1;
                }else if (idReadCardInfo.CARDTYPE.equals("0")){
                    byte[] b =idReadCardInfo.ICCID.getBytes();
                    System.arraycopy(b, 0, iccid, 0, b.length);
                    return 0;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    public void setRegisterICCardLister(IRegisterICCardLister registerICCardLister) {
        this.registerICCardLister = registerICCardLister;
    }

    /**
     * SimCardHelper calls this for each command. Each exchange waits up to 30 seconds, and
     * exceptions reach the helper's caller.
     */
    @Override
    public byte[] transmitCard(byte[] command){
        return cardModule.call(ICCardSlot.IC1,
                ICCardType.CPUCARD,
                command,
                30, TimeUnit.SECONDS);
    }

    public int writeMSGNumber(String number, byte l){
        try{
            // Returns -2 on a power-on failure and 0 if the helper throws.
            if (!cardPowerOn()) return Integer.parseInt("-2");
            SimCardHelper simCardHelper = new SimCardHelper(this);
            return simCardHelper.writeMsgNumber(number, l);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cardPowerOff();
        }
        return 0;
    }

    /**
     * 返回："-2"：上电失败
     * **/
    public String writeMobileCard(String data){
        if (!cardPowerOn()) return Integer.parseInt("-2")+"";
        String res;
        SimCardHelper simCardHelper = new SimCardHelper(this);
        res = simCardHelper.writeCardData(data);
        cardPowerOff();
        return res;
    }

    public String writeMobileCardSicuan(String data){
        if (!cardPowerOn()) return Integer.parseInt("-2")+"";
        String res;
        SimCardHelper simCardHelper = new SimCardHelper(this);
        res = simCardHelper.writeCardData(data);
        cardPowerOff();
        return res;
    }

    public String writeScaleCard(String bizType, String iccid, String value, String oldiccid){
        try{
            // Failures here use "-3" rather than "-2".
            if (!cardPowerOn()) return "-3";
            SimCardHelper simCardHelper = new SimCardHelper(this);
            String res = simCardHelper.writeCard(bizType, iccid, value, oldiccid);
            Log.d("DEBUG", res+"");
            // A helper result of "0" passes through; otherwise the second "||" field is returned,
            // so "1||full" yields "full". A result with no "||" throws, and the method returns
            // "-3".
            return "0".equals(res) ? "0" : res.split("\\|\\|")[1];
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cardPowerOff();
        }
        return "-3";
    }

    public boolean writeSimCard(String imsi, String smsNo){
        System.out.println("写入IMSI:"+imsi+",smsNo:"+smsNo);
        // The result is true only if both writes return 1; because && short-circuits, the SMS
        // centre number is not written when the IMSI write fails.
        return writeIMSItoUnicom(imsi) == 1 && writeMSGNumber(smsNo, (byte) 0x00) == 1;
    }
}
