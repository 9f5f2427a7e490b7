/*
 * Signs the GBK bytes of a message with MD5withRSA and returns 0101 followed by the unwrapped
 * Base64 signature.
 */
package sunrise;

import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;

public class RsaSigner {
    public String sign(String prikeyvalue, String signMsg) {
        try {
            PrivateKey myprikey;
            myprikey = PrivateKeyParser.loadPrivateKey(prikeyvalue);
            Signature signet;
            signet = Signature.getInstance("MD5withRSA"); // 使用MD5withRSA方式
            signet.initSign(myprikey);
            signet.update(signMsg.getBytes("GBK"));
            return "0101" + Base64.encodeToString(signet.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns this fixed text instead of throwing, so callers must check the
            // returned value.
            return "签名失败";
        }
    }

}
