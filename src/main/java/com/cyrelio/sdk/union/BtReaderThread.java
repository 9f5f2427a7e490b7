package com.cyrelio.sdk.union;

import android.bluetooth.BluetoothSocket;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 蓝牙读卡器收发线程。mode 7：A/B 帧（同串口）；11：联通协议帧（A5）；3：加密会话帧（BB）
 */
class BtReaderThread extends Thread {
	int mode = 3;
	private final BtReadClient client;
	private final BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;
	private volatile boolean running = true;
	private final DataTransfer buffer = new DataTransfer(3096);

	BtReaderThread(BtReadClient client, BluetoothSocket socket) {
		this.client = client;
		this.socket = socket;
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException e) {
			LogUtils.e("BtReaderThread " + e.getMessage());
		}
	}

	void write(byte[] data) {
		try {
			LogUtils.i("bt write " + ByteUtils.formatData(data));
			out.write(data);
			out.flush();
		} catch (Exception e) {
			LogUtils.e("bt write " + e.getMessage());
		}
	}

	void cancel() {
		running = false;
		interrupt();
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/** 读卡中断：丢弃未处理完的数据 */
	void interruptRead() {
		synchronized (buffer) {
			byte[] drop = new byte[buffer.GetDataLen()];
			buffer.ReadMultiData(drop, drop.length);
		}
	}

	@Override
	public void run() {
		byte[] chunk = new byte[1024];
		while (running) {
			try {
				int n = in.read(chunk);
				if (n < 0) {
					break;
				}
				if (n == 0) {
					Thread.sleep(10);
					continue;
				}
				synchronized (buffer) {
					buffer.AddData(chunk, n);
					while (parse()) {
					}
				}
			} catch (IOException e) {
				LogUtils.e("bt read " + e.getMessage());
				break;
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/** 取出一个完整的帧处理；没有完整的帧时返回 false */
	private boolean parse() {
		int len = buffer.GetDataLen();
		if (len == 0) {
			return false;
		}
		byte[] all = new byte[len];
		peek(all);
		if (mode == 11 || (all[0] & 0xFF) == 0xA5) {
			// A5 | 长度 | 类型 | 命令 | 状态 | 数据 | 校验
			if (len < 2 || len < (all[1] & 0xFF) + 3) {
				return false;
			}
			int size = (all[1] & 0xFF) + 3;
			skip(size);
			byte[] head = {all[0]};
			byte[] payload = Arrays.copyOfRange(all, 1, size);
			client.handleUnicomPacket(head, payload, payload.length);
			client.cancelLatch();
			return true;
		}
		if ((all[0] & 0xFF) == 0xBB) {
			// BB | 命令 | 长度 | 数据 | 校验
			if (len < 3 || len < (all[2] & 0xFF) + 4) {
				return false;
			}
			int size = (all[2] & 0xFF) + 4;
			skip(size);
			client.dispatchPacket(Arrays.copyOf(all, 3), Arrays.copyOfRange(all, 3, size));
			return true;
		}
		if (len < 7) {
			return false;
		}
		byte[] header = Arrays.copyOf(all, 7);
		int bodyLen = (header[5] & 0xFF) << 8 | (header[6] & 0xFF);
		if (len < 7 + bodyLen) {
			return false;
		}
		skip(7 + bodyLen);
		byte[] body = Arrays.copyOfRange(all, 7, 7 + bodyLen);
		if (Arrays.equals(client.B, Arrays.copyOf(header, 5))) {
			client.handleData(header, body);
		} else if (Arrays.equals(client.A_pre, Arrays.copyOf(header, client.A_pre.length))) {
			client.handleDataWithCA(body, bodyLen);
			client.cancelLatch();
		} else {
			LogUtils.w("不支持的数据头 " + ByteUtils.formatData(header));
			interruptRead();
		}
		return true;
	}

	private void peek(byte[] out) {
		buffer.ReadMultiData(out, out.length);
		buffer.AddData(out, out.length);
	}

	private void skip(int n) {
		byte[] all = new byte[buffer.GetDataLen()];
		buffer.ReadMultiData(all, all.length);
		byte[] rest = Arrays.copyOfRange(all, n, all.length);
		buffer.AddData(rest, rest.length);
	}
}
