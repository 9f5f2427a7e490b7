/*
 * Wraps a remote 4442 memory-card service behind a lazily created singleton whose calls forward to
 * an IMemoryCard4442 binder. onServiceStart, invoked through AbstractDeviceManager, stores the
 * service, and every other method dereferences mService, so it must have run before any card call.
 * Each operation passes the service's integer status to DeviceErrorHandler.throwException before
 * it returns data or a success flag. Only changePassword turns a RemoteException into
 * DeviceUnkownException; the other methods swallow it and return their default of null, false or
 * 0.
 */
package com.dralero.dev.memorycard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

@DeviceName(sName = "DeviceMemoryCardService", bName = "dralero_device_memorycard_4442_service")
public class MemoryCard4442Manager extends AbstractDeviceManager
{
    
    /**
     * Shared singleton that stays null when construction fails, so the next getManager call tries
     * again.
     */
    private static MemoryCard4442Manager mInstance;
    private IMemoryCard4442 mService;
    
    private MemoryCard4442Manager(Context context) throws Exception
    {
        super(context);
    }
    
    /**
     * Builds the instance on the first call only. A constructor exception is printed and null is
     * returned, and a later call retries because mInstance is still null.
     */
    public static MemoryCard4442Manager getManager(Context context)
    {
        if (mInstance == null)
        {
            try
            {
                mInstance = new MemoryCard4442Manager(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        return mInstance;
    }
    
    public void changePassword(byte[] password) throws DeviceBaseException
    {
        // The card password must be exactly 3 bytes. Null or any other length, such as a 4-byte
        // array, raises DeviceArgsException before the service is contacted.
        if (password == null || password.length != 3)
        {
            System.err.println("Password length should specific be 3");
            throw new DeviceArgsException();
        }
        try
        {
            DeviceErrorHandler.throwException(mService.changePassword(password));
        }
        catch (RemoteException e)
        {
            throw new DeviceUnkownException();
        }
    }
    
    @Override
    protected void onServiceStart(IBinder iBinder)
    {
        // Turns the binder received at service start into the proxy, or the local object, that
        // every card call uses.
        mService = IMemoryCard4442$Stub.asInterface(iBinder);
    }
    
    public byte[] read(byte addr, byte length) throws DeviceBaseException
    {
        BinderRet binderRet;
        byte[] ret = null;
        
        try
        {
            binderRet = mService.read(addr, length);
            // The status is checked before the payload is read, so when throwException raises, no
            // data is returned.
            DeviceErrorHandler.throwException(binderRet.getRet());
            ret = binderRet.getData();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        
        // Null here means the remote call failed with a RemoteException.
        return ret;
    }
    
    public byte[] readAtrData() throws DeviceBaseException
    {
        
        byte[] ret = null;
        
        try
        {
            BinderRet binderRet = mService.readAtrData();
            DeviceErrorHandler.throwException(binderRet.getRet());
            ret = binderRet.getData();
        }
        catch (RemoteException e)
        {
        }
        return ret;
    }
    
    public byte[] readProtectData() throws DeviceBaseException
    {
        byte[] ret = null;
        
        try
        {
            BinderRet binderRet = mService.readProtectData();
            DeviceErrorHandler.throwException(binderRet.getRet());
            ret = binderRet.getData();
        }
        catch (RemoteException e)
        {
        }
        
        return ret;
    }
    
    public byte[] readSecureData() throws DeviceBaseException
    {
        byte[] ret = null;
        try
        {
            BinderRet binderRet = mService.readSecureData();
            DeviceErrorHandler.throwException(binderRet.getRet());
            ret = binderRet.getData();
        }
        catch (RemoteException e)
        {
        }
        return ret;
    }
    
    public boolean reset() throws DeviceBaseException
    {
        boolean bool = false;
        try
        {
            // true is reached only if throwException returns normally for the reset status; a
            // RemoteException leaves it false.
            DeviceErrorHandler.throwException(mService.reset());
            bool = true;
        }
        catch (RemoteException e)
        {
        }
        return bool;
    }
    
    public int state() throws DeviceBaseException
    {
        int state = 0;
        try
        {
            // The raw code is both returned and passed to throwException, so callers only see
            // values the handler lets through. A result of 0 can also mean the remote call failed.
            state = mService.state();
            DeviceErrorHandler.throwException(state);
        }
        catch (RemoteException e)
        {
        }
        return state;
    }
    
    public boolean verify(byte ec, byte[] password) throws DeviceBaseException
    {
        boolean ret = false;
        
        try
        {
            // Unlike changePassword, this passes ec and password to the service without checking
            // them.
            DeviceErrorHandler.throwException(mService.verify(ec, password));
            ret = true;
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    public boolean write(byte addr, byte[] buffer) throws DeviceBaseException
    {
        boolean result = false;
        try
        {
            DeviceErrorHandler.throwException(mService.write(addr, buffer));
            result = true;
        }
        catch (RemoteException e)
        {
        }
        return result;
    }
    
    public boolean writeProtectData(byte addr, byte[] buffer) throws DeviceBaseException
    {
        boolean bool = false;
        try
        {
            DeviceErrorHandler.throwException(mService.writeProtectData(addr, buffer));
            bool = true;
        }
        catch (RemoteException e)
        {
        }
        return bool;
    }
    
}
