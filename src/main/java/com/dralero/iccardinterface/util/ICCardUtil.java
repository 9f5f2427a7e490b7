/*
 * Wraps one IC card reader taken from DeviceFactory behind three calls that never throw: open
 * powers up and resets the card, sendApdu exchanges a command, and close shuts the channel. The
 * device sits in a static field shared by all instances and is fetched only by a constructor that
 * finds it null; failures print a stack trace and yield false or null.
 */
package com.dralero.iccardinterface.util;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ICCardDevInf;

public class ICCardUtil {
    
    /**
     * Stays null if the factory throws, and then every call below fails inside its try and returns
     * false or null.
     */
    private static ICCardDevInf mICCardDevInf = null;
    
    public ICCardUtil() {
        if(mICCardDevInf == null) {
            try {
            	mICCardDevInf = DeviceFactory.getICCardDev();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 关闭通道
     * @return
     */
    public boolean close() {
        boolean result = false;
        try {
            mICCardDevInf.close();
            result = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 复位
     * @return
     */
    public byte[] open() {
        byte[] result = null;
        try {
            mICCardDevInf.open();
            // The result is the card's reset answer; it stays null if either open or cardReset
            // throws.
            result = mICCardDevInf.cardReset();
        }catch (Exception e) {
             e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 发送指令
     * @param apdu
     * @return
     */
    public byte[] sendApdu (byte[] apdu) {
        byte[] result = null;
        try {
            result = mICCardDevInf.send(apdu);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
}
