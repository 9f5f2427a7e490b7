/*
 * Encodes text into one printer command byte stream and records where each chunk ends, so the
 * stream can be sent in batches. Every add or addLn chunk writes its formatting command bytes,
 * then the text in GBK, and optionally a newline. It then appends the number of bytes it produced
 * to the pack-length list. build returns all bytes so far, and getPackLens returns the live list,
 * whose entries sum to that byte count; PrinterManager uses both to split the stream.
 */
package com.dralero.dev.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 打印数据生成器；
 * 
 * 
 */
public class PrinterDataBuilder {

	// 文本将按照字符串参数给出的顺序打印出来
	private ByteArrayOutputStream mBout;
	private List mPackLens;
	/**
	 * Byte offset in mBout where the last recorded pack ended.
	 */
	private int mLastPackPos;

	public PrinterDataBuilder() {
		this.mLastPackPos = 0;
		mBout = new ByteArrayOutputStream();
		mPackLens = new ArrayList<Integer>();
	}

	private void add(byte[] data) throws IOException {
		if (data != null)
			mBout.write(data);
	}

	private void add(String data, boolean smallSize, boolean bold,
			boolean underLine, PrinterDataParams.Align align, int lineHeight,
			int letterSpace, int marginLeft, boolean doubleWidth,
			boolean doubleHeight, int gray, boolean linefeed) {
		// Text over 850 characters is split recursively at MAX_LINE_SIZE, and only the last piece
		// gets the linefeed. Example: 2000 characters become packs of 850, 850 and 300 characters,
		// each with its own formatting prefix.
		if (data.length() > 850) {
			add(data.substring(0, MAX_LINE_SIZE), smallSize, bold, underLine,
					align, lineHeight, letterSpace, marginLeft, doubleWidth,
					doubleHeight, gray, false);
			add(data.substring(MAX_LINE_SIZE), smallSize, bold, underLine,
					align, lineHeight, letterSpace, marginLeft, doubleWidth,
					doubleHeight, gray, linefeed);
		} else {
			try {
				addAlign(align);
				// letterSpace and lineHeight are cast to byte, so only 0..255 pass through
				// unchanged; for example 300 is sent as 44.
				addLetterSpace((byte) letterSpace);
				setLeftMargin(marginLeft);
				addFontSize(smallSize);
				setGray(gray);
				addLineSpace((byte) lineHeight);
				setDoubleMode(doubleWidth, doubleHeight);
				addBold(bold);
				addUnderLine(underLine);
				add(data.getBytes("GBK"));
				if (linefeed) {
					add("\n".getBytes("GBK"));
				}
			} catch (IOException e) {
			}
			// The pack length is recorded even when encoding threw midway, so it counts whatever
			// bytes reached the stream. Example: a size of 100 before and 160 after gives a pack
			// of 60.
			int len = this.mBout.size() - this.mLastPackPos;
			this.mPackLens.add(Integer.valueOf(len));
			this.mLastPackPos = this.mBout.size();
		}
	}

	private void addAlign(PrinterDataParams.Align align) throws IOException {
		switch (align) {
		default:
			break;
		case left:
			this.mBout.write(new byte[] { 27, 97, 0 });
			break;
		case right:
			this.mBout.write(new byte[] {});
			break;
		case center:
			this.mBout.write(new byte[] {});
		}
	}

	private void addBold(boolean isBold) throws IOException {
		if (isBold) {
			this.mBout.write(new byte[] {});
		}
	}

	private void addFontSize(boolean isSmallSize) throws IOException {
		if (isSmallSize)
			this.mBout.write(new byte[] {});
		else
			this.mBout.write(new byte[] { 27, 77, 0 });
	}

	private void addLetterSpace(byte space) throws IOException {
		this.mBout.write(new byte[] { 27, 32, space });
	}

	private void addLineSpace(byte space) throws IOException {
		this.mBout.write(new byte[] { 27, 51, space });
	}

	private void addLn(String data, boolean smallSize, boolean bold,
			boolean underLine, PrinterDataParams.Align align, int lineHeight,
			int letterSpace, int marginLeft, boolean doubleWidth,
			boolean doubleHeight, int gray) {
		add(data, smallSize, bold, underLine, align, lineHeight, letterSpace,
				marginLeft, doubleWidth, doubleHeight, gray, true);
	}

	private void addUnderLine(boolean line) throws IOException {
		if (line)
			this.mBout.write(new byte[] {});
	}

	private void setDoubleMode(boolean dbwidth, boolean dbheight)
			throws IOException {
		if ((dbwidth) && (dbheight)) {
			this.mBout.write(new byte[] {});
		} else if ((!dbwidth) && (!dbheight))
			this.mBout.write(new byte[] { 27, '!', 0 });
		else if ((dbwidth) && (!dbheight)) {
			this.mBout.write(new byte[] {});
		} else if ((!dbwidth) && (dbheight)) {
			this.mBout.write(new byte[] {});
		}
	}

	private void setGray(int gray) throws IOException {
		// Gray levels outside 1..4 emit no command.
		if ((gray >= 1) && (gray <= 4))
			this.mBout.write(new byte[] { 31, 41, (byte) gray });
	}

	// 边距按低字节、高字节两个字节发送
	private void setLeftMargin(int margin) throws IOException {
		// Example: a margin of 300 sends 44 then 1, because 300 = 1*256 + 44.
		this.mBout.write(new byte[] { 29, 76, (byte) (margin % 256),
				(byte) (margin / 256) });
	}

	public void add(String data) {
		add(data, null);
	}

	public void add(String data, PrinterDataParams params) {
		// A null params is replaced by a freshly constructed PrinterDataParams, so the defaults
		// come from that class.
		if (params == null)
			add(data, new PrinterDataParams());
		else
			add(data, params.isSmallSize(), params.isBold(),
					params.isUnderLine(), params.getAlign(),
					params.getLineHeight(), params.getLetterSpace(),
					params.getMarginLeft(), params.isDoubleWidth(),
					params.isDoubleHeight(), params.getGray(), false);
	}

	public void add(String data, boolean bold) {
		add(data, bold, PrinterDataParams.Align.left);
	}

	public void add(String data, boolean bold, PrinterDataParams.Align align) {
		PrinterDataParams params = new PrinterDataParams();
		params.setBold(bold);
		params.setAlign(align);
		add(data, params);
	}

	/**
	 * Same as add, except the chunk ends with a GBK-encoded newline.
	 */
	public void addLn(String data) {
		addLn(data, null);
	}

	public void addLn(String data, PrinterDataParams params) {
		if (params == null)
			addLn(data, new PrinterDataParams());
		else
			addLn(data, params.isSmallSize(), params.isBold(),
					params.isUnderLine(), params.getAlign(),
					params.getLineHeight(), params.getLetterSpace(),
					params.getMarginLeft(), params.isDoubleWidth(),
					params.isDoubleHeight(), params.getGray());
	}

	public void addLn(String data, boolean bold) {
		addLn(data, bold, PrinterDataParams.Align.left);
	}

	public void addLn(String data, boolean bold, PrinterDataParams.Align align) {
		PrinterDataParams params = new PrinterDataParams();
		params.setBold(bold);
		params.setAlign(align);
		addLn(data, params);
	}

	public byte[] build() {
		// toByteArray returns a copy of everything written so far; this class has no way to clear
		// the stream.
		return this.mBout.toByteArray();
	}

	public List getPackLens() {
		// The returned list is the builder's own, so later adds also change it.
		return this.mPackLens;
	}

	private static final int MAX_LINE_SIZE = 850;
}
