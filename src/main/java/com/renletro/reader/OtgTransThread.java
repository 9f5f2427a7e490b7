/*
 * Relays packets between a reader transport and a remote SAM session, like the Bluetooth variant,
 * but reports through the CardReader2 driver. It uses lastReturn, errorMessage, postInfoReturned
 * and waiters on sessionLock. driver.stopRequested selects the path. When false, packets go to the
 * reader through transmit. When true, the card is opened with Reader.read_cmcc0, transmit is
 * skipped, and 0xA4/0xA5 packets are re-parsed through read_cmcc2/read_cmcc3. The exchange loop
 * runs at most 21 rounds, and it may sleep after 0xA4/0xA5 for the driver's startTime or elapsed
 * milliseconds.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.bluetooth.Reader;
import com.renletro.util.HexUtil2;

import java.io.IOException;

class OtgTransThread extends Thread {
    final CardReader2 driver;
	private ReaderDriver2 transport;//蓝牙或USB驱动，与阅读器通信用。
	private ServerSession samDevice;
	private long startTime;
	/**
	 * Neither field is set in the constructor, so both start at 0. getLongResult returns deadline
	 * unchanged unless it equals -1.
	 */
	private long deadline;
	
	public OtgTransThread(CardReader2 driver,ReaderDriver2 card,ServerSession samDevice) {
		super();
        this.driver=driver;
		this.setName("Reader-Trans");
		this.setDaemon(true);
		this.transport=card;
		this.samDevice=samDevice;
	}
	private void setDeadline(long deadline) {
		this.deadline = deadline;
	}
	final long getLongResult() {
		if(deadline==-1){
			if(startTime==-1){
				deadline = -1;
			}else{
				deadline = startTime + 150;
			}
		}
		return deadline;
	}
	/**
	 * Reads the shared driver.lastReturn, so it reflects whichever thread wrote it last.
	 */
	int getResult(){return driver.lastReturn;}
	
	@Override
	public void run() {
		Packet resApdu;
		try {
			this.driver.stateListener.stateChanged(10);
			if(!this.driver.stopRequested){
				resApdu=this.transport.transmit(new Packet()
				.setCommand((byte)0x90)
				.setSubCommand((byte)0x00)
				);
			}else {
				resApdu = new Packet();
				resApdu.parse(Reader.read_cmcc0(this.transport));
				
			}
			// The open succeeds only with a zero subcommand and a body that is neither empty nor
			// exactly 2 bytes long.
			if (resApdu!=null&&resApdu.getSubCommand() == (byte) 0x00
					&&resApdu.getBody()!=null&&resApdu.getBody().length!=0&&resApdu.getBody().length!=2) {
				// 建立安全模块与服务器的连接并打开SAM模块
				System.out.println("打开身份证: 成功");
			    ReaderUtil.log("打开身份证: 成功");
				// A negative result becomes -9 and is reported through serverError, zero enters
				// the loop, and a positive result becomes -11.
				int result = this.samDevice.connectSam(this.driver.managerInfo);
				ReaderUtil.log("connect sam result: "+result);
				if (result <= 0) {
					if (result < 0) {
						// 远程服务器登录失败
						this.driver.lastReturn = -9;
						this.driver.managerService.serverError(samDevice.getServerInfo(), 0);
						return;
					}
					// Counter values 0 to 20 allow 21 rounds. If they run out without a terminal
					// command, lastReturn keeps its previous value.
					for (int counter = 0; counter <= 20; counter++) {
						// 向客户端应用发送进度，卡认证-SAM认证-读卡请求-SAM[请求处理]-读卡
						this.driver.stateListener.stateChanged(11);
						long processStart = System.currentTimeMillis();
						// 将SAM模块返回结果发送给服务名称
						resApdu = this.samDevice.exchange(resApdu);
						if (resApdu != null) {
							ReaderUtil.log("CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF)
							+ "," + "SAM resStatus:" + (resApdu != null ? Byte.valueOf(resApdu.getSubCommand()) : null));
							Log.i("OTGReaderDrvier","CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF) + "," + "SAM resStatus:" + (int)(resApdu.getSubCommand())+",pkgLen:"+resApdu.getBodyLength());
						}
						if (resApdu == null) {
							this.driver.lastReturn = -3;
							ReaderUtil.log("服务器处理失败：ERR_NET_ERROR");
							break;
						}
						if (resApdu.getSubCommand() != 0) {
							// 安全模块处理失败
							this.driver.lastReturn = -5;
						    ReaderUtil.log("服务器处理失败：ERR_SAM_ERROR");
							break;
						}
						if (resApdu.getCommand() == (byte) 0xFF) {
							// SAM执行失败异常
							this.driver.lastReturn = -5;
							break;
						}
						// 返回身份证阅读请求
						if (resApdu.getCommand() == (byte) 0xA4) {
							this.driver.stateListener.stateChanged(12);
							ReaderUtil.log("服务器处理：STATE_AUTH_ID");
						}
						// 返回身份证信息请求
						if (resApdu.getCommand() == (byte) 0xA5) {
							this.driver.stateListener.stateChanged(14);
							ReaderUtil.log("服务器处理：STATE_READ_INFO");
						}
						// 返回身份证信息
						if (resApdu.getCommand() == (byte) 0xF2) {
							ReaderUtil.log("身份证识别成功");
							this.driver.stateListener.stateChanged(16);
							if (resApdu.getSubCommand() == 0) {
								driver.postInfoReturned(resApdu);
								this.driver.lastReturn = 0;
								break;
							} else {
								// 设置身份证识别失败并停止并返回
								// 读卡结束
								this.driver.lastReturn = -5;
								break;
							}

						}
						if (resApdu.getCommand() == (byte) 0xF3) {
							this.driver.stateListener.stateChanged(16);
							if (resApdu.getSubCommand() == 0) {
								ReaderUtil.log("身份证识别成功");
								this.driver.errorMessage = new String(resApdu.getBody(),"UTF-8");
								this.driver.lastReturn = 0;
								// On the stopRequested path, when readerId is non-empty and not
								// "X-SR" in any case, a fixed 5-byte command is sent to the reader
								// before finishing.
								if(this.driver.stopRequested&&!this.driver.readerId.equals("")&&!this.driver.readerId.equalsIgnoreCase("X-SR"))
							    this.transport.send_cmd_to_reader(
				                			new byte[]{0x0b,0x00,0x00,0x05,0x00});
								break;
							} else {
								// 设置身份证识别失败并停止并返回
								ReaderUtil.log("身份证识别失败:SAM处理失败");
								this.driver.lastReturn = -5;
								break;
							}
						}
						if (resApdu.getCommand() == (byte) 0xF4) {
							this.driver.stateListener.stateChanged(16);
							if (resApdu.getSubCommand() == 0) {
								ReaderUtil.log("身份证识别成功");
								driver.postInfoReturned(resApdu);
								this.driver.lastReturn = 0;
								break;
							} else {
								// 设置身份证识别失败并停止并返回
								ReaderUtil.log("身份证识别失败:SAM处理失败");
								this.driver.lastReturn = -5;
								break;
							}
						}
						// On the stopRequested path this block is skipped, so the checks below see
						// the SAM's reply instead of the reader's.
						if (!this.driver.stopRequested) {
							resApdu = this.transport.transmit(resApdu);
							if (resApdu != null) {
								ReaderUtil.log("CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF)
								+ "," + "Reader resStatus:" + (resApdu != null ? Byte.valueOf(resApdu.getSubCommand()) : null));
								Log.i("OTGReaderDrvier","CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF) + "," + "Reader resStatus:" + (int)(resApdu.getSubCommand())+",pkgLen:"+resApdu.getBodyLength());
							}
							if (resApdu == null || resApdu.getSubCommand() != 0x00) {
								this.driver.lastReturn = -6;
								ReaderUtil.log("其他阅读器错误");
								break;
							}
						}
						if (resApdu.getCommand() == (byte) 0xA4) {
							if(this.driver.stopRequested)
							resApdu.parse(Reader.read_cmcc2(this.transport,resApdu.toBytes()));
							// The interval covers both the SAM exchange and the reader transmit of
							// this round.
							long testTime = System.currentTimeMillis() - processStart;
							setDeadline(testTime);
							ReaderUtil.log("服务器处理：STATE_AUTH_ID_SAM");
							this.driver.stateListener.stateChanged(13);
							// Delays in milliseconds come from the driver, and a value of 0 or
							// less means no pause.
							if(this.driver.startTime>0)
							Thread.sleep(this.driver.startTime);
						}
						if (resApdu.getCommand() == (byte) 0xA5) {
							if(this.driver.stopRequested)
							resApdu.parse(Reader.read_cmcc3(this.transport,resApdu.toBytes()));
							ReaderUtil.log("服务器处理：STATE_READ_INFO_SAM");
							this.driver.stateListener.stateChanged(15);
							if(this.driver.elapsed>0)
							Thread.sleep(this.driver.elapsed);
						}
					}
			
				} else {
					this.driver.lastReturn = -11;
				}
			} else {
				this.driver.lastReturn = -8;
				System.out.println("打开身份证: 失败");
				ReaderUtil.log("打开身份证: 失败");
				// On failure, the raw reply is logged as hex and as text when present.
				if(resApdu!=null&&resApdu.toBytes().length>0){
				Log.e("OTGReaderDrvier", HexUtil2.toSpacedHex(resApdu.toBytes(),0,0,resApdu.toBytes().length));
               ReaderUtil.log(new String(resApdu.toBytes()));
				}else {
					Log.e("OTGReaderDrvier", "OPENID REUTN NULL");
				    ReaderUtil.log("OPENID REUTN NULL");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			this.driver.lastReturn = -6;
		} catch (Exception e) {
			e.printStackTrace();
			this.driver.lastReturn = -6;
		} finally {
			// 唤醒等待读卡结果的线程
			synchronized (this.driver.sessionLock) {
				this.driver.sessionLock.notifyAll();
			}
		}

	}

}
