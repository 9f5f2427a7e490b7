/*
 * Ties the printer module to the shared RpcClient. The private constructor gets the client and
 * registers this object as an active module. finalize unregisters it, releases the client and
 * clears the static instance. Failures are printed and rethrown as PrinterException code 99.
 */
package com.pax.api;

import pax.util.RpcClient;

public class PrinterApi
{
	private static PrinterApi instance = null;
	
	private RpcClient mRpcClient;
	

	private PrinterApi() throws PrinterException
	{
        
        //创建rpc接口
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PaxApiException e) {
            e.printStackTrace();
            throw new PrinterException((byte) 99);
        }
        RpcClient.updateModuleState(this, true);
	}
	
	/*********************************************************************
	 * 功能：销毁PrintManager对象，销毀RPC接口.
	 * *******************************************************************/
    
    @Override 
    public void finalize() throws PrinterException{
		
		try {
			// The client is null after the first release, so a second finalize does nothing.
			if(mRpcClient!=null){
                System.out.println("PrintManager finalize()");
				RpcClient.updateModuleState(this, false);
				mRpcClient.finalize();
				mRpcClient = null;	
				instance = null;
				super.finalize(); // not necessary if extending Object.	
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PrinterException((byte) 99);
		}
    }
	
}
