/*
 * Registers the magnetic module with the shared RpcClient when built. finalize unregisters it,
 * releases the client and clears the static instance. Failures are printed and rethrown as
 * MagicException code 99.
 */
package com.pax.api;

import pax.util.RpcClient;

public class MagicApi
{
	
	private static MagicApi instance = null;
	
    private RpcClient mRpcClient;
    

	private MagicApi() throws MagicException
	{
		//创建rpc接口
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PaxApiException e) {
			e.printStackTrace();
			throw new MagicException((byte) 99);
		}
		RpcClient.updateModuleState(this, true);
	}
	
	/*********************************************************************
	 * 功能：销毁MagManager对象，销毁RPC接口.
	 * *******************************************************************/
    
    @Override 
    public void finalize() throws MagicException{
		
		try {
			// A null client makes a repeated finalize call do nothing.
			if(mRpcClient!=null){
                System.out.println("MagManager finalize()");
				RpcClient.updateModuleState(this, false);
				mRpcClient.finalize();
				mRpcClient = null;	
				instance = null;
				super.finalize(); // not necessary if extending Object.	
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new MagicException((byte) 99);
		}
    }
}
