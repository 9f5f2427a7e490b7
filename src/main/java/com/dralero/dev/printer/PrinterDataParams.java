package com.dralero.dev.printer;

/**
 * 打印数据的格式参数
 */
public class PrinterDataParams {

	/**
	 * 对齐方式
	 */
	public enum Align {
		left, center, right
	}

	private boolean smallSize;
	private boolean bold;
	private boolean underLine;
	private Align align = Align.left;
	private int lineHeight;
	private int letterSpace;
	private int marginLeft;
	private boolean doubleWidth;
	private boolean doubleHeight;
	private int gray;
	private float textSize = 24;
	private boolean strikeThruText;
	private boolean italic;
	private boolean upsetDown;

	public PrinterDataParams() {
	}

	public boolean isSmallSize() {
		return smallSize;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isUnderLine() {
		return underLine;
	}

	public Align getAlign() {
		return align;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getLetterSpace() {
		return letterSpace;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public boolean isDoubleWidth() {
		return doubleWidth;
	}

	public boolean isDoubleHeight() {
		return doubleHeight;
	}

	public int getGray() {
		return gray;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isStrikeThruText() {
		return strikeThruText;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUpsetDown() {
		return upsetDown;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setAlign(Align align) {
		this.align = align;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
