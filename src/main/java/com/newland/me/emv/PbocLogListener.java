/*
 * Collects PBOC log records for EmvModuleImpl.fetchPbocLog while a transaction runs. Records are
 * parsed from tag 0xDF77 in the transfer-confirm callback. Finish, error and fallback each record
 * an outcome, notify the lock and clear the owner's fetchingLog so the polling loop exits. Amount
 * entry and application selection are ignored, and online and PIN requests are only logged.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.PbocTransLog;

import java.util.ArrayList;
import java.util.List;

class PbocLogListener implements EmvControllerListener
{

	/**
	 * Monitor shared by awaitResult and the three ending callbacks.
	 */
	private Object lock;
	/**
	 * Holds the success argument of onEmvFinished, so a transaction that ends unsuccessfully
	 * leaves it false.
	 */
	boolean finished;
	List logs;
	Throwable error;
	final EmvModuleImpl owner;

	PbocLogListener(EmvModuleImpl owner)
	{
		this.owner = owner;
		this.finished = false;
		this.lock = new Object();
		this.logs = new ArrayList();
	}

	/**
	 * Returns on notify, after 60 ms, or on a spurious wake-up. A notify sent while nobody waits
	 * is not kept, so the caller relies on its fetchingLog loop rather than on this call alone.
	 */
	void awaitResult() throws InterruptedException
	{
		synchronized (lock)
		{
			lock.wait(60L);
		}
	}

	@Override
	public void onEmvFinished(boolean success, EmvTransInfo context) throws Exception
	{
		owner.logger.debug("MEEmvModule fetchPbocLog onEmvFinished ---------------------------");
		synchronized (lock)
		{
			// Outcome is recorded before fetchingLog is cleared, so when the caller's loop exits
			// the outcome is already set.
			this.finished = success;
			lock.notify();
			owner.fetchingLog = false;
		}
	}

	@Override
	public void onError(EmvTransController emvTransController, Exception error)
	{
		synchronized (lock)
		{
			this.error = error;
			lock.notify();
			owner.fetchingLog = false;
		}
	}

	@Override
	public void onFallback(EmvTransInfo ctx) throws Exception
	{
		synchronized (lock)
		{
			// Fallback is recorded as an error, so fetchPbocLog logs it and returns null.
			this.error = new EmvTransferException("transfer to fallback");
			lock.notify();
			owner.fetchingLog = false;
		}
	}

	@Override
	public void onRequestAmountEntry(EmvTransController emvTransController, EmvTransInfo context)
	{
	}

	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo ctx) throws Exception
	{
		owner.logger.debug("MEEmvModule fetchPbocLog onRequestOnline ---------------------------");
	}

	@Override
	public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo context) throws Exception
	{
		owner.logger.debug("MEEmvModule fetchPbocLog onRequestPinEntry  ----------------------------");

	}

	@Override
	public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo avaliableAids) throws Exception
	{

	}

	@Override
	public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo ctx) throws Exception
	{
		// The data is read as 44-byte slots, taking the first 43 bytes of each. For 132 bytes that
		// gives 3 records; for 100 bytes, 2 records, with the last 12 bytes ignored. Under 44
		// bytes, or null, gives none.
		byte[] logData = ctx.getExternal(0x0000DF77);
		try
		{
			if (logData != null && (logData.length / 44) >= 1)
			for (int i = 0; i < logData.length / 44; i++) {
				byte[] log = new byte[43];
				System.arraycopy(logData, i * 44, log, 0, 43);
				PbocTransLog pbocTransLog = new PbocTransLog(log, 43);
				logs.add(pbocTransLog);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			owner.logger.error("MEEmvModule fetchPbocLog onRequestTransferConfirm异常："+e);
		}
		// Confirms even when parsing failed, so the transaction always continues and can reach a
		// finishing callback.
		controller.transferConfirm(true);
	}
}
