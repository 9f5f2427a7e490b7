/*
 * Attaches the file-operation module to the shared RpcClient. The private constructor gets the
 * client and registers this object with RpcClient.updateModuleState. finalize unregisters it,
 * releases the client and clears the static instance. Both paths wrap failures in FileException
 * using the cause's message.
 */
package com.pax.api;

import pax.util.RpcClient;

public class FileOperateApi
{
    
    private static FileOperateApi instance = null;
    
    private RpcClient mRpcClient;
    

    private FileOperateApi() throws FileException
    {
    
    //创建rpc接口
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PaxApiException e) {
            e.printStackTrace();
            throw new FileException(e.getMessage());
        }

        RpcClient.updateModuleState(this, true);
    }

    /*********************************************************************
     * 功能：销毁FileOperate对象，销毁RPC接口.
     * *******************************************************************/

    @Override
    public void finalize() throws FileException
    {

        try {
            // A null client means finalize already ran or construction failed, so nothing is
            // released twice.
            if (mRpcClient != null) {
                System.out.println("FileOperateManager finalize()");
                RpcClient.updateModuleState(this, false);
                mRpcClient.finalize();
                mRpcClient = null;
                instance = null;
                super.finalize(); // not necessary if extending Object.
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A FileException must be built from a String, so its code here also comes from
            // ParamCheck.check on the cause's message.
            throw new FileException(e.getMessage());
        }
    }
    
}
