/*
 * Polls the interrupt IN endpoint on its own thread, turning each 8-byte packet into hex until a
 * read returns nothing. The joined hex is checked as a frame starting with 25, and its payload
 * goes to UsbHandler.onParseData, while other buffers are only logged.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.symevan.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class UsbReader implements Runnable{
	
	private static String TAG="UsbReader";
	private UsbEndpoint epIn;
	private UsbDeviceConnection connection;
	private UsbHandler handler;
	private volatile boolean running=false;
	private StringBuffer tmp=new StringBuffer();
	private List data=Collections.synchronizedList(new LinkedList());

	
	public UsbReader(UsbHandler handler,UsbEndpoint epIn,UsbDeviceConnection connection) {
		this.epIn=epIn;
		this.connection=connection;
		this.handler=handler;
	}
	
	private boolean checkConnection(){
		return this.handler!=null && this.epIn!=null && this.connection!=null;
	}
	
	private boolean checkResult(String arg0){
		boolean flags =false;
		if(arg0!=null && arg0.startsWith("25")){
			// Splits the buffer into two-char bytes; frames whose third byte is FF or 32 while the
			// fourth is 3F are rejected, for example "2504FF3F".
			String[] lastResult=arg0.replaceAll("..","$0 ").split(" ");
			if (!(lastResult[2].equalsIgnoreCase("FF") || lastResult[2].equalsIgnoreCase("32"))
                    || !lastResult[3].equalsIgnoreCase("3F")) {
                flags = true;
            }
		}
		
		return flags;
	}
	
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		int length=0;
        byte[] msg = new byte[8];
        length = msg.length;
		while (running && checkConnection()) {
			try {
				// Reads with a 30 ms timeout until no data arrives, so one message may span
				// several packets.
				while (connection.bulkTransfer(epIn, msg, length, 30) > 0) {
					data.add(StringUtils.convertBytesToHex(msg));
					Thread.sleep(5);
				}
				
				if (data != null && data.size() > 0) {
					this.tmp.setLength(0);
					for (int i = 0; i < data.size(); i++) {
						String dr = (String)data.get(i);
						this.tmp.append(dr);
					}

					String buf = this.tmp.toString().trim();
					Log.e(TAG, "str:" + buf);
					
					if(this.checkResult(buf)){
						// The second byte sets the length: "2503..." gives size 3 and eventSize 8,
						// so chars 4 to 8 are passed on.
						int size = Integer.parseInt(buf.substring(2, 4), 16);
						int eventSize = (size + 1) * 2;
						String lastResult = buf.substring(4, eventSize);
						this.handler.onParseData(lastResult);
					}
					else{
						Log.d(TAG,"reader buffer:"+buf);
					}
					data.clear();
				}

			} catch (Exception e) {
				Log.d(TAG,"reader error:"+e.toString());
				// Any failure ends the loop, and this reader does not resume.
				stop();
			}

			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}
	}
	
	public void start() {
		// The flag is raised before the thread starts because run() exits at once while it is
		// false.
		this.running = true;
		new Thread(this).start();
	}
	
	public void stop() {
		this.running = false;
		if (data != null) {
			data.clear();
		}
	}
}
