/*
 * Gives client-side access to the printer service as a singleton obtained through getManager;
 * onServiceStart supplies the IPrinter binder that every print call goes through. Asynchronous
 * calls wrap the caller's listener in PrinterStateProxy, which reposts callbacks to the main
 * thread. Synchronous calls share syncObject and errorId with SyncStateListener: they clear
 * errorId, start the job, and wait until the listener stores a result and notifies. Builder-based
 * printing slices the PrinterDataBuilder stream at pack boundaries into batches and sends them one
 * after another through printSync(byte[]).
 */
package com.dralero.dev.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.util.ByteArrayUtil;

import java.util.List;

/**
 * 打印设备管理类； 通过 {@link #getManager(Context)} 获取实例。
 */
@DeviceName(sName = "DevicePrinterService", bName = "dralero_device_printer")
public class PrinterManager extends AbstractDeviceManager {
	/**
	 * 打印机状态改变监听器
	 * 
	 */
	public interface OnPrinterStateChangedListener {
		public void onPrintError(int errorId, String message);

		public void onPrintFinished();
	}

	private static PrinterManager mInstance;
	/**
	 * Assigned only in onServiceStart; it stays null until then.
	 */
	private IPrinter mService;

	private PrinterManager(Context context) throws Exception {
		super(context);
	}


	/**
	 * 使用默认打印模式 PRINT_BMP_MODE_DEFAULT 打印图片
	 * 
	 * @param bmp
	 * @param listener
	 */
	public void printBMP(Bitmap bmp, OnPrinterStateChangedListener listener) {
		printBMP(bmp, PRINT_BMP_MODE_DEFAULT, listener);
	}

	/**
	 * 按指定对齐方式快速打印图片
	 * 
	 * @param bmp
	 * @param align
	 * @param listener
	 */
	public void printBMPFast(Bitmap bmp, final PrinterDataParams.Align align,
			OnPrinterStateChangedListener listener) {
		int mode;
		// 0：左对齐，1：居中，2：右对齐
		switch (align) {
		case left:
			mode = 0;
			break;
		case center:
			mode = 1;
			break;
		case right:
			mode = 2;
			break;
		default:
			mode = 0;
			break;
		}
		try {
			// A RemoteException is only printed, and the listener then receives no callback.
			mService.printBMPFast(bmp, mode,
					new PrinterStateProxy(listener));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 左对齐快速打印图片
	 *         
	 * @param bmp
	 * @param listener
	 */
	
	public void printBMPFast(Bitmap bmp, OnPrinterStateChangedListener listener){
		printBMPFast(bmp, PrinterDataParams.Align.left, listener);
	}

	/**
	 * 打印图片： 使用指定的打印模式
	 * 
	 * @param bmp
	 * @param mode
	 * @param listener
	 */
	public void printBMP(Bitmap bmp, int mode,
			OnPrinterStateChangedListener listener) {
		try {
			mService.printBMP(bmp, mode, new PrinterStateProxy(listener));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param bmp
	 * @param align
	 * @throws DeviceBaseException
	 */
	public void printBMPFastSync(Bitmap bmp, PrinterDataParams.Align align)
			throws DeviceBaseException {
		try {
			// Any Align value not listed leaves mode at 0, the left-aligned mode.
			int mode = 0;
			// 布局方式
			switch (align) {
			case left:
				mode = 0;
				break;
			case center:
				mode = 1;
				break;
			case right:
				mode = 2;
				break;
			default:
			}
			// The lock is taken before the service call. A completion callback on another thread
			// therefore blocks in SyncStateListener until wait() releases the lock, so it cannot
			// notify before this thread waits.
			synchronized (syncObject) {
				errorId = 0;
				mService.printBMPFast(bmp, mode, mListener);
				try {
					// On interruption the trace is printed and errorId is checked as it stands, so
					// an interrupt ends the wait without a confirmed result.
					syncObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (errorId != 0) {
					throw new PrinterException(errorId);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * @description 同步打印图片 注意、这是一个同步方法，在调用方法后线程会阻塞直到打印完成或者异常
	 * @param bmp
	 */
	public void printBMPFastSync(Bitmap bmp) throws DeviceBaseException {
		printBMPFastSync(bmp, PrinterDataParams.Align.left);
	}

	/**
	 * @description 同步打印图片 注意、这是一个同步方法，在调用方法后线程会阻塞直到打印完成或者异常
	 * @param bmp
	 * @param mode
	 */
	public void printBMPSync(Bitmap bmp, int mode) throws DeviceBaseException {
		try {
			synchronized (syncObject) {
				errorId = 0;
				mService.printBMP(bmp, mode, mListener);
				try {
					syncObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (errorId != 0) {
					throw new PrinterException(errorId);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * @description 同步打印图片 注意、这是一个同步方法，在调用方法后线程会阻塞直到打印完成或者异常，使用默认的布局方式
	 * @param bmp
	 * @see #printBMPSync(Bitmap, int)
	 */
	public void printBMPSync(Bitmap bmp) throws DeviceBaseException {
		printBMPSync(bmp, PRINT_BMP_MODE_DEFAULT);
	}

	/**
	 * @param builder
	 * @param listener
	 */
	public void print(final PrinterDataBuilder builder,
			final OnPrinterStateChangedListener listener) {
		// Batches are sent on a new thread. The listener is called on that same thread, not the
		// main thread, once after all batches or on the first exception.
		new Thread() {
			@Override
			public void run() {
				try {
					List packLens = builder.getPackLens();
					byte[] data = builder.build();
					int len = 0;
					int start = 0;
					for (int i = 0; i < packLens.size(); i++) {
						// Packs are merged greedily: a batch grows until the next pack would push
						// it past MAX_PRINT_PACK, then it is sent and that pack starts a new
						// batch. Example: packs of 1000, 900 and 500 send bytes 0..999, then 1400
						// bytes from offset 1000 after the loop.
						if (len + ((Integer) packLens.get(i)).intValue() > MAX_PRINT_PACK) {
							printSync(ByteArrayUtil.subArray(data, start, len));
							start += len;
							len = ((Integer) packLens.get(i)).intValue();
						} else {
							len += ((Integer) packLens.get(i)).intValue();
						}
					}
					// The last batch is still pending after the loop and is sent here; an empty
					// builder sends nothing.
					if (len > 0)
						printSync(ByteArrayUtil.subArray(data, start, len));
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null)
						listener.onPrintError(-1, e.getMessage());
					return;
				}
				if (listener != null)
					listener.onPrintFinished();
			}
		}.start();
	}

	/**
	 * 使用打印数据创建类创建的数据进行打印； <br>
	 * 注意、最好不要在UI线程中使用同步方式打印； <br>
	 * 
	 * @param builder
	 * @throws DeviceBaseException
	 */
	public void printSync(PrinterDataBuilder builder)
			throws DeviceBaseException {
		// Uses the same batching as print, but runs on the caller's thread, and a PrinterException
		// from any batch stops the remaining batches.
		List packLens = builder.getPackLens();
		byte[] data = builder.build();
		int len = 0;
		int start = 0;
		for (int i = 0; i < packLens.size(); i++) {
			if (len + ((Integer) packLens.get(i)).intValue() > MAX_PRINT_PACK) {
				printSync(ByteArrayUtil.subArray(data, start, len));
				start += len;
				len = ((Integer) packLens.get(i)).intValue();
			} else {
				len += ((Integer) packLens.get(i)).intValue();
			}
		}
		if (len > 0)
			printSync(ByteArrayUtil.subArray(data, start, len));
	}

	public static PrinterManager getManager(Context context) {
		// Lazy creation: if the constructor throws, the error is printed, null is returned, and
		// the next call tries again.
		if (mInstance == null)
			try {
				mInstance = new PrinterManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return mInstance;
	}

	class PrinterStateProxy extends IPrinterStateChangedListener.Stub {
		PrinterManager.OnPrinterStateChangedListener mListener;

		public PrinterStateProxy(
				PrinterManager.OnPrinterStateChangedListener listener) {
			this.mListener = listener;
		}

		@Override
		public void onPrintError(final int errorId, final String message)
				throws RemoteException {
			// Callbacks arrive from the binder; posting through mHandler runs the caller's
			// listener on the main looper instead.
			mHandler.post(new Runnable() {
				public void run() {
					if (PrinterManager.PrinterStateProxy.this.mListener != null)
						PrinterManager.PrinterStateProxy.this.mListener
								.onPrintError(errorId, message);
				}
			});
		}

		@Override
		public void onPrintFinished() throws RemoteException {
			mHandler.post(new Runnable() {
				public void run() {
					if (PrinterManager.PrinterStateProxy.this.mListener != null)
						PrinterManager.PrinterStateProxy.this.mListener
								.onPrintFinished();
				}
			});
		}
	}

	/**
	 * Bound to the main looper, so proxied callbacks run on the UI thread whichever thread started
	 * the print.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * use default data builder；
	 * 
	 * @param data
	 * @param listener
	 */
	@Deprecated
	public void print(final byte[] data,
			final OnPrinterStateChangedListener listener) {
		try {
			mService.print(data, new PrinterStateProxy(listener));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void printSync(byte[] data) throws DeviceBaseException {
		try {
			synchronized (syncObject) {
				errorId = 0;
				mService.print(data, mListener);
				try {
					syncObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (errorId != 0) {
					throw new PrinterException(errorId);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	
	/**
	 * 打印内容最大长度
	 */
	public final static int MAX_PRINT_PACK = 1800;
	           
	public final static int PRINT_BMP_MODE_DEFAULT = 0;
	public final static int PRINT_BMP_MODE_AUTO = 1;
	public final static int PRINT_BMP_MODE_DEFAULT_CENTER = 2;
	public final static int PRINT_BMP_MODE_AUTO_CENTER = 3;

	public int getState() {
		// -1 is returned when the remote call fails.
		int retState = -1;
		try {
			retState = mService.getPrintState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return retState;
	}

	public void setWaitingTimeout(int timeout) {
		try {
			mService.setWaitingTimeout(timeout);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * One listener shared by every synchronous call; it writes errorId and notifies syncObject.
	 */
	private IPrinterStateChangedListener mListener = new SyncStateListener(this);

	Object syncObject = new Object();
	/**
	 * 0 means success; sync callers reset it before each job and SyncStateListener sets it when
	 * the job ends.
	 */
	short errorId = 0;

	@Override
	protected void onServiceStart(IBinder service) {
		// Wraps the binder in the IPrinter interface used by every later call.
		this.mService = IPrinter.Stub.asInterface(service);
	}

}
