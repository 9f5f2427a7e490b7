package com.cyrelio.sdk.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Build;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;

/**
 * 手机 NFC 读身份证：卡片（NfcB）与解码服务器之间转发指令。
 * 读卡器模式下发现的卡片由本类保存，读卡时 Intent 中没有卡片就用它。
 */
public class NfcReadClient extends KaerReadClient implements NfcAdapter.ReaderCallback {
	private static NfcReadClient instance;

	private Tag lastTag;
	private NfcB nfcB;

	private NfcReadClient() {
	}

	public static synchronized NfcReadClient getInstance() {
		if (instance == null) {
			instance = new NfcReadClient();
		}
		return instance;
	}

	public boolean checkNfcEnable(Context context) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * 连接读卡服务器
	 *
	 * @return 结果码
	 */
	public int connectServer(Context context, String ip, int port, String user, String pwd, boolean isTls) {
		this.account = user;
		this.password = pwd;
		return super.init(instance, context, ip, port, user, pwd, isTls);
	}

	/** 开启读卡器模式（NfcB） */
	public boolean enableDispatch(Activity activity) {
		try {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
			if (adapter == null) {
				return false;
			}
			adapter.enableReaderMode(activity, this,
					NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
			return true;
		} catch (Exception e) {
			LogUtils.e("enableDispatch " + e);
			return false;
		}
	}

	public boolean disableDispatch(Activity activity) {
		try {
			NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
			if (adapter != null) {
				adapter.disableReaderMode(activity);
			}
		} catch (Exception e) {
			LogUtils.e("disableDispatch " + e);
		}
		return true;
	}

	@Override
	public synchronized void onTagDiscovered(Tag tag) {
		LogUtils.i("onTagDiscovered");
		lastTag = tag;
		notifyAll();
	}

	/**
	 * 读身份证
	 *
	 * @param intent 带 NfcAdapter.EXTRA_TAG 的 Intent；没有时用读卡器模式发现的卡片，最多等 5 秒
	 * @return 读卡结果，retCode 1 为成功
	 */
	public IDCardItem readCardWithIntent(Intent intent) {
		Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		Tag known = tag == null ? waitTag(0) : null;
		if (tag == null) {
			tag = waitTag(5000);
		}
		if (tag == null) {
			return new IDCardItem(213);
		}
		if (tag.getTechList() == null || tag.getTechList().length == 0) {
			return new IDCardItem(210);
		}
		NfcB b = NfcB.get(tag);
		if (b == null) {
			return new IDCardItem(211);
		}
		int ret = checkReadClientStatus();
		if (ret != 0) {
			return new IDCardItem(ret);
		}
		try {
			b.connect();
		} catch (IOException e) {
			forgetTag();
			if (known != null && tag == known) {
				return readCardWithIntent(null);
			}
			return new IDCardItem(209);
		}
		nfcB = b;
		retIDCard = new IDCardItem(2);
		readFlag = true;
		clientGetTerminalID();
		launchLatch(20);
		try {
			b.close();
		} catch (IOException e) {
		}
		nfcB = null;
		readFlag = false;
		return retIDCard;
	}

	private synchronized Tag waitTag(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (lastTag == null && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				break;
			}
		}
		return lastTag;
	}

	private synchronized void forgetTag() {
		lastTag = null;
	}

	@Override
	protected int checkConAvailable() {
		return 0;
	}

	@Override
	protected void doInBackground(byte[] data) {
		NfcB b = nfcB;
		try {
			if (b == null) {
				throw new IOException("no card");
			}
			handleDataWithCB(null, b.transceive(data));
		} catch (IOException e) {
			LogUtils.e("卡片通信失败 " + e);
			retIDCard = new IDCardItem(209);
			forgetTag();
			handleDataWithCB(null, null);
		}
	}

	@Override
	protected String getReaderMac() {
		return "";
	}

	@Override
	protected String getReaderName() {
		return Build.MODEL;
	}

	@Override
	protected String getReaderVersion() {
		return "";
	}

	@Override
	protected String getSoftVersion() {
		return "android_5.8.1_201905291454";
	}

	@Override
	protected int getReaderType() {
		return 3;
	}
}
