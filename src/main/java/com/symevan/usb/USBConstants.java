/*
 * Integer status codes returned by the USB handler's connect and open steps. Zero means success
 * and each failure has its own negative value.
 */
package com.symevan.usb;

public class USBConstants {


    public static int USB_STATUS_OK					= 0;
    public static int USB_HAS_CONNECTED             = -1;
    public static int USB_GET_SERVICE_FAIL          = -2;
    public static int USB_NO_USB_DEVICE             = -3;  //do not find any usb device
    public static int USB_NOT_FIND_DEVICE           = -4;
    public static int USB_DEVICE_DISCONN            = -5;
    public static int USB_DEVICE_OPENERR            = -6;

    public static int USB_OPEN_INTERERR             = -7;
    public static int USB_NO_ENDPOINT               = -8;
    public static int USB_POINT_NULL                = -9;
    /**
     * connect() returns this in place of any specific open failure, after close() has run.
     */
    public static int USB_STATUS_ERR                = -10;

    public static int USB_NO_PERMISSION             = -11; //usb no permission


}
