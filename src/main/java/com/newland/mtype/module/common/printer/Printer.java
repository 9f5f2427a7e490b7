package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/**
 * 打印机模块
 */
public interface Printer extends Module {
    void init();

    PrinterStatus getStatus();

    PrinterResult print(String data, long timeout, TimeUnit unit);

    PrinterResult print(PrintContext context, byte[] data, long timeout, TimeUnit unit);

    PrinterResult print(int offset, Bitmap bitmap, long timeout, TimeUnit unit);

    void print(Bitmap bitmap, long timeout, TimeUnit unit);

    PrinterResult printByScript(PrintContext context, byte[] data, long timeout, TimeUnit unit);

    PrinterResult checkThenPrint(PrintContext context, byte[] data, long timeout, TimeUnit unit);

    void paperThrow(ThrowType throwType, int distance);

    void setDensity(int density);

    void setLineSpace(int lineSpace);

    void setWordStock(WordStockType wordStockType);

    void setFontType(LiteralType literalType, FontSettingScope scope, FontType fontType);

    void autoSetThreshold(boolean autoThreshold);

    Boolean setBitmapThreshold(int value);
}
