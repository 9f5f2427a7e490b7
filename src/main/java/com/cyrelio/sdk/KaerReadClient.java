package com.cyrelio.sdk;

import android.content.Context;
import android.util.Base64;

import com.cyrelio.sdk.utils.CommonUtil;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读卡客户端基类：连接解码服务器并登录，把服务器发来的卡片指令转给读卡设备（NFC、串口、蓝牙），
 * 把卡片的应答回传服务器，直到服务器给出身份证数据或错误码。
 *
 * 帧：类型（1字节）| 长度（4字节，大端）| 内容
 */
public abstract class KaerReadClient {
	static final int LOGIN = 0x01;
	static final int START = 0x02;
	static final int RSP = 0x03;
	static final int BYE = 0x05;
	static final int LOGIN_ACK = 0x81;
	static final int CMD = 0x82;
	static final int RESULT = 0x83;
	static final int ERROR = 0x84;

	protected Context context;
	protected String account;
	protected String password;
	protected IDCardItem retIDCard;
	public boolean readFlag = false;
	public OnClientCallback clientCallback;

	// 设备帧头：A 帧 A_pre | 通道（0x69 CA，0x40 DM）| 长度 | 内容；B 帧 B | 长度 | 0x00 | 卡片指令
	public byte[] A_pre = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96 };
	public byte[] A = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69 };
	public byte[] B = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x5A };
	protected byte[] cmd_wakeup = { 0x00, 0x00 };
	protected byte[] cmd_update = { 0x60, 0x01 };
	protected byte[] cmd_i2c_readcrypt = { 0x70, 0x01 };
	protected byte[] cmd_i2c_writecrypt = { 0x70, 0x02 };
	protected DeviceInfo mDeviceInfo;
	protected int type;
	protected int seed;
	protected int value;
	protected int number;
	protected String[] nCmdArr = new String[0];

	private boolean readTypeFlag = false;
	private int searchResult;
	private int simStatus;
	private byte[] simReply;

	private KaerReadClient instance;
	private Socket socket;
	private DataOutputStream outputStream;
	private volatile int connect = 0;
	private final Semaphore latch = new Semaphore(0);

	/** 0 设备可用，否则为错误码 */
	protected abstract int checkConAvailable();

	protected abstract void doInBackground(byte[] data);

	protected abstract String getReaderMac();

	protected abstract String getReaderName();

	protected abstract String getReaderVersion();

	protected abstract String getSoftVersion();

	protected abstract int getReaderType();

	/**
	 * 连接并登录解码服务器
	 *
	 * @return 0 成功；8 参数错误；7 连接服务器失败；其他为服务器返回的错误码
	 */
	protected int init(KaerReadClient instance, Context context, String host, int port, String user, String pwd,
			boolean tls) {
		this.instance = instance;
		this.context = context;
		if (host == null || host.length() == 0 || port <= 0) {
			return 8;
		}
		if (connect == 2) {
			return 0;
		}
		Socket s = null;
		try {
			s = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			s.setSoTimeout(5000);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			JSONObject login = new JSONObject();
			login.put("user", user);
			login.put("pwd", pwd);
			login.put("readerType", getReaderType());
			login.put("softVersion", getSoftVersion());
			writeFrame(out, LOGIN, login.toString().getBytes(StandardCharsets.UTF_8));
			int type = in.readUnsignedByte();
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			int code = type == LOGIN_ACK
					? CommonUtil.GetJsonIntValue(new JSONObject(new String(body, StandardCharsets.UTF_8)), "code", 7) : 7;
			if (code != 0) {
				s.close();
				return code;
			}
			s.setSoTimeout(0);
			socket = s;
			outputStream = out;
			connect = 2;
			new Thread(new Receiver(s, in), "KaerReceiver").start();
			LogUtils.i("服务器登录成功 " + host + ":" + port);
			if (clientCallback != null) {
				clientCallback.onConnectChange(2);
			}
			return 0;
		} catch (IOException | JSONException e) {
			LogUtils.e("连接服务器失败 " + e);
			if (s != null) {
				try {
					s.close();
				} catch (IOException ex) {
				}
			}
			return 7;
		}
	}

	/** 0 未连接；2 已登录 */
	public int getConnect() {
		return connect;
	}

	public void disconnectServer() {
		Socket s = socket;
		DataOutputStream out = outputStream;
		closed(s);
		if (s != null) {
			try {
				if (out != null) {
					writeFrame(out, BYE, new byte[0]);
				}
			} catch (IOException e) {
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public void setClientCallback(OnClientCallback callback) {
		this.clientCallback = callback;
	}

	public void enableLog(boolean enable) {
		LogUtils.isOpenLog = enable;
	}

	/** 0 可以读卡；7 未连接服务器；181 未登录；179 正在读卡 */
	protected int checkReadClientStatus() {
		if (socket == null) {
			return 7;
		}
		if (connect != 2) {
			return 181;
		}
		if (readFlag) {
			return 179;
		}
		return 0;
	}

	/** 通知服务器开始读卡 */
	protected void clientGetTerminalID() {
		if (clientCallback != null) {
			clientCallback.preExcute(System.currentTimeMillis());
		}
		latch.drainPermits();
		try {
			JSONObject start = new JSONObject();
			start.put("readerName", getReaderName());
			start.put("readerMac", getReaderMac());
			start.put("readerType", getReaderType());
			start.put("readerVersion", getReaderVersion());
			start.put("softVersion", getSoftVersion());
			start.put("readType", readTypeFlag ? 1 : 0);
			send(START, start.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | IOException e) {
			LogUtils.e("开始读卡失败 " + e);
			cancelLatch();
		}
	}

	/**
	 * 卡片应答回传服务器；data 为 null 表示与卡片的通道断开
	 *
	 * @return 0 已回传；7 服务器未连接
	 */
	protected int handleDataWithCB(byte[] frameB, byte[] data) {
		int ret = 0;
		try {
			send(RSP, data == null ? new byte[0] : data);
		} catch (IOException e) {
			ret = 7;
		}
		if (data == null) {
			if (retIDCard == null || retIDCard.retCode == 2) {
				retIDCard = new IDCardItem(3);
			}
			cancelLatch();
		}
		return ret;
	}

	/** 等待读卡结果，最多 20 秒 */
	protected void launchLatch() {
		launchLatch(20);
	}

	/** 等待读卡结果，最多 s 秒 */
	protected void launchLatch(int s) {
		try {
			latch.tryAcquire(s, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		latch.drainPermits();
	}

	public void cancelLatch() {
		latch.release();
	}

	/** 读卡结束 */
	protected void notifyResult(IDCardItem item) {
		readFlag = false;
	}

	protected void setInstance(KaerReadClient instance) {
		this.instance = instance;
	}

	/** true：加密会话读卡 */
	protected void setReadTypeFlag(boolean flag) {
		readTypeFlag = flag;
	}

	protected byte[] getBytes(int n) {
		return new byte[] { (byte) (n >> 8), (byte) n };
	}

	protected byte[] getCommandA(byte[] body) {
		return getCommandA_pre(body, A[4]);
	}

	protected byte[] getCommandA_pre(byte[] body, byte channel) {
		byte[] frame = new byte[A_pre.length + 3 + body.length];
		System.arraycopy(A_pre, 0, frame, 0, A_pre.length);
		frame[A_pre.length] = channel;
		System.arraycopy(getBytes(body.length), 0, frame, A_pre.length + 1, 2);
		System.arraycopy(body, 0, frame, A_pre.length + 3, body.length);
		return frame;
	}

	protected byte[] getCommandB(byte[] cmd) {
		byte[] frame = new byte[B.length + 3 + cmd.length];
		System.arraycopy(B, 0, frame, 0, B.length);
		System.arraycopy(getBytes(cmd.length + 1), 0, frame, B.length, 2);
		frame[B.length + 2] = 0x00;
		System.arraycopy(cmd, 0, frame, B.length + 3, cmd.length);
		return frame;
	}

	/** B 帧：卡片应答，去掉标签后回传服务器 */
	public void handleData(byte[] header, byte[] body) {
		handleDataWithCB(header, Arrays.copyOfRange(body, Math.min(1, body.length), body.length));
	}

	/**
	 * A 帧（CA 通道）的应答：命令（2）| 状态 | 数据。设备信息、寻卡选卡、SIM 卡在这里处理
	 *
	 * @return true 已处理
	 */
	public boolean handleDataWithCA(byte[] data, int dataLen) {
		if (dataLen < 3) {
			return false;
		}
		int status = data[2] & 0xFF;
		if (data[0] == 0x12 && data[1] == (byte) 0xFF) {
			if (status == 0x90) {
				String[] seg = new String(data, 3, dataLen - 3, StandardCharsets.US_ASCII).trim().split("_");
				DeviceInfo info = new DeviceInfo((byte) 0);
				info.deviceType = seg[0];
				if (seg.length > 1) {
					info.hardwareVersion = seg[1];
					info.softVersion = seg[1];
				}
				if (seg.length > 2) {
					info.id = seg[2].getBytes(StandardCharsets.US_ASCII);
				}
				mDeviceInfo = info;
			} else {
				mDeviceInfo = new DeviceInfo(status);
			}
			return true;
		}
		if (data[0] == 0x20 && (data[1] == 0x01 || data[1] == 0x02)) {
			searchResult = status == (data[1] == 0x01 ? 0x9F : 0x90) ? 0 : status;
			return true;
		}
		if (data[0] == 0x03) {
			simStatus = status;
			simReply = Arrays.copyOfRange(data, 3, dataLen);
			return true;
		}
		return false;
	}

	public DeviceInfo getDeviceInfo() {
		int ret = checkConAvailable();
		if (ret != 0) {
			return new DeviceInfo(ret);
		}
		mDeviceInfo = null;
		doInBackground(getCommandA(new byte[] { 0x12, (byte) 0xFF }));
		launchLatch(5);
		return mDeviceInfo == null ? new DeviceInfo((byte) 2) : mDeviceInfo;
	}

	/** 寻卡：0 有卡，否则为错误码 */
	public int searchIDCardWithoutNet() {
		return deviceCommand(new byte[] { 0x20, 0x01 });
	}

	/** 选卡：0 成功，否则为错误码 */
	protected int selectIDCardWithoutNet() {
		return deviceCommand(new byte[] { 0x20, 0x02 });
	}

	/** 读卡器本地读卡，结果由子类放入 retIDCard */
	protected int readIDCardWihoutNet() {
		retIDCard = null;
		doInBackground(getCommandA(new byte[] { 0x30, 0x01 }));
		launchLatch();
		return retIDCard == null ? 2 : 0;
	}

	private int deviceCommand(byte[] body) {
		searchResult = 2;
		doInBackground(getCommandA(body));
		launchLatch(5);
		return searchResult;
	}

	/** SIM 卡指令：返回状态，2 超时 */
	private int simCommand(byte[] body) {
		int ret = checkConAvailable();
		if (ret != 0) {
			return ret;
		}
		simStatus = 2;
		simReply = null;
		doInBackground(getCommandA(body));
		launchLatch(5);
		return simReply == null ? 2 : simStatus;
	}

	/** 读 IMSI：1 成功 */
	public int ReadIMSI(byte slotNo, byte[] MnoType, byte[] imsi, byte[] imsiLen, byte[] imsiRecord,
			byte[] imsiRecordLen) {
		int ret = simCommand(new byte[] { 0x03, 0x0A, slotNo });
		if (ret != 0) {
			return ret == 1 ? 2 : ret; // 状态 1 与成功值相同，按失败返回
		}
		try {
			MnoType[0] = simReply[0];
			if (simReply[0] == 1) {
				imsiLen[0] = simReply[1];
				if (imsiLen[0] > 0) {
					System.arraycopy(simReply, imsiLen[0] == 18 ? 5 : 2, imsi, 0, 0x0f);
				}
				imsiRecordLen[0] = simReply[imsiLen[0] + 2];
				if (imsiRecordLen[0] > 0) {
					System.arraycopy(simReply, imsiLen[0] + 3, imsiRecord, 0, imsiRecordLen[0]);
				}
			}
			return 1;
		} catch (Exception e) {
			return 2;
		}
	}

	/** 写 IMSI：1 成功 */
	public int WriteIMSI(byte[] MnoInfo, byte[] MnoType) {
		int typeLen = MnoType == null ? 0 : MnoType.length;
		byte[] body = new byte[2 + 1 + MnoInfo.length + 1 + typeLen];
		body[0] = 0x03;
		body[1] = 0x0B;
		body[2] = (byte) MnoInfo.length;
		System.arraycopy(MnoInfo, 0, body, 3, MnoInfo.length);
		body[3 + MnoInfo.length] = (byte) typeLen;
		if (MnoType != null) {
			System.arraycopy(MnoType, 0, body, 4 + MnoInfo.length, typeLen);
		}
		int ret = simCommand(body);
		return ret == 0 ? 1 : ret;
	}

	/** 写短信中心号码：1 成功 */
	public int WriteSMSC(String SMSC, byte slotno) {
		if (SMSC == null || SMSC.length() == 0) {
			return 2;
		}
		byte[] number = ("+86" + SMSC).getBytes(StandardCharsets.US_ASCII);
		byte[] body = new byte[4 + number.length];
		body[0] = 0x03;
		body[1] = 0x0C;
		body[2] = slotno;
		body[3] = (byte) number.length;
		System.arraycopy(number, 0, body, 4, number.length);
		int ret = simCommand(body);
		return ret == 0 ? 1 : ret;
	}

	/** 读 ICCID；失败时为错误码 */
	public String readICCID() {
		int ret = simCommand(new byte[] { 0x03, 0x0F });
		if (ret != 0) {
			return String.valueOf(ret);
		}
		int len = simReply.length > 0 ? simReply[0] & 0xFF : 0;
		return new String(simReply, Math.min(1, simReply.length), Math.max(0, Math.min(len, simReply.length - 1)),
				StandardCharsets.US_ASCII);
	}

	private void send(int type, byte[] body) throws IOException {
		DataOutputStream out = outputStream;
		if (out == null) {
			throw new IOException("not connected");
		}
		writeFrame(out, type, body);
	}

	private static void writeFrame(DataOutputStream out, int type, byte[] body) throws IOException {
		synchronized (out) {
			out.writeByte(type);
			out.writeInt(body.length);
			out.write(body);
			out.flush();
		}
	}

	private void closed(Socket s) {
		if (s != null && s == socket) {
			socket = null;
			outputStream = null;
			connect = 0;
			if (clientCallback != null) {
				clientCallback.onConnectChange(0);
			}
		}
	}

	/** 接收服务器的帧 */
	private class Receiver implements Runnable {
		private final Socket s;
		private final DataInputStream in;

		Receiver(Socket s, DataInputStream in) {
			this.s = s;
			this.in = in;
		}

		@Override
		public void run() {
			try {
				while (true) {
					int type = in.readUnsignedByte();
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					if (type == CMD) {
						instance.doInBackground(instance.getReaderType() == 0x21 ? getCommandB(body) : body);
					} else if (type == RESULT) {
						JSONObject result = new JSONObject(new String(body, StandardCharsets.UTF_8));
						IDCardItem item = new IDCardItem(Base64.decode(CommonUtil.GetJsonStringValue(result, "packet"), Base64.DEFAULT));
						item.uuid = CommonUtil.GetJsonStringValue(result, "uuid");
						item.dn = CommonUtil.GetJsonStringValue(result, "dn");
						item.timeTag = CommonUtil.GetJsonStringValue(result, "timeTag");
						item.nfcSignature = CommonUtil.GetJsonStringValue(result, "nfcSignature");
						retIDCard = item;
						cancelLatch();
					} else if (type == ERROR) {
						retIDCard = new IDCardItem(CommonUtil.GetJsonIntValue(
								new JSONObject(new String(body, StandardCharsets.UTF_8)), "code", 3));
						cancelLatch();
					}
				}
			} catch (IOException | JSONException | RuntimeException e) {
				LogUtils.i("服务器连接断开 " + e);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
			boolean dropped = s == socket;
			closed(s);
			if (dropped && latch.hasQueuedThreads()) {
				cancelLatch();
			}
		}
	}
}
