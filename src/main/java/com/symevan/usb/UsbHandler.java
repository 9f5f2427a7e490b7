/*
 * Drives a card reader over Android USB host mode. connect() finds the device by vendor and
 * product id, raises the connected flag, then opens it, claims interface 0 and starts a UsbReader
 * thread on its interrupt IN endpoint. writeCipherCode frames a hex command with a start byte and
 * XOR checksum, and sendHexData writes it in 8-byte packets. Replies come back on the reader
 * thread through onParseData, which stores them in lastResponse and passes them to the registered
 * SwipeListeners. getDataWithCipherCode joins both halves by sending, then polling lastResponse.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.symevan.CommandCodes;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.UsbReceiver;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class UsbHandler extends EMVHandler {

	private static String TAG="UsbHandler";
	private Context context;

	private UsbReader reader;
	private UsbReceiver receiver;

	private UsbManager usbManager;
	private UsbEndpoint epIn;
	private UsbEndpoint epOut;

	private UsbInterface usbInterface;
	private UsbDeviceConnection connection;

	/**
	 * Set to 1 only after openDevice succeeds and back to 0 in close(); connect() opens the device
	 * only while this is 0 or less.
	 */
	private int  interfaceClaimed = 0;
	/**
	 * Listener-facing flag, raised before the device is opened and cleared only by
	 * notifyDisconnected, not by close().
	 */
	private boolean connected = false;
	/**
	 * Latest reply from the reader thread; getDataWithCipherCode clears it before each send and
	 * polls until it is non-null.
	 */
	private String lastResponse=null;

	private UsbDevice device;

	private List listeners = new ArrayList();
	
	/**
	 * Extra attempts after the first in getDataWithCipherCode, so the default of 2 gives three
	 * sends.
	 */
	private int retryCount=2;
	/**
	 * Milliseconds, used both as the bulk write timeout and as the total reply wait per attempt.
	 */
	private int timeout=3000;
	private boolean autoConn=false;

	/**
	 * The attach and detach receiver is registered here, so onDestroy or unregisterReceiver must
	 * run to release it.
	 */
	public UsbHandler(Context context){
		super(context);
		this.context=context;
		initReceiver();
	}

	/**
	 * This and the other static helpers let other code read or drive a given handler's private
	 * state.
	 */
	public static int getInterfaceClaimed(UsbHandler object) {
		return object.interfaceClaimed;
	}
	
	public static String getTag() {
		return TAG;
	}

	private void sendHexData(String src){
		StringBuffer sb = new StringBuffer(src);

		// pad the command to a multiple of 8 bytes
		if (sb.length() % 16 != 0)
		{
			// Example: an 8-char framed command gives mod 8 and needcount 8, so four "00" pairs
			// are appended, making 16 chars and one packet.
			int mod = sb.length() % 16;
			int needcount = 16 - mod;
			for (int i = 0; i < needcount/2; i++)
			{
				sb.append("00");
			}
		}

		byte[] pvcpdata = StringUtils.convertHexToBytes(sb.toString());
		byte[] wvdata = new byte[8];
	
		int cnt = 0;
		int cmdlen = pvcpdata.length / 8;
		// Each packet goes to the interrupt OUT endpoint; a failed transfer is only logged and the
		// later packets are still sent.
		for (int i = 0; i < cmdlen; ++i)
		{
			System.arraycopy(pvcpdata, i * 8, wvdata, 0, 8);
			cnt = connection.bulkTransfer(epOut, wvdata, 8, timeout);
			if (cnt < 0){
				Log.d(TAG,"cmd send error,cnt ="+cnt+",i="+i);
			}
		}
		
	}

	private void notifyConnected(){
		// Fires onConnected only on the change from false to true, so repeated connect() calls do
		// not repeat the event.
		if (!connected) {
			connected = true;
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((SwipeListener)it.next()).onConnected(new SwipeEvent(this,SwipeEvent.TYPE_CONNECTED,"Device is connected!"));
			}
		}
	}

	/**
	 * Unlike notifyConnected, this fires on every call and then tears the connection down through
	 * close().
	 */
	public static void notifyDisconnected(UsbHandler object){
		object.connected=false;
		Iterator it = object.listeners.iterator();
		while (it.hasNext()){
			((SwipeListener)it.next()).onDisconnected(new SwipeEvent(object,SwipeEvent.TYPE_DISCONNECTED,"Device is disconnected!"));
		}
		object.close();
	}


	private int openDevice(){
		// connect() calls notifyConnected before this, because the open is refused while the
		// connected flag is false.
		if (!isConnected()) {
			Log.d(TAG,"pls insert usb device");
			return USBConstants.USB_DEVICE_DISCONN;
		}
		
		Log.d(TAG,"open usb device...");
		try {
			if(!usbManager.hasPermission(device)){
				Log.d(TAG,"usb no permission");
				return USBConstants.USB_NO_PERMISSION;
			}
			connection = usbManager.openDevice(device);
			if (connection==null){
				Log.d(TAG,"usbManager.openDevice error");
				return USBConstants.USB_DEVICE_OPENERR;
			}
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
		}

		int intfCount=device.getInterfaceCount();
		Log.d(TAG,"usbManager.openDevice ,Interface Count="+intfCount);
		// Only interface 0 is used; claiming it with force set lets Android detach a kernel driver
		// bound to it.
		usbInterface = device.getInterface(0);
		if(usbInterface==null){
			Log.d(TAG,"getInterface(0) error");
			return USBConstants.USB_OPEN_INTERERR;
		}
		else{
			connection.claimInterface(usbInterface, true);
		}

		int usbEndpointCount=usbInterface.getEndpointCount();
		if (intfCount >0) {
			// Keeps interrupt endpoints by direction; if several share a direction, the last one
			// listed wins.
			for (int index=0;index< usbEndpointCount;index++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(index);
				if ((endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) && (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)) {
					epOut = endpoint;
					Log.d(TAG,"get EndPoint epOut");
				}
				
				if ((endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) && (endpoint.getDirection() == UsbConstants.USB_DIR_IN)) {
					epIn = endpoint;
					Log.d(TAG,"get EndPoint epIn");
				}
			}
			if (epIn==null || epOut==null) {
				Log.d(TAG,"epIn or epOut is null");
				return USBConstants.USB_POINT_NULL;
			}
		}else{
			Log.d(TAG,"getEndpointCount() < 1");
			return USBConstants.USB_NO_ENDPOINT;
		}

		// Listeners get onStarted before the reader thread begins, so they hear it ahead of any
		// parsed data.
		interfaceClaimed=1;
		this.onStarted();

		reader = new UsbReader(this, epIn, connection);
		
		reader.start();
		
		return USBConstants.USB_STATUS_OK;
	}
	

	public static boolean isHandlerConnected(UsbHandler object){
		return object.connected;
	}
	
	public static void fireConnected(UsbHandler object){    
		object.notifyConnected();
	}


	@Override
	public void addSwipeListener(SwipeListener l) {
		listeners.add(l);
	}

	public synchronized void close() {

		// Releases the interface first, then drops the device so a later connect() searches again,
		// stops the reader and closes the connection last.
		if (interfaceClaimed> 0 && null !=connection){
			connection.releaseInterface(usbInterface);
			interfaceClaimed = 0;

		}

		if(device != null){
			device = null;
		}

		if(reader!=null){
			// stop() only lowers the reader's flag; its thread leaves its loop after the current
			// poll.
			reader.stop();
		}

		if(connection != null){
			connection.close();
			connection = null;
		}
	}

	@SuppressLint("InlinedApi")
	public synchronized int connect() {
		// A non-null device means an earlier connect() found the reader and close() has not run
		// since.
		if (device != null){
			Log.d(TAG,"usb device has been connected");
			return USBConstants.USB_HAS_CONNECTED;
		}
		usbManager =(UsbManager) context.getSystemService(Context.USB_SERVICE);
		if(usbManager == null){
			Log.d(TAG,"get usb service failure");
			return USBConstants.USB_GET_SERVICE_FAIL;
		}

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device = null;
       
        // usb devices present
		if (deviceList.size() > 0){
			// The local device shadows the field; every listed device is checked, and if several
			// match the ids the last match is kept in this.device.
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				if ((device.getVendorId() == 0x0801) && (device.getProductId() == 0x0005)) {
					this.device=device;
					Log.d(TAG, "find vendor=0x0801, productId=0x0005");
					continue;
				}else{
					Log.d(TAG, String.format("VendorId:%d,ProductId:%d", device.getVendorId(),device.getProductId()));
				}
			}

			if (this.device == null) {
				Log.d(TAG,"not find vendor=0x0801, productId=0x0005");
				return USBConstants.USB_NOT_FIND_DEVICE;
			}

			// connect
			notifyConnected();		
			// If an earlier open is still claimed, connect() reports success without reopening.
			if (interfaceClaimed <= 0 ) {
				int ret = openDevice();
				// Any specific failure code becomes USB_STATUS_ERR after close() undoes the
				// partial open.
				if (ret != USBConstants.USB_STATUS_OK){
					this.close();
					ret= USBConstants.USB_STATUS_ERR;
				}
				return ret;
	
			} else{
				return USBConstants.USB_STATUS_OK;
			}
                               
		}else{
			Log.d(TAG,"do not find any usb device");
			return USBConstants.USB_NO_USB_DEVICE;
		}
	}

	@Override
	public String getDataWithCipherCode(String arg0) {
        // Each attempt sends the command, then polls every 100 ms up to timeout. The defaults,
        // retryCount 2 and timeout 3000, allow up to three sends with 30 polls each.
        int cnt = retryCount + 1;
        while (cnt-- > 0) {
            int alreadySlept = 0;
            if (!isConnected()){
            	Log.d(TAG,"device is not conntect!");
                return null;
            }
            
            try{ Thread.sleep(50); } catch (Exception e) {}
            
            lastResponse=null;
            writeCipherCode(arg0);
            while (lastResponse == null && alreadySlept < timeout) {
                try{ Thread.sleep(100); } catch (Exception e) {}
                alreadySlept += 100;
            }

            // A null reply or any of the three error replies starts another attempt. After the
            // last attempt, that null or error string is what the final line returns.
            if (lastResponse == null
                    || lastResponse.equalsIgnoreCase(CommandCodes.ERROR_RESPONSE)
                    || lastResponse.equalsIgnoreCase(CommandCodes.FAILED_RESPONSE)
                    || lastResponse.equalsIgnoreCase(CommandCodes.REJECTED_RESPONSE)) {
                continue;
            }

            return lastResponse;
        }

        return lastResponse;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}
	
	public void initReceiver(){
		// Listens for attach and detach broadcasts on behalf of this handler.
		this.receiver=new UsbReceiver(this, (byte) 0); 
		//register action
		IntentFilter filter = new IntentFilter(); 
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); 
		context.registerReceiver( this.receiver, filter); 
	}

	public boolean isAutoConn() {
		return autoConn;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isPowerOn() {
		// No separate power state is kept; power is reported from the connected flag.
		return isConnected();
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver();
		this.close();
		super.onDestroy();
	}

	@Override
	public void onParseData(String arg0) {
		// IC notices are split out only once some reply is stored. They go to onICDetected and
		// leave lastResponse unchanged, so a waiting getDataWithCipherCode keeps polling.
		if(arg0!=null && lastResponse!=null){
			 if(arg0.startsWith(CommandCodes.IC_INSERTED_PREFIX) || arg0.startsWith(CommandCodes.IC_RESPONSE_PREFIX)){
				 SwipeEvent evt=null;
				 if(arg0.startsWith(CommandCodes.IC_INSERTED_PREFIX)){
					 evt= new SwipeEvent(UsbHandler.this,SwipeEvent.TYPE_IC_INSERTED,arg0); 
				 }
				 else{
					 // Strings with the IC response prefix are reported as TYPE_IC_REMOVED.
					 evt= new SwipeEvent(UsbHandler.this,SwipeEvent.TYPE_IC_REMOVED,arg0); 
				 }
				 
				 // This 200 ms sleep runs on the reader thread, delaying its next read.
				 try{ Thread.sleep(200); } catch (Exception e) {}
				 
				 Iterator it = listeners.iterator();
				 while (it.hasNext()) {
					 ((SwipeListener)it.next()).onICDetected(evt); 
				 }
				 return;
			 }
		 }
		
		// Any other message becomes the latest reply before listeners see it, which ends the wait
		// in getDataWithCipherCode.
		this.lastResponse=arg0;
		Iterator it = listeners.iterator();
        while (it.hasNext()) {
        	((SwipeListener)it.next()).onParseData(new SwipeEvent(UsbHandler.this,SwipeEvent.TYPE_PARSEDATA,arg0));
        }
	}

	public void onStarted() {
		Iterator it = listeners.iterator();
        while (it.hasNext()) {
        	((SwipeListener)it.next()).onStarted(new SwipeEvent(UsbHandler.this,SwipeEvent.TYPE_PARSEDATA,"Device is started!"));
        }
	}

	public void onStopped() {
		Iterator it = listeners.iterator();
        while (it.hasNext()) {
        	((SwipeListener)it.next()).onStopped(new SwipeEvent(UsbHandler.this,SwipeEvent.TYPE_PARSEDATA,"Device is stopped!"));
        }
	}

	@Override
	public void removeSwipeListener(SwipeListener l) {
		listeners.remove(l);
	}

	public void setAutoConn(boolean autoConn) {
		this.autoConn = autoConn;
	}

	@Override
	public void setRetryCount(int arg0) {
		this.retryCount=arg0;
	}

	@Override
	public void setTimeout(int arg0) {
		this.timeout=arg0;
	}

	@Override
	public void unregisterReceiver(){
		// Android throws if the receiver is not registered, so a repeated call is only logged.
		try{
			context.unregisterReceiver(receiver);	
		}catch(Exception e){
			Log.d(TAG,e.getMessage());
		}
	}

	@Override
	public void writeCipherCode(String arg0) {

		if(!isConnected() || epOut==null || connection==null)
			return;

		// Spaces are stripped so the text reads as consecutive two-digit hex bytes.
		String source=arg0.replaceAll(" ", "");
		int l = source.length();
		// XOR checksum over all bytes of the command
		int sum = 0;
		// XORs every command byte together; for example, "A1B2" gives 0xA1 ^ 0xB2 = 0x13.
		for (int i = 0; i < l;) {
			if (i == 0) {
				sum = Integer.parseInt(source.substring(i, i + 2), 16);
			} else {
				sum = sum^Integer.parseInt(source.substring(i, i + 2), 16);
			}
			i = i+ 2;
		}
		
		// The checksum always takes two hex digits and follows the 02 start byte, which is outside
		// the checksum. "A1B2" becomes "02A1B213", and "0102" (sum 3) becomes "02010203".
		if (Integer.toHexString(sum).length() != 1){
			sendHexData("02" + source + Integer.toHexString(sum));
		}else {
			sendHexData("02" + source + "0"+ Integer.toHexString(sum));
		}
	}
}
