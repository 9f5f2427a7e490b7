/*
 * Base class for printer clients that talk to a remote print service fetched from the SDK's
 * service manager, using the service name each subclass returns from getServiceName. The
 * constructor binds only when the SDK reports a live connection. setCallback and printImage (for a
 * non-null image) first run ensureConnected, which keeps the cached proxy while its binder still
 * answers pings and rebinds otherwise. Before an image is sent it is decoded, shrunk to at most
 * 384 pixels wide, turned gray and encoded again as PNG. Status results go through a main-looper
 * Handler, so the PrintStatusListener is called on the main thread.
 */
package com.renletro.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renletro.api.IPrinter;
import com.renletro.api.PrintAlignment;
import com.renletro.api.PrintStatusListener;
import com.renletro.biz.ServiceManager2;
import com.renletro.exception.DeviceException;

import java.io.ByteArrayOutputStream;

abstract class AbstractPrinter implements Handler.Callback, IPrinter {
	com.renletro.print.PrintService printerService;
	private Handler handler = null;
	private PrintStatusListener callback;
	/**
	 * Internal callback that setCallback hands to the remote service. It is built once around this
	 * instance, so registering again after a rebind reuses the same object.
	 */
	private PrintStatusCallback listener = new PrintStatusCallback(this);
	WeiposSdk sdk = (WeiposSdk) WeiposSdk.getInstance();

	/**
	 * If the SDK is not connected, printerService stays null and binding waits for the next
	 * ensureConnected call.
	 */
	protected AbstractPrinter() throws DeviceException {
		if (sdk.checkConnection()) {
			bindService();
		}
	}

	/**
	 * 把多色图变成灰度图
	 */
	private static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int height = bmpOriginal.getHeight();
		int width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 reduces each pixel to its luminance, so the copy keeps brightness but loses
		// all color.
		cm.setSaturation(0f);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		// RGB_565 has no alpha channel and new pixels start black. Filling with white first makes
		// transparent parts of the source print as blank paper.
		c.drawColor(Color.WHITE);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	private static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		int bmpW = source.getWidth();
		int bmpH = source.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are set separately, so any target size works; printImage keeps the
		// aspect ratio itself.
		matrix.postScale((float) width / bmpW, (float) height / bmpH);
		// Passing true turns on filtering, which gives smoother output when shrinking.
		return Bitmap.createBitmap(source, 0, 0, bmpW, bmpH, matrix, true);
	}

	private void bindService() throws DeviceException {
		ServiceManager2 serviceManager = sdk.getWuiService();
		try {
			IBinder binder = serviceManager.getService(getServiceName());
			if (binder != null) {
				printerService = com.renletro.print.PrintServiceStub.asInterface(binder);
				if (printerService != null) {
					printerService.setPackageName(sdk.getPackageName());
				}
				// The handler is rebuilt on every successful bind and tied to the main looper, so
				// notifyResult delivers on the UI thread.
				handler = null;
				handler = new Handler(Looper.getMainLooper(), this);
			} else {
				sdk.showError(String.format("不支持 %s能力！", "Printer"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			sdk.showError(e.getMessage());
		}
	}

	/**
	 * Until the first successful bind, handler is null and results are dropped without notice.
	 */
	void notifyResult(int status, String info) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = status;
			msg.obj = info;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void setCallback(PrintStatusListener callback) {
		this.callback = callback;
		this.ensureConnected();
		if (printerService != null) {
			try {
				// Registers the shared internal listener rather than the caller's object; the
				// caller's listener is reached through handleMessage.
				printerService.setCallback(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void printImage(byte[] image, PrintAlignment align) {
		if (image == null) {
			notifyResult(0, "打印内容为空！ ");
		} else {
			this.ensureConnected();
			if (printerService != null) {
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses half the memory per pixel of ARGB_8888, which matters for large
					// inputs.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);

					// 把超宽的图片进行缩放
					int maxWidth = 384;
					Bitmap newMap = null;
					if (bitmap.getWidth() > maxWidth) {
						// Multiplying before dividing keeps integer precision. For example,
						// 768x1024 becomes 384 x (384*1024/768) = 384x512.
						int newHeight = maxWidth * bitmap.getHeight() / bitmap.getWidth();
						newMap = scaleBitmap(bitmap, maxWidth, newHeight);
						// The original is recycled once the scaled copy exists. In the else branch
						// the same bitmap is recycled later as newMap.
						bitmap.recycle();
					} else {
						newMap = bitmap;
					}
					// 转成灰度图,再压缩
					Bitmap gray = toGrayscale(newMap);
					// newMap is not needed once the grayscale copy has been drawn.
					newMap.recycle();

					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument has no effect.
					gray.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] stream= baos.toByteArray();
					baos.close();
					// Alignment crosses the process boundary as its ordinal, so the enum's
					// declaration order must match what the service expects.
					printerService.printImage(stream, align.ordinal());
				} catch (DeadObjectException e) {
					e.printStackTrace();
					notifyResult(0, "服务异常，请稍后调用！ " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					notifyResult(0, "调用函数printImage异常！ " + e.getMessage());
				}
			}
		}
	}

	abstract String getServiceName();

	/**
	 * Does nothing while the SDK itself is disconnected. A stale proxy is cleared before
	 * rebinding, so a failed bind leaves printerService null.
	 */
	void ensureConnected() {
		if (sdk.checkConnection()) {
			if (printerService != null) {
				IBinder binder = printerService.asBinder();
				if (binder.isBinderAlive() && binder.pingBinder()) {
					return;
				}
			}
			// 连接断开，重新绑定
			printerService = null;
			bindService();
			if(printerService == null) {
				sdk.logMissingService(getClass().getName());
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(callback != null) {
			callback.onResult(msg.arg1, (String)msg.obj);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
