/*
 * Runs one ID-card read session on its own thread. It first authenticates the reader's manager
 * info, then cycles through the configured server list, and finally falls back to the manager's
 * preferred servers. Steps talk to each other through shared fields of NfcIdCardReader, mainly
 * failCode, which is read after every runCardSession call to choose between retrying and stopping.
 * Every path ends by reporting failCode and waking threads waiting on connection.lock.
 */
package com.renletro.card;

import android.util.Log;

import com.renletro.common.ExceptionFormatter;
import com.renletro.reader.HttpClient;
import com.renletro.reader.GuidUtils;
import com.renletro.reader.ReaderAuthenticator;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves the single NfcIdCardReader it was built with, and all session state lives
 * on that reader.
 */
class CardSessionThread extends Thread {

    final NfcIdCardReader connection;

    CardSessionThread(NfcIdCardReader connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void run() {
        GuidUtils.getInstance().clearUUID();
        int result = 0;
        try {
            connection.progressLevel = 0;
            connection.managerInfo.setConnectMethod(0);
            connection.managerInfo.deviceSn(connection.getTerminalId());
            // Any nonzero result skips the read and goes to the else branch, which sets failCode
            // to -11.
            if (0 == (result = ReaderAuthenticator.INSTANCE.authenticate(connection.managerInfo))) {
                List<ReaderServerInfo> mainServer = connection.managerInfo.theSetServer();
                int timeOut = 14;
                boolean isOutOfTime = false;
                boolean success = false;
                int tryCount = 0;
                int ti = connection.manager.getServerIndex();
                // The index just before the starting one marks a full lap, for example ti=2 with 4
                // servers gives 1, and ti=0 gives 3.
                int lastServerIndex = ti > 0 ? (ti - 1) : (mainServer.size() - 1);
                ReaderServerInfo ri = new ReaderServerInfo();
                long bt = System.currentTimeMillis();
                int usedTime = 0;
                // At most three passes, each bounded by a 14 s budget measured from bt. The budget
                // is only checked before a pass starts, so a pass already running can overrun it.
                for (int i = 0; i < 3; i++) {
                    // 如果当前已经超过总的时间
                    if ((System.currentTimeMillis() - bt) > timeOut * 1000) {
                        isOutOfTime = true;
                        break;
                    }
                    // 第一次的时候就取上次成功的服务器
                    if (tryCount == 0) {
                        // The modulo keeps a saved index valid even if the list has since shrunk.
                        ri = mainServer.get(ti % mainServer.size());
                    } else if (usedTime >= 1) {
                        // 如果已经尝试过1次以上，就都使用下一个服务地址, 如果已经是最后一个了就使用第一个服务器
                        usedTime = 0;
                        //如果已经遍历了整个服务器列表的话，就退出
                        if (ti == lastServerIndex) {
                            // Rotation has come back round to the server before the starting one,
                            // so every server in the list has been tried.
                            success = false;
                            break;
                        }
                        // 将当前的服务器索引向后移动一位，数组越界的话跳到0
                        ti += 1;
                        if (ti >= mainServer.size()) {
                            ti = 0;
                        }
                        // ri still holds the server that just failed, so the log names it before
                        // ri is replaced.
                        ReaderUtil.log("服务器 [" + ri.host() + ":" + ri.port() + "] 已经失败，切换到下一个服务器");
                        Log.d(connection.logTag, "服务器 [" + ri.host() + "] 已经失败，切换到下一个服务器");
                        ri = mainServer.get(ti % mainServer.size());
                    }
                    // 休息50ms
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }

                    ReaderUtil.log("使用服务器 [" + ri.host() + ":" + ri.port() + "]进行解析");
                    ReaderUtil.log("正在读取:" + (i + 1) + "次");
                    byte[] nfcTemp = null;
                    // 最多尝试 readMode 次，错误码为 -8 时停止
                    for (int m = 0; m < connection.readMode; m++) {
                        Log.d(connection.logTag, "nfcSend");
                        if (connection.listener != null) {
                            connection.listener.getThisServer(ri.host(), ri.port(), m + 1);
                        }
                        nfcTemp = connection.runCardSession(ri);
                        if (nfcTemp != null && nfcTemp.length >= 1024) {
                            connection.parseIdCard(nfcTemp);
                            connection.failCode = 0;
                            success = true;
                            // Remembers the working index so the next session starts on this
                            // server.
                            connection.manager.saveServerIndex(ti);
                            break;
                        } else {
                            if (-8 == connection.failCode) {
                                break;
                            }
                            if (-9 == connection.failCode) {
                                continue;
                            }
                        }
                    }
                    // usedTime reaching 1 makes every later pass switch to the next server.
                    tryCount++;
                    usedTime++;

                    // 遇到这几种错误码就退出
                    if (connection.failCode == -8 ||
                            connection.failCode == -10 ||
                            connection.failCode == -11) {
                        // These codes end the rotation with no further servers tried, though the
                        // fallback below may still run.
                        break;
                    }
                    // 错误码大于0时退出
                    if (connection.failCode > 0) {
                        success = false;
                        break;
                    }
                    // failCode 0 is only set on the success path above, so this exits a successful
                    // pass.
                    if (connection.failCode == 0) {
                        break;
                    }
                    if (tryCount >= 3) {
                        success = false;
                        break;
                    }
                }
                //兜底
                if (!success) {
                    // The fallback only runs when the manager info has a non-empty host, and it
                    // iterates over a copy of preferServers().
                    if (connection.manager.getManagerInfo().host() != null && !connection.manager.getManagerInfo().host().equals("")) {
                        List<ReaderServerInfo> preferList = new ArrayList<>(connection.manager.getManagerInfo().preferServers());
                        for (int pre = 0; pre < preferList.size(); pre++) {
                            // A rotation that ran out of time skips every preferred server.
                            if (isOutOfTime) {
                                break;
                            }
                            byte[] nfcTemp = connection.runCardSession(preferList.get(pre));
                            if (nfcTemp != null && nfcTemp.length > 1024) {
                                connection.parseIdCard(nfcTemp);
                                connection.failCode = 0;
                                success = true;
                                // Saves the rotation index ti, not the position in preferList.
                                connection.manager.saveServerIndex(ti);
                                break;
                            }
                        }
                    }
                }
                if (!success) {
                    // failCode here is whatever the last attempt left behind.
                    connection.host.handlerError(connection.failCode);
                }
            } else {
                Log.e(connection.logTag, "reqAuth : " + result);
                // Authentication failure is reported with the fixed code -11.
                connection.failCode = -11;
                connection.host.handlerError(connection.failCode);
            }
        } catch (Exception e) {
            final String log = ExceptionFormatter.format(e);
            ReaderUtil.log(log);
            e.printStackTrace();
            connection.host.handlerError(-8);
        } finally {
            // Runs after success, failure or exception alike, so any caller blocked on lock is
            // always released.
            HttpClient.reportResult(connection.failCode, connection.managerInfo);
            try {
                //执行完毕的时候唤醒等待的线程
                synchronized (connection.lock) {
                    connection.lock.notifyAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
