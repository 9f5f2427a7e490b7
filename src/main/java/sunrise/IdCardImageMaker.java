/*
 * Renders the front and back of an ID card as JPEG files from a card record. generate first copies
 * the record into fields through fillFields. drawFrontSide and drawBackSide then draw text, and on
 * the front the processed portrait, onto a mutable copy of a template asset at fixed pixel
 * positions. Both images are written to the app cache and returned as File objects in an
 * ImageResult, or as an error status on failure. The draw methods read the fields, so fillFields
 * must run first.
 */
package sunrise;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.renletro.av.ImageResult;
import com.renletro.av.ResultStatus;
import com.renletro.icardreader.model.IdentityCardZ;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class IdCardImageMaker {
    private byte[] avatar;
    private String name;
    private String sex;
    private String ethnicity;
    private String birthDate;
    private String address;
    private String cardNumber;
    private String authority;
    private String validFrom;
    private String validTo;
    private Activity activity;

    public IdCardImageMaker(Activity activity) {
        this.activity = activity;
    }

    private Bitmap drawFrontSide() throws Exception {
        AssetManager am = activity.getResources().getAssets();
        InputStream is = am.open("on.jpg");
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        // A bitmap decoded from a stream is immutable by default and Canvas needs a mutable one,
        // so the template is copied as ARGB_8888.
        Bitmap b2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap image = IDImageUtil.dealIDImage(avatar);

        Canvas canvas = new Canvas(b2);
        Paint paint = new Paint();

        //姓名
        paint.setTextSize(43);
        canvas.drawText(name, 187, 119, paint);

        //性别
        paint.setTextSize(34);
        canvas.drawText(sex, 187, 193, paint);

        //民族
        canvas.drawText(ethnicity, 375, 193, paint);

        //地址
        int l = address.length();
        // The address wraps at 11 characters per line over up to three lines: a 30-character
        // address prints characters 0–11, 11–22 and 22–30, and the third line takes all the rest
        // however long it is.
        if (l > 22) {
            canvas.drawText(address.substring(0, 11), 187, 340, paint);
            canvas.drawText(address.substring(11, 22), 187, 388, paint);
            canvas.drawText(address.substring(22), 187, 428, paint);
        } else if (l > 11) {
            canvas.drawText(address.substring(0, 11), 187, 340, paint);
            canvas.drawText(address.substring(11), 187, 388, paint);
        } else {
            canvas.drawText(address, 187, 340, paint);
        }

        String year;

        String month;

        String day;
        // An empty birth date falls back to positions 6–14 of the card number, read as year, month
        // and day.
        if (TextUtils.isEmpty(birthDate)) {
            year = cardNumber.substring(6, 10);

            month = cardNumber.substring(10, 12);

            day = cardNumber.substring(12, 14);
        } else if (birthDate.length() == 8) {
            year = birthDate.substring(0, 4);

            month = birthDate.substring(4, 6);

            day = birthDate.substring(6);
        } else if (birthDate.indexOf("年") != -1) {
            year = birthDate.substring(0, birthDate.indexOf("年"));

            month = birthDate.substring(birthDate.indexOf("年") + 1, birthDate.indexOf("月"));

            day = birthDate.substring(birthDate.indexOf("月") + 1, birthDate.indexOf("日"));
        } else {
            year = cardNumber.substring(6, 10);

            month = cardNumber.substring(10, 12);

            day = cardNumber.substring(12, 14);
        }

        paint.setTextSize(37);
        canvas.drawText(year, 187, 266, paint);

        canvas.drawText(month, 330, 266, paint);

        canvas.drawText(day, 415, 266, paint);

        // 证件号
        paint.setTextSize(45);
        canvas.drawText(cardNumber, 330, 525, paint);

        // 缩放比例
        new Matrix().setScale(600.0F, 85.0F, 290.0F, 356.0F);

        Rect src = new Rect(0, 0, 290, 356);
        // The 290×356 source region is stretched to 870×1068, three times its size in each
        // direction, with its top-left corner at (600, 85).
        Rect dest = new Rect(600, 85, 1470, 1153);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        // Bitmap filtering and anti-aliasing smooth the enlarged portrait.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(image, src, dest, paint);
        return b2;
    }

    private Bitmap drawBackSide() throws Exception {
        AssetManager am = activity.getResources().getAssets();
        InputStream is = am.open("off.jpg");
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        Bitmap b2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(b2);
        Paint paint = new Paint();

        //签发机关
        paint.setTextSize(33);
        canvas.drawText(authority, 405, 457, paint);

        //有效期限
        if (validFrom.length() == 8) {
            // An eight-character date is dotted, so 20200101 prints as 2020.01.01; other values
            // print as stored. The fields are overwritten, so a second call sees the ten-character
            // form and leaves it as it is.
            validFrom = validFrom.substring(0, 4) + "." + validFrom.substring(4, 6) + "." + validFrom.substring(6);
        }
        if (validTo.length() == 8) {
            validTo = validTo.substring(0, 4) + "." + validTo.substring(4, 6) + "." + validTo.substring(6);
        }
        paint.setTextSize(32);
        canvas.drawText(validFrom + "-" + validTo, 405, 530, paint);

        return b2;
    }

    private void fillFields(IdentityCardZ t) {
        name = t.name;

        sex = t.sex;

        // The 族 suffix is removed so only the group name is drawn.
        ethnicity = t.ethnicity.replace("族", "");

        birthDate = t.birth;

        address = t.address;

        cardNumber = t.cardNo;

        authority = t.authority;

        // The period is split into eight characters, one separator, then the end date:
        // 20200101-20300101 gives 20200101 and 20300101, and a shorter tail such as 20200101-长期
        // keeps everything after the separator.
        validFrom = t.period.substring(0, 8);
        if (t.period.length() < 16) {
            validTo = t.period.substring(9, t.period.length());
        } else {
            validTo = t.period.substring(9, 17);
        }

        avatar = t.avatar;
    }

    public Object generate(IdentityCardZ identityCard){
        // fillFields runs outside the try, so a record that fails to parse throws to the caller
        // instead of producing a -1 result.
        fillFields(identityCard);
        ImageResult result;
        try {
            File dir = new File(activity.getCacheDir(), "temp");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File ftemp = new File(dir, "on.jpg");
            Bitmap bitmap = drawFrontSide();
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(ftemp));
                // compress returns false instead of throwing when encoding fails, so that case is
                // turned into an IOException that reaches the error result.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    throw new IOException("on.jpg write failed");
                }
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            File ftemp2 = new File(dir, "off.jpg");
            Bitmap bitmap2 = drawBackSide();
            try {
                bos = new BufferedOutputStream(new FileOutputStream(ftemp2));
                if (!bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    throw new IOException("off.jpg write failed");
                }
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            Map<String, Object> images = new HashMap<>();
            // Callers look up the front image under cardon and the back image under cardoff.
            images.put("cardon", ftemp);
            images.put("cardoff", ftemp2);
            result = new ImageResult(new ResultStatus(0, "生成成功"), images);
        } catch (Exception e) {
            Log.e("IDCardImg", "身份证照片生成报错===========================================");
            // Any exception becomes status -1 with its message and no image map.
            result = new ImageResult(new ResultStatus(-1, "错误：" + e.getMessage()), null);
        }
        return result;
    }
}
