/*
 * Lazy registry that maps each public API interface to its implementing class and hands out one
 * cached instance per interface. getService checks the cache first and otherwise creates the
 * mapped class by reflection through its no-argument constructor.
 */
package com.renletro.service;

import com.renletro.api.AuthorizationApi;
import com.renletro.api.BankCardReader;
import com.renletro.api.BizInterface;
import com.renletro.api.BizServiceInvokerApi;
import com.renletro.api.DataChannelApi;
import com.renletro.api.PhotographApi;
import com.renletro.api.PrinterApi;
import com.renletro.api.ScannerInterface;
import com.renletro.api.SonarInterface;

import java.util.HashMap;

final class ServiceFactory {
	/**
	 * Instance cache keyed by interface. Only successful constructions are stored, so a failed one
	 * is tried again on the next request.
	 */
	private final HashMap objects = new HashMap();
	/**
	 * Maps each interface to its implementation. A key missing here yields a null class; the
	 * resulting exception is caught and getService returns null.
	 */
	private final HashMap classMap = new HashMap();
	private static ServiceFactory instance = null;

	private ServiceFactory() {
		classMap.put(AuthorizationApi.class, AuthorizationManager.class);
		classMap.put(SonarInterface.class, SonarClient.class);
		classMap.put(BizServiceInvokerApi.class, BizServiceInvoker.class);
		classMap.put(BizInterface.class, BizServiceClient.class);
		classMap.put(BankCardReader.class, MagneticCardReader.class);
		classMap.put(PrinterApi.class, LatticePrinter.class);
		classMap.put(PhotographApi.class, PhotographClient.class);
		classMap.put(ScannerInterface.class, ScannerClient.class);
		classMap.put(DataChannelApi.class, DataChannelClient.class);
	}
	
	final static ServiceFactory getInstance() {
		if(instance == null) {
			instance = new ServiceFactory();
		}
		return instance;
	}
	
	final Object getService(Class clazz) {
		Object obj = objects.get(clazz);
		if(obj == null) {
			Class clazz2 = (Class) classMap.get(clazz);
			try {
				// Any constructor exception, such as a DeviceException, is caught below and leaves
				// obj null.
				obj = clazz2.newInstance();
				objects.put(clazz, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

}
