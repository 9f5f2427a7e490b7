/*
 * Drives a printer module by wrapping each operation in a command object and passing it to the
 * inherited execute, casting print replies to PrintResponse and status replies to StatusResponse.
 * Text is encoded as GBK and sent with command byte 0x5A, as are raw byte jobs, while scripts use
 * 0x4A. Bitmaps first go through binarize, which turns every pixel pure black or white. They are
 * then split into row chunks, which packBitmapRows turns into a 6-byte header plus one bit per
 * dot, and each chunk is sent with byte 0x4D.
 */
package com.newland.me.printer;

import android.graphics.Bitmap;

import com.newland.me.command.printer.ConnectThread;
import com.newland.me.command.printer.ConnectThread.PrintResponse;
import com.newland.me.command.printer.ConnectedThread;
import com.newland.me.command.printer.DensityCommand;
import com.newland.me.command.printer.FontTypeCommand;
import com.newland.me.command.printer.GetStatusCommand;
import com.newland.me.command.printer.GetStatusCommand.StatusResponse;
import com.newland.me.command.printer.LineSpaceCommand;
import com.newland.me.command.printer.PaperThrowCommand;
import com.newland.me.command.printer.WordStockCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceContext;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PrinterModule2 extends AbstractModule implements Printer {
    /**
     * Chunk limit in bytes that getMaxBufferSize reports; print divides it by the row width in
     * bytes to decide how many rows each bitmap chunk carries.
     */
    private int maxBufferSize2 = 1024;
    /**
     * Used as a mask over a pixel's RGB bits in packBitmapRows, so a pixel counts as white only
     * when red, green and blue are all 0xFF, whatever its alpha.
     */
    private int maxBufferSize = 0xffffff;

    public PrinterModule2(DeviceContext app) {
        super(app);
    }

    public PrinterModule2(DeviceContext app, int option) {
        super(app);
    }

    @Override
    public void autoSetThreshold(boolean arg0) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public Boolean setBitmapThreshold(int arg0) {
        throw new UnsupportedOperationException("not support this method!");
    }

    @Override
    public void setFontType(LiteralType arg0, FontSettingScope arg1, FontType arg2) {
        execute(new FontTypeCommand(arg0, arg1, arg2));
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PRINTER;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public PrinterStatus getStatus() {
        GetStatusCommand getStatusCommand = new GetStatusCommand();
        // The reply to a GetStatusCommand is cast to StatusResponse, so any other reply type fails
        // here with ClassCastException.
        StatusResponse statusResponse = (StatusResponse) execute(getStatusCommand);
        return statusResponse.getStatus();
    }

    @Override
    public void paperThrow(ThrowType arg0, int arg1) {
        execute(new PaperThrowCommand(arg0, arg1));
    }

    public int getMaxBufferSize() {
        return maxBufferSize2;
    }

    @Override
    public PrinterResult print(int align, Bitmap bitmap, long abc, TimeUnit timeUnit) {
        Bitmap bmp = binarize(bitmap);
        int height = bmp.getHeight();
        int width = bmp.getWidth();
        // Rows per chunk, so that one chunk's dot data stays within 1024 bytes: a 384-pixel-wide
        // image has 48 bytes per row, and 1024 / 48 gives 21 rows.
        int split_rows = getMaxBufferSize() / bytesPerRow(width);
        int start_pos = 0;
        while (start_pos <= height) {
            // The chunk that reaches or passes the last row is sent with all remaining rows, and
            // its reply is returned while earlier replies are discarded; with height 50 and 21
            // rows per chunk, rows 0-20 and 21-41 go out first and the final send carries rows
            // 42-49.
            if (start_pos + split_rows >= height) {
                // The align value travels in the header's offset field, and the same timeout
                // applies to each chunk separately.
                PrintResponse response = (PrintResponse) execute(new ConnectThread((byte) 0x4D, PrintContext.defaultContext(), packBitmapRows(bmp, start_pos, height - start_pos, width, align)), abc, timeUnit);
                start_pos += height - start_pos;
                return response.getResult();
            } else {

                execute(new ConnectThread((byte) 0x4D, PrintContext.defaultContext(), packBitmapRows(bmp, start_pos, split_rows, width, align)), abc, timeUnit);
                start_pos += split_rows;
            }
        }
        return null;
    }

    @Override
    public PrinterResult print(PrintContext arg0, byte[] arg1, long arg2, TimeUnit arg3) {

        PrintResponse response = (PrintResponse) execute(new ConnectThread((byte) 0x5A, arg0, arg1), arg2, arg3);
        return response.getResult();
    }

    @Override
    public PrinterResult print(String arg0, long arg1, TimeUnit timeUnit) {
        byte[] buffer = null;
        try {
            // Text is sent as GBK bytes; if the runtime lacks that charset, the failure is
            // rethrown as DeviceRTException with code -105.
            buffer = arg0.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            throw new DeviceRTException(-105, e.getMessage(), e);
        }
        PrintResponse response = (PrintResponse) execute(new ConnectThread((byte) 0x5A, PrintContext.defaultContext(), buffer), arg1, timeUnit);
        return response.getResult();

    }

    @Override
    public void print(Bitmap bitmap, long time, TimeUnit timeUnit) {
        // Centres the image against a width of 384: a 200-pixel bitmap gets (384 - 200) / 2 = 92
        // as its offset, and a bitmap wider than 384 gives a negative value. The result is dropped
        // because this overload returns void.
        int marign = (384 - bitmap.getWidth()) / 2;
        print(marign, bitmap, time, timeUnit);

    }

    @Override
    public void setWordStock(WordStockType arg0) {
        execute(new WordStockCommand(arg0));
    }

    @Override
    public void setLineSpace(int arg0) {
        execute(new LineSpaceCommand(arg0));
    }

    @Override
    public void init() {
        execute(new ConnectedThread());
    }

    @Override
    public PrinterResult printByScript(PrintContext arg0, byte[] arg1, long arg2, TimeUnit arg3) {

        PrintResponse response = (PrintResponse) execute(new ConnectThread((byte) 0x4A, arg0, arg1), arg2, arg3);
        return response.getResult();
    }

    @Override
    public void setDensity(int arg0) {

        execute(new DensityCommand(arg0));
    }

    @Override
    public PrinterResult checkThenPrint(PrintContext arg0, byte[] arg1, long arg2, TimeUnit arg3) {
        // Delegates straight to the raw-byte print, so it uses the same command byte and the same
        // reply handling.
        return print(arg0, arg1, arg2, arg3);
    }

    /**
     * Rounds up to whole bytes at eight dots per byte: width 384 gives 48, and width 385 gives 49.
     */
    protected int bytesPerRow(int width) {
        if (width % 8 == 0) {
            return width / 8;
        } else {
            return width / 8 + 1;
        }
    }

    /**
     * Allocates the chunk buffer as a 6-byte header followed by zeroed dot data, so any dot that
     * is never set stays blank. The header holds width, row count and offset, each written as a
     * four-digit zero-padded decimal packed into two BCD bytes; for example, width 384 becomes
     * "0384" and then 0x03 0x84.
     */
    private byte[] createRasterBuffer(int rows, int width, int widthOffset) {
        byte buffer[] = new byte[bytesPerRow(width) * (rows) + 6];
        Arrays.fill(buffer, (byte) 0);
        byte widthByte[] = ISOUtils.str2bcd(ISOUtils.padleft(width + "", 4, '0'), true);
        byte rowByte[] = ISOUtils.str2bcd(ISOUtils.padleft(rows + "", 4, '0'), true);
        byte roweOffSet[] = ISOUtils.str2bcd(ISOUtils.padleft(widthOffset + "", 4, '0'), true);
        System.arraycopy(widthByte, 0, buffer, 0, 2);
        System.arraycopy(rowByte, 0, buffer, 2, 2);
        System.arraycopy(roweOffSet, 0, buffer, 4, 2);
        return buffer;
    }

    /**
     * Finds the byte holding dot x of row y, skipping the 6 header bytes: with width 384, x 10 and
     * y 2, it is 2 * 48 + 1 + 6 = 103.
     */
    private int byteIndex(int x, int y, int width) {
        return y * bytesPerRow(width) + x / 8 + 6;
    }

    /**
     * Dots are packed most significant bit first, so x 0 maps to bit 7 and x 7 maps to bit 0.
     */
    private int bitPosition(int x) {
        return 8 - 1 - x % 8;
    }

    protected byte[] packBitmapRows(Bitmap bitmap, int startRow, int rows, int width, int offset) {
        byte buffer[] = createRasterBuffer(rows, width, offset);
        for (int y = startRow; y < startRow + rows; y++) {
            for (int x = 0; x < width; x++) {
                // Rows are indexed from startRow, so every chunk's buffer begins at its own row 0.
                int idx = byteIndex(x, y - startRow, width);
                int pos = bitPosition(x);
                int pixelArgb = bitmap.getPixel(x, y);
                // white pixels leave their bit unset, all others mark a dot
                if ((pixelArgb & maxBufferSize) == maxBufferSize) {
                } else {
                    buffer[idx] |= (byte) (1 << pos);
                }
            }
        }
        return buffer;
    }

    /**
     * Returns a mutable ARGB_8888 copy and leaves the input untouched; in the copy, each pixel
     * keeps its alpha and its colour becomes pure white or pure black.
     */
    public Bitmap binarize(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap bitmap = image.copy(Bitmap.Config.ARGB_8888, true);

        double[] RGB;
        int[] ARGB;

        for (int i = 0; i < width; i++) {
            for (int k = 0; k < height; k++) {
                int pixelColor = bitmap.getPixel(i, k);
                int newAlpha = pixelColor & 0xFF000000;
                ARGB = new int[]{(pixelColor >> 24) & 0xff, (pixelColor >> 16) & 0xff, (pixelColor >> 8) & 0xff, pixelColor & 0xff};
                RGB = new double[3];
                RGB[0] = 0.59 * ARGB[2]; // G
                RGB[1] = 0.11 * ARGB[3]; // B
                RGB[2] = 0.3 * ARGB[1]; // R
                // Gray Compute
                int grayColor = (int) (RGB[0] + RGB[2] + RGB[1]);
                // Gray is 0.3 R + 0.59 G + 0.11 B, truncated, and anything above 95 becomes white:
                // red 200, green 100 and blue 50 give 60 + 59 + 5.5 = 124.5, truncated to 124, so
                // that pixel turns white.
                grayColor = grayColor > 95 ? 255 : 0;
                // Writes the same value into red, green and blue, next to the original alpha bits.
                newAlpha = newAlpha | (grayColor << 16) | (grayColor << 8) | grayColor;

                bitmap.setPixel(i, k, newAlpha);
            }
        }
        return bitmap;
    }
}
