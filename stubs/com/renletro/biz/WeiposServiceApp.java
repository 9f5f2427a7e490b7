// Stand-in for the Weipos service app ("cn.weipass.service", bound with the action "cn.weipass.action.bizservice").
// It publishes its sub-services by name through the IWeiposService wire of WeiposServiceStub:
//   service_biz           answers each request "offline: <appId>" and keeps push subscribers (push(bytes));
//   service_lattice_print puts the texts and images (<image WxH>) it gets on a page and files it on submit;
//   service_magnetic      turns the track 2 it is swiped into the raw frame a magnetic head gives (read());
//   service_authorize     always refuses: -1, false, no info, and -1 to every registered callback.
package com.renletro.biz;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.authorize.AuthorizeCallback;
import com.renletro.authorize.AuthorizeServiceStub;
import com.renletro.magnetic.MagneticServiceStub;
import com.renletro.print.PrintCallback;
import com.renletro.print.PrintServiceStub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeiposServiceApp extends WeiposServiceStub {

	private final String version;
	private final Map<String, IBinder> services = new LinkedHashMap<String, IBinder>();
	public final Map<String, Notification> notifications = new LinkedHashMap<String, Notification>();
	public final Biz biz = new Biz();
	public final Printer printer = new Printer();
	public final MagneticReader magnetic = new MagneticReader();

	public WeiposServiceApp(String version) {
		this.version = version;
		services.put("service_biz", biz);
		services.put("service_lattice_print", printer);
		services.put("service_magnetic", magnetic);
		services.put("service_authorize", new Authorizer());
	}

	@Override
	public IBinder getService(String name) {
		return services.get(name);
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void showNotification(int id, Notification notification) {
		notifications.put(String.valueOf(id), notification);
	}

	@Override
	public void cancelNotification(String tag) {
		notifications.remove(tag);
	}

	@Override
	public List<String> getNames() {
		return new ArrayList<String>(services.keySet());
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	public static class Biz extends BizManagerStub {
		private final List<BizPushCallback> subscribers = new ArrayList<BizPushCallback>();

		@Override
		public void sendRequest(String appId, byte[] params, BizCallback callback) throws RemoteException {
			callback.onMessage("offline: " + appId);
		}

		@Override
		public void subscribePush(String topic, BizPushCallback callback) {
			subscribers.add(callback);
		}

		@Override
		public void cancel(String callbackId) {
		}

		public void push(byte[] data) throws RemoteException {
			for (BizPushCallback callback : subscribers) {
				callback.onPush(data);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public static class Printer extends PrintServiceStub {
		public final List<List<String>> pages = new ArrayList<List<String>>();
		private List<String> page = new ArrayList<String>();
		private PrintCallback callback;

		@Override
		public void setPackageName(String packageName) {
		}

		@Override
		public void setCallback(PrintCallback callback) {
			this.callback = callback;
		}

		@Override
		public void printText(String text, int fontType, int fontSize, int fontStyle, int align) {
			page.add(text);
		}

		@Override
		public void printImage(byte[] image, int align) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			page.add("<image " + bitmap.getWidth() + "x" + bitmap.getHeight() + ">");
		}

		@Override
		public void submitPrint() {
			if (page.isEmpty()) {
				callback.onResult(0, "empty");
			} else {
				pages.add(page);
				page = new ArrayList<String>();
				callback.onResult(1, "ok");
			}
		}
	}

	public static class MagneticReader extends MagneticServiceStub {
		private static final byte[] PARITY_BITS = {1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1};
		private byte[] frame;

		@Override
		public void init(String packageName) {
		}

		@Override
		public synchronized byte[] read() {
			byte[] raw = frame;
			frame = null;
			return raw;
		}

		/** Track 2 as the head reads it: ';' track '?' in 5-bit characters written backwards, inverted, then FF FF. */
		public synchronized void swipe(String track2) {
			String chars = ";" + track2 + "?";
			byte[] s = new byte[Math.max(5, (chars.length() * 5 + 7) / 8)];
			int n = s.length * 8;
			for (int k = 0; k < chars.length(); k++) {
				int v = chars.charAt(k) - '0';
				int bits = PARITY_BITS[v] << 4 | v;
				for (int j = 0; j < 5; j++) {
					if ((bits >> j & 1) != 0) {
						int bit = n - 1 - 5 * k - j;
						s[bit >> 3] |= 0x80 >> (bit & 7);
					}
				}
			}
			frame = new byte[270];
			for (int i = 0; i < s.length; i++) {
				frame[90 + i] = (byte) ~s[i];
			}
			frame[90 + s.length] = (byte) 0xFF;
			frame[91 + s.length] = (byte) 0xFF;
		}
	}

	static class Authorizer extends AuthorizeServiceStub {
		private final List<AuthorizeCallback> callbacks = new ArrayList<AuthorizeCallback>();

		@Override
		public int authorize(String deviceId, String appKey, String appSecret) {
			return -1;
		}

		@Override
		public void registerCallback(AuthorizeCallback callback) {
			callbacks.add(callback);
		}

		@Override
		public void authorizeBatch(String deviceId, Map<String, String> appKVMap, int delay, List<String> appList) throws RemoteException {
			for (AuthorizeCallback callback : callbacks) {
				callback.onResult(-1);
			}
		}

		@Override
		public boolean hasPermission(String permission, String packagename) {
			return false;
		}

		@Override
		public boolean revokePermission(String permission, String packagename) {
			return false;
		}

		@Override
		public boolean isAuthorized() {
			return false;
		}

		@Override
		public boolean isAuthorizedFor(String appKey) {
			return false;
		}

		@Override
		public String getAuthorizeInfo() {
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
