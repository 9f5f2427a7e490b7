/*
 * Links the computing module to the shared RpcClient. The private constructor gets the client and
 * marks this object active with RpcClient.updateModuleState. finalize marks it inactive, releases
 * the client and clears the static instance. Errors are printed and rethrown as CryptoException.
 */
package com.pax.api;

import pax.util.RpcClient;

public class ComputingApi{
    
    private static ComputingApi instance = null;
    
    private RpcClient mRpcClient;
    
   
    private ComputingApi() throws CryptoException{
        
        //创建rpc接口
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PaxApiException e) {
            e.printStackTrace();
            // The cause's message goes to the String constructor, so the exceptionCode is 100 or
            // 99 depending on ParamCheck.check, not the fixed 99 that finalize uses.
            throw new CryptoException(e.getMessage());
        }
        
        RpcClient.updateModuleState(this, true);
    }
    
    /*********************************************************************
     * 功能：销毁Computing对象，销毀RPC接口.
     * *******************************************************************/
    
    @Override 
    public void finalize() throws CryptoException{
        
        try {
            if(mRpcClient!=null){
                System.out.println("ComputingManager finalize()");
                RpcClient.updateModuleState(this, false);
                mRpcClient.finalize();
                mRpcClient = null; 
                instance = null;
                super.finalize(); // not necessary if extending Object.   
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CryptoException((byte) 99);
        }
    }
    
}
