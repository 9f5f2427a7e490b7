/*
 * A Cordova plugin that connects JavaScript calls to a Bluetooth card reader SDK. It can search
 * for and pair readers, then read ID cards and read or write SIM card data. execute dispatches
 * each action, mostly onto the UI thread, and blocking reader calls then move to AsyncTask or
 * plain threads. Searching fills bond_devices through broadcastReceiver and reports devices to
 * searchCallback or scanCallback. connectBt picks currDevice from that list, pairs it if needed,
 * registers it through tryRegisterBlueCard and reports back through uiHandler. initSdk must run
 * first, since nearly every later action checks mBlueReaderHelper via isInit and then currDevice
 * via isConnectBT.
 */
package org.apache.cordova.sunrise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.cyrelio.sdk.utils.LogUtils;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.util.HexUtil2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunrise.bluetooth.SRBluetoothCardReader;

//蓝牙读卡器插件
public class CDVSunriseRead extends CordovaPlugin {
  /**
   * Message code that connectBt posts to uiHandler after a registration attempt; MyHandler turns
   * it into the result for connectCallback on the main thread.
   */
  private static final int REGISTER_BLUETOOTH = 50;
  /**
   * Message code the server listener in initSdk posts to uiHandler, with msg.obj set to ip + "-" +
   * port.
   */
  private static final int SERVER_TV = 5555;
  //读卡类
  private SRBluetoothCardReader mBlueReaderHelper;
  /**
   * Set by ble_startSearch; receives one keep-alive OK result per device as soon as the device is
   * listed, both bonded devices and ones found by discovery.
   */
  private CallbackContext searchCallback;//蓝牙扫码
  /**
   * Set by ScanDeviceList; receives the collected bond_devices in one batch through
   * callbackSearchResult when the timed scan ends. Setting either callback nulls the other, so
   * only one search mode reports at a time.
   */
  private CallbackContext scanCallback;//蓝牙搜索
  private CallbackContext connectCallback;//蓝牙连接
  private CallbackContext initCallback;//初始化
  private CallbackContext pairCallback;//配对
  private boolean isManualDisConn;//手动进行断开连接
  /**
   * Chosen by the connectBt action from bond_devices by exact MAC match. isConnectBT treats any
   * non-null device with an address as connected, and the card operations register against its
   * address.
   */
  private BluetoothDevice currDevice;//当前连接设备
  /**
   * Written by tryRegisterBlueCard on background threads and by disconnectBt, and read by
   * MyHandler on the main thread to pick OK or ERROR for connectCallback.
   */
  boolean isRegisterBT = false;//是否已注册
  /**
   * Holds bonded devices first (initBLDevices), then devices appended by ACTION_FOUND. The
   * receiver does not check for an existing entry, so a bonded device that is also discovered
   * appears twice.
   */
  private List<BluetoothDevice> bond_devices = new ArrayList<BluetoothDevice>();  //存放蓝牙搜索到的BLE设备
  /**
   * Used only to schedule and cancel searchStop, which ends a timed ScanDeviceList scan.
   */
  private Handler searchCountDown = new Handler();//搜索倒计时
  public MaterialDialog mDialog;//Dialog
  /**
   * Doubles as a toggle for startSearch: calling it while true stops the search instead of
   * starting a new one. Discovery end, the stop button, ble_stopSearch and searchStop all clear
   * it.
   */
  private boolean isSearching = false;//是否正在搜索
  /**
   * Static so the reader SDK, given this handler in initSdk, and the listeners here all post to
   * one handler; it is created in pluginInitialize, which therefore has to run before initSdk.
   */
  public static Handler uiHandler;//处理读证等消息
  private PowerManager pm;
  private PowerManager.WakeLock wl;
  private BluetoothAdapter bluetoothAdapter;//蓝牙适配器
  /**
   * Set to true by every sendErrorCallback and to the negation of the last registration outcome by
   * tryRegisterBlueCard.
   */
  private boolean retryRegister = false;
  /**
   * 初始化
   */
  @Override
  protected void pluginInitialize() {
      // Runs once when Cordova creates the plugin, before any execute call.
      super.pluginInitialize();
      // The power service and wake lock are created only when absent, so a repeated call reuses
      // them.
      if (pm == null) {
          pm = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);
      }
      if (wl == null) {
          wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sunrise");
      }
     // Window flags may only be changed on the UI thread, so keeping the screen on is posted there
     // instead of being set directly.
     cordova.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
              cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }
      });
      // MyHandler uses Handler's default constructor, so it binds to the looper of the thread
      // running this method.
      uiHandler = new MyHandler(cordova.getActivity());
  } 
  @Override
  public void onDestroy() {
      // The receiver may already be unregistered (discovery finished or search stopped);
      // unregisterReceiver then throws IllegalArgumentException, which the empty catch absorbs so
      // super.onDestroy still runs.
      releaseWakeLock();
      try {
          cordova.getActivity().unregisterReceiver(broadcastReceiver);
      } catch (Exception e) {
      }
      super.onDestroy();
  }

  /**
   * wl is nulled after release, so a second call finds nothing to release.
   */
  private void releaseWakeLock() {
      if (wl != null && wl.isHeld()) {
          wl.release();
          wl = null;
      }
  }
  /**
   * 接收cordova的js命令，根据action执行不同操作
   *
   * @param action          js命令
   * @param args            cordova的js参数列表
   * @param callbackContext 回调
   * @return 是否处理了
   * @throws JSONException
   */
 @Override
  public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
      // The initSdk arguments hold account, password and key, so only their placeholder is logged;
      // every other action logs its full argument array.
      Log.i(getServiceName(), "do " + action + ",params:" + ("initSdk".equals(action) ? "[hidden]" : args));
      boolean result;
      // Missing arguments default to "", which initSdk rejects with errCode -99 rather than
      // passing blanks to the reader.
      if (action.equals("initSdk")) {
          //初始化
          final String account = args.optString(0, "");
          final String pwd = args.optString(1, "");
          final String key = args.optString(2, "");
          initSdk(account, pwd, key, callbackContext);
          result = true;
      } else if (action.equals("setServer")) {
          //如果不走自动寻址，可手动设置服务器信息
          String ip = args.optString(0, "");
          // optInt(1) yields 0 when the port is missing or not numeric, so setServer answers -99.
          int port = args.optInt(1);
          setServer(ip, port, callbackContext);
          result = true;
      } else if (action.equals("ble_startSearch")) {
          //开始搜索
          searchCallback = callbackContext;
          // A new streaming search takes over from any pending batch scan, and the list is emptied
          // so the receiver and initBLDevices rebuild it from scratch.
          scanCallback = null;
          if (bond_devices != null) {
              bond_devices.clear();
          }
          //在主线程中执行搜索
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  // If Bluetooth is unavailable, checkBleDevice shows its own alert and returns
                  // false; searchCallback then gets no result at all. Cancelling searchStop after
                  // starting keeps a timer left by an earlier ScanDeviceList from ending this
                  // untimed search.
                  if (checkBleDevice()) {
                      //初始广播
                      initReceiver();
                      //获取已配置的蓝牙信息
                      initBLDevices();
                      //开始搜索
                      startSearch(false);

                      //取消定时的停止搜索
                      searchCountDown.removeCallbacks(searchStop);
                  }
              }
          });
          result = true;
      } else if (action.equals("ble_stopSearch")) {
          //结束搜索
          if (mDialog != null && mDialog.isShowing()) {
              mDialog.dismiss();
          }
          // Flags are cleared before the UI-thread work runs, so a device found in between is not
          // streamed to JavaScript. No result is sent to this action's own callback.
          isSearching = false;
          searchCallback = null;
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	 
                  // Discovery is cancelled before the receiver is removed; with the receiver gone,
                  // the later ACTION_DISCOVERY_FINISHED broadcast is not handled.
                  if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                      bluetoothAdapter.cancelDiscovery();
                  }
                  try {
                      cordova.getActivity().unregisterReceiver(broadcastReceiver);
                  } catch (Exception e) {
                  }
              }
          });
          result = true;
      } else if (action.equals("ScanDeviceList")) {
          // 搜索蓝牙
          scanCallback = callbackContext;
          // Clearing searchCallback stops ACTION_FOUND from streaming, so this mode only reports
          // the batch at the end.
          searchCallback = null;
          //搜索时长（毫秒），默认10秒
          final int delay = args.optInt(0, 10 * 1000);
          // Argument 0 is the scan length in milliseconds and defaults to 10000; with 5000,
          // searchStop runs five seconds after discovery starts and sends the collected list to
          // scanCallback.
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  // Removing before posting keeps at most one timed stop pending, so repeated
                  // ScanDeviceList calls restart the countdown instead of stacking stops.
                  if (checkBleDevice()) {
                      //初始广播
                      initReceiver();
                      //获取已配置的蓝牙信息
                      initBLDevices();
                      //开始搜索
                      startSearch(true);

                      //取消定时的停止搜索
                      searchCountDown.removeCallbacks(searchStop);
                      //定时停止搜索
                      searchCountDown.postDelayed(searchStop, delay);
                  }
              }
          });

          result = true;
      } else if (action.equals("connectBt")) {
          // 配对蓝牙
          String mac = args.getString(0);
          //查找对应mac的蓝牙设备
          currDevice = null;
          // getString(0) throws JSONException out of execute when the MAC is missing. The match is
          // exact and case-sensitive against bond_devices, so a search must have filled the list
          // first, or currDevice stays null.
          for (BluetoothDevice dev : bond_devices) {
              if (dev.getAddress().equals(mac)) {
                  currDevice = dev;
                  break;
              }
          }
          // connectCallback receives the final registration result from MyHandler, which is why it
          // is stored here and not only passed along.
          isManualDisConn = false;
          connectCallback = callbackContext;
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	 
                  // isInit answers -100 itself when initSdk has not succeeded, so the runnable
                  // only has to return.
                  if (!isInit(callbackContext)) {
                      return;
                  }
                  //配对，并连接蓝牙，这里使用currDevice存储设备
                  if (currDevice == null) {
                      // Reached when the MAC was not in the last search result; the message
                      // includes the requested MAC.
                      callbackContext.error("无法连接设备："+mac);
                  } else {
                      // An already bonded device goes straight to registration. Otherwise pairing
                      // starts, and the receiver's BOND_BONDED branch later calls connectBt with
                      // pairCallback.
                      if (currDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                          //已配对，直接连接
                          connectBt(callbackContext);
                      } else {
                          try {
                              //开始配对
                              if (mDialog != null && mDialog.isShowing()) {
                                  mDialog.dismiss();
                              }
                              // Any dismissal of the stale dialog avoids stacking two progress
                              // dialogs. This dialog's stop button is the only way to abandon
                              // pairing from the UI.
                              mDialog = new MaterialDialog.Builder(cordova.getActivity())
                                      .progress(true, 0)
                                      .negativeText("停止")
                                      .contentGravity(GravityEnum.CENTER)
                                      .buttonsGravity(GravityEnum.START)
                                      .onAny(new MaterialDialog.SingleButtonCallback() {
                                          @Override
                                          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                              dialog.dismiss();
                                              // Dropping pairCallback and the receiver means a
                                              // bond that completes later is no longer turned into
                                              // a connection attempt.
                                              pairCallback = null;
                                              try {
                                                  cordova.getActivity().unregisterReceiver(broadcastReceiver);
                                              } catch (Exception e) {
                                              }
                                          }
                                      })
                                      .build();
                              mDialog.setMessage("正在配对...");
                              mDialog.show();
                              mDialog.setCancelable(false);
                              mDialog.setCanceledOnTouchOutside(false);
                              // Stored before createBond so the bond-state broadcast, which may
                              // arrive quickly, finds the callback.
                              pairCallback = callbackContext;
                              // The receiver is re-registered fresh: a prior search may have left
                              // it registered or already removed it, and initReceiver needs the
                              // bond-state filter active.
                              try {
                                  cordova.getActivity().unregisterReceiver(broadcastReceiver);
                              } catch (Exception e) {
                              }
                              initReceiver();
                              // BluetoothDevice.createBond is public API from KitKat on; older
                              // releases reach the same method by reflection, which can throw and
                              // lands in the catch below.
                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                  currDevice.createBond();
                              } else {
                                  Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                                  createBondMethod.invoke(currDevice);
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                              // Any failure to start pairing, including reflection errors, answers
                              // the JS callback once and closes the pairing dialog.
                              callbackContext.error("无法执行配对");
                              if (mDialog != null && mDialog.isShowing()) {
                                  mDialog.dismiss();
                              }
                          }
                      }
                  }

              }
          });

          return true;
      } else if (action.equals("disconnectBt")) {
          // 取消配对
          isManualDisConn = true;
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  if (!isInit(callbackContext)) {
                      return;
                  }
                  // Unregistration leaves currDevice in place, so isConnectBT still passes
                  // afterwards and the next card operation registers again through
                  // tryRegisterBlueCard.
                  mBlueReaderHelper.unRegisterBlueCard();
                  isRegisterBT = false;
                  callbackContext.success();
              }
          });
          result = true;
      } else if (action.equals("readICCID")) {
          //读取手机卡数字标识
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	 
                  // Each card action is first moved to the UI thread; most of the called methods
                  // then push their blocking reader calls into an AsyncTask, while cardPowerOn,
                  // cardPowerOff, sendApduCommand and the version queries call the reader directly
                  // on the UI thread.
                  readICCID(callbackContext);
              }
          });
          result = true;
      } else if (action.equals("readCardInfo")) {
          // 读取卡基本信息
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	 
                  readCardInfo(callbackContext);
              }
          });

          result = true;
      } else if (action.equals("readCert")) {
          // 读取证件
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  readCert(callbackContext);
              }
          });
          result = true;
      } else if (action.equals("readIMSI")) {
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	
                  readIMSI(callbackContext);
              }
          });
          result = true;
      } else if (action.equals("WriteIMSI")) {
          // 写入IMSI
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  String imsi = args.optString(0, null);
                  WriteIMSI(imsi, callbackContext);
              }
          });

          result = true;
      } else if (action.equals("WriteSMSC")) {
          // 写平台的短信中心号
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	 
                  String smscPhone = args.optString(0, null);
                  // type is null only when argument 1 is missing or JSON null, which WriteSMSC
                  // rejects with -99; a non-numeric value becomes 0 through optInt.
                  Integer type = args.isNull(1) ? null : args.optInt(1);
                  WriteSMSC(smscPhone, type, callbackContext);
              }
          });
          result = true;
      } else if (action.equals("writeSimCard")) {
          // 写入IMSI及短信中心号
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  String imsi = args.optString(0, null);
                  String smscPhone = args.optString(1, null);
                  writeSimCard(imsi, smscPhone, callbackContext);
              }
          });
          result = true;
      } else if (action.equals("readMobileICCardSM")) {
          // 查询移动应用卡状态
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  readMobileICCardSM(callbackContext);
              }
          });
          result = true;
      } else if (action.equals("readMobileCardInfo")) {
          // 读取移动应用基本信息（一证通）
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  readMobileCardInfo(callbackContext);
              }
          });

          result = true;
      } else if (action.equals("writeMobileCard")) {
          // 更新移动应用中图片及文字信息
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	
                  String mobileInfo = args.optString(0, null);
                  writeMobileCard(mobileInfo, callbackContext);
              }
          });

          result = true;
      } else if (action.equals("writeScaleCard")) {
          // 写卡
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	 
                  String phone = args.optString(0, null);
                  String iccid = args.optString(1, null);
                  String imsi = args.optString(2, null);
                  String smsCenter = args.optString(3, null);

                  writeScaleCard(phone, iccid, imsi, smsCenter, callbackContext);
              }
          });

          result = true;
      } else if (action.equals("getDeviceVersion")) {
          // 读取蓝牙模块固件版本号
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  getDeviceVersion(callbackContext);
              }
          });

          result = true;
      } else if (action.equals("getSDKVersion")) {
          // 读取SDK模块固件版本号
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  getSDKVersion(callbackContext);
              }
          });

          result = true;
      } else if (action.equals("cardPowerOn")) {
          // 给SIM卡上电
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  cardPowerOn(callbackContext);
              }
          });

          result = true;
      } else if (action.equals("cardPowerOff")) {
          // 给SIM卡下电
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  cardPowerOff(callbackContext);
              }
          });

          result = true;
      } else if (action.equals("sendApduCommand")) {
          // 发送APDU指令
          cordova.getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
            	  
                  String commond = args.optString(0, null);
                  // The APDU is passed as a hex string; a missing value becomes null and
                  // sendApduCommand answers -99.
                  sendApduCommand(commond, callbackContext);
              }
          });

          result = true;
      } else {
          // Returning false makes Cordova report the action as invalid to JavaScript.
          result = false;
      }
      return result;
  }
  /**
   * 初始化SDK
   *
   * @param callbackContext
   */
 private void initSdk(String account, String pwd, String key, final CallbackContext callbackContext) {
      // All three credentials must be non-empty; a single blank one yields -99 without creating a
      // reader.
      if (account.length() > 0 && pwd.length() > 0&& key.length() > 0) {
          // 初始化
          mBlueReaderHelper = new SRBluetoothCardReader(uiHandler, cordova.getActivity(), account, pwd,key);

          // On success the existing reader reference is replaced, so calling initSdk again
          // discards any previous reader along with its registration state.
          if (mBlueReaderHelper == null) {
              sendErrorCallback(callbackContext, "-1", "初始化失败");
              } else {
              //设置自动寻址服务器
              mBlueReaderHelper.setDecodeServerListener(new IDecodeIDServerListener() {
                  @Override
                  public void getThisServer(String ip, int port) {
                      // Both overloads forward only ip and port; the card count in the second
                      // overload is dropped.
                      uiHandler.obtainMessage(SERVER_TV, ip + "-" + port).sendToTarget();
                  }

                  @Override
                  public void getThisServer(String ip, int port, int cards) {
                      uiHandler.obtainMessage(SERVER_TV, ip + "-" + port).sendToTarget();
                  }
              });

              // keepCallback leaves the initSdk callback open on the JavaScript side after this
              // first OK.
              PluginResult result = new PluginResult(PluginResult.Status.OK);
              result.setKeepCallback(true);
              callbackContext.sendPluginResult(result);
              }
          } else {
          // Errors here go through sendErrorCallback, so the JS side receives the same errCode and
          // errMsg object as the other actions.
          sendErrorCallback(callbackContext, "-99", "参数不正确");
            }
  }

 private void setServer(String ip, int port, final CallbackContext callbackContext) {
      if (ip.length() > 0 && port > 0) {
          if (isInit(callbackContext)) {
              // Auto addressing is switched off first so the fixed server set next is the one the
              // reader uses.
              mBlueReaderHelper.enableAutoServer(false);
              mBlueReaderHelper.setTheServer(ip, port);

              PluginResult result = new PluginResult(PluginResult.Status.OK);
              callbackContext.sendPluginResult(result);
          }
      } else {
          sendErrorCallback(callbackContext, "-99", "参数不正确");
      }
  }
 //判断是否初始化
  private boolean isInit(final CallbackContext callbackContext) {
      // Sends the -100 error itself, so callers only need to return on false; every action except
      // initSdk and the search actions goes through this check.
      boolean result = true;
      if (mBlueReaderHelper == null) {
          sendErrorCallback(callbackContext, "-100", "未初始化");
          result = false;
      }

      return result;
  }
  //判断是否已经连接
  private boolean isConnectBT(final CallbackContext callbackContext) {
      // Checks only that a device was chosen by connectBt, not the Bluetooth link; a false result
      // has already sent -101.
      boolean isConnected = true;
      if (currDevice == null || currDevice.getAddress()==null) {
    	  sendErrorCallback(callbackContext, "-101", "未连接");
    	  isConnected = false;
      }
      return isConnected;
  }

  /**
   * Registration blocks, so it runs on a new thread. The outcome reaches JavaScript through
   * REGISTER_BLUETOOTH and MyHandler, which answers connectCallback. When pairing triggers it,
   * that is the same context as pairCallback.
   */
  private void connectBt(final CallbackContext callbackContext) {
      // The callbackContext argument is not used inside; the answer path is fixed by
      // connectCallback.
      new Thread(new Runnable() {
          @Override
          public void run() {
        	  
              tryRegisterBlueCard();

              // Posted after registration finishes, so MyHandler reads the final isRegisterBT.
              uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
          }
      }).start();
  }

  // 连接蓝牙，并注册
  private boolean tryRegisterBlueCard() {
      // With no chosen device the call just reports false without touching the reader.
      if (currDevice == null || currDevice.getAddress()==null) {
          isRegisterBT = false;
      } else {
          isRegisterBT = mBlueReaderHelper.registerBlueCard(currDevice.getAddress());
          // One first attempt plus up to five retries: iTryTime goes 4, 3, 2, 1, 0 with an
          // unregister and a new register each time, then -1 breaks. That makes at most six
          // registerBlueCard calls.
          int iTryTime = 5;
          while (!isRegisterBT) {
              iTryTime--;
              if (iTryTime < 0) {
                  break;
              }
              mBlueReaderHelper.unRegisterBlueCard();
              isRegisterBT = mBlueReaderHelper.registerBlueCard(currDevice.getAddress());
          }
          // Because every card operation calls this first, each one re-registers the reader and
          // may block for all six attempts before reaching the card.
          retryRegister = !isRegisterBT;
      }
      return isRegisterBT;
  }
  //读取手机的ICCID
  private void readICCID(final CallbackContext callbackContext) {
      // The init and connection checks run on the UI thread before any background work, so their
      // errors are sent synchronously.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      // Buffer the reader fills with the ICCID; bytes it leaves unwritten stay zero and are
      // carried into the string built from it.
      final byte[] cardNum = new byte[20];
      new AsyncTask<Object, Object, Integer>() {
          @Override
          protected Integer doInBackground(Object... objects) {
              // -101 marks a failed registration and is mapped to the "Bluetooth connection
              // failed" message on the main thread.
              if (tryRegisterBlueCard()) {
                  int res = mBlueReaderHelper.readSimICCID(cardNum);
                  return res;
              }
              return -101;
          }

          @Override
          protected void onPostExecute(Integer res) {
              super.onPostExecute(res);
              //0或1代表成功，其他代表失败
              if (res == 0 || res == 1) {
                  // The reader reports 0 or 1 as success; any other value, for example -101,
                  // becomes an error object with that number as errCode.
                  JSONObject json = new JSONObject();
                  try {
                      json.put("errCode", "0");
                      json.put("errMsg", "");
                      json.put("iccid", new String(cardNum));
                      PluginResult result = new PluginResult(PluginResult.Status.OK, json);
                      callbackContext.sendPluginResult(result);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              } else {
                  sendErrorCallback(callbackContext, "" + res, res == -101 ? "连接蓝牙失败" : "读卡错误");
              }
          }
      }.execute();
  }
  /**
   * 读取基本信息，使用的是异步方法，错误结果均在接口处理
   *
   * @param callbackContext
   */
  private void readCardInfo(final CallbackContext callbackContext) {
      // Unlike readICCID, failures of the read itself still return an OK plugin status, with the
      // reader's retCode in errCode, so JavaScript must check errCode.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, IDReadCardInfo>() {
          @Override
          protected IDReadCardInfo doInBackground(Object... objects) {
              // Returns null when registration fails, or whatever the reader returns; both null
              // cases become errCode -1.
              if (tryRegisterBlueCard()) {
            	  
                  IDReadCardInfo res = mBlueReaderHelper.readCardInfo();
                  return res;
              }
              return null;
          }

          @Override
          protected void onPostExecute(IDReadCardInfo IDReadCardInfo) {
              super.onPostExecute(IDReadCardInfo);
              if (IDReadCardInfo != null) {
                  JSONObject result = new JSONObject();
                  try {
                      result.put("errCode", IDReadCardInfo.retCode);
                      // iccid and cardType are added only for RES_CARD_SUCCESS; any other retCode
                      // gets just errMsg next to its errCode.
                      if (IDReadCardInfo.retCode.equals(IDReadCardInfo.RES_CARD_SUCCESS)) {
                          result.put("iccid", IDReadCardInfo.ICCID);
                          result.put("cardType", IDReadCardInfo.CARDTYPE);
                      } else {
                          result.put("errMsg", "读卡错误");
                      }
                      PluginResult ret = new PluginResult(PluginResult.Status.OK, result);
                      callbackContext.sendPluginResult(ret);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              } else {
                  sendErrorCallback(callbackContext, "" + -1, "失败");
              }
          }
      }.execute();
  }
  /**
   * 读取证件，在后台线程中同步读取
   *
   * @param callbackContext
   */
 private void readCert(final CallbackContext callbackContext) {
      // The registration result is ignored here and any exception from the reader yields null, so
      // onPostExecute receives either a card object or null.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, IdentityCardZ>() {
          @Override
          protected IdentityCardZ doInBackground(Object... objects) {
              IdentityCardZ resultVal = null;
              try {
                  tryRegisterBlueCard();
                  resultVal = mBlueReaderHelper.readCardSync();
              } catch (Exception e) {
              }
             
              return resultVal;
          }

          @Override
          protected void onPostExecute(IdentityCardZ idCard) {
              super.onPostExecute(idCard);
              JSONObject result = new JSONObject();
              // A returned card object is sent with OK status even if resCode is non-zero;
              // resCodeMsg supplies errMsg for it, for example -4 gives "no ID card".
              if (idCard != null) {
                  try {
                      result.put("errCode", idCard.resCode);
                      result.put("errMsg", resCodeMsg(idCard.resCode));
                      result.put("address", getEmptyWithNull(idCard.address));
                      result.put("authority", getEmptyWithNull(idCard.authority));
                      // Byte fields are Base64-encoded without line breaks so they fit in one JSON
                      // string; a null field becomes "".
                      result.put("avatar", idCard.avatar == null ? "" : Base64.encodeToString(idCard.avatar, Base64.NO_WRAP));
                      result.put("birth", getEmptyWithNull(idCard.birth));
                      result.put("cardNo", getEmptyWithNull(idCard.cardNo));
                      result.put("ethnicity", getEmptyWithNull(idCard.ethnicity));//民族
                      result.put("name", getEmptyWithNull(idCard.name));
                      result.put("period", getEmptyWithNull(idCard.period));
                      result.put("periodStart", getEmptyWithNull(idCard.periodStart));
                      result.put("periodEnd", getEmptyWithNull(idCard.periodEnd));
                      result.put("sex", getEmptyWithNull(idCard.sex));
                      result.put("dn", getEmptyWithNull(idCard.dn));
                      result.put("fingerprint", idCard.Fingerprint == null ? "" : Base64.encodeToString(idCard.Fingerprint, Base64.NO_WRAP));
                      result.put("originalString", getEmptyWithNull(idCard.originalString));
                      result.put("birthPrim", getEmptyWithNull(idCard.birthPrim));
                      result.put("periodPrim", getEmptyWithNull(idCard.periodPrim));
                      result.put("uuid", getEmptyWithNull(idCard.UUID));
                      result.put("nfcSignature", getEmptyWithNull(idCard.nfcSignature));
                      result.put("timeTag", getEmptyWithNull(idCard.timeTag));
                      result.put("originalStringNotDecode", getEmptyWithNull(idCard.originalStringNotDecode));
                      result.put("englishName", getEmptyWithNull(idCard.englishName));
                      result.put("chineseName", getEmptyWithNull(idCard.chineseName));

                      result.put("nationality", getEmptyWithNull(idCard.nationality));
                      result.put("idCardVersion", getEmptyWithNull(idCard.idCardVersion));

                      result.put("idType", getEmptyWithNull(idCard.idType));
                      result.put("issuanceDate", getEmptyWithNull(idCard.issuanceDate));
                      result.put("expiryDate", getEmptyWithNull(idCard.expiryDate));
                      result.put("authorityCode", getEmptyWithNull(idCard.authorityCode));
                      result.put("reservedTerm", getEmptyWithNull(idCard.reservedTerm));
                      result.put("passCardNo", getEmptyWithNull(idCard.PassCardNo));
                      result.put("passNu", getEmptyWithNull(idCard.PassNu));
                      PluginResult ret = new PluginResult(PluginResult.Status.OK, result);
                      callbackContext.sendPluginResult(ret);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              } else {
                  // With a null card, "" + idCard yields the string "null" as errCode.
                  sendErrorCallback(callbackContext, "" + idCard, "读卡错误");
              }
          }
      }.execute();
  }

  /**
   * Keeps every string field in the JSON present, as "" instead of being omitted by a null value.
   */
  private String getEmptyWithNull(String value) {
      if (value == null) {
          return "";
      }
      return value;
  }
  //读取IMSI
  private void readIMSI(final CallbackContext callbackContext) {
      // The reader returns a string that is either an IMSI or a status code, so onPostExecute has
      // to separate the two.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, String>() {
          @Override
          protected String doInBackground(Object... objects) {
        	 
              if (tryRegisterBlueCard()) {
                  String imsi = mBlueReaderHelper.queryImsi();
                  return imsi;
              }
              return null;
          }

          @Override
          protected void onPostExecute(String imsi) {
              super.onPostExecute(imsi);
              // "0", "1" and "-1" are status codes, not IMSIs: "1" becomes errCode "1" with the
              // "finished card" message, "0" gives "blank card", and an empty or null result is
              // reported as "-1".
              if (!TextUtils.isEmpty(imsi) && !"0".equals(imsi) && !"1".equals(imsi) && !"-1".equals(imsi)) {
                  JSONObject result = new JSONObject();
                  try {
                      result.put("errCode", "0");
                      result.put("errMsg", "");
                      result.put("imsi", imsi);
                      PluginResult ret = new PluginResult(PluginResult.Status.OK, result);
                      callbackContext.sendPluginResult(ret);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              } else {
                  sendErrorCallback(callbackContext, TextUtils.isEmpty(imsi) ? "-1" : imsi, readIMSICodeMsg(TextUtils.isEmpty(imsi) ? "-1" : imsi));
              }
          }
      }.execute();
  }
  /**
   * 写入IMSI
   *
   * @param callbackContext
   */
  private void WriteIMSI(final String imsi, final CallbackContext callbackContext) {
      // The same guard order as the other write actions: init, then a chosen device, then the
      // argument, each answering with its own code.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      // A missing IMSI never reaches the reader; -99 is sent at once.
      if (imsi == null) {
          sendErrorCallback(callbackContext, "-99", "参数不正确");
      } else {
          new AsyncTask<Object, Object, Integer>() {
              @Override
              protected Integer doInBackground(Object... objects) {
                  if (tryRegisterBlueCard()) {
                      int res = mBlueReaderHelper.writeIMSI(imsi);
                      return res;
                  }
                  return -101;
              }

              @Override
              protected void onPostExecute(Integer res) {
                  super.onPostExecute(res);
                  // Only 1 counts as success and is returned as the payload; any other code,
                  // including -101 from failed registration, goes through writeCodeMsg.
                  if (res == 1) {
                      PluginResult result = new PluginResult(PluginResult.Status.OK, res);
                      callbackContext.sendPluginResult(result);
                  } else {
                      sendErrorCallback(callbackContext, "" + res, writeCodeMsg(res));
                  }
              }
          }.execute();
      }
  }
  /**
   * 写入短信中心号
   *
   * @param callbackContext
   */
 private void WriteSMSC(final String smscPhone, final Integer type, final CallbackContext callbackContext) {
      // Both the number and the type must be present; either being null gives -99.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      if (smscPhone == null || type == null) {
          sendErrorCallback(callbackContext, "-99", "参数不正确");
      } else {
          new AsyncTask<Object, Object, Integer>() {
              @Override
              protected Integer doInBackground(Object... objects) {
                  if (tryRegisterBlueCard()) {
                      // The type is narrowed to a byte, so only its low eight bits reach the
                      // reader; for example 300 is sent as 44.
                      int res = mBlueReaderHelper.writeMSGNumber(smscPhone, (byte) type.intValue());
                      return res;
                  }
                  return -101;
              }

              @Override
              protected void onPostExecute(Integer res) {
                  super.onPostExecute(res);
                  if (res == 1) {
                      PluginResult result = new PluginResult(PluginResult.Status.OK, res);
                      callbackContext.sendPluginResult(result);
                  } else {
                      sendErrorCallback(callbackContext, "" + res, writeCodeMsg(res));
                  }
              }
          }.execute();
      }
  }
  /**
   * 写入IMSI及短信中心号
   *
   * @param callbackContext
   */
  private void writeSimCard(final String imsi, final String smscPhone, final CallbackContext callbackContext) {
      // Both values must be non-null before anything is written.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      if (imsi == null || smscPhone == null) {
          sendErrorCallback(callbackContext, "-99", "参数不正确");
      } else {
          new AsyncTask<Object, Object, Boolean>() {
              @Override
              protected Boolean doInBackground(Object... objects) {
                  if (tryRegisterBlueCard()) {
                      boolean res = mBlueReaderHelper.writeSimCard(imsi, smscPhone);
                      return res;
                  }
                  return false;
              }

              @Override
              protected void onPostExecute(Boolean res) {
                  super.onPostExecute(res);
                  // The reader only reports true or false, so success carries no payload.
                  if (res) {
                      PluginResult result = new PluginResult(PluginResult.Status.OK);
                      callbackContext.sendPluginResult(result);
                  } else {
                      // Failure is sent as a bare ERROR without the errCode and errMsg object, and
                      // without going through sendErrorCallback.
                      PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                      callbackContext.sendPluginResult(result);
                  }
              }
          }.execute();
      }
  }
  /**
   * 查询移动应用卡状态
   *
   * @param callbackContext
   */
 private void readMobileICCardSM(final CallbackContext callbackContext) {
      // Success returns the reader's string as is; only the listed codes count as errors.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, String>() {
          @Override
          protected String doInBackground(Object... objects) {
              if (tryRegisterBlueCard()) {
                  // The reader's string doubles as the status: the codes -1 to -4 mean failure and
                  // anything else is passed through.
                  String errCode = mBlueReaderHelper.readMobileICCardSM();

                  return errCode;
              }
              return "-101";
          }

          @Override
          protected void onPostExecute(String errCode) {
              super.onPostExecute(errCode);
              // Appending ";" keeps partial codes from matching: "-10;" is not in the list, while
              // "-101;" is. null is also treated as an error, with readMobileCodeMsg falling back
              // to "失败".
              if (errCode == null || "-1;-2;-3;-4;-101;".contains(errCode + ";")) {
                  sendErrorCallback(callbackContext, errCode, readMobileCodeMsg(errCode));
              } else {
                  PluginResult result = new PluginResult(PluginResult.Status.OK, errCode);
                  callbackContext.sendPluginResult(result);
              }
          }
      }.execute();
  }
  //读取移动应用基本信息（一证通）
 private void readMobileCardInfo(final CallbackContext callbackContext) {
      // The same pattern as readMobileICCardSM: a string that is either an error code from the
      // list or the data itself.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, String>() {
          @Override
          protected String doInBackground(Object... objects) {
              if (tryRegisterBlueCard()) {
                  String jsonObject = mBlueReaderHelper.readMobileCardInfo();
                  return jsonObject;
              }
              return "-101";
          }

          @Override
          protected void onPostExecute(String text) {
              super.onPostExecute(text);
              String errCode = "-1;-2;-3;-4;-101;";
              // The same code list as readMobileICCardSM; -5 is not treated as an error here.
              if (text == null || errCode.contains(text + ";")) {
                  sendErrorCallback(callbackContext, text, readMobileCodeMsg(text));
              } else {
                  // The data is sent as a plain string, so any structure in it has to be parsed in
                  // JavaScript.
                  PluginResult result = new PluginResult(PluginResult.Status.OK, text);
                  callbackContext.sendPluginResult(result);
              }
          }
      }.execute();
  }
  //更新移动应用中图片及文字信息
 private void writeMobileCard(final String param, final CallbackContext callbackContext) {
      // param is passed to the reader unchanged; a null value is not rejected here.
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, String>() {
          @Override
          protected String doInBackground(Object... objects) {
              if (tryRegisterBlueCard()) {
                  String jsonObject = mBlueReaderHelper.writeMobileCard(param);
                  return jsonObject;
              }
              return "-101";
          }

          @Override
          protected void onPostExecute(String text) {
              super.onPostExecute(text);
              // This list adds -5, which readMobileCodeMsg maps to the write-data error.
              String errCode = "-1;-2;-3;-4;-5;-101;";
              if (text == null || errCode.contains(text + ";")) {
                  sendErrorCallback(callbackContext, text, readMobileCodeMsg(text));
              } else {
                  PluginResult result = new PluginResult(PluginResult.Status.OK, text);
                  callbackContext.sendPluginResult(result);
              }
          }
      }.execute();
  }
  /**
   * The four values go to the reader unchecked and may be null.
   */
  private void writeScaleCard(final String phone, final String iccid, final String imsi, final String smsCenter, final CallbackContext callbackContext) {
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      new AsyncTask<Object, Object, String>() {
          @Override
          protected String doInBackground(Object... objects) {
              if (tryRegisterBlueCard()) {
                  String jsonObject = mBlueReaderHelper.writeScaleCard(phone, iccid, imsi, smsCenter);

               
                  return jsonObject;
              }
              return "-101";
          }

          @Override
          protected void onPostExecute(String text) {
              super.onPostExecute(text);
            
              // Only the exact string "0" is success; -101 from failed registration and the
              // reader's negative codes are mapped by writeScaleCardCodeMsg.
              if ("0".equals(text)) {
                  PluginResult result = new PluginResult(PluginResult.Status.OK, text);
                  callbackContext.sendPluginResult(result);
              } else {
                  sendErrorCallback(callbackContext, text, writeScaleCardCodeMsg(text));
              }
          }
      }.execute();
  }
  /**
   * Needs only an initialized reader, not a chosen device; getDeviceInfo is called once for the
   * null check and again to read hardwareVersion.
   */
  private void getDeviceVersion(final CallbackContext callbackContext) {
      if (!isInit(callbackContext)) {
          return;
      }
      if (mBlueReaderHelper.getDeviceInfo() == null) {
          callbackContext.error("");
      } else {
          callbackContext.success(mBlueReaderHelper.getDeviceInfo().hardwareVersion);
      }
  }
  /**
   * Same flow as getDeviceVersion, but returns softVersion.
   */
  private void getSDKVersion(final CallbackContext callbackContext) {
      if (!isInit(callbackContext)) {
          return;
      }
      if (mBlueReaderHelper.getDeviceInfo() == null) {
          callbackContext.error("");
      } else {
          callbackContext.success(mBlueReaderHelper.getDeviceInfo().softVersion);
      }
  }
  /**
   * Runs synchronously on the UI thread without re-registering, so it relies on an earlier
   * registration still being in place.
   */
  private void cardPowerOn(final CallbackContext callbackContext) {
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      boolean ret;
      // The reader only reports true or false; false becomes errCode -1.
      ret = mBlueReaderHelper.cardPowerOn();
      if (ret) {
          callbackContext.success();
      } else {
          sendErrorCallback(callbackContext, "-1", "失败");
      }
  }
  /**
   * The reader's result is not checked, so success is reported whenever the init and device checks
   * pass.
   */
  private void cardPowerOff(final CallbackContext callbackContext) {
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
     // Like cardPowerOn, this calls the reader on the UI thread without re-registering first.
     mBlueReaderHelper.cardPowerOff();
            callbackContext.success();
  }
  /**
   * Sends one command to the card and returns the card's raw reply.
   */
  private void sendApduCommand(final String commond, final CallbackContext callbackContext) {
      if (!isInit(callbackContext)) {
          return;
      }
      
      if(!isConnectBT(callbackContext)){
    	  return;
      }
      
      // An empty or missing command is rejected before any hex conversion.
      if (commond == null || commond.length() == 0) {
          sendErrorCallback(callbackContext, "-99", "参数为空");
      } else {
          // The hex text is converted to bytes before it is sent, and the call blocks the UI
          // thread until the card replies.
          byte[] ret = mBlueReaderHelper.transmitCard(HexUtil2.fromHex(commond));
          if (ret != null) {
              // Cordova's byte[] overload of success delivers the reply to JavaScript as an
              // ArrayBuffer.
              callbackContext.success(ret);
          } else {
              sendErrorCallback(callbackContext, "-1", "失败");
          }
      }
  }
  /**
   * The shared error shape: an ERROR status carrying errCode and errMsg. Callers pass numbers as
   * strings, for example "" + res.
   */
  private void sendErrorCallback(final CallbackContext callbackContext, String errCode, String errMsg) {
      // Every reported error sets this flag, including argument and init errors that never reach
      // the reader.
      retryRegister = true;
      try {
          JSONObject errResult = new JSONObject();
          errResult.put("errCode", errCode);
          errResult.put("errMsg", errMsg);
          PluginResult errR = new PluginResult(PluginResult.Status.ERROR, errResult);
          callbackContext.sendPluginResult(errR);
      } catch (JSONException e) {
          e.printStackTrace();
      }

  }
  //检查蓝牙
  private boolean checkBleDevice() {
      // Also stores bluetoothAdapter, which initBLDevices and startSearch use later, so this call
      // has to come before them.
      BluetoothManager bluetoothManager = (BluetoothManager) cordova.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager != null) {
          //获取手机本地的蓝牙适配器
          bluetoothAdapter = bluetoothManager.getAdapter();
          if (bluetoothAdapter != null) {
              if (bluetoothAdapter.isEnabled()) {
                  return true;
              } else {
                  // enable() returns true as soon as switching on starts, so the adapter may not
                  // be on yet when the search begins.
                  boolean open = bluetoothAdapter.enable();
                  if (open) {
                      Log.i("tag", "蓝牙已打开");
                      return true;
                  } else {
                      Log.i("tag", "蓝牙打开失败");
                  }
              }
          } else {
              Log.i("tag", "同意申请");
          }
      }
      // Reached when there is no manager, no adapter, or enable() fails; the alert is the only
      // feedback, and the caller skips the search.
      blAlertView = new AlertView("提示", "手机蓝牙打开失败，请到系统设置打开",
              "取消", new String[]{"确定"}, null, cordova.getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
          @Override
          public void onItemClick(Object o, int position) {
              // -1 is the cancel position; any other button opens the system Bluetooth settings.
              if (position == -1) {
                  return;
              } else {
                  //只要没按取消那就去系统设置
                  Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  cordova.getActivity().startActivity(intent);
                  if (blAlertView != null && blAlertView.isShowing()) {
                      blAlertView.dismiss();
                  }
              }
          }
      });
      // Not cancelable, so the user has to pick one of the two buttons.
      blAlertView.setCancelable(false);
      blAlertView.show();
      return false;
  }

  /**
   * Kept in a field so the click listener can dismiss the same alert it belongs to.
   */
  private AlertView blAlertView;//弹窗

  //定时停止搜索
  private Runnable searchStop = new Runnable() {
      @Override
      public void run() {

          // Ends a timed ScanDeviceList scan from searchCountDown and reports bond_devices as
          // gathered so far to scanCallback.
          isSearching = false;
          if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
              bluetoothAdapter.cancelDiscovery();
          }
          if (mDialog != null && mDialog.isShowing()) {
              mDialog.dismiss();
          }
          //停止定时后，获取已配对的蓝牙信息进行处理
          callbackSearchResult(scanCallback);

      }
  };
  //初始化广播过滤蓝牙信息
  private void initReceiver() {
      // Unregistering first ensures the receiver is registered only once; the exception when it
      // was not registered is ignored.
      try {
          cordova.getActivity().unregisterReceiver(broadcastReceiver);
      } catch (Exception e) {

      }
      // Handles discovery results and end of discovery for the search actions, and bond changes
      // for the pairing in connectBt.
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothDevice.ACTION_FOUND);  //用BroadcastReceiver来取得搜索结果
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//蓝牙搜索完成
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 用BroadcastReceiver来取得绑定状态的结果            
      filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);// 配对请求码
      cordova.getActivity().registerReceiver(broadcastReceiver, filter);
  }
  //获取已配对的蓝牙信息
  private void initBLDevices() {
      // Seeds the list with bonded devices so they can be found by MAC even if discovery does not
      // see them.
      bond_devices.clear();
      // 获取已配对设备
      Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
      LogUtils.i("initDevices devices.size " + devices.size());
      if (devices.size() > 0) {
          for (BluetoothDevice bondDevice : devices) {
              bond_devices.add(bondDevice);
          }
      }
  }
  //蓝牙搜索核心
  private void startSearch(final boolean isTimer) {
      // A repeated call while searching acts as a stop: discovery is cancelled and no dialog or
      // new search is started.
      if (isSearching) {
          isSearching = false;
          if (bluetoothAdapter.isDiscovering()) {
              bluetoothAdapter.cancelDiscovery();
          }
      } else {
          // isTimer is true for ScanDeviceList (discovery only, batch result at the end) and false
          // for ble_startSearch (bonded devices streamed first, then discovery).
          isSearching = true;
          if (mDialog != null && mDialog.isShowing()) {
              mDialog.dismiss();
          }
          // The stop button ends the search. For a timed scan it also sends the batch result,
          // because unregistering the receiver means ACTION_DISCOVERY_FINISHED will not report it.
          mDialog = new MaterialDialog.Builder(cordova.getActivity())
                  .progress(true, 0)
                  .negativeText("停止")
                  .contentGravity(GravityEnum.CENTER)
                  .buttonsGravity(GravityEnum.START)
                  .onAny(new MaterialDialog.SingleButtonCallback() {
                      @Override
                      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                          dialog.dismiss();
                          isSearching = false;
                          if (bluetoothAdapter.isDiscovering()) {
                              bluetoothAdapter.cancelDiscovery();
                          }
                          try {
                              cordova.getActivity().unregisterReceiver(broadcastReceiver);
                          } catch (Exception e) {

                          }
                          //取消后，获取已经匹配的设置信息进行处理
                          if (isTimer) {
                              callbackSearchResult(scanCallback);
                          }
                      }
                  })
                  .build();
          mDialog.setMessage("正在搜索设备...");
          mDialog.show();
          mDialog.setCancelable(false);
          mDialog.setCanceledOnTouchOutside(false);

          // In timed mode the bonded devices are already in bond_devices from initBLDevices and
          // are only reported with the batch.
          if (isTimer) {
              bluetoothAdapter.startDiscovery();
          } else {
              //先逐个返回已配对设备，再开始扫描
              new Handler().post(new Runnable() {
                  @Override
                  public void run() {
                      // The Handler is created on the UI thread, so this loop runs there and
                      // sleeps 300 ms after each device; with four bonded devices, discovery
                      // starts about 1.2 s later.
                      Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                      if (devices.size() > 0) {
                          for (BluetoothDevice device : devices) {
                              JSONObject josn = new JSONObject();
                              try {
                                  josn.put("BleName", device.getName());
                                  josn.put("BleIdentify", device.getAddress());
                                  // Checking isSearching on each pass stops the stream once the
                                  // user presses stop.
                                  if (isSearching&&searchCallback != null) {
                                      PluginResult res = new PluginResult(PluginResult.Status.OK, josn);
                                      res.setKeepCallback(true);
                                      searchCallback.sendPluginResult(res);
                                  }
                              } catch (JSONException e) {
                                  e.printStackTrace();
                              }
                              // The pause spaces out keep-alive results sent to the same
                              // JavaScript callback.
                              try {
                                  Thread.sleep(300);
                              } catch (InterruptedException e) {

                              }

                          }
                      }
                      // Discovery is skipped if the search was stopped while the bonded devices
                      // were being sent.
                      if (isSearching) {
                          bluetoothAdapter.startDiscovery();
                      }

                  }
              });
          }

      }
  }

  /**
   * The parameter hides the field of the same name; every caller passes scanCallback, so a null
   * one, after ble_startSearch took over, sends nothing.
   */
  private void callbackSearchResult(final CallbackContext searchCallback) {
      if (searchCallback != null) {
          // An empty list yields a single ERROR result with no payload, which tells the caller
          // that nothing was found.
          if (bond_devices.size() == 0) {
              PluginResult res = new PluginResult(PluginResult.Status.ERROR);
              searchCallback.sendPluginResult(res);
          } else {
              //查询结果
              new Handler().post(new Runnable() {
                  @Override
                  public void run() {
                      try {
                          // One keep-alive OK result per device with BleName and BleIdentify, sent
                          // 300 ms apart on the UI thread.
                          for (BluetoothDevice device : bond_devices) {
                              JSONObject josn = new JSONObject();
                              josn.put("BleName", device.getName());
                              josn.put("BleIdentify", device.getAddress());
                              PluginResult res = new PluginResult(PluginResult.Status.OK, josn);
                              res.setKeepCallback(true);
                              searchCallback.sendPluginResult(res);
                              try {
                                  Thread.sleep(300);
                              } catch (InterruptedException e) {

                              }
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                          PluginResult res = new PluginResult(PluginResult.Status.ERROR);
                          searchCallback.sendPluginResult(res);
                      }
                  }
              });

          }
      }
  }
  //广播接收
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();

          // Every found device is added to bond_devices so connectBt can find it by MAC, but it is
          // streamed at once only to searchCallback.
          if (action.equals(BluetoothDevice.ACTION_FOUND)) {
              BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
              // The device is appended without checking for an existing entry.
              bond_devices.add(device);
              if (searchCallback != null) {
                  try {
                      JSONObject josn = new JSONObject();
                      josn.put("BleName", device.getName());
                      josn.put("BleIdentify", device.getAddress());
                      PluginResult res = new PluginResult(PluginResult.Status.OK, josn);
                      res.setKeepCallback(true);
                      searchCallback.sendPluginResult(res);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
          } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
              // End of discovery closes the dialog, sends the batch to scanCallback if one is
              // waiting, and then unregisters the receiver; the next search or pairing registers
              // it again through initReceiver.
              isSearching = false;
              if (mDialog != null && mDialog.isShowing()) {
                  mDialog.dismiss();
              }
              if (scanCallback != null) {
                  //所有蓝牙都扫码完成后再判断是否存在已配对
                  callbackSearchResult(scanCallback);
              }
              //蓝牙扫码完成，取消广播，下次操作会重新创建
              try {
                  // After this, bond changes are no longer received until initReceiver runs again,
                  // which the pairing path does before calling createBond.
                  cordova.getActivity().unregisterReceiver(broadcastReceiver);
              } catch (Exception e) {
              }
          } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
              // Bond changes are handled for whichever device the broadcast carries; registration
              // in connectBt still uses currDevice.
              BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

              switch (device.getBondState()) {
                  case BluetoothDevice.BOND_BONDING:
                      LogUtils.d("正在配对");
                      break;
                  // Pairing done: the pairing dialog closes and registration starts, with the
                  // result going to connectCallback.
                  case BluetoothDevice.BOND_BONDED:
                      LogUtils.d("完成配对");
                      if (mDialog != null && mDialog.isShowing()) {
                          mDialog.dismiss();
                      }
                      // pairCallback is null if the user pressed stop; connectBt does not use its
                      // argument, so registration still runs.
                      connectBt(pairCallback);
                      break;
                  case BluetoothDevice.BOND_NONE:
                      LogUtils.d("取消配对");
                      if (mDialog != null && mDialog.isShowing()) {
                          mDialog.dismiss();
                      }
                      break;
                  default:
                      break;
              }
          } else if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
              BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
          }
      }
  };

  /**
   * Receives messages from connectBt, from the server listener and from the reader SDK, which got
   * this handler in initSdk, all on the looper it was created with.
   */
  class MyHandler extends Handler {

      private Activity activity;

      @SuppressLint("HandlerLeak")
      MyHandler(Activity activity) {
          this.activity = activity;
      }

      @Override
      public void handleMessage(Message msg) {
          // Codes without a case, SERVER_TV among them, are ignored.
          switch (msg.what) {
              // OK is kept alive so the JavaScript connect callback stays open; ERROR carries no
              // payload.
              case REGISTER_BLUETOOTH:   //连接蓝牙
                  if (connectCallback != null) {
                      PluginResult result;
                      if (isRegisterBT) {
                          result = new PluginResult(PluginResult.Status.OK);
                          result.setKeepCallback(true);
                      } else {
                          result = new PluginResult(PluginResult.Status.ERROR);
                      }
                      connectCallback.sendPluginResult(result);
                  }
                  break;

              // Logs msg.obj, which must be non-null here because toString is called on it.
              case 20000002:
                  //初始化回调的错误信息
                  Log.e("MainActivity", msg.obj.toString());
                  break;
          }
      }
  }
  /**
   * Maps the status strings readIMSI gets back from the reader; anything else becomes the generic
   * failure text.
   */
  private String readIMSICodeMsg(String code) {
      String msg = "失败";
      if ("-1".equals(code)) {
          msg = "读卡失败";
      } else if ("0".equals(code)) {
          msg = "白卡";
      } else if ("1".equals(code)) {
          msg = "成卡";
      }
      return msg;
  }
  /**
   * Codes from writeScaleCard, plus -101 for failed registration.
   */
  private String writeScaleCardCodeMsg(String code) {
      String msg = "成功";
      if ("-1".equals(code)) {
          msg = "卡上电失败";
      } else if ("-2".equals(code)) {
          msg = "当前卡号与之前读卡时不一致";
      } else if ("-3".equals(code)) {
          msg = "设备未连接";
      } else if ("-4".equals(code)) {
          msg = "序列号校验失败";
      } else if ("-5".equals(code)) {
          msg = "读卡失败";
      } else if ("-6".equals(code)) {
          msg = "写卡脚本格式解析返回字符错误";
      } else if ("-7".equals(code)) {
          msg = "执行脚本指令错误";
      } else if ("-8".equals(code)) {
          msg = "写入IMSI失败";
      } else if ("-9".equals(code)) {
          msg = "写入手机号码错误";
      } else if ("-10".equals(code)) {
          msg = "验证IMSI失败";
      } else if ("-11".equals(code)) {
          msg = "验证短信中心号码失败";
      } else if ("-12".equals(code)) {
          msg = "电话号码校验失败";
      } else if ("-101".equals(code)) {
          msg = "连接蓝牙失败";
      }
      return msg;
  }
  /**
   * Shared by readMobileICCardSM, readMobileCardInfo and writeMobileCard; null and unlisted codes
   * give "失败".
   */
  private String readMobileCodeMsg(String code) {
      String msg = "失败";
      if ("-1".equals(code)) {
          msg = "读卡失败";
      } else if ("-2".equals(code)) {
          msg = "卡上电失败";
      } else if ("-3".equals(code)) {
          msg = "设备未连接";
      } else if ("-4".equals(code)) {
          msg = "写卡指令错误";
      } else if ("-5".equals(code)) {
          msg = "写卡数据错误";
      } else if ("-101".equals(code)) {
          msg = "连接蓝牙失败";
      }
      return msg;
  }
  /**
   * Integer codes from writeIMSI and writeMSGNumber; callers treat 1 as success before calling
   * this, so only failure codes are mapped in practice.
   */
  private String writeCodeMsg(int code) {
      String msg = "失败";
      if (code == 1) {
          msg = "成功";
      } else if (code == 2) {
          msg = "卡未插入";
      } else if (code == 3) {
          msg = "不识别的SIM卡";
      } else if (code == 4) {
          msg = "卡插入但未初始化";
      } else if (code == -101) {
          msg = "连接蓝牙失败";
      } else if (code == -1) {
          msg = "卡上电失败";
      } else if (code == -3) {
          msg = "超时";
      } else if (code == -4) {
          msg = "设备未连接";
      } else if (code == -5) {
          msg = "无法发送信息";
      }
      return msg;
  }
  /**
   * Maps the resCode of a card read by readCert, where 0 is success; unlisted codes keep the
   * generic failure text.
   */
  private String resCodeMsg(int code) {
      String msg = "失败";
      switch (code) {
          case 0:
              msg = "成功";
              break;
          case -2:
              msg = "阅读器忙";
              break;
          case -1:
              msg = "没有找到阅读器";
              break;
          case -3:
              msg = "网络错误";
              break;
          case -5:
              msg = "服务器处理错误";
              break;
          case -6:
              msg = "其它阅读器错误";
              break;
          case -7:
              msg = "出现错误需要重试";
              break;
          case -9:
              msg = "无法连接服务器";
              break;
          case -10:
              msg = "没有可用的服务器";
              break;
          case -11:
              msg = "认证失败，不允许接入";
              break;
          case -12:
              msg = "序列号不正确";
              break;
          case -8:
              msg = "打开身份证错误";
              break;
          case -4:
              msg = "没有身份证";
              break;
      }
      return msg;
  }
}
