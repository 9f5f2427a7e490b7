/*
 * Per-port serial controller, cached as one instance per port. The constructor picks an inner
 * AbstractDeviceManager subclass whose annotation names that port's service. When the connection
 * comes up, that subclass's onServiceStart stores the ISerialDev proxy in the outer mService. open
 * hands the service a receiver stub that forwards incoming bytes to the caller's SerialReceiver,
 * while send and close forward directly. Every int status goes through
 * DeviceErrorHandler.throwException. A RemoteException is printed and swallowed, so callers see no
 * error from it. open, send and close need mService to be set first; otherwise they dereference
 * null.
 */
package com.dralero.dev.serial;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;

/**
 * 功能:串口控制器<br/>
 *
 *
 */
public class SerialPortManager {

    /**
     * 功能:打开串口指令所需的参数的取值范围<br/>
     * DATA_BITS_*:数据位<br/>
     * CHECK_BITS_*:校验位<br/>
     * STOP_BITS_*:停止位<br/>
     * FLOW_CONTROL_*:流控
     */
    public static final int DEFAULT_BADU_RATE = 115200; // 默认的波特率
    /**
     * Values passed unchanged to the service as the dataBits byte of open.
     */
    public final static byte DATA_BITS_8 = 8;
    public final static byte DATA_BITS_7 = 7;
    public final static byte DATA_BITS_6 = 6;
    public final static byte DATA_BITS_5 = 5;

    /**
     * Passed as the parity byte of open.
     */
    public final static byte CHECK_BITS_NONE = 0;
    public final static byte CHECK_BITS_ODD = 1;
    public final static byte CHECK_BITS_EVEN = 2;
    public final static byte CHECK_BITS_MARK = 3;
    public final static byte CHECK_BITS_SPACE = 4;

    /**
     * Passed as the stopBits byte of open.
     */
    public final static byte STOP_BITS_1 = 1;
    public final static byte STOP_BITS_2 = 2;

    public final static byte FLOW_CONTROL_NONE = 0;
    public final static byte FLOW_CONTROL_CTS = 1;


    /**
     * 功能:串口号定义<br/>
     */
    public final static int SERIAL_PORT_1 = 1;
    public final static int SERIAL_PORT_2 = 2;

    /**
     * One cached manager per port, each null until its construction succeeds and retried on the
     * next getManager call otherwise.
     */
    static private SerialPortManager mInstance1 = null;
    static private SerialPortManager mInstance2 = null;

    /**
     * Written only by the inner managers' onServiceStart, so it remains null until the port's
     * service connects.
     */
    ISerialDev mService = null;




    /**
     * Any port other than SERIAL_PORT_1 or SERIAL_PORT_2 throws DeviceNotFoundException.
     */
    private SerialPortManager(Context c, int portNo) throws Exception {
        if (portNo == SERIAL_PORT_1) {
            // The inner manager is not kept. Its only effect here is to start the binding, whose
            // callback fills mService.
            new SubSerialPort1Manager(c);
        } else if (portNo == SERIAL_PORT_2) {
            new SubSerialPort2Manager(c);
        } else  {
            throw new DeviceNotFoundException();
        }
    }


    /**
     * 功能:获得串口控制器实例<br/>
     *
     * @param c
     * @param portNo
     * @return SerialPortManager
     */
    public static SerialPortManager getManager(Context c, int portNo) {

        // An unknown portNo returns null without constructing anything, and a failed construction
        // also yields null.
        SerialPortManager m = null;

        if(portNo==SERIAL_PORT_1){

            if(mInstance1==null){
                try{
                    mInstance1 = new SerialPortManager(c, portNo);
                }
                catch(Exception e){
                }
            }

            m = mInstance1;
        }  else if(portNo==SERIAL_PORT_2){

            if(mInstance2==null){
                try{
                    mInstance2 = new SerialPortManager(c, portNo);
                }
                catch(Exception e){

                }
            }
            m = mInstance2;
        }

        return m;

    }

    /**
     * 功能:关闭串口<br/>
     *
     * @throws DeviceBaseException
     */
    public void close() throws DeviceBaseException {

        try {
            DeviceErrorHandler.throwException(mService.close());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能:打开串口<br/>
     *    串口波特率为115200<br/>
     * 数据位为8<br/>
     * 校验位为无校验<br/>
     * 停止位为1<br/>
     * 流控为不使能<br/>
     *
     * @param receiver
     * @throws DeviceBaseException
     */
    public void open(SerialReceiver receiver) throws DeviceBaseException{
        // Defaults to 115200 baud, 8 data bits, no parity, 1 stop bit and no flow control.
        open(DEFAULT_BADU_RATE, DATA_BITS_8, CHECK_BITS_NONE, STOP_BITS_1, FLOW_CONTROL_NONE, receiver);
    }

    /**
     * @param baudrate 波特率
     * @param receiver
     * @throws DeviceBaseException
     * 功能:波特率可设置，数据位为8，校验为None， 停止位为1，无流控<br/>
     */
    public void open(int baudrate, SerialReceiver receiver) throws DeviceBaseException {
        open(baudrate, DATA_BITS_8, CHECK_BITS_NONE, STOP_BITS_1, FLOW_CONTROL_NONE, receiver);
    }

    /**
     * 功能:打开串口,参数设置时需要注意，各个参数间存在关联，具体设置请参照相关配置说明<br/>
     *
     * @param baudrate
     * @param dataBit
     * @param parity
     * @param stopBits
     * @param flowControl
     * @param receiver
     * @throws DeviceBaseException
     */
    public void open(int baudrate, byte dataBit, byte parity, byte stopBits, byte flowControl, final SerialReceiver receiver) throws DeviceBaseException {

        try {
            // The anonymous stub calls receiver on every incoming buffer, so receiver must not be
            // null. Unlike the card listener proxy, it does not repost to the main thread.
            DeviceErrorHandler.throwException(mService.open(baudrate, dataBit, parity, stopBits, flowControl, new ISerialReceiverStub() {
                @Override
                public void onReceive(byte[] dataBuffer) throws RemoteException {
                    receiver.onReceive(dataBuffer);
                }

            }));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 功能:发送数据<br/>
     *
     * @param datas
     * @throws DeviceBaseException
     */
    public void send(byte[] datas) throws DeviceBaseException {

        try {
            // The int returned by the service is checked by throwException; a RemoteException is
            // only printed.
            DeviceErrorHandler.throwException(mService.send(datas));

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    // Inner classes, so the outer instance is already bound when the base constructor starts the service.
    @DeviceName(bName = "dralero_device_serial1",
                sName = "DeviceSerialService")
    class SubSerialPort1Manager extends AbstractDeviceManager {

        public SubSerialPort1Manager(Context c) throws Exception{
            super(c);
        }

        @Override
        protected void onServiceStart(IBinder service) {
            // Both port managers write this same outer field, so each SerialPortManager gets the
            // proxy of the port it was built for.
            mService = ISerialDevStub.asInterface(service);
        }

    }

    /**
     * Uses the same service name as port 1 but a different binder name, which selects the second
     * port.
     */
    @DeviceName(bName = "dralero_device_serial2",
                sName = "DeviceSerialService")
    class SubSerialPort2Manager extends AbstractDeviceManager {

        public SubSerialPort2Manager(Context c) throws Exception{
            super(c);
        }

        @Override
        protected void onServiceStart(IBinder service) {
            mService = ISerialDevStub.asInterface(service);
        }

    }



}
