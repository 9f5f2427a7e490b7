/*
 * Keeps one lazily created client that opens an RPC channel when it is constructed and tracks
 * which API modules are open. Module objects report being opened or closed through
 * updateModuleState, which writes a shared status array and recomputes allClosed. finalize closes
 * the channel and drops the instance only when every module is closed and the channel is still
 * open. A failed open throws an API exception, so no client is kept.
 */
package pax.util;

import android.util.Log;

import com.pax.api.PiccManager;
import com.pax.api.BaseSystemApi;
import com.pax.api.ComputingApi;
import com.pax.api.FileOperateApi;
import com.pax.api.IccApi;
import com.pax.api.MagicApi;
import com.pax.api.PaxApiException;
import com.pax.api.PortApi;
import com.pax.api.PrinterApi;

public class RpcClient {
    private static RpcClient instance = null;
    private boolean rpcOpened = false;
    private static boolean allClosed = false;
    /**
     * One flag per module, indexed by ModuleType ordinal; twelve slots are allocated, and eight
     * module types are mapped below.
     */
    private static boolean[] moduleStates ={false,false,false,false,false,false,false,false,false,false,false,false};
    private RpcClient() throws PaxApiException {
        openRpc();
    }
    /**
     * Synchronized so that concurrent first calls create and open only one client; if the open
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized RpcClient getInstance() throws PaxApiException {
        if(instance == null){
            instance = new RpcClient();
        }
        return instance;
    }

    private void closeRpc() {
        if(rpcOpened){
            System.out.println("RpcClient close rpc");
            rpcOpened = false;
            OsPaxApi.close_rpc();
        }
    }

    /**
     * An object of none of the listed types leaves the array unchanged but still triggers the
     * recomputation below.
     */
    public static void updateModuleState(Object instance,boolean isOpen){
        if(instance instanceof  BaseSystemApi){
            moduleStates[ModuleType.baseSystem.ordinal()] = isOpen;
        }else  if(instance instanceof  ComputingApi){
            moduleStates[ModuleType.computing.ordinal()] = isOpen;
        }else  if(instance instanceof  FileOperateApi){
            moduleStates[ModuleType.fileOperate.ordinal()] = isOpen;
        }else  if(instance instanceof  IccApi){
            moduleStates[ModuleType.icc.ordinal()] = isOpen;
        }else  if(instance instanceof  MagicApi){
            moduleStates[ModuleType.magic.ordinal()] = isOpen;
        }else  if(instance instanceof  PiccManager){
            moduleStates[ModuleType.picc.ordinal()] = isOpen;
        }else  if(instance instanceof  PortApi){
            moduleStates[ModuleType.port.ordinal()] = isOpen;
        }else  if(instance instanceof  PrinterApi){
            moduleStates[ModuleType.printer.ordinal()] = isOpen;
        }
        // allClosed becomes true only when no slot is true: with only the printer slot true, the
        // loop stops there and leaves it false.
        for (boolean state:moduleStates){
            if(state == true){
                allClosed = false;
                break;
            }else {
                allClosed = true;
            }
        }
    }
    public final Object lock = new Object();
    private boolean openRpc() throws PaxApiException {
        System.out.println("RpcClient open rpc");
        // Zero means success. The two named nonzero codes get their own log text, and any other
        // code is logged as other but thrown with the connect message.
        int retCode = OsPaxApi.open_rpc();
        if (retCode == 0) {
            System.out.println("RpcClient open rpc success!");
            rpcOpened = true;
            return rpcOpened;
        } else if(retCode == -2147479552){
            rpcOpened = false;
            Log.e("RpcClient","open rpc failure:ERROR_DATA_INITED,"+retCode);
            throw new PaxApiException("ERROR_DATA_INITED");
        }else if(retCode == -2147418112){
            rpcOpened = false;
            Log.e("RpcClient","open rpc failure:ERROR_DATA_CONNECT,"+retCode);
            throw new PaxApiException("ERROR_DATA_CONNECT");
        }else{
            rpcOpened = false;
            Log.e("RpcClient","open rpc failure:other,"+retCode);
            throw new PaxApiException("ERROR_DATA_CONNECT");
        }
    }
    @Override
    public void finalize() throws Throwable {
        if(allClosed && rpcOpened) {
            closeRpc();
            instance = null;
            System.out.println("RpcClient finalize()");
            super.finalize();
        }
    }

}
