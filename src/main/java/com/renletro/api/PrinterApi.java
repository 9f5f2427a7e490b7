package com.renletro.api;

public interface PrinterApi extends IPrinter {
	void bindService();

	void printText(String context, PrintFontType fontType, PrintFontSize size, PrintFontStyle fontStyle);
}
