/*
 * Turns an Android Bitmap into a list of byte arrays of 1-bit image data, one array per horizontal
 * slice. Each public create method copies the input to RGB_565 and pads it with imAdd. cutImage
 * then scales it (zoomImage or zoomImage1), thresholds it to two tones in convertImage and splits
 * it by pixel count. Finally the create method writes a header, optional zero padding and the
 * pixels, 8 per byte with black as a set bit. createLargePrintBmp packs rows; createPrintBmp and
 * createPrintBmp1 pack columns.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dralero.mid.bean.PrintCmd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitMapHandle {


    /**
     * Pixel budget: a converted image of at most this many pixels stays one slice, and above it
     * cutImage derives the slice height from it.
     */
    private static int UNIT = 2000;

    /**
     * Holds opaque white in ARGB; convertImage writes it for light pixels and imAdd writes it for
     * padding, so those bits stay clear when packed.
     */
    private static int RGB_BLACK = 0xffffffff;
    /**
     * Holds opaque black, the -16777216 that the packers test for; convertImage writes it for dark
     * pixels.
     */
    private static int RGB_WHITE = 0xff000000;

    /**
     * Widest image zoomImage lets through; the centering math assumes rows of 384 pixels (48
     * bytes).
     */
    private static int MAX_WIDTH = 384;

    /**
     * Shared output buffer: every slice gets a new stream here, which is copied into the result
     * list and then closed.
     */
    private static ByteArrayOutputStream bout;

    /**
     * 通过传入的bitmap，得到bitmap，进行二值化处理，变成黑白图
     */
    private static Bitmap convertImage(Bitmap bitmap, int destwidth, int destheight) {

        // Two zero targets keep the aspect ratio and only shrink to MAX_WIDTH; any other pair
        // scales to exactly destwidth by destheight.
        if (destwidth == 0 && destheight == 0) {
            bitmap = zoomImage(bitmap);
        } else {

            bitmap = zoomImage1(bitmap, destwidth, destheight);
        }

        int width = bitmap.getWidth();
        int height = 0;
        int pixel = 0;
        int red = 0;

        for (int i = 0; i < width; i++) {
            height = bitmap.getHeight();
            for (int j = 0; j < height; j++) {
                pixel = bitmap.getPixel(i, j);
                // Brightness is the plain mean of R, G and B: 0xff808080 gives (128+128+128)/3 =
                // 128, which counts as light.
                red = ((pixel >> 16) & 0xff);
                red += ((pixel >> 8) & 0xff);
                red = (red + (pixel & 0xff)) / 3;

                if (red >= 128) {
                    bitmap.setPixel(i, j, RGB_BLACK);
                } else {
                    bitmap.setPixel(i, j, RGB_WHITE);
                }
            }
        }
        return bitmap;
    }

    // 大图打印：按行逐字节打包像素，可选居中
    public static ArrayList createLargePrintBmp(Bitmap ibt, boolean isCenter) {

        // The thresholding then works on a mutable copy rather than on the caller's bitmap.
        Bitmap ad = imAdd(ibt.copy(Bitmap.Config.RGB_565, true));

        // -1 selects cutImage's smaller centered slice budget and -2 the UNIT one; with no target
        // size, zoomImage applies.
        Bitmap bts[] = cutImage(ad, isCenter ? -1 : -2, 0, 0);
        ArrayList list = new ArrayList();


        for (int b = 0; b < bts.length; b++) {

            bout = new ByteArrayOutputStream();

            int width = (int) (bts[b].getWidth());
            int height = (int) (bts[b].getHeight());

            // ul is the packed row length in bytes and uh the height in 8-row units; an odd ul
            // needs one filler byte per row when centering.
            byte ul = (byte) (width / 8);
            int uh = height / 8;

            boolean add = false;

            if (ul % 2 == 0) {

            } else {
                add = true;
            }


            // The centered header byte is the full padded row length ceil(ul/2)+24: width 200
            // gives ul 25 and 26/2+24 = 37, matching 11 pad, 25 data and 1 filler bytes per row.
            if (isCenter) {
                if (add) {
                    bout.write((ul + 1) / 2 + 24 & 0xff);
                } else {
                    bout.write((ul) / 2 + 24 & 0xff);
                }

            } else {
                bout.write((int) (ul) & 0xff);
            }
            bout.write(((int) (uh)) >>> 8);
            bout.write((int) (uh) & 0xff);


            for (int i = 0; i < height; i++) {

                if (isCenter) {
                    // The left margin is (384 - width)/16 zero bytes, half the spare row bytes;
                    // width 200 gives 11.
                    try {
                        bout.write(new byte[(384 - width) / 16]);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                int white = 0;
                int pixel = 0;
                // u counts down from 8, so the first pixel of each group lands in bit 7 and every
                // 8th pixel flushes a byte; black, white, black, white and so on give 0xAA.
                int u = 8;
                int j = 0;
                for (j = 0; j < width; j++) {
                    pixel = bts[b].getPixel(j,
                            i);

                    if (pixel == -16777216) {
                        white = (int) (white + Math.pow(2, --u));
                    } else {

                        --u;
                    }
                    if (u == 0) {

                        bout.write(white & 0xff);

                        u = 8;
                        white = 0;
                    }
                }

                if (isCenter) {
                    // For an odd ul, one zero byte makes the row as long as the header's rounded
                    // length.
                    if (add) {
                        try {
                            bout.write(new byte[1]);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            }

            list.add(bout.toByteArray());

            try {
                bout.flush();
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        //返回图片数据
        return list;
    }


    /**
     * Writes column-ordered slices: bytes 0x1D 0x2A, a width byte in 8-column units and a height
     * byte in 8-row units, then each column's height/8 bytes with the top pixel in bit 7. The two
     * center modes pad both sides of the image out to 384 columns.
     */
    public static ArrayList createPrintBmp(Bitmap ibt, int printmode) {

        Bitmap ad = imAdd(ibt.copy(Bitmap.Config.RGB_565, true));

        Bitmap bts[] = cutImage(ad, printmode, 0, 0);
        ArrayList list = new ArrayList();


        for (int b = 0; b < bts.length; b++) {

            bout = new ByteArrayOutputStream();

            int width = (int) (bts[b].getWidth());
            int height = (int) (bts[b].getHeight());

            byte ul = (byte) (width / 8);
            byte uh = (byte) (height / 8);

            boolean add = false;

            if (ul % 2 == 0) {

            } else {
                add = true;
            }

            bout.write(0x1d);
            bout.write(0x2A);

            // The centered width byte counts the padded total: width 200 gives 37, that is 296
            // columns = 92 left pad + 200 image + 4 right filler.
            if (printmode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printmode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
                if (add) {
                    bout.write((ul + 1) / 2 + 24 & 0xff);
                } else {
                    bout.write((ul) / 2 + 24 & 0xff);
                }

            } else {
                bout.write((int) (ul) & 0xff);
            }
            bout.write((int) (uh) & 0xff);


            if (printmode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printmode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
                // 左侧补白，使图片居中
                int templen = (48 - ul) * (uh * 4);
                // Each column takes uh bytes, so (48 - ul)*uh*4 bytes make (384 - width)/2 blank
                // columns; width 200 with uh 2 writes 184 bytes, or 92 columns.
                try {

                    System.out.println("templen :" + templen);
                    bout.write(new byte[templen]);

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // The outer loop runs over x and the inner over y, so 8 vertically stacked pixels
            // share a byte.
            for (int j = 0; j < width; j++) {
                int red = 0;
                int green = 0;
                int blue = 0;

                int white = 0;
                int pixel = 0;
                int u = 8;

                for (int i = 0; i < height; i++) {
                    pixel = bts[b].getPixel(j,
                            i);
                    red = ((pixel & 0xff0000) >> 16);
                    green = ((pixel & 0xff00) >> 8);
                    blue = (pixel & 0xff);

                    if (pixel == -16777216) {
                        white = (int) (white + Math.pow(2, --u));
                    } else {

                        --u;
                    }
                    if (u == 0) {

                        bout.write(white & 0xff);

                        u = 8;
                        white = 0;
                    }
                }
            }
            if (printmode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || printmode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER) {
                if (add) {
                    // For an odd ul, uh*8/2 zero bytes add 4 blank columns to reach the header's
                    // rounded width.
                    int templen = uh * 8 / 2;

                    try {
                        System.out.println("templen :" + templen);
                        bout.write(new byte[templen]);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            list.add(bout.toByteArray());

            try {
                bout.flush();
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * Like createPrintBmp, but scaled to destwidth by destheight (unless both are 0) and shifted
     * right by ofestmark pixels rounded down to a multiple of 8; it uses the -1 slice budget.
     */
    public static ArrayList createPrintBmp1(Bitmap ibt, int ofestmark, int destwidth, int destheight) {

        Bitmap ad = imAdd(ibt.copy(Bitmap.Config.RGB_565, true));

        Bitmap bts[] = cutImage(ad, -1, destwidth, destheight);
        ArrayList list = new ArrayList();

        for (int b = 0; b < bts.length; b++) {

            bout = new ByteArrayOutputStream();

            int width = (int) (bts[b].getWidth());
            int height = (int) (bts[b].getHeight());

            byte ul = (byte) (width / 8);
            byte ub = (byte) (height / 8);

            boolean add = false;

            if (ul % 2 == 0) {

            } else {
                add = true;
            }

            bout.write(0x1d);
            bout.write(0x2A);

            // The width byte adds the offset's whole 8-column units, so an ofestmark of 20 adds 2.
            bout.write((int) (ul + (ofestmark / 8)) & 0xff);

            bout.write((int) (ub) & 0xff);
            int templen;

            // 按偏移量在左侧补白
            templen = ub * 8 * (ofestmark / 8);
            // This writes ub bytes per column times 8*(ofestmark/8) columns: ofestmark 20 with ub
            // 3 gives 48 zero bytes, or 16 blank columns.
            try {

                bout.write(new byte[templen]);


            } catch (IOException e1) {
                e1.printStackTrace();
            }

            for (int j = 0; j < width; j++) {
                int red = 0;
                int green = 0;
                int blue = 0;

                int white = 0;
                int pixel = 0;
                int u = 8;

                for (int i = 0; i < height; i++) {
                    pixel = bts[b].getPixel(j,
                            i);
                    red = ((pixel & 0xff0000) >> 16);
                    green = ((pixel & 0xff00) >> 8);
                    blue = (pixel & 0xff);

                    if (pixel == -16777216) {
                        white = (int) (white + Math.pow(2, --u));
                    } else {

                        --u;
                    }
                    if (u == 0) {

                        bout.write(white & 0xff);

                        u = 8;
                        white = 0;
                    }
                }
            }


            list.add(bout.toByteArray());

            try {
                bout.flush();
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return list;
    }

    /**
     * 图片切割
     */

    private static Bitmap[] cutImage(Bitmap bimage, int mode, int destwidth,
                                     int destheight) {

        // Scaling and thresholding happen before slicing, so every slice is already two-tone.
        Bitmap bimgX = convertImage(bimage, destwidth, destheight);
        int width = bimgX.getWidth();
        int height = bimgX.getHeight();

        // An image of up to UNIT pixels, such as 48x40 = 1920, is returned as one slice with no
        // further padding.
        if (width * height <= UNIT) {
            return new Bitmap[]{bimgX};
        } else {

            // Integer division comes first, so the slice height is a multiple of 8: width 384
            // gives 2000/384 = 5, times 8 = 40 rows.
            int pi = UNIT / width * (8);

            if (mode == PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER || mode == PrintCmd.PRINT_BMP_MODE_AUTO_CENTER
                    || mode == -1) {
                // Centered modes and -1 use a budget of 1000, so width 384 gives 2*8 = 16 rows.
                pi = 1000 / width * (8);
            }

            System.out.println("piece" + pi + "height" + height);

            // The slice count rounds up and the last slice takes the remainder: height 100 in
            // 40-row slices gives 40, 40 and 20.
            int aa[] = new int[height % pi == 0 ? height / pi : height / pi + 1];

            for (int u = 0; u < aa.length; u++) {
                if (u != aa.length - 1) {
                    aa[u] = pi;
                } else {
                    aa[u] = (height % pi) == 0 ? pi : (height % pi);
                }
            }

            Bitmap[] bs = new Bitmap[aa.length];
            int offestY = 0;
            int i = 0;
            for (int tmp : aa) {
                // imAdd pads each slice again, so a 20-row remainder becomes 24 rows.
                bs[i] = imAdd(Bitmap.createBitmap(bimgX, 0, offestY, width, tmp));
                offestY += tmp;
                i++;
            }

            return bs;
        }
    }

    /**
     * 将图片宽高补齐为8的倍数
     */
    private static Bitmap imAdd(Bitmap bm) {
        int width = bm.getWidth();

        int height = bm.getHeight();

        if (width % 8 == 0 && height % 8 == 0) {
            return bm;
        }

        // Rounds up to the next multiple of 8: width 30 becomes 32 and height 20 becomes 24.
        int neww = width % 8 == 0 ? width : 8 - width % 8 + width;
        int newh = height % 8 == 0 ? height : 8 - height % 8 + height;

        Bitmap newbm = Bitmap.createBitmap(neww, newh, Bitmap.Config.RGB_565);// 图片会变黑

        for (int i = 0; i < neww; i++) {

            for (int j = 0; j < newh; j++) {

                if (i < width && j < height) {
                    newbm.setPixel(i, j, bm.getPixel(i, j));
                } else {
                    newbm.setPixel(i, j, RGB_BLACK);
                }

            }

        }

        return newbm;
    }

    /**
     * Saves the bitmap as a full-quality PNG named after count in a fixed external-storage
     * directory. It replaces an existing file and creates the directory if it is absent; errors
     * are only printed.
     */
    private static void saveImg(Bitmap b, int count) {
        File file = new File("/sdcard/testbmp");
        File file2 = new File("/sdcard/testbmp/" + count + ".png");
        if (file2.exists()) {
            file2.delete();
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file.getPath() + "/" + count + ".png");
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks to MAX_WIDTH while keeping the aspect ratio, so 768x400 becomes 384x200; narrower
     * images come back as the same object.
     */
    private static Bitmap zoomImage(Bitmap bm) {
        // 获取这个图片的宽和高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 定义缩放比例
        float scale = 1.0f;
        if (width >= MAX_WIDTH) {
            if (width > MAX_WIDTH) {
                scale = ((float) MAX_WIDTH) / width;
            }

            // 创建操作图片用的Matrix对象
            Matrix matrix = new Matrix();
            // 缩放图片的动作
            matrix.postScale(scale, scale);
            // 创建新的图片
            Bitmap resizeBitmap = Bitmap
                    .createBitmap(bm, 0, 0, width, height, matrix,
                            true);
            return resizeBitmap;
        }
        return bm;


    }


    /**
     * Scales each axis separately, so the aspect ratio can change: 400x300 to 200x200 uses factors
     * 0.5 and about 0.667.
     */
    private static Bitmap zoomImage1(Bitmap bm, int destwidth, int destheight) {
        // 获取这个图片的宽和高
        int width = bm.getWidth();
        int height = bm.getHeight();

        System.out.println("destwidth:" + destwidth + ",width:" + width);
        System.out.println("destheight:" + destheight + ",height:" + height);


        // 创建操作图片用的Matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片的动作
        matrix.postScale((float)destwidth / width, (float)destheight / height);
        // 创建新的图片
        Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);
        return resizeBitmap;
    }


}
