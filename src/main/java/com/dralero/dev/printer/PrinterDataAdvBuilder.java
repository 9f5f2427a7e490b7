/*
 * Lays out text and images top to bottom on a 384-pixel-wide bitmap for printing. Each add call
 * turns its input into a finished item and appends it to one list in call order. Plain text
 * becomes a StaticLayout, while images and upside-down text become a Bitmap. build measures the
 * list, creates a white RGB_565 canvas of that height, and draws each item at the top of a canvas
 * that is shifted down by the item's height before the next one. reset empties the list so the
 * same instance can be reused.
 */
package com.dralero.dev.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * 待打印内容容器，可以是文本或者图片；<br>
 * 这些内容按照加入的先后顺序从上至下排列；<br>
 * 这里不会显示调用回车换行；<br>
 * addText、addBitmap指定参数时的align均指参照384宽生成的bitmap对象。
 * 
 * 
 */
public class PrinterDataAdvBuilder {
	// 填充色，实际取值为白色
	private static int RGB_BLACK = Color.WHITE;
	/**
	 * Fixed output width in pixels. Text wraps at it, images wider than it are scaled down to it,
	 * and narrower images that are not left-aligned are padded out to it.
	 */
	private static final int MAX_WIDTH = 384;

	/**
	 * Holds StaticLayout and Bitmap items in insertion order; measureHeight and build skip any
	 * other type.
	 */
	private List<Object> containers;

	public PrinterDataAdvBuilder() {
		containers = new ArrayList<Object>();
	}

	/**
	 * 添加图片；左对齐，不做填充；<br>
	 * 源图片宽度超过384时按比例缩小
	 * 
	 * @param bmp
	 */
	public void addBitmap(Bitmap bmp) {
		addBitmap(bmp, PrinterDataParams.Align.left);
	}

	/**
	 * 添加图片，按照align指定的对齐方式；如宽度小于384且非左对齐则在左侧或者两侧填充白色像素；<br>
	 * 源图片宽度超过384时按比例缩小；<br>
	 * 
	 * @param bmp
	 *            待打印图片
	 * @param align
	 *            对齐方式，左对齐、居中、右对齐
	 */
	public void addBitmap(Bitmap bmp, PrinterDataParams.Align align) {
		// Padding runs before scaling. A narrow image is first widened to exactly 384, which
		// zoomImage keeps at factor 1, while a wide image skips padding and is scaled down.
		Bitmap _zoom = zoomImage(align(bmp, align));
		containers.add(_zoom);
	}

	/**
	 * 添加文字；使用默认的字体大小；<br>
	 * 内容长度超过单w行自动换行；<br>
	 * 但不会自动换行，需要显示调用换行符\n;
	 * 
	 * @param data
	 */
	public void addText(CharSequence data) {
		addText(data, 24, null);
	}

	/**
	 * 添加文字，使用指定的字体大小；<br>
	 * 内容长度超过单w行自动换行；<br>
	 * 但不会自动换行，需要显示调用换行符\n;<br>
	 * 
	 * @param data
	 * @param size
	 */
	public void addText(CharSequence data, float size) {
		addText(data, size, null);
	}

	/**
	 * 添加文字，使用指定的字体和字体大小；<br>
	 * 内容长度超过单w行自动换行；<br>
	 * 但不会自动换行，需要显示调用换行符\n;<br>
	 * 
	 * @param data
	 * @param typeface
	 *            字体，为null时使用默认字体;<br>
	 * @param size
	 */
	public void addText(CharSequence data, float size, Typeface typeface) {
		PrinterDataParams params = new PrinterDataParams();
		params.setTextSize(size);
		addText(data, params, typeface);
	}

	/**
	 * 添加文字；使用默认的字体；<br>
	 * 内容长度超过单w行自动换行；<br>
	 * 但不会自动换行，需要显示调用换行符\n;<br>
	 * 
	 * @param data
	 * @param params
	 *            打印时参数，包括字体大小、加粗、对齐方式等；创建该对象时可以指定各种参数，对象创建后作为参数调用 <br>
	 *            PrinterDataAdvBuilder#addText(CharSequence, PrinterDataParams) ;
	 */
	public void addText(CharSequence data, PrinterDataParams params) {
		addText(data, params, null);
	}

	/**
	 * 添加文字；使用指定字体；<br>
	 * 内容长度超过单w行自动换行，但不会自动换行，需要显示调用换行符\n;<br>
	 * 
	 * @param data
	 * @param params
	 *            打印时参数，包括字体大小、加粗、对齐方式等；创建该对象时可以指定各种参数，对象创建后作为参数调用 <br>
	 *            PrinterDataAdvBuilder#addText(CharSequence, PrinterDataParams) ;
	 * @param typeface
	 */
	public void addText(CharSequence data, PrinterDataParams params,
			Typeface typeface) {
		TextPaint mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(params.getTextSize());
		mTextPaint.setFakeBoldText(params.isBold());
		mTextPaint.setUnderlineText(params.isUnderLine());
		mTextPaint.setStrikeThruText(params.isStrikeThruText());
		if (params.isItalic()) {
			// A negative skew slants the glyph tops to the right to imitate italics.
			mTextPaint.setTextSkewX(-0.5f);
		}
		if (typeface != null) {
			mTextPaint.setTypeface(typeface);
		}
		// Lines wrap at MAX_WIDTH. Spacing multiplier 1.0 with extra 0 keeps the font's own line
		// height, and includePad false adds no extra padding above or below.
		StaticLayout layout = new StaticLayout(data, 0, data.length(),
				mTextPaint, MAX_WIDTH, getAlign(params.getAlign()), 1.0F, 0.0F,
				false);
		if (params.isUpsetDown()) {
			// 首先绘制到一副bitmap上，然后翻转
			Bitmap layoutBmp = Bitmap.createBitmap(MAX_WIDTH, layout.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas layoutCan = new Canvas(layoutBmp);
			layoutCan.drawColor(Color.WHITE);
			layout.draw(layoutCan);
			Matrix matrix = new Matrix();
			// Scaling by -1 on both axes mirrors horizontally and vertically, which equals a
			// 180-degree turn, so the printed text reads upside down.
			matrix.postScale(-1, -1);
			Bitmap rotatedBmp = Bitmap.createBitmap(layoutBmp, 0, 0,
					MAX_WIDTH, layout.getHeight(), matrix, true);
			containers.add(rotatedBmp);
		} else {
			containers.add(layout);
		}
	}

	private Layout.Alignment getAlign(PrinterDataParams.Align align) {
		Layout.Alignment flag;
		switch (align) {
		case left:
			flag = Layout.Alignment.ALIGN_LEFT;
			break;
		case right:
			flag = Layout.Alignment.ALIGN_RIGHT;
			break;
		case center:
			flag = Layout.Alignment.ALIGN_CENTER;
			break;
		default:
			flag = Layout.Alignment.ALIGN_NORMAL;
		}
		return flag;
	}

	private Bitmap align(Bitmap bmp, PrinterDataParams.Align align) {
		Bitmap bitmap;
		// Only images that are narrower than 384 and not left-aligned are redrawn; the rest are
		// returned as is. Example: a 184-wide centred image is drawn at x = (384-184)/2 = 100, and
		// right-aligned it is drawn at x = 200.
		if ((bmp.getWidth() < MAX_WIDTH)
				&& (align != PrinterDataParams.Align.left)) {
			int originWidth = bmp.getWidth();
			bitmap = Bitmap.createBitmap(MAX_WIDTH, bmp.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(RGB_BLACK);
			if (align == PrinterDataParams.Align.center) {
				canvas.drawBitmap(bmp, (MAX_WIDTH - originWidth) / 2, 0, null);
			} else {
				float originX = MAX_WIDTH - originWidth;
				canvas.drawBitmap(bmp, originX, 0, null);
			}
		} else {
			bitmap = bmp;
		}
		return bitmap;
	}

	/**
	 * 计算该容器内所有对象高度
	 * 
	 * @return
	 */
	private int measureHeight() {
		int height = 0;
		for (Object item : containers) {
			if (item instanceof StaticLayout) {
				height += ((StaticLayout) item).getHeight();
			} else if (item instanceof Bitmap) {
				// Each bitmap counts 4 rows beyond its own height, but build advances only by the
				// height, so these rows end up as white space below the last item. Example: a
				// 60-row layout plus a 100-row bitmap gives a 164-row canvas.
				height += 4 + ((Bitmap) item).getHeight();
			}
		}
		System.out.println("advance print bmp generated. Height = " + height);
		return height;
	}

	/**
	 * 如有必要，将图片压缩到打印设备可以识别的尺寸；<br>
	 * 只有图片宽度大于384时会压缩；
	 * 
	 * @param bmp
	 * @return
	 */
	private static Bitmap zoomImage(Bitmap bmp) {
		Bitmap resultImage = bmp;
		int originWidth = bmp.getWidth();
		int originHeight = bmp.getHeight();
		// 如果宽度小于384，不需要压缩
		if (originWidth >= MAX_WIDTH) {
			// At a width of exactly 384 the factor stays 1, so the image is copied through an
			// identity matrix.
			float widthScale = 1F;
			// 宽度大于384，需要压缩
			if (originWidth > MAX_WIDTH) {
				// Example: a 768x200 image gives 384/768 = 0.5 and a 384x100 result; one factor on
				// both axes keeps the aspect ratio.
				widthScale = 384 / (float) originWidth;
			}
			// 使用矩阵压缩图片
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, widthScale);
			resultImage = Bitmap.createBitmap(bmp, 0, 0, originWidth,
					originHeight, matrix, true);
		}
		return resultImage;
	}

	/**
	 * 将容器内已有的数据按照加入时的先后顺序绘制到一张384宽的图片上；不会调用回车换行。<br>
	 * 
	 * @return
	 */
	public Bitmap build() {
		// With no items the height is 0, and Bitmap.createBitmap throws IllegalArgumentException
		// for a zero height.
		Bitmap bitmapDraw = Bitmap.createBitmap(MAX_WIDTH, measureHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvasDraw = new Canvas(bitmapDraw);
		canvasDraw.drawColor(Color.WHITE);
		int translateHeight = 0;
		for (Object item : containers) {
			if (item instanceof StaticLayout) {
				((StaticLayout) item).draw(canvasDraw);
				// translate is relative and accumulates, so each item is drawn at 0,0 of a canvas
				// already shifted by the heights of all earlier items.
				translateHeight = ((StaticLayout) item).getHeight();
			} else if (item instanceof Bitmap) {
				canvasDraw.drawBitmap((Bitmap) item, 0, 0, null);
				translateHeight = ((Bitmap) item).getHeight();
			}
			canvasDraw.translate(0, translateHeight);
		}
		return bitmapDraw;
	}

	public void reset() {
		containers.clear();
	}
}
