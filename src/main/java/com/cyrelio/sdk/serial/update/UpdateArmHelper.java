package com.cyrelio.sdk.serial.update;

import android.content.Context;
import android.os.Handler;

import com.cyrelio.sdk.utils.DirectoryUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 读卡器固件更新：从更新地址取 {"version":版本×100,"file":"固件地址"}，版本更新（或强制）时把固件下载到
 * update 目录；成功发 4097（obj 为文件路径），失败发 4098（obj 为原因）
 */
public class UpdateArmHelper {
	private final Context context;
	private final float version;
	private final Handler handler;

	public UpdateArmHelper(Context context, float version, Handler handler) {
		this.context = context;
		this.version = version;
		this.handler = handler;
	}

	public void checkUpdate(final boolean force, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject manifest = new JSONObject(new String(get(url), "UTF-8"));
					int latest = manifest.getInt("version");
					if (!force && latest <= version) {
						handler.obtainMessage(4098, "已是最新版本").sendToTarget();
						return;
					}
					String fileUrl = manifest.getString("file");
					File file = new File(DirectoryUtils.getDirectory(context, "update"),
							fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
					FileOutputStream out = new FileOutputStream(file);
					out.write(get(fileUrl));
					out.close();
					LogUtils.i("固件下载完成 " + file.getAbsolutePath());
					handler.obtainMessage(4097, file.getAbsolutePath()).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(4098, "升级文件下载失败 " + e.getMessage()).sendToTarget();
				}
			}
		}).start();
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
