package com.renletro.reader;

/**
 * 解码服务器信息
 */
public class ReaderServerInfo {

    private String name = "";
    private String host = "";
    private int port;
    private int mport;
    private int priority;

    public ReaderServerInfo name(String name) {
        this.name = name;
        return this;
    }

    public String host() {
        return host;
    }

    public ReaderServerInfo host(String host) {
        this.host = host;
        return this;
    }

    public int port() {
        return port;
    }

    public ReaderServerInfo port(int port) {
        this.port = port;
        return this;
    }

    /**
     * @return 管理（测速）端口
     */
    public int mport() {
        return mport;
    }

    public ReaderServerInfo mport(int mport) {
        this.mport = mport;
        return this;
    }

    /**
     * @return 优先级，越小越优先，Integer.MAX_VALUE 为不可用
     */
    public int priority() {
        return priority;
    }

    public ReaderServerInfo priority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
