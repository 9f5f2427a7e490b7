package com.newland.device;

/**
 * 接收指令执行中的通知报文(CONTINUE)
 */
public interface ResponseListener {

    void onResponse(Response2 response);
}
