/*
 * A counter guarded by its own monitor: increment wakes all waiters, and reachedLimit is true only
 * when count equals limit exactly.
 */
package com.renletro.reader;

class RetryCounter {
	final ReaderManagerService service;
	int count;
	int limit;
	RetryCounter(ReaderManagerService service,int count,int max){
		this.service=service;
		this.count=count;
		this.limit=max;
	}
	synchronized void increment(){
		count++;
		notifyAll();
	}
	synchronized boolean reachedLimit(){
		return count==limit;
	}
}
