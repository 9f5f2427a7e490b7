/*
 * Builds device-access objects for the terminal by reflection. The implementation is chosen by the
 * number VersionHelper reports: with 1 a no-argument class in this package is created, with 2 a
 * class in the v8 subpackage is built through a constructor that takes the stored application
 * Context, and with any other number the getter returns null. setCtx must run before any version-2
 * getter, because those constructors receive the static ctx field. Each newInstance call creates a
 * new object, and nothing is cached here. On failure, most getters that declare Exception throw
 * UnsupportInterfaceException, and the others print a stack trace and return null.
 */
package com.dralero.mid.imp.socketimp;

import java.lang.reflect.Method;

import android.content.Context;

import com.dralero.mid.inf.AutoCheckInf;
import com.dralero.mid.inf.CashierSysInf;
import com.dralero.mid.inf.EnMagCardDevInf;
import com.dralero.mid.inf.ExternalPINPadInf;
import com.dralero.mid.inf.FelicaDevInf;
import com.dralero.mid.inf.HsM1CardInf;
import com.dralero.mid.inf.HsmDevInf;
import com.dralero.mid.inf.ICCard2DevInf;
import com.dralero.mid.inf.ICCardDevInf;
import com.dralero.mid.inf.ICCardFinancialAppCmdInf;
import com.dralero.mid.inf.ICCardFinancialKernelCmdInf;
import com.dralero.mid.inf.ICCardLoadToKernelRequstCmdInf;
import com.dralero.mid.inf.IdCardReader;
import com.dralero.mid.inf.KeyEventInf;
import com.dralero.mid.inf.LcdManager;
import com.dralero.mid.inf.MEM1608CardDevInf;
import com.dralero.mid.inf.MEMAT24C02CardDevInf;
import com.dralero.mid.inf.MEMCard2DevInf;
import com.dralero.mid.inf.MEMCardDevInf;
import com.dralero.mid.inf.MagCardDevInf;
import com.dralero.mid.inf.MifareDevInf;
import com.dralero.mid.inf.ModemInf;
import com.dralero.mid.inf.OledDevInf;
import com.dralero.mid.inf.OneCardSolutionInf;
import com.dralero.mid.inf.PINPadDevInf;
import com.dralero.mid.inf.PINPadGlobalNorKeyUtilInf;
import com.dralero.mid.inf.PINPadNorKeyDevInf;
import com.dralero.mid.inf.PSAMDevinf;
import com.dralero.mid.inf.PrinterDevInf;
import com.dralero.mid.inf.RFIDDevInf;
import com.dralero.mid.inf.ScreenTouchListener;
import com.dralero.mid.inf.SerialPort7Inf;
import com.dralero.mid.inf.SerialPortInf;
import com.dralero.mid.inf.ShellMoniter;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.inf.SystemUtilInf;
import com.dralero.mid.inf.TextToSpeechInf;
import com.dralero.mid.inf.UpdateM3Inf;
import com.dralero.mid.inf.UpdateUtil;
import com.dralero.mid.inf.UsbSerialPortInf;
import com.dralero.mid.inf.VFDCustomDisplayDevInf;
import com.dralero.mid.inf.XZF10PINPadInf;
import com.dralero.mid.util.VersionHelper;

public class DeviceFactory {
	/**
	 * Application context passed to every version-2 constructor. It is null until setCtx is
	 * called, and in that case null is passed to the constructors as is.
	 */
	private static Context ctx;
	
	/**
	 * Every getter calls this once per call and does not keep the result, so each getter uses
	 * whatever VersionHelper returns at that moment. Only 1 and 2 select an implementation.
	 */
	private static int choseVersion() {
		return VersionHelper.getInstance().getVersion();
	}

	/**
	 * Uses the ctx parameter, not the static field, and calls LcdManagerImp.getInstance directly
	 * instead of through reflection. Any failure prints a trace and returns null. Version 2 and
	 * unknown versions also return null, so callers must check for null.
	 */
	public static LcdManager getLcdManager(Context ctx) {
		LcdManager inf = null;
		switch (choseVersion()) {
			case 1:
				try {
					// Class.forName loads and initializes ShellmoniterImp and then LcdManagerImp
					// before getInstance runs. If either class cannot be found or initialized, the
					// exception skips getInstance and inf stays null.
					Class.forName("com.dralero.mid.imp.socketimp.ShellmoniterImp");
					Class.forName("com.dralero.mid.imp.socketimp.LcdManagerImp");
					inf = LcdManagerImp.getInstance(ctx);
				} catch (Exception e) {
					// Prints the trace of a new UnsupportInterfaceException, not e, so the printed
					// trace does not show the actual cause.
					new UnsupportInterfaceException().printStackTrace();
				}
				break;
	
			default:
				break;
		}
		return inf;
	}

	/**
	 * Any reflection failure becomes UnsupportInterfaceException, and the original exception is
	 * dropped. That covers a missing class, a missing constructor, a failing constructor, or a
	 * ClassCastException from a class that does not implement MagCardDevInf. Unknown versions
	 * return null without throwing.
	 */
	public static MagCardDevInf getMagCardDev() throws Exception {
		MagCardDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (MagCardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.MagCardDevSocketImp").newInstance();
				break;
			// The v8 class must have a public constructor taking exactly one Context.
			// getConstructor matches parameter types exactly, so a constructor with any other
			// signature raises NoSuchMethodException, which is rethrown below.
			case 2:
				inf = (MagCardDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.MagCardDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	public static ICCardDevInf getICCardDev() throws Exception {
		ICCardDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (ICCardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.ICCardDevSocketImp")
						.newInstance();
				break;
			case 2:
				inf = (ICCardDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.ICCardDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			// Unlike getMagCardDev, this prints the real cause before replacing it with
			// UnsupportInterfaceException.
			e.printStackTrace();
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	public static PINPadDevInf getPINPadDev() throws Exception {
		PINPadDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				// Initializes SystemDevSocketImp before the PIN pad class is created. If that
				// class fails to load, no PIN pad object is made and the catch throws
				// UnsupportInterfaceException.
				Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
				inf = (PINPadDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.PinPadDevSocketImp")
						.newInstance();
				break;
			case 2:
				inf = (PINPadDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.PinPadDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}
	
	/**
	 * The try covers only the version-1 branch, so the version-2 Exception below reaches the
	 * caller unchanged and is not wrapped.
	 */
	public static PINPadNorKeyDevInf getPINPadNorKeyDev() throws Exception {
		PINPadNorKeyDevInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (PINPadNorKeyDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.PINPadNorKeyDevSocketImp")
						.newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			// Throws a plain Exception, not UnsupportInterfaceException, so a caller that catches
			// only UnsupportInterfaceException will not catch this one.
			throw new Exception("未实现PINPadNorKeyDev设备");
		default:
			inf = null;
		}
		return inf;
		
	}

	/**
	 * Never throws. A reflection failure prints e and returns null, and version 2 and unknown
	 * versions fall through with inf still null.
	 */
	public static PINPadGlobalNorKeyUtilInf getPINPadGlobalNkeyUtil() {
		PINPadGlobalNorKeyUtilInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (PINPadGlobalNorKeyUtilInf) Class.forName(
						"com.dralero.mid.imp.socketimp.PINPadGlobalNorKeyUtil").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:

			break;
		default:

		}

		return inf;
	}

	/**
	 * Never throws. Version 1 failures print a new exception's trace instead of the cause, and
	 * every other version returns null.
	 */
	public static IdCardReader getIdCardDev() {
		IdCardReader inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (IdCardReader) Class.forName("com.dralero.mid.imp.socketimp.IdCardReaderImp")
						.newInstance();
			} catch (Exception e) {
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:

			break;
		default:
			break;
		}
		return inf;
	}

	/**
	 * Initializes RFIDDevSocketImp before creating the Mifare object. A failure in either class
	 * surfaces as UnsupportInterfaceException.
	 */
	public static MifareDevInf getMifrareDev() throws Exception {
		MifareDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp");
				inf = (MifareDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.MifareDevSocketImp").newInstance();
				break;
			case 2:
				inf = (MifareDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.MifareDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * PSAMDevID is forwarded unchanged. newInstance boxes it to Byte, and reflection unboxes it
	 * into the byte parameter. For example, with version 2, getPSAMCardDev((byte) 1) runs the v8
	 * constructor (Context, byte) with ctx and 1. If the constructor signature does not match,
	 * UnsupportInterfaceException is thrown after the trace is printed.
	 */
	public static PSAMDevinf getPSAMCardDev(byte PSAMDevID) throws Exception {
		PSAMDevinf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (PSAMDevinf) Class.forName(
						"com.dralero.mid.imp.socketimp.PSAMDevSocketImp").getConstructor(byte.class)
						.newInstance(PSAMDevID);
				break;
			case 2:
				inf = (PSAMDevinf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.PSAMDevSocketImp")
						.getConstructor(Context.class, byte.class).newInstance(ctx, PSAMDevID);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Builds the RFID object directly. getMifrareDev only initializes this class and does not keep
	 * an instance of it.
	 */
	public static RFIDDevInf getRFIDDev() throws Exception {
		RFIDDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (RFIDDevInf) Class.forName("com.dralero.mid.imp.socketimp.RFIDDevSocketImp")
						.newInstance();
				break;
			case 2:
				inf = (RFIDDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.RFIDDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Same pattern as the other card devices. Failures throw UnsupportInterfaceException without
	 * the cause, and unknown versions return null.
	 */
	public static KeyEventInf getKeyEventInf() throws Exception {
		KeyEventInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (KeyEventInf) Class.forName(
						"com.dralero.mid.imp.socketimp.KeyEventSocketImp").newInstance();
				break;
			case 2:
				inf = (KeyEventInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.KeyEventSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Stores the application context, not the given one, so the static field does not keep a
	 * shorter-lived context such as an Activity alive. A null argument throws NullPointerException
	 * here.
	 */
	public static void setCtx(Context ctx) {
		DeviceFactory.ctx = ctx.getApplicationContext();
	}

	/**
	 * Never throws. On failure it prints both the real cause and a new UnsupportInterfaceException
	 * trace, then returns null.
	 */
	public static FelicaDevInf getFelicaDev() {
		FelicaDevInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (FelicaDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.FelicaDevSocketImp").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:

			break;
		default:
			break;
		}
		return inf;
	}

	/**
	 * Same handling as getFelicaDev. Only version 1 can return a non-null object.
	 */
	public static HsM1CardInf getHsM1Card() {
		HsM1CardInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (HsM1CardInf) Class.forName("com.dralero.mid.imp.socketimp.HsM1CardImp")
						.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:

			break;
		default:
			break;
		}
		return inf;
	}

	/**
	 * Calls the static getInstance(Context) method by reflection, passing null as the receiver
	 * because the method is static. It uses the ctx parameter, not the stored field. An exception
	 * thrown inside getInstance arrives wrapped in InvocationTargetException and is only printed.
	 */
	public static TextToSpeechInf getTextToSppechDev(Context ctx) {
		TextToSpeechInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				Method m = Class.forName(
						"com.dralero.mid.imp.socketimp.TextToSpeachImp").getMethod(
						"getInstance", Context.class);
				inf = (TextToSpeechInf) m.invoke(null, ctx);
			} catch (Exception e) {
				e.printStackTrace();
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:

			break;
		default:
			break;
		}
		return inf;
	}

	/**
	 * Checks no version at all, so HsmDevImp is tried on every device. A failure prints traces and
	 * returns null.
	 */
	public static HsmDevInf getHsmDev() {
		HsmDevInf inf = null;
		try {
			inf = (HsmDevInf) Class.forName("com.dralero.mid.imp.socketimp.HsmDevImp")
					.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			new UnsupportInterfaceException().printStackTrace();
		}
		return inf;
	}
	
	/**
	 * Version 2 throws a plain Exception, and unknown versions return null. A version-1 reflection
	 * failure throws UnsupportInterfaceException.
	 */
	public static ShellMoniter getShellMoniter() throws Exception {
		ShellMoniter inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (ShellMoniter) Class.forName(
						"com.dralero.mid.imp.socketimp.ShellmoniterImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException(); 
			}
			break;
		case 2:
			throw new Exception("未实现shell模拟器");

		default:
			inf = null;
			break;
		}
		return inf ;
	}

	/**
	 * Same three-way outcome as getShellMoniter: an object for version 1, a plain Exception for
	 * version 2, and null otherwise.
	 */
	public static UpdateM3Inf getUpdateM3Inf() throws Exception {
		UpdateM3Inf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (UpdateM3Inf) Class.forName(
						"com.dralero.mid.imp.socketimp.UpdateM3Imp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException(); 
			}
			break;
		case 2:
			throw new Exception("未实现UpdateM3");

		default:
			inf = null;
			break;
		}
		return inf ;
	}
	

	/**
	 * Never throws. Only version 1 can produce an object. Failures print a new exception's trace,
	 * not the cause, and return null.
	 */
	public static SystemUtilInf getSystemUtil() {
		SystemUtilInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (SystemUtilInf) Class.forName(
						"com.dralero.mid.imp.socketimp.SystemUtilImp").newInstance();
			} catch (Exception e) {
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:

			break;
		default:
			break;
		}
		return inf;
	}

	/**
	 * inf starts as null, so the default branch can simply break and the method returns null for
	 * unknown versions.
	 */
	public static ICCardLoadToKernelRequstCmdInf getICCardLoadToKernelRequstCmdInf() throws Exception {
		ICCardLoadToKernelRequstCmdInf inf = null;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (ICCardLoadToKernelRequstCmdInf) Class
						.forName(
								"com.dralero.mid.imp.socketimp.ICCardLoadToKernelRequstCmdImp")
						.newInstance();
				break;
			case 2:
				inf = (ICCardLoadToKernelRequstCmdInf) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.ICCardLoadToKernelRequstCmdImp")
						.getConstructor(Context.class).newInstance(ctx);
	
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Version 1 uses the no-argument class and version 2 the Context constructor. Reflection
	 * failures are rethrown as UnsupportInterfaceException without the cause.
	 */
	public static ICCardFinancialAppCmdInf getICCardFinancialAppDev() throws Exception {
		ICCardFinancialAppCmdInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (ICCardFinancialAppCmdInf) Class
						.forName(
								"com.dralero.mid.imp.socketimp.ICCardFinancialAppCmdImp")
						.newInstance();
				break;
			case 2:
				inf = (ICCardFinancialAppCmdInf) Class
						.forName(
								"com.dralero.mid.imp.socketimp.v8.ICCardFinancialAppCmdImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Same structure as getICCardFinancialAppDev, but for the kernel command interface.
	 */
	public static ICCardFinancialKernelCmdInf getICCardFinancialKernelDev() throws Exception {
		ICCardFinancialKernelCmdInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (ICCardFinancialKernelCmdInf) Class
						.forName(
								"com.dralero.mid.imp.socketimp.ICCardFinancialKernelCmdImp")
						.newInstance();
				break;
			case 2:
				inf = (ICCardFinancialKernelCmdInf) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.ICCardFinancialKernelCmdImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Reflection failures in either version throw UnsupportInterfaceException. Unknown versions
	 * return null.
	 */
	public static MEMCardDevInf getMEMCardDev() throws Exception {
		MEMCardDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (MEMCardDevInf) Class
						.forName(
								"com.dralero.mid.imp.socketimp.MEMCardDevSocketImp")
						.newInstance();
				break;
			case 2:
				inf = (MEMCardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.MEMCardDevSocketImp").getConstructor(
						Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Identical dispatch for the AT24C02 memory card class pair.
	 */
	public static MEMAT24C02CardDevInf getMEMAT24C02CardDev() throws Exception {
		MEMAT24C02CardDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (MEMAT24C02CardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.MEMAT24C02CardDevSocketImp").newInstance();
				break;
			case 2:
				inf = (MEMAT24C02CardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.MEMAT24C02CardDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
		
	}

	/**
	 * Identical dispatch for the 1608 memory card class pair.
	 */
	public static MEM1608CardDevInf getMEM1608CardDev() throws Exception {
		MEM1608CardDevInf inf ;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (MEM1608CardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.MEM1608CardDevSocketImp").newInstance();
				break;
			case 2:
				inf = (MEM1608CardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.MEM1608CardDevSocketImp").getConstructor(
						Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Only version 1 builds an object. The try wraps that branch alone, so the version-2 Exception
	 * is thrown unwrapped.
	 */
	public static ICCard2DevInf getICCard2Dev() throws Exception {
		ICCard2DevInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (ICCard2DevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.ICCard2DevSocketImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		/**
		 * 暂未实现
		 */
		case 2:
			throw new Exception("无立式IC卡设备");
		default:
			inf = null;
			break;
		}
		return inf;
	}

	/**
	 * Unlike getICCard2Dev, this second memory card device has an implementation for both
	 * versions.
	 */
	public static MEMCard2DevInf getMEM2CardDev() throws Exception {
		MEMCard2DevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (MEMCard2DevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.MEMCard2DevSocketImp").newInstance();
				break;
			case 2:
				inf = (MEMCard2DevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.MEMCard2DevSocketImp").getConstructor(
						Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}
	
	/**
	 * Initializes SystemDevSocketImp before the printer class, in the same way as getPINPadDev. If
	 * it fails to load, no printer is created.
	 */
	public static PrinterDevInf getPrinterDev() throws Exception {
		PrinterDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
				inf = (PrinterDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.PrinterDevSocketImp").newInstance();
				break;
			case 2:
				inf = (PrinterDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.PrinterDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}

	/**
	 * Direct creation of the system device class that several other getters only initialize.
	 */
	public static SystemDevInf getSystemDev() throws Exception {
		SystemDevInf inf;
		try {
			switch (choseVersion()) {
			case 1:
				inf = (SystemDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.SystemDevSocketImp").newInstance();
				break;
			case 2:
				inf = (SystemDevInf) Class
						.forName("com.dralero.mid.imp.socketimp.v8.SystemDevSocketImp")
						.getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				inf = null;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return inf;
	}
	
	/**
	 * Version 2 throws a plain Exception. Version 1 failures become UnsupportInterfaceException,
	 * and unknown versions return null.
	 */
	public static AutoCheckInf getAutoCheck() throws Exception {
		AutoCheckInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (AutoCheckInf) Class.forName(
						"com.dralero.mid.imp.socketimp.AutoCheckImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现自动检测");
		default:
			inf = null;
		}
		return inf;
	}
	
	/**
	 * Same pattern as getAutoCheck, for the EnMagCardDevInf implementation.
	 */
	public static EnMagCardDevInf getEnMagCardDev() throws Exception {
		EnMagCardDevInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (EnMagCardDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.EnMagCardDevSocketImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现EnMagCardDev设备");
		default:
			inf = null;
		}
		return inf;
	}
	
	/**
	 * The only getter that has no version-1 implementation. The version-2 reflection is not inside
	 * a try, so exceptions such as ClassNotFoundException or InvocationTargetException reach the
	 * caller as they are, not as UnsupportInterfaceException. portNo is boxed and passed to the
	 * (Context, int) constructor.
	 */
	public static UsbSerialPortInf getUsbSerialPort(int portNo) throws Exception {
		UsbSerialPortInf inf;
		switch (choseVersion()) {
		case 1:
			throw new Exception("未实现usb设备");
		case 2:
			inf = (UsbSerialPortInf) Class
					.forName("com.dralero.mid.imp.socketimp.v8.UsbSerialPortSocketImp")
					.getConstructor(Context.class, int.class).newInstance(ctx,portNo);
			break;
		default:
			inf = null;
			break;
		}
		return inf;
	}
	
	public static VFDCustomDisplayDevInf getCustomDisplayDev() throws Exception {
		VFDCustomDisplayDevInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				// Initializes SerialPort2Native from the dev_manager package before the display
				// class. A failure there means the display object is never created.
				Class.forName("com.dralero.dev_manager.SerialPort2Native");
				inf = (VFDCustomDisplayDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.VFDCustomDisplayImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现客显接口");
		default:
			inf = null;
			break;
		}
		return inf;
	}
	
	public static OneCardSolutionInf getOneCardSolutionDev() throws Exception {
		OneCardSolutionInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				// Same preload of SerialPort2Native as getCustomDisplayDev, followed by creation
				// of OneCardSolutionImp.
				Class.forName("com.dralero.dev_manager.SerialPort2Native");
				inf = (OneCardSolutionInf) Class.forName(
						"com.dralero.mid.imp.socketimp.OneCardSolutionImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现一卡通接口");
		default:
			inf = null;
			break;
		}
		return inf;
	}
	
	/**
	 * Version 1 only. Version 2 throws a plain Exception, and unknown versions return null.
	 */
	public static CashierSysInf getCashierSystem() throws Exception {
		CashierSysInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (CashierSysInf) Class.forName(
						"com.dralero.mid.imp.socketimp.CashierSysImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现收银接口");
		default:
			inf = null;
			break;
		}
		return inf;
	}
	
	/**
	 * Never throws. Only version 1 can produce an object, and failures print a new exception's
	 * trace and return null.
	 */
	public static OledDevInf getOledDev() {
		OledDevInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (OledDevInf) Class.forName(
						"com.dralero.mid.imp.socketimp.OledDevImp").newInstance();
			} catch (Exception e) {
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:
			break;
		default:
			break;
		}
		return inf;
	}
	
	/**
	 * inf starts as null, so unknown versions fall through to the return. Version 2 throws a plain
	 * Exception before reaching it.
	 */
	public static SerialPort7Inf getSerialPort7Inf() throws Exception {
		SerialPort7Inf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (SerialPort7Inf) Class.forName(
						"com.dralero.mid.imp.socketimp.SerialPoart7Imp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现串口7测试");
		default:
			break;
		}
		return inf;
	}

	/**
	 * Same three outcomes as getSerialPort7Inf, but using SerialPortSocketImp.
	 */
	public static SerialPortInf getSerialPortDev() throws Exception {
		SerialPortInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (SerialPortInf) Class.forName("com.dralero.mid.imp.socketimp.SerialPortSocketImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现串口接口");
		default:
			break;
		}
		return inf;
	}
	
	/**
	 * Never throws. Only version 1 yields an object, and failures print a new exception's trace.
	 */
	public static UpdateUtil getUpdateMid2Util() {
		UpdateUtil inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (UpdateUtil) Class.forName("com.dralero.mid.imp.socketimp.UpdateUtilImp").newInstance();
			} catch (Exception e) {
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:
			break;
		default:
			break;
		}
		return inf;
	}
	
	/**
	 * Never throws. Version 2 and unknown versions return null, as does a failed version-1
	 * creation.
	 */
	public static ModemInf getModemDev() {
		ModemInf inf = null;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (ModemInf) Class.forName("com.dralero.mid.imp.socketimp.ModemImp").newInstance();
			} catch (Exception e) {
				new UnsupportInterfaceException().printStackTrace();
			}
			break;
		case 2:
			
			break;
		default:
			break;
		}
		return inf;
	}
	
	/**
	 * Supports both versions. The whole switch is inside the try, so any reflection failure
	 * becomes UnsupportInterfaceException. Unknown versions return null.
	 */
	public static ScreenTouchListener getScreenTouchListener() throws Exception {
		ScreenTouchListener ctl = null;
		try {
			switch (choseVersion()) {
			case 1:
				ctl = (ScreenTouchListener) Class.forName(
						"com.dralero.mid.imp.socketimp.ScreenOnTouchListsnerSocketImp").newInstance();
				break;
			case 2:
				ctl = (ScreenTouchListener) Class.forName(
						"com.dralero.mid.imp.socketimp.v8.ScreenOnTouchListsnerSocketImp").getConstructor(Context.class).newInstance(ctx);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new UnsupportInterfaceException();
		}
		return ctl;
	}

	/**
	 * Initializes SerialPort7Native and then SystemDevSocketImp before the external PIN pad class.
	 * If either fails, no object is built and UnsupportInterfaceException is thrown.
	 */
	public static ExternalPINPadInf getExternalPINPadDev() throws Exception {
		ExternalPINPadInf inf ;
		switch (choseVersion()) {
			case 1:
				try {
					Class.forName("com.dralero.dev_manager.SerialPort7Native");
					Class.forName("com.dralero.mid.imp.socketimp.SystemDevSocketImp");
					inf = (ExternalPINPadInf) Class.forName(
							"com.dralero.mid.imp.socketimp.ExternalPINPadDevSocketImp").newInstance();
				} catch (Exception e) {
					throw new UnsupportInterfaceException();
				}
				break;
			case 2:
				throw new Exception("未实现外置密码键盘");
			default:
				inf = null;
		}
		return inf;
	}

	/**
	 * Version 1 only. The try covers that branch alone, so the version-2 Exception is thrown
	 * unwrapped, and unknown versions return null.
	 */
	public static XZF10PINPadInf getXZF10PINPadDev() throws Exception {
		XZF10PINPadInf inf;
		switch (choseVersion()) {
		case 1:
			try {
				inf = (XZF10PINPadInf) Class.forName(
						"com.dralero.mid.imp.socketimp.XZF10PINPadDevSocketImp").newInstance();
			} catch (Exception e) {
				throw new UnsupportInterfaceException();
			}
			break;
		case 2:
			throw new Exception("未实现XZF10密码键盘");
		default:
			inf = null;
			break;
		}
		return inf;
	}

}
