package com.newland.mtype.module.common.printer;

/**
 * 打印上下文
 */
public class PrintContext {
    private static final PrintContext DEFAULT = new PrintContext();

    public static PrintContext defaultContext() {
        return DEFAULT;
    }
}
