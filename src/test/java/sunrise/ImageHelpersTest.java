package sunrise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.renletro.av.ImageResult;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card images drawn from the shipped assets, and the RSA signature. */
@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest {

    @Test
    public void cardImagesAreDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IdentityCardZ card = new IdentityCardZ();
        card.name = "张三";
        card.sex = "男";
        card.ethnicity = "汉族";
        card.birth = "19900102";
        card.address = "北京市东城区正义路1号院2号楼3单元401室";
        card.cardNo = "110101199001021234";
        card.authority = "北京市公安局东城分局";
        card.period = "20150301-20350301";
        card.avatar = new byte[1024];
        for (int i = 0; i < card.avatar.length; i++) card.avatar[i] = (byte) (i * 31);

        ImageResult result = (ImageResult) IDImageUtil.makeIDImage(activity, card);
        assertEquals(result.status.message, 0, result.status.code);
        assertTrue(((File) result.images.get("cardon")).length() > 0);
        assertTrue(((File) result.images.get("cardoff")).length() > 0);
    }

    @Test
    public void signatureVerifiesWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);

        String signed = new RsaSigner().sign(key, "110101199001021234张三");
        assertTrue(signed.startsWith("0101"));
        Signature verify = Signature.getInstance("MD5withRSA");
        verify.initVerify(pair.getPublic());
        verify.update("110101199001021234张三".getBytes("GBK"));
        assertTrue(verify.verify(Base64.decode(signed.substring(4), Base64.DEFAULT)));
        assertEquals("签名失败", new RsaSigner().sign("not a key", "x"));
    }
}
