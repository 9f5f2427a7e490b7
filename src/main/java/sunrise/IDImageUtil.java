/*
 * Turns ID card portrait bytes into a Bitmap whose near-white background is made transparent.
 * Input of exactly 1024 bytes is treated as WLT data: it is written to a fixed temp file,
 * converted by DecodeWlt to a PNG at a second fixed temp path, and read back. Any other input is
 * decoded directly as image bytes. Because both temp paths are fixed, reading the PNG in
 * decodeImageToFileInputStream depends on decodeImage having just written it.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.com.shptbm.idcr.DecodeWlt;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ReaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDImageUtil {
    // 解析身份证头像图片
    // wlt文件解析
    public static  Bitmap dealIDImage(byte[] image) {
        try {


            if (image.length == 1024) {
                return getImageToChange(BitmapFactory.decodeStream(decodeImageToFileInputStream(image)));
            }
            // png图片
            return getImageToChange(BitmapFactory.decodeByteArray(image, 0, image.length));
        } catch (Exception e) {
            // Any failure, including bytes that cannot be decoded, is printed and turned into a
            // null result.
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] dealIDImageToByteArray(byte[] image) {
        try {
            // Input of any other length is returned unchanged; a 1024-byte input returns null.
            if (image.length == 1024) {
                decodeImage(null);
                return null;
            }

            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void decodeImage(byte[] iconBuffer) {
        String tempPath = System.getProperty("java.io.tmpdir");
        // These names are the same on every call, so each decode overwrites the files from the
        // previous one.
        String fileName = tempPath + "/" + 123 + ".wlt";
        String fileName2 = tempPath + "/" + 123 + ".png";
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(fileName));
            try {
                fileOutputStream.write(iconBuffer);
                fileOutputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            DecodeWlt order = new DecodeWlt();
            order.Wlt2Bmp(fileName, fileName2);
        } catch (FileNotFoundException e) {
            ReaderUtil.log("解码头像失败");
            System.out.println("解码头像失败");
            e.printStackTrace();
        }catch (Throwable th){
            ReaderUtil.log("解码头像失败，不支持64位处理器");
            System.out.println("解码头像失败，不支持64位处理器");
            th.printStackTrace();
        }

    }

    private static FileInputStream decodeImageToFileInputStream(byte[] iconBuffer) {
        decodeImage(iconBuffer);
        String tempPath = System.getProperty("java.io.tmpdir");
        String fileName2 = tempPath + "/" + 123 + ".png";
        FileInputStream fileInputStream = null;
        try {
            // If the PNG was not produced, the exception is printed and null is returned to the
            // caller.
            fileInputStream = new FileInputStream(fileName2);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileInputStream;
    }

    // 身份证图片去底色
    /**
     * 处理图片颜色
     * @param bitmap
     */
    public static Bitmap getImageToChange(Bitmap bitmap){
        Bitmap dBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            int width =bitmap.getWidth();
            int height =bitmap.getHeight();
            //循环处理每一个像素点
            for (int i =0; i < height; i++) {
                for (int j =0; j < width; j++) {
                    //获取像素点的颜色值
                    int color = bitmap.getPixel(j, i);
                    int g =Color.green(color);
                    int r =Color.red(color);
                    int b =Color.blue(color);
                    // A pixel is cleared only when all three colour channels are at least 225:
                    // (230, 240, 250) becomes transparent, while (224, 255, 255) is copied
                    // unchanged.
                    int a =Color.alpha(color);
                    //接近白色的像素点设为透明
                    if (g >=225 && r >=225 && b >=225) {
                        a =0;
                        color = Color.argb(a, r, g, b);
                    }
                    //将像素点写入新位图
                    dBitmap.setPixel(j, i, color);
                }
            }
        }
        return dBitmap;
    }

    public static Object makeIDImage(Activity activity, IdentityCardZ identityCard) {
        return new IdCardImageMaker(activity).generate(identityCard);
    }
}
