/*
 * Connects the IC card module to the shared RpcClient. The private constructor gets the client and
 * registers this object as active. finalize unregisters it, releases the client and clears the
 * static instance. Each failure is printed and rethrown as IccException with fixed code 99.
 */
package com.pax.api;

import pax.util.RpcClient;

public class IccApi{
    
    private static IccApi instance = null;
    
    private RpcClient mRpcClient;
    
    
    private IccApi() throws IccException {

        //创建rpc接口
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PaxApiException e) {
            e.printStackTrace();
            throw new IccException((byte) 99);
        }
        RpcClient.updateModuleState(this, true);
    }

    /*********************************************************************
     * 功能：销毁IccManager对象，销毀RPC接口.
     * *******************************************************************/

    @Override
    public void finalize() throws IccException {

        try {
            // Guarding on mRpcClient keeps a second finalize call from releasing or unregistering
            // again.
            if (mRpcClient != null) {
                System.out.println("IccManager finalize()");
                RpcClient.updateModuleState(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                instance = null;
                super.finalize(); // not necessary if extending Object.
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IccException((byte) 99);
        }
    }
    
}
