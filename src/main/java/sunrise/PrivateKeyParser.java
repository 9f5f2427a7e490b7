/*
 * Builds an RSA private key from Base64 text that holds PKCS#8 bytes, replacing the checked key
 * errors with plain exceptions carrying Chinese messages.
 */
package sunrise;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public final class PrivateKeyParser {

    private static String ALGORITHM = "RSA";

    public static PrivateKey loadPrivateKey(String key) throws Exception {
        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            return (RSAPrivateKey) KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            // A null key string makes the decoder throw NullPointerException, which is reported as
            // empty key data; Base64 format errors are not caught here.
            throw new Exception("私钥数据为空");
        }
    }
}
