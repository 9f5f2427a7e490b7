package com.dralero.mid.bean;

/**
 * 打印图片的模式（与 PrinterManager 的同名常量取值相同）
 */
public class PrintCmd {
    public static final int PRINT_BMP_MODE_DEFAULT = 0;
    public static final int PRINT_BMP_MODE_DEFAULT_CENTER = 2;
    public static final int PRINT_BMP_MODE_AUTO_CENTER = 3;
}
