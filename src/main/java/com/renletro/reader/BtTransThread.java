/*
 * Runs one ID-card read on a daemon thread by relaying packets between the card session and a
 * remote SAM session. It first opens the card, then connects the SAM with the driver's
 * managerInfo. It then loops: each packet goes to the SAM, 0xA4 replies go to authId on the card,
 * 0xA5 replies go to readInfo, and 0xF2/0xF3/0xF4 or any failure ends the loop. Progress codes go
 * to the driver's stateListener and the outcome goes into status. The finally block notifies all
 * waiters on driver.readLock, so a caller waiting there should read getStatus() after waking.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.util.HexUtil2;

/**
 * 蓝牙数据传输线程
 */
class BtTransThread extends Thread {
	private ServerSession sam;
	/**
	 * -1 means no measured delay yet; an 0xA4 round replaces it with the measured milliseconds.
	 */
	private long deadline=-1;
    private long startTime=-1;
	private CardSession card;
	final ReadIDCardDriver driver;
	/**
	 * Starts at -6 and keeps that value if an exception hits before any assignment, or if
	 * driver.closed stops the loop before a result.
	 */
	int status=-6;

	public BtTransThread(ReadIDCardDriver driver,CardSession transport,
			ServerSession samDevice) {
		super();
		this.driver=driver;
		this.setName("Reader-Trans");
		// Seeded from the server info's priority rather than a clock, and getDeadline adds 150 to
		// it.
		this.startTime = samDevice.getServerInfo().priority();
		this.setDaemon(true);
		this.card = transport;
		this.sam = samDevice;
	}
	private void setDeadline(long deadline) {
		this.deadline = deadline;
	}
	/**
	 * Computed lazily and cached: with no measured delay and a priority of 50, for example, it
	 * returns 50 + 150 = 200. Once setDeadline has run, it returns the measured milliseconds
	 * instead.
	 */
	final long getDeadline() {
		if(deadline==-1){
			if(startTime==-1){
				deadline = -1;
			}else{
				deadline = startTime + 150;
			}
		}
		return deadline;
	}
	int getStatus(){return this.status;}
	@Override
	public void run() {
		Packet resApdu;
		try {
			this.driver.stateListener.stateChanged(10);
			resApdu = this.card.openId();
			// Opening counts as failed on a null reply, a nonzero subcommand or an empty body, and
			// the reply body is then never sent to the SAM.
			if (resApdu==null||resApdu.getSubCommand() != (byte) 0x00||resApdu.getBody()==null||resApdu.getBody().length==0) {
				this.status = -8;
				ReaderUtil.log("打开身份证: 失败");
				return;
			}
			ReaderUtil.log("打开身份证: 成功");
			// A positive result is stored as the status and ends the read. A negative result
			// becomes -9 and is reported through serverError. Only zero continues into the
			// exchange loop.
			int result = this.sam.connectSam(this.driver.managerInfo);
			ReaderUtil.log("connect sam result: "+result);
			if (result <= 0) {
				if (result < 0) {
					this.status = -9;
					this.driver.readerManager.serverError(sam.getServerInfo(), 0);
				  return;
				}
			} else {
				this.status = result;
				return;
			}
			// driver.closed is checked once per round. The packet held in resApdu, starting with
			// the openId reply, is what goes to the SAM next.
			while(!this.driver.closed){
				this.driver.stateListener.stateChanged(11);
				long testStart=System.currentTimeMillis();			
				resApdu = this.sam.exchange(resApdu);
				if (resApdu != null) {
				    ReaderUtil.log("CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF)
					+ "," + "SAM resStatus:" + (resApdu != null ? Byte.valueOf(resApdu.getSubCommand()) : null));
					Log.i("BTReaderDriver","CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF) + "," + "SAM resStatus:" + (int)(resApdu.getSubCommand()));
				}
				if (resApdu == null) {
					this.status = -3;
					ReaderUtil.log("服务器处理失败：ERR_NET_ERROR");
					break;
				}
				if (resApdu.getSubCommand() != 0) {
					// 安全模块处理失败
					this.status = -5;
					ReaderUtil.log("服务器处理失败：ERR_SAM_ERROR");
					break;
				}
				if (resApdu.getCommand() == (byte) 0xFF) {
                    // SAM执行失败异常
                    this.status = -5;
                    break;
                }
				// The time measured from just before the SAM exchange is stored as the deadline.
				if (resApdu.getCommand() == (byte) 0xA4) {
					long testTime = System.currentTimeMillis() - testStart;
                    setDeadline(testTime);
					ReaderUtil.log("服务器延迟："+testTime+"ms");
					this.driver.stateListener.stateChanged(12);
					ReaderUtil.log("服务器处理：STATE_AUTH_ID");
					// 发送SAM返回结果至蓝牙读卡器
					resApdu = this.card.authId(resApdu);
				}
				if (resApdu.getCommand() == (byte) 0xA5) {
					this.driver.stateListener.stateChanged(14);
					ReaderUtil.log("服务器处理：STATE_READ_INFO");
					//发送读取SAM指令至蓝牙读卡器
					resApdu = this.card.readInfo(resApdu);
				}
				// 0xF2 and 0xF4 pass the whole packet to driver.idReturned, while 0xF3 decodes the
				// body as UTF-8 into dianxinData.
				if (resApdu.getCommand() == (byte) 0xF2) {
					this.driver.stateListener.stateChanged(16);
					if (resApdu.getSubCommand() == 0) {
						ReaderUtil.log("身份证识别成功");
						this.driver.idReturned(resApdu);
						this.status = 0;
						break;
					}else{
					   ReaderUtil.log("身份证识别失败:SAM处理失败"); 
					   this.status = -5;
					   break;
					}

				}
				if (resApdu.getCommand() == (byte) 0xF3) {
					this.driver.stateListener.stateChanged(16);
					if (resApdu.getSubCommand() == 0) {
						ReaderUtil.log("身份证识别成功");
						this.driver.dianxinData = new String(resApdu.getBody(),"UTF-8");
						this.status = 0;
						break;
					}else{
					   ReaderUtil.log("身份证识别失败:SAM处理失败"); 
					   this.status = -5;
					   break;
					}
				}
				if (resApdu.getCommand() == (byte) 0xF4) {
					this.driver.stateListener.stateChanged(16);
					if (resApdu.getSubCommand() == 0) {
						ReaderUtil.log("身份证识别成功");
						this.driver.idReturned(resApdu);
						this.status = 0;
						break;
					}else {
					   ReaderUtil.log("身份证识别失败:SAM处理失败"); 
					   this.status = -5;
					   break;
					}
				}
				// A command other than 0xA4/0xA5 skips the card and reaches this point holding the
				// SAM's own reply, which is sent back to the SAM next round.
				ReaderUtil.log(HexUtil2.toSpacedHex(resApdu.toBytes(),0,0,resApdu.toBytes().length));
				// A nonzero subcommand in the card's reply ends the read with -6.
				if (resApdu != null && resApdu.getSubCommand() == 0){
					ReaderUtil.log("CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF)
					+ "," + "Reader resStatus:" + (resApdu != null ? Byte.valueOf(resApdu.getSubCommand()) : null));
					Log.i("BTReaderDriver","CMD:" + Integer.toHexString(resApdu.getCommand() & 0xFF) + "," + "Reader resStatus:" + (int)(resApdu.getSubCommand()));
				} else {
					this.status = -6;
					ReaderUtil.log("其他阅读器错误");
					break;
				}
				// These checks see the card's reply, so states 13 and 15 report the card's
				// answers.
				if (resApdu.getCommand() == (byte) 0xA4) {
					ReaderUtil.log("服务器处理：STATE_AUTH_ID_SAM");
					this.driver.stateListener.stateChanged(13);
				}
				if (resApdu.getCommand() == (byte) 0xA5) {
					ReaderUtil.log("服务器处理：STATE_READ_INFO_SAM");
					this.driver.stateListener.stateChanged(15);
				}
			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Wakes every thread waiting on driver.readLock, whether the read succeeded, failed or
			// threw.
			synchronized(driver.readLock){
				driver.readLock.notifyAll();
			}
		}
	}
	
}
