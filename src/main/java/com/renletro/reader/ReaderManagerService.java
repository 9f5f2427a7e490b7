/*
 * Keeps one shared, priority-ordered list of reader backend servers: it fetches the list from a
 * management host, caches it as JSON in SharedPreferences and measures each server's latency to
 * pick one. getService sends a command 0x02 request with account and device details, builds
 * ReaderServerInfo entries from the SERVICES reply, can probe them through checkNetwork, then
 * replaces the shared list and saves it. checkNetwork runs one probe thread per server, waits
 * until every thread reports, then sorts by priority so the lowest delay comes first. fastServer
 * and fastServerUicom read the head of that list and fall back to the ManagerInfo preferred
 * server. upload sends an authorisation packet and then streams a log file over the same socket.
 */
package com.renletro.reader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.auth.ProtocolException;
import com.renletro.naming.JsonArray;
import com.renletro.naming.JsonObject;
import com.renletro.naming.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 读卡器管控服务,获取后台服务器列表
 * 
 */
public class ReaderManagerService {
	/**
	 * fastServerUicom sets both fields to 0 before notifying lock when the head server is
	 * unreachable (lastPriorityReset and lastCheckTime) or slower than 200 ms (lastCheckTime
	 * only).
	 */
	long lastPriorityReset = 0;
	long lastCheckTime = 0;
	// 设置更新后台服务列表时间间隔，毫秒
	long updateListSpan = MAX_UPDATE_LIST_SPAN;// 24 * 60 * 60 * 1000;//一天
	// 设置检测后台服务列表时间间隔，毫秒
	private long checkServiceSpan = MAX_CHECK_SERVER_SPAN;// 30 * 60 * 1000;
	private static ReaderManagerService instance = null;
	protected boolean busy;
	/**
	 * These are the default spans: 86,400,000 ms and 1,800,000 ms. The setters accept a new span
	 * only when it is at least 5000 ms.
	 */
	public final static long MAX_UPDATE_LIST_SPAN = 24 * 60 * 60 * 1000L;// 24小时
	public final static long MAX_CHECK_SERVER_SPAN = 30 * 60 * 1000L;// 30分钟
	/**
	 * This preference file holds the key SERVER (a JSON array of servers), UPDATE_TIME
	 * (milliseconds at the last save) and SERVER_INDEX.
	 */
	public static final String SHAREDPREFERENCE_NAME = "READERMANAGER_SERVER_LIST";
	ManagerInfo managerInfo;
	/**
	 * Holds ReaderServerInfo items, which other methods cast to without checking. Code that
	 * touches it synchronizes on the list object itself, and checkNetwork and serverError reorder
	 * it in place.
	 */
	List servers = new ArrayList();
	boolean quitting = true;
	Object lock = new Object();
	static String logTag = "ReaderManager";
	/**
	 * Sorts by ascending priority, so the smallest measured delay comes first. Measured delays are
	 * non-negative, so entries marked Integer.MAX_VALUE as unreachable end up last.
	 */
	private Comparator priorityComparator = null;
	private ServerListThread serverChecker = null;
	static Context appContext = null;

	/**
	 * On each connectivity broadcast it registers the receiver again while a connected network
	 * exists. Otherwise it unregisters itself, and any failure to unregister is swallowed.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public void onReceive(Context paramContext, Intent paramIntent) {
			if (isNetWorkEnable(paramContext)) {
				registerReceiver();
			} else {
				unRegisterReceiver();
			}
		}
	};

	/**
	 * The context is stored in the static field, so it is shared by every caller. The server list
	 * is not loaded here.
	 */
	private ReaderManagerService(Context paramContext, ManagerInfo manager) {
		appContext = paramContext;
		managerInfo = manager;
		priorityComparator = new Comparator() {
			public int compare(Object a, Object b) {
				return ((ReaderServerInfo) a).priority() - ((ReaderServerInfo) b).priority();
			}
		};
	}

	/**
	 * 获取读卡器管控服务实例
	 * 
	 * @return 读卡器管控实例
	 */
	public static ReaderManagerService getManager() {
		// Creates the instance with a null context when none exists yet. Until iniManager or
		// setContext supplies a context, caching, preference access and receiver registration all
		// do nothing.
		if (instance == null)
			setDefualt(null);
		return instance;
	}

	/**
	 * 获取读卡器管控设备实例,如果客户端使用读卡器管控服务必须初始默认参数
	 * 
	 * @param contexts
	 *            当前上下文
	 * @return 读卡管控器实例
	 */
	public static ReaderManagerService iniManager(Context contexts) {
		// On later calls it only swaps the shared context and registers the network receiver
		// again. The existing configuration and server list are kept.
		if (instance == null) {
			setDefualt(contexts);
		} else {
			appContext = contexts;
			instance.registerReceiver();
		}
		return instance;
	}

	/**
	 * The cached list wins. The preferred servers are used only when the cache is absent or empty.
	 */
	private void initReaderServers() {
		List<ReaderServerInfo> list = loadFromCache();
		if (list == null || list.size() == 0) {
			list = managerInfo.preferServers();
		}
		synchronized (servers) {
			servers.clear();
			servers.addAll(list);
		}
	}

	/**
	 * Returns true only when an active network exists, is available and is connected. A null
	 * context or no active network gives false.
	 */
	final boolean isNetWorkEnable(Context paramContext) {
		if (paramContext == null)

			return false;
		ConnectivityManager manager = (ConnectivityManager) paramContext.getSystemService("connectivity");
		NetworkInfo localNetworkInfo = manager.getActiveNetworkInfo();
		if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable()))
			return localNetworkInfo.isConnected();
		return false;
	}

	/**
	 * Returns null when there is no context or the stored SERVER string is empty. Otherwise each
	 * JSON object becomes one server. For example, {"host":"h","port":6000,"mport":6001} with no
	 * priority key yields a server with priority 0.
	 */
	private List loadFromCache() {
		List<ReaderServerInfo> servers = null;
		if (appContext != null) {
			SharedPreferences localSharedPreferences = appContext.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			String svrJson = localSharedPreferences.getString("SERVER", "");
			if (!"".equals(svrJson)) {
				JsonArray svrs = JsonValue.parse(svrJson);
				servers = new ArrayList<ReaderServerInfo>();
				for (int i = 0; i < svrs.size(); i++) {
					JsonObject svrJson1 = svrs.getJsonObject(i);
					Integer priority = svrJson1.getInteger("priority");
					servers.add(new ReaderServerInfo()
							.host(svrJson1.getString("host"))
							.port(svrJson1.getInt("port"))
							.mport(svrJson1.getInt("mport"))
							.priority(priority==null?0:priority.intValue()));
				}
				Logger.log(logTag, "成功加载本地数据");
				ReaderUtil.log("成功加载本地数据");
			}
		}
		return servers;
	}

	/**
	 * Any registration failure is printed and ignored, so a call without a usable context leaves
	 * no receiver registered.
	 */
	private void registerReceiver() {
		if (appContext != null) {
			try {
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				appContext.registerReceiver(networkReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty list is never written, so it cannot overwrite a good cache. Each save also stamps
	 * UPDATE_TIME and resets SERVER_INDEX to 0.
	 */
	private void saveToCache() {
		if (appContext != null) {
			synchronized (servers) {
				if (servers.size() == 0)
					return;
				SharedPreferences localSharedPreferences = appContext.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
				JsonArray svrs = new JsonArray();
				List<ReaderServerInfo> items = servers;
				for (ReaderServerInfo server : items) {
					JsonObject svrJson = new JsonObject();
					svrJson.put("host", server.host());
					svrJson.put("port", server.port());
					svrJson.put("mport", server.mport());
					svrJson.put("priority", server.priority());
					svrs.add(svrJson);
				}
				Editor editor = localSharedPreferences.edit();
				editor.putString("SERVER", svrs.toJson());
				editor.putLong("UPDATE_TIME", System.currentTimeMillis());
				editor.commit();
				saveServerIndex(0);
			}
		}
	}

	/**
	 * Connects with a 5-second timeout and sends one packet. A reply whose command is -2 is raised
	 * as ProtocolException. The connection is closed in finally whether or not the exchange
	 * succeeds.
	 */
	final Packet send(Packet packet, String host, int port) throws UnknownHostException, IOException, ProtocolException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), 5000);
		Connection conn = Connection.create(socket, null, null);
		try {
			conn.send(packet);
			packet = conn.read();
			if (-2 == packet.getCommand())
				throw new ProtocolException();
		} finally {
			conn.close(false);
		}
		return packet;
	}

	/**
	 * 设置系统资源
	 * 
	 * @param paramContext
	 *            系统资源
	 */
	public static void setContext(Context paramContext) {
		appContext = paramContext;
	}

	/**
	 * Builds the default configuration: a management host on port 6100 with authorisation enabled,
	 * plus two preferred servers on port 6000. It also registers the network receiver with the
	 * given context.
	 */
	private static void setDefualt(Context paramContext) {
		instance = new ReaderManagerService(paramContext, new ManagerInfo());
		instance.getManagerInfo().host("id.reader-manager.example").port(6100).authorise(true);
		ReaderServerInfo contg = new ReaderServerInfo().name("ExampleNet").host("203.0.113.10").port(6000);
		ReaderServerInfo contg2 = new ReaderServerInfo().name("ExampleNet").host("203.0.113.11").port(6000);
		instance.getManagerInfo().preferServer(contg);
		instance.getManagerInfo().preferServer(contg2);
		instance.registerReceiver();
		ReaderUtil.setLogPath("");
	}

	/**
	 * 停止服务
	 */
	public static void stopServer() {
		// Any exception from quit is printed, including the one raised when no instance exists.
		// The auth service is unbound in every case.
		try {
			instance.quit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpClient.INSTANCE.unbindAuthService(appContext);
		}
	}

	/**
	 * 服务是否占用
	 * 
	 * @return true占用，false空闲
	 */
	public boolean IsBusy() {
		return busy;
	}

	/**
	 * 检测网络
	 */
	public synchronized void checkNetwork(List svrs) {
		// Probes a null argument as the shared list. Because the method is synchronized on this,
		// only one check runs at a time. The sort is applied to whichever list was passed in, so
		// checking the preferred servers reorders that list rather than the shared one.
		if (svrs == null)
			svrs = servers;
		if (svrs == null || svrs.size() == 0)
			return;
		long time = System.currentTimeMillis();
		ReaderServerInfo[] items = null;
		synchronized (svrs) {
			// The array snapshot lets the probe threads and the result logging work without
			// holding the list lock during network I/O.
			items = (ReaderServerInfo[]) svrs.toArray(new ReaderServerInfo[svrs.size()]);
		}
		// The caller blocks on c until reachedLimit is true. Each worker increments c in finally,
		// so a probe that throws still counts toward the total of items.length.
		final RetryCounter c = new RetryCounter(this, 0, items.length);
		if (items != null)
			for (ReaderServerInfo r : items) {
				new Thread(new Runnable() {
					public void run() {
						try {
							int delay = checkServerNetWork(r, 0);
							// A failed probe (-1) becomes Integer.MAX_VALUE, so that server sorts
							// last and fastServer treats it as unusable.
							r.priority(delay < 0 ? Integer.MAX_VALUE : delay);
						} finally {
							if (c != null)
								c.increment();
						}
					}
				}).start();
			}
		try {
			synchronized (c) {
				while (!c.reachedLimit())
					c.wait();
			}
		} catch (Exception e) {
			Logger.log(logTag, "", e);
		}
		synchronized (svrs) {
			Collections.sort(svrs, priorityComparator);
		}
		if (items != null)
			for (ReaderServerInfo r : items) {
				Logger.log(logTag, "检测结果：" + r.host() + ":" + r.port() + "\t" + r.priority());
				ReaderUtil.log("检测结果：" + r.host() + ":" + r.port() + "\t" + r.priority());
			}
		Logger.log(logTag, "检测完毕,共" + svrs.size() + "个服务器,耗时：" + (System.currentTimeMillis() - time) + "毫秒");
	}

	/**
	 * 检测首选服务器的网络,不在当前线程运行
	 */
	public synchronized void checkPreferServerNetwork() {
		// Returns at once. The new thread then waits on this object's monitor if another check or
		// getService is running.
		new Thread(new Runnable() {
			public void run() {
				checkNetwork(managerInfo.preferServers());
			}
		}).start();
	}

	/**
	 * 连接测试
	 * 
	 * @param server
	 *            待检测服务器
	 * @param count
	 *            检测次数
	 * @return 平均连接延时，-1失败
	 */
	public int checkServerNetWork(ReaderServerInfo server, int count) {
		// Reports the average round-trip time in ms to the management port (mport), not the
		// service port. It connects with a 5-second timeout and a 10-second read timeout. Only the
		// send and read are timed; the 200 ms pauses between rounds are not. For example, rounds
		// of 30, 45 and 60 ms give 135 / 3 = 45. Any exception in any round makes the whole result
		// -1.
		Exception ex;
		try {
			if (count <= 0)
				count = 3;
			long l1 = new Date().getTime();
			JsonPacket json = new JsonPacket().put("SEND_TIME", l1).put("TXT", "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ");
			json.setCommand((byte) 0x06);
			int i = 0;
			int timeout = 0;
			while (i < count) {
				Connection conn = null;
				try {
					Socket socket = new Socket();
					socket.setTcpNoDelay(true);
					socket.setReceiveBufferSize(512);
					socket.setSendBufferSize(512);
					socket.setSoTimeout(10000);
					socket.setTrafficClass(0x12);
					socket.connect(new InetSocketAddress(server.host(), server.mport()), 5000);
					conn = Connection.create(socket, null, null);
					l1 = System.currentTimeMillis();
					conn.send(json);
					conn.read();
					timeout += System.currentTimeMillis() - l1;
					if (i < count - 1) {
						Thread.sleep(200);
					}
				} finally {
					if (conn != null)
						conn.close(false);
				}
				i++;
			}

			return timeout / count;
		} catch (Exception e) {
			ex = e;
		}
		Logger.log(logTag, "", ex);
		return -1;
	}

	/**
	 * Storing an empty string makes loadFromCache return null afterwards. UPDATE_TIME and
	 * SERVER_INDEX are left untouched.
	 */
	public void clearLocalService() {
		if (appContext != null) {
			SharedPreferences sharedPreferences = appContext.getSharedPreferences(
						SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putString("SERVER", "");
				editor.commit();
		}
	}

	/**
	 * 获取优先服务器
	 * 
	 * @return 优先服务器
	 */
	public ReaderServerInfo fastServer() {
		// Uses the head of the sorted list. It falls back to the preferred server when the list is
		// empty or the head is marked unreachable.
		synchronized (servers) {
			ReaderServerInfo server = null;
			if (servers.size() > 0) {
				server = (ReaderServerInfo) servers.get(0);
			}
			if (server == null || server.priority() == Integer.MAX_VALUE) {
				Logger.log(logTag, "由于没有可用的后台服务，或者后台服务延迟超过200毫秒，使用默认的服务" + managerInfo.preferServer());
				server = managerInfo.preferServer();
			} else {
				Logger.log(logTag, "使用服务 " + server);
			}
			return server;
		}
	}
	
	/**
	 * The preferred server is tried first. With priority 0 it is returned and a background check
	 * is started. With priority 200 or less it is returned as is. Above 200, a check is started
	 * and the shared list is consulted. When it is marked unreachable, the list is consulted
	 * without a check. For example, a preferred priority of 350 with a list head of 120 returns
	 * the head and schedules a check.
	 */
	public ReaderServerInfo fastServerUicom() {
		ReaderServerInfo server = null;
		
		if(managerInfo != null){
			if((server = managerInfo.preferServer()) != null){
				if(server.priority() == 0){
					//设置首选服务器为可用服务器
					checkPreferServerNetwork();
					return server;
				}
				else{
					if(server.priority() == Integer.MAX_VALUE){

					}
					else 
						if(server.priority() <= 200){
						return server;							
					}
					else 
						if(server.priority() > 200){
						//设置首选服务器为可用服务器
						checkPreferServerNetwork();
					}
				}
			}

		}
		if(servers != null && servers.size() > 0){
			server = (ReaderServerInfo) servers.get(0);
			// An unreachable head is discarded after resetting both timestamps and waking any
			// thread waiting on lock, so a refresh can run. A slow head is still used but also
			// wakes that thread.
			if(server.priority() == Integer.MAX_VALUE){
				Logger.log(logTag, "从服务器列表中获取,服务器连接超时");
				ReaderUtil.log("从服务器列表中获取,服务器连接超时");
				lastPriorityReset=0;
				lastCheckTime=0;
				synchronized (lock) {
					lock.notify();
				}
				server = null;
			}else{					
				if(server.priority() > 200){
					lastCheckTime=0;
					synchronized (lock) {
						lock.notify();
					}
				}
				Logger.log(logTag, "从服务器列表中获取");
				ReaderUtil.log("从服务器列表中获取");
			}
		} else {
			server = null;
		}
		// A null head or one with a blank host falls back to the preferred server, which may
		// itself be null.
		if(server == null
				|| server.host() == null
				|| "".equals(server.host())){
		 Logger.log(logTag, "从默认配置中获取");
		 ReaderUtil.log("从默认配置中获取");
		 server = managerInfo.preferServer();
		}
		if(server != null){
			Logger.log(logTag, server.host()+":"+server.port()+"-"+server.priority());
			ReaderUtil.log(server.host()+":"+server.port()+"-"+server.priority());
		}	
		return server;
	}

	/**
	 * @return the managerInfo
	 */
	public ManagerInfo getManagerInfo() {
		return managerInfo;
	}

	/**
	 * 得到此次充许的服务索引
	 * 
	 * @return 此次充许的服务索引
	 */
	public int getServerIndex() {
		// Returns 0 when there is no context, no stored value, or reading fails.
		try {
			int index = 0;
			if (appContext != null) {
				SharedPreferences localSharedPreferences = appContext.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
				index = localSharedPreferences.getInt("SERVER_INDEX", 0);
			}
			return index;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取服务器列表
	 * 
	 * @return 返回0,服务器列表加载成功; 返回 - 1 : 配置信息错误或连接服务器失败; 返回 - 2:认证失败; 返回 - 3:没有获取到服务列表
	 */
	public synchronized int getService() {
		return getService(false);
	}

	/**
	 * Fields that are blank on the device fall back to fixed values: a placeholder serial number
	 * and an empty OS release. A reply that is not a JsonPacket gives -1, and a non-zero code
	 * gives -2. An empty SERVICES array still replaces the list with the preferred servers and
	 * saves it, but returns -3. When paramBoolean is true, the new servers are probed and sorted
	 * before they replace the shared list.
	 */
	public synchronized int getService(boolean paramBoolean) {
		int n;
		if (managerInfo == null) {
			return -1;
		}
		List infos = new ArrayList();
		try {
			JsonPacket param = new JsonPacket();
			param.put("ACCESS_ACCOUNT", managerInfo.accessAccount()).put("ACCESS_PASSWORD", managerInfo.accessPassword()).put("DEVICE_SN", ((managerInfo.deviceSn() != null) && (!"".equals(managerInfo.deviceSn()))) ? managerInfo.deviceSn() : "FFFFFFFFFF").put("DEVICE_CONNECT_METHOD", managerInfo.connectMethod()).put("BUSINESS_DATA", managerInfo.datas()).put("TERMINAL", Build.MANUFACTURER + " " + Build.MODEL).put("TERMINAL_VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE).put("DRIVER_VERSION", managerInfo.driverVersion()).put("APP_ID", managerInfo.appid());
			param.setCommand((byte) 0x02);
			Logger.log(logTag, "正在连接后台服务器 " + managerInfo.host() + ":" + managerInfo.port());
			ReaderUtil.log("正在连接后台服务器 " + managerInfo.host() + ":" + managerInfo.port());
			Packet packet = send(param, managerInfo.host(), managerInfo.port());
			if (packet instanceof JsonPacket) {
				int status = ((JsonPacket) packet).getCode().intValue();
				if (status != 0) {
					Logger.log(logTag, "认证失败 ");
					return -2;
				} else {
					JsonArray jArray = (JsonArray) ((JsonPacket) packet).getValue("SERVICES");
					JsonObject jObject;
					for (int i = 0; i < jArray.size(); i++) {
						jObject = jArray.getJsonObject(i);
						infos.add(new ReaderServerInfo().host(jObject.getString("IP")).port(jObject.getInteger("PORT").intValue()).mport(jObject.getInteger("MANAGE_PORT").intValue()));
					}
				}
				if (paramBoolean)
					checkNetwork(infos);
				synchronized (servers) {
					servers.clear();
					servers.addAll(infos.size() == 0 ? managerInfo.preferServers() : infos);
				}
				Logger.log(logTag, "获取列表成功 :" + servers.size());
				ReaderUtil.log("获取列表成功 :" + servers.size());
				saveToCache();
				return (infos.size() == 0) ? (-3) : 0;
			}
			Logger.log(logTag, "返回数据格式不正确 ");
			n = -1;
		} catch (ProtocolException e) {
			Logger.log(logTag, "认证失败 ");
			ReaderUtil.log("认证失败");
			Logger.log(logTag, "", e);
			n = -2;
		} catch (Exception e) {
			Logger.log(logTag, "连接管控系统失败");
			ReaderUtil.log("连接管控系统失败");
			Logger.log(logTag, "", e);
			n = -1;
		}

		return n;
	}

	/**
	 * 设置读卡器的访问用户账号、密码
	 * 
	 * @param account
	 *            读卡器的访问用户账号
	 * @param password
	 *            读卡器的访问密码
	 * @return 读卡器管控实例
	 */
	public ReaderManagerService intManagerAccess(String account, String password) {
		managerInfo.accessAccount(account).accessPassword(password);
		return this;
	}

	/**
	 * 设置管控服务的地址和端口
	 * 
	 * @param host
	 *            管控服务地址
	 * @param port
	 *            管控服务端口
	 * @return 读卡器管控实例
	 */
	public ReaderManagerService intManagerHost(String host, int port) {
		managerInfo.host(host).port(port);
		return this;
	}

	/**
	 * The receiver is unregistered before lock is notified. If unregistering throws, for example
	 * because the receiver was never registered, the notify is skipped.
	 */
	public void quit() {
		try {
			quitting = true;
			if (appContext != null) {
				appContext.unregisterReceiver(networkReceiver);
			}
			synchronized (lock) {
				lock.notify();
			}
		} catch (IllegalArgumentException e) {
			Logger.log(logTag, "Receiver not registered");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存此次充许连接的服务器索引
	 * 
	 * @param index
	 *            服务器索引
	 */
	public void saveServerIndex(int index) {
		// Commits synchronously. saveToCache calls this with 0 on every save while holding the
		// servers lock.
		if (appContext != null) {
			Log.i(logTag, "" + index);
			SharedPreferences sharedPreferences = appContext.getSharedPreferences(
					SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putInt("SERVER_INDEX", index);
			editor.commit();
		}
	}

	/**
	 * 读卡器连接服务器异常
	 * 
	 * @param server
	 *            服务器信息
	 * @param reason
	 *            异常原因 0 服务器超时
	 */
	public void serverError(ReaderServerInfo server, int reason) {
		// The preferred server is never demoted. Reason 0 marks the server unreachable. Any other
		// reason only re-sorts the list using the current priorities.
		if (server == null || server.equals(managerInfo.preferServer())) {
			return;
		}
		synchronized (servers) {
			if (reason == 0) {
				server.priority(Integer.MAX_VALUE);
			}
			Collections.sort(servers, priorityComparator);
			return;
		}
	}

	/**
	 * @return the servers
	 */
	public List servers() {
		return servers;
	}

	/**
	 * 设置检测后台服务列表时间间隔，毫秒，至少5秒
	 */
	public ReaderManagerService setCheckServiceSpan(long span) {
		// Values below 5000 ms are ignored, and the call still returns this.
		if (span >= 5000)
			checkServiceSpan = span;
		return this;
	}

	/**
	 * 设置服务忙状态
	 * 
	 * @param busy
	 *            true服务忙，false服务空闲
	 */
	public void setIsBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * 设置连接配置信息
	 * 
	 * @param info
	 *            连接配置信息
	 * @return 读卡器管控实例
	 */
	public ReaderManagerService setManagerInfo(ManagerInfo info) {
		managerInfo = info;
		return this;
	}

	/**
	 * @param servers
	 *            the servers to set
	 */
	public void setServers(List servers) {
		// Replaces the list reference itself, so later locking and sorting apply to the new list.
		// Its elements must be ReaderServerInfo, because other methods cast them.
		this.servers = servers;
	}

	/**
	 * 设置更新后台服务列表时间间隔，毫秒，至少5秒
	 */
	public ReaderManagerService setUpdateListSpan(long span) {
		if (span >= 5000)
			updateListSpan = span;
		return this;
	}

	/**
	 * 启动读卡器管控服务
	 */
	public synchronized void start() {
	}

	/**
	 * Exceptions are swallowed, so calling this when the receiver is not registered has no effect.
	 */
	public void unRegisterReceiver() {
		if (appContext != null)
			try {
				IntentFilter localIntentFilter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				appContext.unregisterReceiver(this.networkReceiver);
			} catch (Exception localException) {
			}
	}

	/**
	 * 上传文件
	 * 
	 * @param file
	 *            需要上传的日志文件
	 * @return 状态码 0:成功 -1:配置信息错误 -2:连接失败 -3:通信异常 -4:认证失败，服务端不允许传输 -5:上传失败
	 */
	@SuppressLint("SimpleDateFormat")
	public int upload(File file) {
		// The socket opens with no connect timeout, and failing to open it returns -2. The command
		// 50, sub-command 0 packet carries the file name, size and date. A non-zero sub-command in
		// the first reply gives -4. The raw file bytes are then written straight onto the same
		// stream in 1024-byte chunks, and a second reply decides between -5 and 0. Any other
		// failure during the exchange gives -3.
		if (managerInfo == null) {
			return -1;
		}
		Connection conn = null;
		SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
		String phone = "";
		if (appContext != null) {
			phone = HttpClient.getDeviceSerial(appContext);
		}
		Socket socket = null;
		FileInputStream fileInput = null;
		DataOutputStream dataOutput = null;
		DataInputStream dataInput = null;
		int result = 0;
		try {
			JsonPacket req = new JsonPacket().put("ACCESS_ACCOUNT", managerInfo.accessAccount()).put("ACCESS_PASSWORD", managerInfo.accessPassword()).put("FILE_NAME", file.getName()).put("FILE_SIZE", file.length()).put("FILE_DATE", format.format(new Date())).put("TERMINAL_ID", (phone == null ? "" : phone)).put("TERMINAL_TYPE", "Android");
			req.setCommand((byte) 50).setSubCommand((byte) 0x00);
			try {
				socket = new Socket(managerInfo.host(), managerInfo.port());
			} catch (Exception e1) {
				e1.printStackTrace();
				return -2;
			}

			try {

				dataOutput = new DataOutputStream(socket.getOutputStream());
				dataInput = new DataInputStream(socket.getInputStream());

				conn = Connection.wrap(dataInput, dataOutput);
				conn.send(req);
				Packet resp = conn.read();
				if (resp.getSubCommand() != 0x00) {
					result = -4;
					ReaderUtil.log("认证失败，服务端不允许进行文件传输");
				} else {
					ReaderUtil.log("认证成功，服务端准备接受文件传输");
					fileInput = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int byteRead;
					while ((byteRead = fileInput.read(buffer)) != -1) {
						dataOutput.write(buffer, 0, byteRead);
					}
					dataOutput.flush();
					resp = conn.read();
					if (resp.getSubCommand() != 0x00) {
						result = -5;
						ReaderUtil.log("服务端文件接收失败");
					} else {
						ReaderUtil.log("服务端文件接收成功");
						result = 0;
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
				result = -3;
			} finally {
				// Both data streams are closed before the socket, and an error during closing is
				// only printed, so it never changes the returned result.
				if (socket != null) {
					try {
						dataOutput.close();
						dataInput.close();
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fileInput != null) {
					try {
						fileInput.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = -3;
		}
		return result;
	}
}
