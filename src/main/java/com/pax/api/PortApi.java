/*
 * Links the port module to the shared RpcClient. The private constructor gets the client and
 * registers this object as active. finalize unregisters it, releases the client and clears the
 * static instance. Failures surface as PortException(99).
 */
package com.pax.api;

import pax.util.RpcClient;

public class  PortApi
{

	private static PortApi instance = null;
	
	private boolean opened = false;

    private RpcClient mRpcClient;
    
    
	private PortApi() throws PortException
	{

        //创建rpc接口
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PaxApiException e) {
            e.printStackTrace();
            throw new PortException(99);
        }
        RpcClient.updateModuleState(this, true);
    }
	
	/*********************************************************************
	 * 功能：销毁PortManager对象，销毀RPC接口.
	 * *******************************************************************/
    
    @Override 
    public void finalize() throws PortException{
		
		try {
			// After the first run clears mRpcClient, later finalize calls skip this block, so the
			// client is released only once.
			if(mRpcClient!=null){
                System.out.println("PortManager finalize()");
				RpcClient.updateModuleState(this, false);
				mRpcClient.finalize();
				mRpcClient = null;	
				instance = null;
				super.finalize(); // not necessary if extending Object.	
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PortException(99);
		}
    }
    

}
