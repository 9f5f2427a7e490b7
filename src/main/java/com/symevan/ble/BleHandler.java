package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.symevan.AppContext;
import com.symevan.CommandCodes;
import com.symevan.ServiceDiscoverListener;
import com.symevan.DisconnectListener;
import com.symevan.DataAvailableListener;
import com.symevan.LeScanCallbackImpl;
import com.symevan.StopScanRunnable;
import com.symevan.ScanTimeoutRunnable;
import com.symevan.WriterRunnable;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.CardDetected;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BleHandler extends EMVHandler {

	private static String TAG = BleHandler.class.getSimpleName();

	private static final String UUID_SERVICE = "11112233-4455-6677-8899-aabbccddeeff";
	private static final String UUID_SERVICE_1 = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private static final String UUID_SERVICE_2 = "0000ffd0-0000-1000-8000-00805f9b34fb";
	private static final String UUID_READ = "0000ffe2-0000-1000-8000-00805f9b34fb";
	private static final String UUID_READ_1 = "0000ffd1-0000-1000-8000-00805f9b34fb";
	private static final String UUID_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeClass mBLE;
	private Handler mHandler = new Handler();
	private static final long SCAN_PERIOD = 10000;
	private BluetoothGattCharacteristic readCharacteristic = null;
	private BluetoothGattCharacteristic writeCharacteristic = null;
	private SerialWriter writer = null;
	private boolean mScanning;

	/**
	 * The listener list is iterated with a fail-fast ArrayList iterator. Adding or removing
	 * listeners from inside a callback throws ConcurrentModificationException.
	 */
	private List blelisteners = new ArrayList();
	private int retryCount = 1;
	private int timeout = 3;
	private String lastResponse = null;
	private boolean connected = false;

	private StringBuffer data = new StringBuffer();
	private int dataLen = -1;
	private String _pan = "";
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	private String _exp = "";
	private String _magT = "3f4d414754";
	private String _magE = "3f4d414745";
	private String _magP = "3f4d414750";
	private String _magD = "3f4d414744";
	private String _magERR = "3f4d4147455252";
	private boolean _debug = false;
	private String _magAllData = "";
	private Context _context;
	private String mac = "";
	private boolean autoScan = true;
	private SharedPreferences _sp = null;
	private boolean _loadFlag = false;
	private AppContext _app;
	private boolean _isManual = false;
	private String _clear = "23fe23";
	private String _enEnd = "3f50494e4b";

	public BleHandler(Context context) {
		super(context);
		this._context = context;
		this._sp = this._context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		this._app = new AppContext(_context, this);
	}

	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new ServiceDiscoverListener(this);
	private BluetoothLeClass.OnDisconnectListener mDisconnect = new DisconnectListener(this);
	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DataAvailableListener(this);

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new LeScanCallbackImpl(this);

	public static BluetoothLeClass getBluetoothLe(BleHandler handler) {
		return handler.mBLE;
	}

	public static String getLogTag() {
		return TAG;
	}

	/**
	 * 处理设备上报的数据：数据包以25开头，随后为长度字节（FF时再加下一字节），拼包完整后再解析
	 * 
	 * @param handler
	 * @param received
	 */
	public static void handleReceivedData(BleHandler handler, String received) {
		// These two combined sequences count as removal whether or not a packet is being
		// assembled. The buffer is reset and any running EMV work is cancelled.
		if (!received.endsWith("2503ff3f2503373f") && !received.equals("2503373f2503ff3f")) {
			if (received.startsWith("25") && handler.data.length() == 0) {
				handler.data.append(received);
			} else {
				// A fragment is kept only as a continuation of a buffer that began with "25".
				// Anything else is logged and dropped, and the buffer is left as it was.
				if (handler.data.length() <= 0 || !handler.data.toString().startsWith("25")) {
					Log.e(TAG, "\u65e0\u6548\u6570\u636e:" + received);
					return;
				}
				handler.data.append(received);
			}
			// The length is read once, when at least 4 hex chars are buffered. Byte FF means a
			// second length byte follows and is added to 255. The total is doubled to count hex
			// chars, so "2503" gives 6 and "25FF10" gives (255 + 16) * 2 = 542.
			if (handler.dataLen <= 0 && handler.data.length() >= 4) {
				handler.dataLen = Integer.parseInt(handler.data.substring(2, 4), 16);
				if (handler.dataLen == 255) {
					handler.dataLen += Integer.parseInt(handler.data.substring(4, 6), 16);
				}
				handler.dataLen *= 2;
			}
			// Complete when dataLen equals the buffer minus the leading "25". For example,
			// "2503363f" has length byte 03, so dataLen is 6 and the 8-char buffer minus 2 is 6.
			// The payload then starts at index 4, after "25" and the length byte.
			if (handler.dataLen > 0 && handler.dataLen < 510 && handler.dataLen == handler.data.length() - 2) {
				if (handler.data.toString().equals("2503363f")) {
					try {
						// Blocks the calling thread for 500 ms before INSERTED is reported.
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.notifyCardDetected(CardDetected.INSERTED);
				} else if (handler.data.toString().equals("2503373f")) {
					handler.notifyCardDetected(CardDetected.REMOVED);
				} else if (handler.data.toString().endsWith(handler._magERR)) {
					handler.notifyCardDetected(CardDetected.MAGERR);
				} else {
					handler.parseMagData(handler.data.substring(4));
					handler.onParseData(handler.data.substring(4));
				}
				handler.data.setLength(0);
				handler.dataLen = -1;
			} else if (handler.dataLen > 0 && handler.dataLen >= 510 && handler.dataLen == handler.data.length() - 4) {
				handler.parseMagData(handler.data.substring(6));
				handler.onParseData(handler.data.substring(6));
				handler.data.setLength(0);
				handler.dataLen = -1;
			} else if (handler.dataLen > 0 && handler.dataLen < 510 && handler.data.length() - 2 > handler.dataLen) {
				handler.onParseData(null);
				handler.data.setLength(0);
				handler.dataLen = -1;
			} else if (handler.dataLen > 0 && handler.dataLen >= 510 && handler.data.length() - 4 > handler.dataLen) {
				handler.onParseData(null);
				handler.data.setLength(0);
				handler.dataLen = -1;
			}
		} else {
			handler.notifyCardDetected(CardDetected.REMOVED);
			handler.data.setLength(0);
			handler.dataLen = -1;
			if (handler.isRunning()) {
				handler.cancel();
			}
		}
	}

	/**
	 * 查找可用的服务及读写特征值，找到后开启通知并创建写入器
	 * 
	 * @param handler
	 * @param list
	 * @param gatt
	 */
	public static void handleServicesDiscovered(BleHandler handler, List list, BluetoothGatt gatt) {
		handler._isManual = false;
		if (list != null && list.size() > 0) {
			BluetoothGattService ffdService = null;
			BluetoothGattService ffeService = null;
			BluetoothGattService customService = null;
			for (BluetoothGattService gattService : (List<BluetoothGattService>) list) {
				Log.d(TAG, "service UUID:" + gattService.getUuid().toString());
				if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE_1)) {
					ffeService = gattService;
				}
				if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE_2)) {
					ffdService = gattService;
				}
				if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE)) {
					customService = gattService;
				}
			}
			// A connection is usable with the custom service alone, or with both ffe and ffd. The
			// custom service takes precedence when present.
			if (customService == null && (ffeService == null || ffdService == null)) {
				Log.d(TAG, "do not find available service...");
				handler.notifyConnectionChanged(false);
				return;
			}
			if (customService != null) {
				for (BluetoothGattCharacteristic characteristic : customService.getCharacteristics()) {
					Log.d(TAG, "chars UUID:" + characteristic.getUuid().toString());
					if (characteristic.getUuid().toString().equals(UUID_READ)) {
						handler.readCharacteristic = characteristic;
						Log.e(TAG, "find available readCharacteristic...");
						gatt.setCharacteristicNotification(handler.readCharacteristic, true);
						// The first descriptor is taken as the one that enables notifications. A
						// characteristic with no descriptors throws here.
						BluetoothGattDescriptor descriptor = handler.readCharacteristic.getDescriptors().get(0);
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor);
						continue;
					}
					if (characteristic.getUuid().toString().equals(UUID_WRITE)) {
						handler.writeCharacteristic = characteristic;
						Log.e(TAG, "find available writeCharacteristic...");
					}
				}
			} else {
				for (BluetoothGattCharacteristic characteristic : ffeService.getCharacteristics()) {
					Log.d(TAG, "chars UUID:" + characteristic.getUuid().toString());
					if (characteristic.getUuid().toString().equals(UUID_READ)) {
						handler.readCharacteristic = characteristic;
						Log.e(TAG, "find available readCharacteristic...");
						// When the ffd service has its own read characteristic, it is the one
						// subscribed below and it overwrites readCharacteristic. This keeps the
						// path to a single notification descriptor write.
						if (ffdService.getCharacteristic(UUID.fromString(UUID_READ_1)) == null) {
							gatt.setCharacteristicNotification(handler.readCharacteristic, true);
							BluetoothGattDescriptor descriptor = handler.readCharacteristic.getDescriptors().get(0);
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
						}
						continue;
					}
					if (characteristic.getUuid().toString().equals(UUID_WRITE)) {
						handler.writeCharacteristic = characteristic;
						Log.e(TAG, "find available writeCharacteristic...");
					}
				}
				for (BluetoothGattCharacteristic characteristic : ffdService.getCharacteristics()) {
					Log.d(TAG, "chars UUID:" + characteristic.getUuid().toString());
					if (characteristic.getUuid().toString().equals(UUID_READ_1)) {
						handler.readCharacteristic = characteristic;
						Log.e(TAG, "find available readCharacteristic...");
						gatt.setCharacteristicNotification(handler.readCharacteristic, true);
						BluetoothGattDescriptor descriptor = handler.readCharacteristic.getDescriptors().get(0);
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(descriptor);
						continue;
					}
					// Both services may expose UUID_WRITE. The ffd one wins because it is visited
					// last.
					if (characteristic.getUuid().toString().equals(UUID_WRITE)) {
						handler.writeCharacteristic = characteristic;
						Log.e(TAG, "find available writeCharacteristic...");
					}
				}
			}
			if (handler.readCharacteristic != null && handler.writeCharacteristic != null) {
				// The writer exists only once both characteristics are found. Until then
				// writeCipherCode sends nothing.
				handler.writer = new SerialWriter(handler.mBLE, handler.writeCharacteristic);
				new Thread(new WriterRunnable(handler)).start();
				if (handler.mScanning) {
					handler.scanLeDevices(false);
				}
				return;
			}
			Log.d(TAG, "do not find available readCharacteristic or writeCharacteristic");
			handler.notifyConnectionChanged(false);
			return;
		}
		Log.e(TAG, "gattServices is null...");
		handler.notifyConnectionChanged(false);
	}

	public static void resetScanning(BleHandler handler, boolean flag) {
		handler.mScanning = false;
	}

	private void notifyCardDetected(CardDetected cdd) {
		for (Object ble : blelisteners) {
			BleListener l = (BleListener) ble;
			l.onCardDetected(cdd);
		}
	}

	/**
	 * The track, PAN and expiry fields are cleared on every call, so a failed parse leaves none of
	 * the previous card's data. An exception part way through can leave some fields set and skips
	 * SWIPED.
	 */
	private void parseMagData(String magData) {
		if (magData != null)
			try {
				_track1 = "";
				_track2 = "";
				_track3 = "";
				_pan = "";
				_exp = "";
				if (magData.endsWith(_magP)) {
					magData = StringUtils.covertHexToASCII(magData);
					int z = magData.indexOf("B");
					if (z >= 0) {
						int trackEnd = magData.indexOf("?");
						int panEnd = magData.indexOf("^");
						// Track 1 runs from "B" to the first "?". The PAN lies between "B" and the
						// first "^".
						_track1 = magData.substring(z, trackEnd);
						_pan = magData.substring(z + 1, panEnd);
					}
					int j = magData.indexOf(";");
					int m = magData.indexOf(";99");
					// A ";" that begins ";99" marks track 3, not track 2.
					if ((j >= 0) && (j != m)) {
						_track2 = magData.substring(j + 1, magData.indexOf("?", j));
						if (_pan.equals(""))
							_pan = magData.substring(j + 1, magData.indexOf("="));
					}
					if (m >= 0) {
						_track3 = magData.substring(m + 1, magData.lastIndexOf("?") - 1);
					}
					notifyCardDetected(CardDetected.SWIPED);
				} else if (magData.endsWith(_magD)) {
					// The part before the _magD marker is triple-DES decrypted and then turned to
					// ASCII. _magAllData keeps the decrypted text.
					magData = StringUtils.covertHexToASCII(
							MessageDigestUtils.decodeTripleDES(magData.substring(0, magData.indexOf(_magD)), "TRACK_DES_KEY_PLACEHOLDER"));
					this._magAllData = magData;
					int z = magData.indexOf("B");
					if (z >= 0) {
						int trackEnd = magData.indexOf("?");
						int panEnd = magData.indexOf("^");
						_track1 = magData.substring(z, trackEnd);
						_pan = magData.substring(z + 1, panEnd);
					}
					int j = magData.indexOf(";");
					int m = magData.indexOf(";99");
					if ((j >= 0) && (j != m)) {
						_track2 = magData.substring(j + 1, magData.indexOf("?", j));
						if (_pan.equals("")) {
							_pan = magData.substring(j + 1, magData.indexOf("="));
						}
					}
					if (m >= 0) {
						_track3 = magData.substring(m + 1, magData.lastIndexOf("?"));
					}

					notifyCardDetected(CardDetected.SWIPED);
				} else if (magData.endsWith(_magE)) {
					_magAllData = magData.substring(0, magData.indexOf(_magE));
					notifyCardDetected(CardDetected.SWIPED);
				} else if (magData.endsWith(_magT)) {
					_magAllData = magData.substring(0, magData.indexOf(_magT));
					notifyCardDetected(CardDetected.SWIPED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, e.getMessage());
			}
	}

	private void scanLeDevices(boolean enable) {
		if (enable) {
			mHandler.post(new StopScanRunnable(this));
			// Scanning is stopped after 10 s by ScanTimeoutRunnable.
			mHandler.postDelayed(new ScanTimeoutRunnable(this), 10000L);
			this.mScanning = true;
			this.mBluetoothAdapter.startLeScan(this.mLeScanCallback);
		} else {
			this.mScanning = false;
			this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
			// Every scan stop through this method fires onFinishedDiscovery; connect() stops the
			// scan without it.
			for (Object ble : blelisteners) {
				BleListener l = (BleListener) ble;
				l.onFinishedDiscovery();
			}
		}
	}

	public static void handleDisconnect(BleHandler handler) {
		handler.connected = false;
		// Dropping a half-built packet keeps it from being joined to data from the next
		// connection.
		handler.data.setLength(0);
		handler.dataLen = -1;
		for (Object ble : handler.blelisteners) {
			BleListener l = (BleListener) ble;
			l.onDisconnect();
		}
	}

	public static void reconnectDevice(BleHandler handler, boolean result) {
		handler.notifyConnectionChanged(true);
	}

	/**
	 * Only true notifies listeners. Passing false just clears the flag.
	 */
	private void notifyConnectionChanged(boolean connected) {
		this.connected = connected;

		if (connected) {
			this._isManual = false;
			for (Object ble : blelisteners) {
				BleListener l = (BleListener) ble;
				l.onConnected();
			}
		}
	}

	public static boolean isManualDisconnect(BleHandler handler) {
		return handler._isManual;
	}

	public static List getListeners(BleHandler handler) {
		return handler.blelisteners;
	}

	public static boolean isScanning(BleHandler handler) {
		return handler.mScanning;
	}

	public static BluetoothAdapter getBluetoothAdapter(BleHandler handler) {
		return handler.mBluetoothAdapter;
	}

	public static BluetoothAdapter.LeScanCallback getLeScanCallback(BleHandler handler) {
		return handler.mLeScanCallback;
	}

	public static boolean hasLoaded(BleHandler handler) {
		return handler._loadFlag;
	}

	public static AppContext getAppContext(BleHandler handler) {
		return handler._app;
	}

	public static void saveLoaded(BleHandler handler) {
		SharedPreferences.Editor editor = handler._sp.edit();
		editor.putBoolean("hasLoad", true);
		editor.commit();
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 */
	public void addBleListener(BleListener listener) {
		this.blelisteners.add(listener);
	}

	/**
	 * 取消连接
	 */
	public void cancelConnect() {
		if (this.mScanning)
			scanLeDevices(false);
		// Set before disconnecting so the flag read through isManualDisconnect is already true
		// when the disconnect is handled.
		this._isManual = true;
		this.mBLE.disconnect();
	}

	/**
	 * 关闭蓝牙连接
	 */
	public synchronized void close() {
		// Exceptions are swallowed so both fields are always nulled. Afterwards mBLE is null until
		// init() runs again.
		try {
			if (this.writer != null)
				this.writer.stop();
		} catch (Exception e) {
		}
		this.writer = null;
		try {
			if (this.mBLE != null)
				this.mBLE.close();
		} catch (Exception e) {
		}
		this.mBLE = null;
	}

	/**
	 * 连接蓝牙设备
	 * 
	 * @param bluetoothDevice
	 */
	public synchronized void connect(BluetoothDevice bluetoothDevice) {
		connect(bluetoothDevice.getAddress());
	}

	/**
	 * 连接设备mac地址
	 * 
	 * @param mac
	 */
	public synchronized void connect(String mac) {
		if (mac == null) {
			Log.e(TAG, "mac address is null...");
		} else {
			if (this.mScanning) {
				this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
				this.mScanning = false;
			}
			// Remembered for reConnect(). A null mac only logs.
			this.mac = mac;
			this.mBLE.connect(mac);
		}
	}

	/**
	 * 发送指令并等待设备响应，失败时重试
	 * 
	 * @param cipherCode
	 * @return String 设备响应数据
	 */
	@Override
	public String getDataWithCipherCode(String cipherCode) {
		// Makes retryCount + 1 attempts; the default of 1 gives 2. Each attempt polls every 20 ms
		// for up to timeout seconds, 3 by default.
		for (int i = this.retryCount + 1; i > 0; i--) {
			if (!isConnected())
				return null;
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
			// lastResponse is filled by onParseData on the receiving thread. It is cleared first
			// so that a reply to an earlier command is not taken as this one's.
			this.lastResponse = null;
			writeCipherCode(cipherCode);
			int t = 0;
			while ((this.lastResponse == null) && (t < this.timeout * 1000)) {
				try {
					Thread.sleep(20L);
				} catch (InterruptedException e) {
				}
				t += 20;
			}
			if ((this.lastResponse == null) || (this.lastResponse.equalsIgnoreCase(CommandCodes.FAIL_RESPONSE)) || (this.lastResponse.equalsIgnoreCase(CommandCodes.ERROR_RESPONSE))
					|| (this.lastResponse.equalsIgnoreCase(CommandCodes.INVALID_RESPONSE)))
				continue;
			return this.lastResponse;
		}
		// After the last attempt the caller may get null or one of the failure codes.
		return this.lastResponse;
	}

	/**
	 * 获取磁道数据
	 * 
	 * @return String
	 */
	public String getMagAllData() {
		return this._magAllData;
	}

	/**
	 * 获取刷卡时解密有效期
	 * 
	 * @return 有效期
	 */
	public String getMagExpDate() {
		String date = null;
		if (!this._exp.equals(""))
			date = this._exp;
		else if (!this._track2.equals("") && (this._track2 != null) && (this._track2.contains("="))) {
			int i = this._track2.indexOf("=") + 1;
			// Takes the 4 chars after the first "=" in track 2. For example, "1234=2512101" gives
			// "2512".
			date = this._track2.substring(i, i + 4);
		}
		return date;
	}

	/**
	 * 获取刷卡时解密卡号
	 * 
	 * @return 卡号
	 */
	public String getMagPan() {
		return this._pan;
	}

	/**
	 * 获取重试次数
	 * 
	 * @return 重试次数
	 */
	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * 获取超时时间
	 * 
	 * @return 超时时间（秒）
	 */
	@Override
	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * 获取解密磁道数据
	 * 
	 * @return 磁道1数据
	 */
	public String getTrack1Data() {
		return this._track1;
	}

	public String getTrack2Data() {
		return this._track2;
	}

	public String getTrack3Data() {
		return this._track3;
	}

	/**
	 * 初始化蓝牙连接
	 * 
	 * @return BleInitStatus
	 */
	public BleInitStatus init() {
		// Any early return leaves mBLE null.
		if (!this._context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
			Log.d(TAG, "BLE is not supported...");
			return BleInitStatus.UNSUPPORTED;
		}

		BluetoothManager mBluetoothManager = (BluetoothManager) this._context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (this.mBluetoothAdapter == null) {
			Log.d(TAG, "Bluetooth not supported...");
			return BleInitStatus.UNSUPPORTED;
		}

		if (!this.mBluetoothAdapter.isEnabled()) {
			// enable() returns before the adapter is on.
			this.mBluetoothAdapter.enable();
		}
		this.mBLE = new BluetoothLeClass(this._context);
		if (!this.mBLE.initialize()) {
			Log.e(TAG, "Unable to initialize Bluetooth...");
			return BleInitStatus.INITFAIL;
		}

		// Listeners are registered before any scan or connect, so no callback can arrive
		// unhandled.
		this.mBLE.setOnServiceDiscoverListener(this.mOnServiceDiscover);
		this.mBLE.setOnDataAvailableListener(this.mOnDataAvailable);
		this.mBLE.setOnDisconnectListener(this.mDisconnect);

		if (this.autoScan) {
			scanLeDevices(true);
		}

		// _loadFlag is read only here. saveLoaded() changes the stored value, but hasLoaded() does
		// not see it until init() runs again.
		this._loadFlag = this._sp.getBoolean("hasLoad", false);
		return BleInitStatus.SUCCESS;
	}

	public boolean isAutoScan() {
		return this.autoScan;
	}

	/**
	 * 是否连接
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isConnected() {
		return this.connected;
	}

	@Override
	public boolean isDebug() {
		return this._debug;
	}

	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	/**
	 * 销毁蓝牙连接
	 */
	@Override
	public void onDestroy() {
		this._isManual = true;
		close();
	}

	@Override
	public void onParseData(String data) {
		this.lastResponse = data;
		// null marks an invalid (overlong) packet
		if (data == null)
			return;
		// Pin pad data is either 6 hex chars framed by "23", the _clear value, or anything ending
		// in _enEnd. It goes to onPinPad instead of onParseData, but lastResponse has already been
		// set from it.
		if (((data.startsWith("23")) && (data.endsWith("23")) && (data.length() == 6)) || (data.equals(this._clear)) || (data.endsWith(this._enEnd))) {
			onPinPad(new PinPadEvent(data));
		} else {
			for (Object ble : this.blelisteners) {
				BleListener l = (BleListener) ble;
				l.onParseData(data);
			}
		}
	}

	/**
	 * 输入密码后事件
	 * 
	 * @param event
	 */
	public void onPinPad(PinPadEvent event) {
		for (Object ble : this.blelisteners) {
			BleListener l = (BleListener) ble;
			l.onPinPad(event);
		}
	}

	public void onStop() {
		this._isManual = true;
		this.mBLE.close();
	}

	/**
	 * 重新连接蓝牙设备
	 */
	public synchronized void reConnect() {
		if (!this.mac.equals("")) {
			Log.d(TAG, "call reConnect");
			this.mBLE.connect(this.mac);
		}
	}

	/**
	 * 删除监听器
	 * 
	 * @param listener
	 */
	public void removeBleListener(BleListener listener) {
		this.blelisteners.remove(listener);
	}

	/**
	 * 扫描蓝牙设备
	 */
	public void scanDevice() {
		scanLeDevices(true);
	}

	/**
	 * 设置自动扫描
	 * 
	 * @param isAutoScan
	 */
	public void setAutoScan(boolean isAutoScan) {
		this.autoScan = isAutoScan;
	}

	/**
	 * 设置是否开启调试
	 * 
	 * @param debug
	 */
	@Override
	public void setDebug(boolean debug) {
		this._debug = debug;
	}

	/**
	 * 设置重试次数
	 * 
	 * @param retryCount
	 * 
	 */
	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeout
	 */
	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 发送指令：02 + 指令 + 各字节异或校验值
	 * 
	 * @param cipherCode
	 */
	@Override
	public void writeCipherCode(String cipherCode) {
		// Commands are dropped silently when not connected or before the writer exists.
		if (isConnected() && this.writer != null) {
			cipherCode = cipherCode.replaceAll(" ", "");
			int t = 0;
			int length = cipherCode.length();
			for (int i = 0; i < length; i += 2) {
				if (i == 0)
					t = Integer.parseInt(cipherCode.substring(i, i + 2), 16);
				else {
					t ^= Integer.parseInt(cipherCode.substring(i, i + 2), 16);
				}
			}

			// The checksum is the XOR of every byte of the command, not counting "02", and is
			// always padded to two hex digits. "1020" gives 0x30 and is sent as "02102030"; "0102"
			// gives 3 and is sent as "02010203". An odd number of hex chars throws.
			if (Integer.toHexString(t).length() != 1)
				this.writer.send("02" + cipherCode + Integer.toHexString(t));
			else
				this.writer.send("02" + cipherCode + "0" + Integer.toHexString(t));
		}
	}
}
