/*
 * Ties the base-system module to the shared RpcClient. The private constructor gets the client and
 * registers this object as an active module. finalize unregisters it, releases the client and
 * clears the static instance. Any failure in either step is printed and rethrown as a
 * SystemException with code 99.
 */
package com.pax.api;

import pax.util.RpcClient;

public class BaseSystemApi
{
	private static BaseSystemApi instance = null;
	
	private RpcClient mRpcClient;
	
	private BaseSystemApi() throws SystemException
	{
		//创建rpc接口
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PaxApiException e) {
			e.printStackTrace();
			throw new SystemException((byte) 99);
		}
		RpcClient.updateModuleState(this, true);
	}
	
	/*********************************************************************
	 * 功能：销毁BaseSystem对象，销毁RPC接口.
	 * *******************************************************************/
    
    @Override 
    public void finalize() throws SystemException{
		
		try {
			// Once mRpcClient is cleared, later calls skip the whole block, so the client is
			// released at most once per object.
			if(mRpcClient!=null){
				System.out.println("BaseSystemManager finalize()");
				RpcClient.updateModuleState(this, false);
				mRpcClient.finalize();
				mRpcClient = null; 
				instance = null;
				super.finalize(); // not necessary if extending Object.	
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new SystemException((byte) 99);
		}
    }
	
}
