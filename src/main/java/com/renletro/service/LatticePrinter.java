package com.renletro.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.renletro.api.PrintFontSize;
import com.renletro.api.PrintFontStyle;
import com.renletro.api.PrintFontType;
import com.renletro.api.PrinterApi;

/**
 * 点阵打印机
 */
final class LatticePrinter extends AbstractPrinter implements PrinterApi {

  @Override
  String getServiceName() {
    return "service_lattice_print";
  }

  @Override
  public void bindService() {
    ensureConnected();
    if (printerService != null) {
      try {
        printerService.submitPrint();
      } catch (DeadObjectException e) {
        e.printStackTrace();
        notifyResult(0, "服务异常，请稍后调用！ " + e.getMessage());
      } catch (RemoteException e) {
        e.printStackTrace();
        notifyResult(0, "调用函数submitPrint异常！ " + e.getMessage());
      }
    }
  }

  @Override
  public void printText(String context, PrintFontType fontType, PrintFontSize size,
                        PrintFontStyle fontStyle) {
    if (context == null) {
      notifyResult(0, "打印内容为空！ ");
      return;
    }
    ensureConnected();
    if (printerService != null) {
      try {
        printerService.printText(context, fontType.ordinal(), size.ordinal(),
            fontStyle.ordinal(), 0);
      } catch (DeadObjectException e) {
        e.printStackTrace();
        notifyResult(0, "服务异常，请稍后调用！ " + e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
        notifyResult(0, "调用函数printText异常！ " + e.getMessage());
      }
    }
  }
}
