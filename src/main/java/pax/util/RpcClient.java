package pax.util;

import android.util.Log;

import com.pax.api.PiccManager;
import com.pax.api.c;
import com.pax.api.e;
import com.pax.api.g;
import com.pax.api.i;
import com.pax.api.k;
import com.pax.api.m;
import com.pax.api.o;
import com.pax.api.p;
import com.pax.api.r;

public class RpcClient {
    private static RpcClient instance = null;
    private boolean rpcOpened = false;
    private static boolean allClosed = false;
    private static boolean[] moduleStates ={false,false,false,false,false,false,false,false,false,false,false,false};
    private RpcClient() throws p {
        openRpc();
    }
    public static synchronized RpcClient getInstance() throws p {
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

    public static void updateModuleState(Object instance,boolean isOpen){
        if(instance instanceof  c){
            moduleStates[ModuleType.baseSystem.ordinal()] = isOpen;
        }else  if(instance instanceof  e){
            moduleStates[ModuleType.computing.ordinal()] = isOpen;
        }else  if(instance instanceof  g){
            moduleStates[ModuleType.fileOperate.ordinal()] = isOpen;
        }else  if(instance instanceof  i){
            moduleStates[ModuleType.icc.ordinal()] = isOpen;
        }else  if(instance instanceof  k){
            moduleStates[ModuleType.magic.ordinal()] = isOpen;
        }else  if(instance instanceof  m){
            moduleStates[ModuleType.ped.ordinal()] = isOpen;
        }else  if(instance instanceof  PiccManager){
            moduleStates[ModuleType.picc.ordinal()] = isOpen;
        }else  if(instance instanceof  o){
            moduleStates[ModuleType.port.ordinal()] = isOpen;
        }else  if(instance instanceof  r){
            moduleStates[ModuleType.printer.ordinal()] = isOpen;
        }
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
    private boolean openRpc() throws p {
        System.out.println("RpcClient open rpc");
        int retCode = OsPaxApi.open_rpc();
        if (retCode == 0) {
            System.out.println("RpcClient open rpc success!");
            rpcOpened = true;
            return rpcOpened;
        } else if(retCode == -2147479552){
            rpcOpened = false;
            Log.e("RpcClient","open rpc failure:ERROR_DATA_INITED,"+retCode);
            throw new p("ERROR_DATA_INITED");
        }else if(retCode == -2147418112){
            rpcOpened = false;
            Log.e("RpcClient","open rpc failure:ERROR_DATA_CONNECT,"+retCode);
            throw new p("ERROR_DATA_CONNECT");
        }else{
            rpcOpened = false;
            Log.e("RpcClient","open rpc failure:other,"+retCode);
            throw new p("ERROR_DATA_CONNECT");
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
