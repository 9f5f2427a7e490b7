/*
 * Exposes an OLED display service as a lazily created singleton. onServiceStart turns the binder
 * into an IOled, and show and clear forward to it, returning the service's int result or -1 when
 * the call cannot be made. show encodes both lines as GBK bytes before sending them. mService must
 * have been set by onServiceStart before either call.
 */
package com.dralero.dev.oled;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;

import java.io.UnsupportedEncodingException;

/**
 * Oled的终端管理类，用于调用远程的Oled展示服务
 * <p>
 * 使用此类可进行Oled终端的展示调用, 其控制机制是基于远程服务{@link IOled}的<br.
 * 功能：
 * <ul>
 * <li>Oled展示</li>
 * <li>Oled清除</li>
 * </ul>
 * 
 * @see IOled
 * 
 */
@DeviceName(sName = "DeviceOledService", bName = "dralero_device_oled_service")
public class OledManager extends AbstractDeviceManager
{

    /**
     * Stays null after a failed construction, so getManager retries on the next call.
     */
    private static OledManager mInstance;
    private IOled mService;
    private Handler mHandler;

    private OledManager(Context context) throws Exception
    {
        super(context);
        // Handler bound to the main thread's looper, created once per instance.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取OledManager对象
     * <p>
     * 获取的是OledManager的单例对象，如果第一次尝试获取，则会先执行初始化
     * 
     * @param context 调用程序的上下文
     * 
     * @return Oledmanager对象。如果为null，则代表初始化失败或者是不支持OledManager。
     */
    public static OledManager getManager(Context context)
    {
        if (mInstance == null)
        {
            try
            {
                mInstance = new OledManager(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return mInstance;
    }

    /**
     * 清除Oled显示内容
     * 
     * @return 服务返回的结果，远程调用出错时为-1
     */
    public int clear()
    {
        int iRet = -1;
        try
        {
            // If the remote call throws, iRet keeps its initial -1.
            iRet = mService.clear();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        return iRet;
    }

    @Override
    protected void onServiceStart(IBinder service)
    {
        mService = IOled$Stub.asInterface(service);
    }

    /**
     * 显示
     * 
     * @param line1 在Oled的第1行显示的字符串
     * @param line2 在Oled的第2行显示的字符串
     * @return 服务返回的结果，远程调用或编码出错时为-1
     */
    public int show(String line1, String line2)
    {

        int ret = -1;
        try
        {

            // Null lines are sent as empty strings, so the service always receives two arrays; an
            // empty string encodes to zero bytes.
            line1 = line1 == null ? "" : line1;
            line2 = line2 == null ? "" : line2;

            // If the GBK charset is unavailable, the UnsupportedEncodingException below is caught
            // and -1 is returned without contacting the service.
            ret = mService.show(line1.getBytes("GBK"), line2.getBytes("GBK"));
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

}
