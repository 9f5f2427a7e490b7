package com.renletro.reader;

/**
 * 解码服务器选择监听
 */
public interface IDecodeIDServerListener {

    void getThisServer(String ip, int port);

    void getThisServer(String ip, int port, int count);
}
