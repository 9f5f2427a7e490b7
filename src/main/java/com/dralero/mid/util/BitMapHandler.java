/*
 * Turns an Android bitmap into printer byte blocks, which a background task builds and hands out
 * one at a time. A caller sets the image with setBitmapResouce, which scales wider images down to
 * MAX_WIDTH. The caller may also set alignment and the packing layout, then calls process and
 * loops on hasNext and next. The AsyncTask aligns and pads the image, cuts it into strips,
 * thresholds each strip and packs it into bytes. Each block goes into sCaches under locker,
 * followed by a notify on locker. next blocks on locker until a block arrives or processing ends.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.dralero.mid.bean.PrintCmd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class BitMapHandler {
	private static int UNIT = 1800;
	private static int RGB_BLACK = 0xffffffff;
	private static int RGB_WHITE = 0xff000000;
	private static int MAX_WIDTH = 384;
	private static ByteArrayOutputStream bout;
	/**
	 * Queue of finished byte blocks: the background task appends and next removes from the front,
	 * both while holding locker.
	 */
	ArrayList sCaches;
	private boolean hasNext = false;
	private Bitmap mSrcBmp;
	boolean processing = false;
	private Object locker;
	private int align = 0; // 0 left 1 center 2 right

	int printMode = PrintCmd.PRINT_BMP_MODE_DEFAULT;
	/**
	 * True selects column-by-column packing; setNewInterface switches to row-by-row packing, which
	 * has its own header and trailer.
	 */
	boolean isUpsetdown = true;

	public BitMapHandler() {
		init();
	}

	/**
	 * Only images narrower than MAX_WIDTH with a non-zero align are redrawn onto a MAX_WIDTH
	 * canvas filled with RGB_BLACK. A value of 1 centres the image and any other non-zero value
	 * pushes it to the right edge; for example, a 200-wide image centred gets dx = (384 - 200) / 2
	 * = 92.
	 */
	final Bitmap align(Bitmap bmp) {
		if (bmp.getWidth() < MAX_WIDTH) {
			if (align != 0) {
				int bmpWidth = bmp.getWidth();
				int bmpHeight = bmp.getHeight();
				Bitmap result = Bitmap.createBitmap(MAX_WIDTH, bmpHeight,
						Bitmap.Config.RGB_565);
				Canvas cavas = new Canvas(result);
				cavas.drawColor(RGB_BLACK);
				if (align == 1) {
					int dx = (MAX_WIDTH - bmpWidth) / 2;
					cavas.drawBitmap(bmp, dx, 0, null);
				} else {
					int dx = (MAX_WIDTH - bmpWidth) - 0;
					cavas.drawBitmap(bmp, dx, 0, null);
				}
				bmp = result;
			}
		}
		return bmp;
	}

	final int[][] convertImageToGray(Bitmap srcImage) {
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		int[][] result = new int[width][height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int pixel = srcImage.getPixel(i, j);
				// Takes the mean of the red, green and blue bytes: a mean of 128 or more stores
				// RGB_BLACK and a lower mean stores RGB_WHITE. Only RGB_WHITE cells become set
				// bits in either packer.
				int alpha = (((pixel >> 16) & 0xff) + ((pixel >> 8) & 0xff) + (pixel & 0xff)) / 3;
				if (alpha >= 128) {
					result[i][j] = RGB_BLACK;
				} else {
					result[i][j] = RGB_WHITE;
				}
			}
		}
		return result;
	}

	/** 格式转换：将图片数据跨度转化为每个字节读8个像素数据 */
	final byte[] convertToPrinterData(int[][] imageInGray) {
		bout = new ByteArrayOutputStream();
		int iWidth = imageInGray.length;
		int iHeight = imageInGray[0].length;

		// The header bytes hold width and height in units of 8 pixels, so 384 x 32 gives 48 and 4.
		// imAdd padding makes both divisions exact.
		byte widthH = (byte) (iWidth / 8);
		byte widthL = (byte) (iHeight / 8);

		bout.write(0x1d);
		bout.write(0x2c);

		bout.write(widthH & 0xff);
		bout.write(widthL & 0xff);

		// Row by row, each run of 8 pixels is packed with the leftmost pixel in the high bit. This
		// relies on the width being a multiple of 8, so that no partial byte is left.
		for (int j = 0; j < iHeight; j++) {
			int mask = 0x80;
			int cacheInt = 0x0;
			for (int i = 0; i < iWidth; i++) {
				if (imageInGray[i][j] == RGB_WHITE) {
					cacheInt += mask;
				}
				mask = mask >> 1;
				if (mask == 0) {
					bout.write(cacheInt & 0xff);

					cacheInt = 0x0;
					mask = 0x80;
				}
			}
		}
		bout.write(0x1d);
		bout.write(0x2f);
		bout.write(0x00);
		return bout.toByteArray();
	}

	final byte[] convertToPrinterDataUpsetdown(int[][] imageInGray,
			int printmode) {
		bout = new ByteArrayOutputStream();
		int iWidth = imageInGray.length;
		int iHeight = imageInGray[0].length;

		byte widthH = (byte) (iWidth / 8);
		byte widthL = (byte) (iHeight / 8);

		bout.write(0x1d);
		bout.write(0x2a);

		bout.write(widthH & 0xff);
		bout.write(widthL & 0xff);

		// Packs column by column instead: each byte holds 8 vertically adjacent pixels of one
		// column, with the top pixel in the high bit.
		for (int i = 0; i < iWidth; i++) {
			int mask = 0x80;
			int cacheInt = 0x0;
			for (int j = 0; j < iHeight; j++) {
				int tmp = imageInGray[i][j];
				int[] rgb = new int[3];

				rgb[0] = (tmp & 0xff0000) >> 16;
				rgb[1] = (tmp & 0xff00) >> 8;
				rgb[2] = (tmp & 0xff);

				if (tmp == RGB_WHITE) {
					cacheInt += mask;
				}
				mask = mask >> 1;
				if (mask == 0) {
					bout.write(cacheInt & 0xff);

					cacheInt = 0x0;
					mask = 0x80;
				}
			}
		}

		return bout.toByteArray();
	}

	final void cutImage(Bitmap srcImage, int printMode, CallBack callBack) {
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		int dataSize = (width * 8) * (height);
		if (dataSize <= UNIT) { // no cut
			callBack.onNewImageCutted(srcImage);
		} else { // cut into strips of step rows each
			// The integer division runs first: width 384 gives 1800 / 384 = 4, times 8 = 32 rows
			// per strip. A height of 100 then yields strips of 32, 32, 32 and 4 rows.
			int step = UNIT / width * 8;
			int cutNum = (int) Math.ceil((double) height / step);
			int fromY = 0;
			for (int i = 0; i < cutNum; i++) {
				int cutHeight = i == cutNum - 1 ? (height % step == 0 ? step
						: height % step) : step;
				Bitmap dstImg = Bitmap.createBitmap(srcImage, 0, fromY, width,
						cutHeight);
				fromY += cutHeight;
				// Each strip is padded again, so a 4-row last strip becomes 8 rows.
				dstImg = imAdd(dstImg);
				callBack.onNewImageCutted(dstImg);
			}
		}
	}

	final Bitmap imAdd(Bitmap srcImage) {
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		// Pads each dimension to the next multiple of 8 by drawing the source at the top-left on
		// an RGB_BLACK background; for example, 100 x 13 becomes 104 x 16.
		if (width % 8 != 0 || height % 8 != 0) {
			int dwidth = width;
			int dheight = height;
			if (width % 8 != 0)
				dwidth = width + (8 - width % 8);
			if (height % 8 != 0)
				dheight = height + (8 - height % 8);
			Bitmap bmp = Bitmap.createBitmap(dwidth, dheight, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(RGB_BLACK);
			canvas.drawBitmap(srcImage, 0, 0, null);
			srcImage = bmp;
		}
		return srcImage;
	}

	/** 初始化工作 */
	private void init() {
		sCaches = new ArrayList();
		locker = new Object();
	}

	final void releaseLocker() {
		synchronized (locker) {
			locker.notifyAll();
		}
	}

	private void waitForNext() {
		synchronized (locker) {
			try {
				// wait releases locker while blocked. An interrupt is only logged, and the loop in
				// next then checks its condition again.
				locker.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/** 缩放指定位图 */
	private static Bitmap zoomImage(Bitmap srcImage) {
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		float ratio = 1f;
		// Widths above MAX_WIDTH scale both axes by MAX_WIDTH / width, so 768 x 500 becomes 384 x
		// 250. A width of exactly MAX_WIDTH is still redrawn, at ratio 1.
		if (width >= MAX_WIDTH) {
			if (width > MAX_WIDTH) {
				ratio = MAX_WIDTH / (float) width;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			Bitmap bm = Bitmap.createBitmap(srcImage, 0, 0, width, height,
					matrix, true);
			return bm;
		} else {
			return srcImage;
		}
	}

	public boolean hasNext() {
		hasNext = processing || !sCaches.isEmpty();
		return hasNext;
	}

	public byte[] next() {
		byte[] result = null;
		if (hasNext()) {
			synchronized (locker) {
				// The loop re-checks its condition after every wake-up. Once processing is false
				// and the queue is empty, result stays null.
				while (sCaches.isEmpty() && processing)
					waitForNext();
				if (!sCaches.isEmpty()) {
					result = (byte[]) sCaches.remove(0);
				}
			}
		}
		return result;
	}

	public void process() {
		processing = true;
		// setBitmapResouce must have run first, because the ConvertProcess constructor copies
		// mSrcBmp into a mutable RGB_565 bitmap.
		new ConvertProcess(mSrcBmp).execute();
	}

	public void setAlign(int aligin) {
		align = aligin;
	}

	public void setBitmapResouce(Bitmap bmp) {
		if (bmp == null)
			throw new IllegalArgumentException("Print image should not be null");
		mSrcBmp = bmp;
		mSrcBmp = zoomImage(mSrcBmp);
		hasNext = true;
	}

	public void setMode(int mode) {
		printMode = mode;
	}

	public void setNewInterface() {
		isUpsetdown = false;
	}

	interface CallBack {
		void onNewImageCutted(Bitmap bmp);
	}

	class ConvertProcess extends AsyncTask<Void, Void, Void> {
		private Bitmap bmp;

		ConvertProcess(Bitmap b) {
			bmp = b.copy(Bitmap.Config.RGB_565, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			int mode = printMode;
			// Alignment comes before padding, so padding applies to the widened canvas. Cutting
			// comes after both.
			bmp = align(bmp);
			bmp = imAdd(bmp);
			cutImage(bmp, mode, new CallBack() {
				public void onNewImageCutted(Bitmap bmp) {
					int[][] iamgeInGray = convertImageToGray(bmp);
					byte[] data = isUpsetdown ? convertToPrinterDataUpsetdown(
							iamgeInGray, printMode)
							: convertToPrinterData(iamgeInGray);
					synchronized (locker) {
						sCaches.add(data);
					}
					releaseLocker();
				}
			});
			// This flag is cleared only after every strip is queued. The final notify then wakes
			// any blocked next so it can return.
			processing = false;
			releaseLocker();
			return null;
		}
	}
}
