/*
 * Implements the ID-card reader client over a Bluetooth RFCOMM link, as a single shared instance
 * built on the superclass's read pipeline. connectBt or connectedBt opens the socket and starts a
 * BtReaderThread, which hands incoming frames to dispatchPacket or handleUnicomPacket. Outgoing
 * data goes through doInBackground, which picks the framing from the thread's mode field. Each
 * request writes a frame and blocks on launchLatch until a handler stores its result in a shared
 * field and releases the latch. readCard needs this order: getDeviceInfo, device-key lookup,
 * authentication, session-key derivation, start command, read, then stop command.
 */
package com.cyrelio.sdk.union;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.bt.BtUnicomProto;
import com.cyrelio.sdk.bt.IBtConnectListener;
import com.cyrelio.sdk.bt.OnBluetoothListener;
import com.cyrelio.sdk.union.Keys.BaseKey;
import com.cyrelio.sdk.union.Keys.KeyFactory;
import com.cyrelio.sdk.utils.Base64;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;
import com.cyrelio.sdk.utils.ThreeDes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

public class BtReadClient extends KaerReadClient implements IBtConnectListener {

	/**
	 * Shared Bluetooth state: 0 means disconnected and 2 means connected, as set in connectBt,
	 * connectedBt and disconnectBt.
	 */
	public static long TIME = 0;
	private static BtReadClient instance;
	OnBluetoothListener listener;
	private String tag = "";
	private BluetoothSocket socket;
	private BluetoothDevice device;
	int reserved;
	BtReaderThread socketThread;
	/**
	 * Static, so every instance sees the same connection state.
	 */
	static int connState;

	private byte[] deviceKey;// 设备密钥
	private byte[] sessionKey;// 会话密钥

	private int port2 = 7443;

	private int cmdResult;// 命令执行结果
	protected String dInfo;// 设备信息

	private String className = getClass().getSimpleName();

	/**
	 * Twenty-four 0xFF bytes, a triple-DES key length; getDeviceInfo installs it as the session
	 * key when it takes the superclass path.
	 */
	private byte[] defaultKey = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/**
	 * Reset to false in newMessageBase; when set, readCard reports an unfinished read as code 188.
	 */
	boolean aborted;// 是否取消了读卡操作

	/**
	 * Written by the 0x12 handler in dispatchPacket and returned by sendPong once the latch
	 * releases.
	 */
	private byte[] response;// 设备返回的认证数据

	/**
	 * Status from the last handleDataWithCB call; dispatchPacket compares it with number to decide
	 * whether to add a trailing byte.
	 */
	private int lastStatus;// 最近一次数据处理的状态

	@Override
	protected String getReaderName() {
		String str = "";
		if (device != null)
			str = device.getName();
		return str;
	}

	@Override
	protected String getReaderMac() {
		String str = "";
		try {
			// Keeps the last six hex digits of the address, e.g. "AA:BB:CC:DD:EE:FF" gives
			// "DDEEFF"; any exception leaves the result empty.
			if (device != null)
				str = device.getAddress().replaceAll(":", "").substring(6);
		} catch (Exception e) {
		}
		return str;
	}

	@Override
	protected String getReaderVersion() {
		return mDeviceInfo == null ? "" : mDeviceInfo.hardwareVersion;// 读卡器版本
	}

	@Override
	protected int getReaderType() {
		return 2;
	}

	@Override
	protected String getSoftVersion() {
		return "android_5.8.1_201905291454";
	}

	private BtReadClient() {
		connState = 0;
	}

	public int getBtState() {
		return connState;
	}

	/**
	 * Returns true only when a connected reader thread was actually stopped.
	 */
	public boolean disconnectBt() {
		boolean flag = false;
		if (connState == 2 && socketThread != null) {
			connState = 0;
			this.socketThread.cancel();
			this.socketThread = null;
			flag = true;
		}
		return flag;
	}

	/**
	 * Created on the first call; connectServer passes this same instance to the superclass.
	 */
	public static BtReadClient getInstance() {
		if (instance == null)
			instance = new BtReadClient();
		return instance;
	}

	/**
	 * Chooses the framing: data sent as-is in mode 11 or when its first five bytes match A;
	 * wrapped in an encrypted 0x03 frame in mode 3; otherwise encoded by getCommandB.
	 */
	@Override
	protected synchronized void doInBackground(byte[] data) {
		if ((data.length > 5 && Arrays.equals(A, Arrays.copyOf(data, 5)))
				|| socketThread.mode == 11) {
			this.socketThread.write(data);
		} else if (socketThread.mode == 3) {
			this.socketThread.write(buildFrame((byte) 3, data));
		} else {
			this.socketThread.write(this.getCommandB(data));
		}
	}

	@Override
	protected int checkConAvailable() {
		int nRet = 0;
		if (connState != 2)
			nRet = 186;
		else if (socket == null)
			nRet = 187;
		return nRet;
	}

	/**
	 * Handles a frame by its command byte at index 1; payload drops the frame's final byte before
	 * use, and most cases release the waiting latch.
	 */
	void dispatchPacket(byte[] receiveData, byte[] payload) {
		switch (receiveData[1]) {
		// 0x11 carries the device-info text that getDeviceInfo waits for.
		case 17:
			if (payload != null) {
				LogUtils.i("bt receive 0x11 " + ByteUtils.formatData(payload));
				dInfo = new String(payload, 0, payload.length - 1);
			}
			cancelLatch();
			break;
		// 0x12 is the authentication reply, decrypted with the device key and later used by
		// readCard to derive the session key.
		case 18:
			LogUtils.i("bt receive 0x12 " + ByteUtils.formatData(payload, 256));
			byte[] body = Arrays.copyOf(payload, payload.length - 1);
			byte[] bytes = ThreeDes.decryptMode(deviceKey, body);
			LogUtils.i("bt receive 0x12 decrypt " + ByteUtils.formatData(bytes, 256));
			response = bytes;
			cancelLatch();
			break;
		// 0x13 carries card-read data encrypted with the session key; with no session key the body
		// goes to handleDataWithCB unchanged.
		case 19:
			byte[] sessionBody = Arrays.copyOf(payload, payload.length - 1);
			if (sessionKey != null) {
				LogUtils.i("" + ByteUtils.formatData(sessionBody, 256));
				bytes = ThreeDes.decryptMode(sessionKey, sessionBody);
				if (bytes != null) {
					LogUtils.i("" + ByteUtils.byteToHexString(bytes));
				} else {
					LogUtils.i("解密字符串为null");
					cancelLatch();
					break;
				}
				// Removes padding by its last byte's value, matching buildFrame: a last byte of 3
				// drops 3 bytes.
				sessionBody = Arrays.copyOf(bytes, bytes.length - bytes[bytes.length-1]);

				int len;
				// One extra zero byte is appended unless seed is below value and lastStatus is one
				// less than number.
				if ((seed < value) && (lastStatus + 1 == number))
					len = 0;
				else
					len = 1;

				byte[] dst = new byte[sessionBody.length + len];
				System.arraycopy(sessionBody, 0, dst, 0, sessionBody.length);
				lastStatus = handleDataWithCB(getCommandB(dst), dst);
				LogUtils.i("bt receive 0x13 " + lastStatus + " " + ByteUtils.formatData(sessionBody));
				// Statuses 3 and 5 ask for the next block by sending an empty request.
				if (lastStatus == 3) {
					this.doInBackground(new byte[] {});
				} else if (lastStatus == 5) {
					this.doInBackground(new byte[] {});
				} else if (lastStatus >= 7) {
					try {
						// Statuses from 7 up pick a stored Base64 command by offset, e.g. status 8
						// sends nCmdArr[1]; out-of-range statuses send nothing.
						if ((lastStatus - 7) < nCmdArr.length) {
							this.doInBackground(Base64
									.decode(nCmdArr[(lastStatus - 7)]));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				handleDataWithCB(null, sessionBody);
			}

			break;
		// 0x14 acknowledges the command sent by sendAndWait.
		case 20:
			LogUtils.i("bt receive 0x14 " + ByteUtils.formatData(payload));
			cmdResult = 0;
			cancelLatch();
			break;
		default:
			LogUtils.e("" + ByteUtils.formatData(payload));
			cancelLatch();

			break;
		}
	}

	/**
	 * Builds 0xBB, command, one-byte length, body, checksum; lengths above 255 wrap in the length
	 * byte.
	 */
	private byte[] buildFrame(byte cmd, byte[] bytes) {
		ByteArrayBuffer newPacket;
		int sum = 0;
		if (cmd == 3) {
			// 按8字节补齐后用会话密钥加密
			int pad_len = bytes.length % 8;
			// Pads to a multiple of 8 with bytes equal to the pad count: 5 bytes get three 0x03
			// bytes, and 8 bytes get eight 0x08 bytes.
			byte[] newBytes = new byte[bytes.length + (8 - pad_len)];
			System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
			for (int i = bytes.length; i < newBytes.length; i++) {
				newBytes[i] = (byte) (8 - pad_len);
			}
			LogUtils.i("" + ByteUtils.formatData(newBytes));
			bytes = ThreeDes.encryptMode(sessionKey, newBytes);
			LogUtils.i("" + ByteUtils.formatData(bytes));
		}

		newPacket = new ByteArrayBuffer(bytes.length + 3 + 1);
		newPacket.append((byte) 0xBB);
		newPacket.append(cmd);
		newPacket.append((byte) bytes.length);
		newPacket.append(bytes, 0, bytes.length);

		// The loop runs before the checksum byte is appended, so it sums from the command byte up
		// to, but not including, the last body byte; an empty 0x02 frame becomes BB 02 00 02.
		for (int i = 1; i < newPacket.length() - 1; i++)
			sum += newPacket.byteAt(i);

		newPacket.append((byte) (sum % 256));
		return newPacket.toByteArray();
	}

	/**
	 * Looks up the device key for a device-type string through KeyFactory; null when the type is
	 * empty or unknown.
	 */
	private byte[] connectSocket(String dinfo) {
		byte[] key = null;
		if (!TextUtils.isEmpty(dinfo)) {
			KeyFactory factoey = new KeyFactory();
			BaseKey baseKey = factoey.getKey(dinfo);
			if (baseKey != null) {
				key = baseKey.getKey();
			}
		}
		return key;
	}

	/**
	 * Sends the empty 0x02 authentication frame and waits up to 5 seconds; returns null if not
	 * connected or if no 0x12 reply arrived.
	 */
	private byte[] sendPong() {
		response = null;
		int result = checkConAvailable();
		if (result == 0) {
			byte[] bpong = buildFrame((byte) 2, new byte[] {});
			LogUtils.d("");
			socketThread.write(bpong);
			launchLatch(5);
		}

		return response;
	}

	/**
	 * Sends command 0x04 with one argument byte; returns 0 only if an 0x14 reply arrived in time,
	 * otherwise -1 or unchanged.
	 */
	private int sendAndWait(byte property) {
		cmdResult = -1;
		int result = checkConAvailable();
		if (result == 0) {
			byte[] bpong = buildFrame((byte) 4, new byte[] { property });
			LogUtils.d("");
			socketThread.write(bpong);
			launchLatch(5);// 延迟5秒
		}
		return cmdResult;
	}

	/**
	 * The device-name check selects either the superclass path with mode 7 and the default key, or
	 * the native path in mode 3 with no session key.
	 */
	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfo info = null;
		dInfo = null;
		int result = checkConAvailable();
		if (result == 0) {
			LogUtils.d("");
			if (device.getName().contains("")) {
				socketThread.mode = 7;
				sessionKey = defaultKey;
				return super.getDeviceInfo();
			} else {
				sessionKey = null;
			}
			socketThread.mode = 3;
			byte[] bpong = buildFrame((byte) 1, new byte[] {});
			socketThread.write(bpong);
			// Waits for the 0x11 handler to fill dInfo; if nothing arrives, null is returned.
			launchLatch(2);
		}

		if (dInfo != null) {
			info = parseDeviceInfo(dInfo);
		}

		return info;

	}

	/**
	 * The native path uses mode 11 only for the duration of the request and restores mode 3 after
	 * the wait.
	 */
	@Override
	public int ReadIMSI(byte slotNo, byte[] MnoType, byte[] imsi,
			byte[] imsiLen, byte[] imsiRecord, byte[] imsiRecordLen) {
		int rlt = checkConAvailable();
		if (rlt == 0) {
			lastReply = null;
			if (device.getName().contains("")) {
				socketThread.mode = 7;
				rlt = super.ReadIMSI(slotNo, MnoType, imsi, imsiLen,
						imsiRecord, imsiRecordLen);
				socketThread.mode = 3;
			} else {
				byte btslot = slotNo;
				// Slots 2 and 3 map to device slots 0 and 1; other values pass through.
				if (slotNo == 2) {
					btslot = 0;
				} else if (slotNo == 3) {
					btslot = 1;
				}

				byte[] btdata = BtUnicomProto.FormatDownLinkData((byte) 3,
						(byte) 10, new byte[] { btslot });
				socketThread.mode = 11;
				doInBackground(btdata);// 发送指令到后台命令队列
				launchLatch(5);// 延迟5秒
				socketThread.mode = 3;
				if (lastReply != null) {
					// A one-byte reply is an error status returned as the result.
					if (lastReply.length == 1) {
						return lastReply[0] & 0xff;
					}

					try {
						MnoType[0] = lastReply[0];

						if (lastReply[0] == 1) {

							imsiLen[0] = lastReply[1];
							if (imsiLen[0] > 0) {
								// IMSI starts at offset 5 when its length byte is 18, else at 2;
								// 15 bytes are always copied, e.g. length 15 takes bytes 2 to 16.
								System.arraycopy(lastReply, imsiLen[0] == 18 ? 5 : 2, imsi, 0, 0x0f);
							}

							// The record length follows the IMSI bytes: for length 15 it is at
							// index 17 and the record starts at 18.
							imsiRecordLen[0] = lastReply[imsiLen[0] + 1 + 1];
							if (imsiRecordLen[0] > 0) {
								System.arraycopy(lastReply, imsiLen[0] + 3, imsiRecord, 0, imsiRecordLen[0]);
							}

						}
						return 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when no reply arrived or parsing threw an exception.
				rlt = 2;
			}
		}

		return rlt;
	}

	@Override
	public int WriteIMSI(byte[] MnoInfo, byte[] MnoType) {
		imsiResult = checkConAvailable();
		if (imsiResult == 0) {
			if (device.getName().contains("")) {
				socketThread.mode = 7;
				imsiResult = super.WriteIMSI(MnoInfo, MnoType);
				socketThread.mode = 3;
			} else {
				// Default result if no reply arrives; handleUnicomPacket sets 1 on success or the
				// device status.
				imsiResult = 2;

				// Length-prefixed MnoInfo and MnoType must fit in 40 bytes, or put throws; the
				// zero tail is sent too.
				ByteBuffer content = ByteBuffer.allocate(40);
				content.put((byte) MnoInfo.length);
				content.put(MnoInfo);
				if (MnoType != null) {
					content.put((byte) MnoType.length);
					content.put(MnoType);
				} else {
					content.put((byte) 0x00);
				}

				byte[] data = BtUnicomProto.FormatDownLinkData((byte) 3,
						(byte) 11, content.array());
				LogUtils.i("WriteIMSI " + ByteUtils.formatData(data, 100));
				socketThread.mode = 11;
				doInBackground(data);
				launchLatch(5);
				socketThread.mode = 3;
			}
		}

		return imsiResult;
	}

	@Override
	public int WriteSMSC(String SMSC, byte slotno) {
		smscResult = checkConAvailable();
		if (smscResult == 0) {
			if (device.getName().contains("")) {
				socketThread.mode = 7;
				smscResult = super.WriteSMSC(SMSC, slotno);
				socketThread.mode = 3;
			} else {
				smscResult = 2;
				if (TextUtils.isEmpty(SMSC)) {
					return smscResult;
				}

				// The stored string with "+86" is at most 18 characters, so the input is at most
				// 15 characters, or put overflows the 20-byte buffer.
				SMSC = "+86" + SMSC;
				ByteBuffer content = ByteBuffer.allocate(20);
				content.put((byte) (SMSC.length() & 0xFF));
				// Second byte holds bits 16 to 23 of the length, so it is zero for any string that
				// fits, e.g. "+8612345" gives 08 00.
				content.put((byte) ((SMSC.length() >> 16) & 0xFF));

				char[] array = SMSC.toCharArray();
				LogUtils.i("WriteSMSC" + "array.length" + array.length);
				// Each char is sent as its low 8 bits.
				for (int i = 0; i < array.length; i++) {
					content.put((byte) array[i]);
				}

				byte[] data = BtUnicomProto.FormatDownLinkData((byte) 3,
						(byte) 12, content.array());
				LogUtils.i("" + ByteUtils.formatData(data, 100));
				socketThread.mode = 11;
				doInBackground(data);
				launchLatch(5);
				socketThread.mode = 3;
			}
		}
		return smscResult;
	}

	/**
	 * Starts a card read; retIDCard keeps code 2 as a placeholder when no result arrives before
	 * the latch returns.
	 */
	private int newMessageBase() {
		int ret = checkReadClientStatus();

		if (ret == 0) {
			if (connState != 2) {
				ret = 186;
			} else if (socket == null) {
				ret = 187;
			} else {
				aborted = false;
				setReadTypeFlag(socketThread.mode == 3 ? true
						: false);
				// 读卡之前先给点反馈
				clientGetTerminalID();
				retIDCard = new IDCardItem(2);
				launchLatch();
			}
		}

		return ret;
	}

	/**
	 * Returns 8 for an empty URL; a "wss" scheme selects TLS, and a URL without a port yields -1
	 * from URI.getPort.
	 */
	public int connectServer(Context context, String raedUrl2, String appKey,
			String appSecret) {
		if (TextUtils.isEmpty(raedUrl2)) {
			return 8;
		}

		// 解析URL地址
		URI uri = URI.create(raedUrl2);
		boolean isTLS = uri.getScheme().equalsIgnoreCase("wss");

		return connectServer(context, uri.getHost(), uri.getPort(), appKey,
				appSecret, isTLS);
	}

	public int connectServer(Context context, String readUrl, int port,
			String appKey, String appSecret, boolean readTLS) {
		return super.init(instance, context, readUrl, port, appKey, appSecret,
				readTLS);
	}

	/**
	 * Callback for an externally opened socket: null reports failure, and otherwise any old reader
	 * thread is replaced.
	 */
	@Override
	public void connectedBt(BluetoothSocket socket) {
		if (socket == null) {
			connState = 0;
			if (listener != null)
				listener.connectResult(false);
		} else {

			connState = 2;
			this.socket = socket;
			device = socket.getRemoteDevice();
			if (this.socketThread != null) {
				this.socketThread.cancel();
				this.socketThread = null;
			}
			this.socketThread = new BtReaderThread(this, this.socket);
			this.socketThread.start();
			if (listener != null)
				listener.connectResult(true);
		}

	}

	/**
	 * Pairs first if needed, then opens the socket, starts the reader thread and reports success;
	 * returns true without reconnecting when already connected.
	 */
	public boolean connectBt(BluetoothDevice bluetoothDevice) {
		boolean flag = false;

		// 配对处理
		if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			// createBond is a hidden method reached by reflection and starts pairing
			// asynchronously, so the bond check below can fail until pairing completes.
			try {
				LogUtils.i("");
				Method method = BluetoothDevice.class
						.getMethod("createBond");
				method.invoke(bluetoothDevice);

			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("createBond " + e.getMessage());
				return flag;
			}
		}

		// 如果设备未配对成功，则取消连接建立
		if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			return flag;
		}

		// 如果蓝牙已经连接，不再重复连接
		if (connState != 0) {
			LogUtils.i("蓝牙已连接，不需要再次操作");
			return true;
		}

		device = bluetoothDevice;
		// 00001101-… is the standard Serial Port Profile UUID; API level 10 and below use the
		// secure socket call.
		int sdk = Integer.valueOf(Build.VERSION.SDK);

		try {
			if (sdk <= 10) {
				socket = bluetoothDevice
						.createRfcommSocketToServiceRecord(UUID
								.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			} else {
				socket = bluetoothDevice
						.createInsecureRfcommSocketToServiceRecord(UUID
								.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			}
			// Blocks until connected or throws, which clears the socket and returns false.
			socket.connect();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("exception " + e.getMessage());
			socket = null;
			LogUtils.e("");
			return flag;
		}
		connState = 2;
		if (this.socketThread != null) {
			this.socketThread.cancel();
			this.socketThread = null;
		}

		this.socketThread = new BtReaderThread(this, socket);
		this.socketThread.start();
		try {
			// Gives the reader thread a short start before success is reported.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (listener != null)
			listener.connectResult(true);
		flag = true;
		return flag;
	}

	/**
	 * Handles replies to BtUnicomProto requests; the checksum is checked over header plus payload,
	 * and failure gives card code 16.
	 */
	final void handleUnicomPacket(byte[] head, byte[] payload, int len) {
		byte[] data = new byte[head.length + payload.length];
		System.arraycopy(head, 0, data, 0, head.length);
		System.arraycopy(payload, 0, data, head.length, payload.length);

		LogUtils.i("handleDataWithUnicom is_checksum_ok "
				+ BtUnicomProto.is_checksum_ok(data));

		if (!BtUnicomProto.is_checksum_ok(data)) {
			retIDCard = new IDCardItem(16);
		} else {
			// Payload bytes 1 and 2 identify the reply type; byte 3 is the status, 0 meaning
			// success.
			byte[] protoVer = Arrays.copyOfRange(payload, 1, 3);
			if (Arrays.equals(protoVer, new byte[] {})) {// read card
				if (payload[3] == 0x00) {
					if (payload[13] == (byte) 0x90) {
						retIDCard = new IDCardItem(Arrays.copyOfRange(payload,
								11, payload.length));
					} else {
						retIDCard = new IDCardItem(payload[13]);
					}
				} else {
					retIDCard = new IDCardItem(payload[3]);
				}
			} else if (Arrays.equals(protoVer, new byte[] { 3, 15 })) {
				if (payload[3] == 0) {
					try {
						// Byte 4 is the ICCID length and the text starts at byte 5; a nonzero
						// status is stored as its decimal string.
						iccid = new String(payload, 5, payload[4] & 0xFF,
								"UTF-8");
						LogUtils.i("readICCIDString " + iccid);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					iccid = String.valueOf(payload[3]);
				}
			} else if (Arrays.equals(protoVer, new byte[] { 3, 10 })) {
				// Strips the four-byte prefix so ReadIMSI parses from the operator-type byte.
				if (payload[3] == 0) {
					lastReply = Arrays.copyOfRange(payload, 4, payload.length);
				} else {
					lastReply = new byte[] { payload[3] };
				}
			} else if (Arrays.equals(protoVer, new byte[] { 3, 11 })) {
				if (payload[3] == 0) {
					imsiResult = 1;
				} else {
					imsiResult = payload[3] & 0xff;
				}
			} else if (Arrays.equals(protoVer, new byte[] { 3, 12 })) {
				if (payload[3] == 0) {
					smscResult = 1;
				} else {
					smscResult = payload[3] & 0xff;
				}
			}
		}
	}

	/**
	 * Splits on "_" into type, version and id; the version fills both hardware and software
	 * fields, and the id is left-padded with zeros to 16 characters or cut to the last 16.
	 */
	protected DeviceInfo parseDeviceInfo(String responseBody) {
		if (responseBody != null) {
			this.mDeviceInfo = new DeviceInfo((byte) 1);
			LogUtils.i("" + responseBody);

			String[] seg = responseBody.split("_");
			this.mDeviceInfo.deviceType = seg[0];// 设备型号

			// 软件版本+硬件版本
			if (seg.length > 1) {
				this.mDeviceInfo.hardwareVersion = seg[1];
				this.mDeviceInfo.softVersion = this.mDeviceInfo.hardwareVersion;
			}
			this.mDeviceInfo.retCode = 0;

			if (seg.length > 2) {
				StringBuilder sb = new StringBuilder("0000000000000000");
				sb.append(seg[2]);
				this.mDeviceInfo.id = ByteUtils
						.getBytes(
								sb.substring(sb.length() - 16, sb.length()),
								"UTF-8");
			}
			return this.mDeviceInfo;
		}
		return null;
	}

	/**
	 * 读卡
	 */
	public IDCardItem readCard() {
		IDCardItem idCard;
		// Returns 163 when no device info or no key is found, 71 when the authentication reply is
		// missing or shorter than 24 bytes, and 192 when the start command is not acknowledged.
		DeviceInfo info = getDeviceInfo();
		if (info != null && !TextUtils.isEmpty(info.deviceType)) {
			if (socketThread.mode == 3) {
				this.deviceKey = connectSocket(info.deviceType);
				if (this.deviceKey == null) {
					LogUtils.e("未获取到对应的设备秘钥");
					idCard = new IDCardItem(163);
					return idCard;
				} else {
					// The first key byte sets type: 0 for 9 or 231, 1 otherwise.
					this.type = (((this.deviceKey[0] & 0xFF) != 9 && (this.deviceKey[0] & 0xFF) != 231) ? 1
							: 0);
				}
				byte[] pdata = sendPong();// auth

				if (pdata == null || pdata.length < 24) {
					idCard = new IDCardItem(71);
					return idCard;
				}

				// 计算出会话秘钥
				sessionKey = new byte[this.deviceKey.length];
				try {
					for (int i = 0; i < this.deviceKey.length; i++) {
						sessionKey[i] = (byte) (this.deviceKey[i] ^ (byte) pdata[i]);
					}
				} catch (Exception e) {
				}

				int ret = sendAndWait((byte) 1);

				if (ret != 0) {
					idCard = new IDCardItem(192);
					return idCard;
				}
			}

			// 读卡
			retIDCard = null;
			int iRet = newMessageBase();
			LogUtils.i(iRet + "");

			if (iRet != 0) {
				retIDCard = new IDCardItem(iRet);
			}

			// Code 2 means the read never finished, so the reader thread is interrupted before
			// reporting.
			if (retIDCard.retCode == 2) {
				// 已经开始读卡流程
				if (connState == 2) {
					socketThread.interruptRead();
				}
				if (aborted) {// 读卡失败类型是用户主动取消的。
					retIDCard = new IDCardItem(188);
				}
			}

			notifyResult(retIDCard);
			// Ends the session with command 0x04 argument 2 after the result is reported.
			if (socketThread.mode == 3) {
				sendAndWait((byte) 2);
			}

			return retIDCard;
		} else {
			LogUtils.e("未获取到设备信息");
			idCard = new IDCardItem(163);// 未获取到设备信息
			return idCard;
		}

	}

	private String iccid;

	@Override
	public String readICCID() {

		int rlt = checkConAvailable();
		if (rlt == 0) {
			iccid = null;
			if (device.getName().contains("")) {
				socketThread.mode = 7;
				iccid = super.readICCID();
				socketThread.mode = 3;
			} else {
				// "2" is the result when no reply arrives within 5 seconds; a connection error
				// code is returned as a string.
				iccid = String.valueOf(2);
				byte[] data = BtUnicomProto.FormatDownLinkData((byte) 3,
						(byte) 15, null);
				socketThread.mode = 11;
				doInBackground(data);
				launchLatch(5);
				socketThread.mode = 3;
			}
		} else {
			iccid = String.valueOf(rlt);
		}
		return iccid;
	}

	/**
	 * Set to 2 before each native request and overwritten by handleUnicomPacket when the reply
	 * arrives.
	 */
	private int imsiResult, smscResult;
	private byte[] lastReply = null;

	public void setBluetoothListener(OnBluetoothListener listener) {
		this.listener = listener;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
