package com.renletro.reader;

import java.util.ArrayList;
import java.util.List;

/**
 * 读卡器接入配置：管控服务地址、接入账号与认证信息、首选解码服务器
 */
public class ManagerInfo {

    private String host = "";
    private int port;
    private boolean authorise = true;
    private String accessAccount = "";
    private String accessPassword = "";
    private String key = "";
    private String token = "";
    private String deviceSn = "";
    private int connectMethod;
    private String datas = "";
    private String appid = "";
    private String signRandom = "";
    private String mashanggouSign = "";
    private String redisServer = "";
    private String crmSn = "";
    private String authCode = "";
    private String terminalSn = "";
    private List<ReaderServerInfo> preferServers = new ArrayList<ReaderServerInfo>();
    private List<ReaderServerInfo> theSetServer = new ArrayList<ReaderServerInfo>();

    public String host() {
        return host;
    }

    public ManagerInfo host(String host) {
        this.host = host;
        return this;
    }

    public int port() {
        return port;
    }

    public ManagerInfo port(int port) {
        this.port = port;
        return this;
    }

    public boolean authorise() {
        return authorise;
    }

    public ManagerInfo authorise(boolean authorise) {
        this.authorise = authorise;
        return this;
    }

    public String accessAccount() {
        return accessAccount;
    }

    public ManagerInfo accessAccount(String accessAccount) {
        this.accessAccount = accessAccount;
        return this;
    }

    public String accessPassword() {
        return accessPassword;
    }

    public ManagerInfo accessPassword(String accessPassword) {
        this.accessPassword = accessPassword;
        return this;
    }

    public String key() {
        return key;
    }

    public ManagerInfo key(String key) {
        this.key = key;
        return this;
    }

    public String token() {
        return token;
    }

    public ManagerInfo token(String token) {
        this.token = token;
        return this;
    }

    public String deviceSn() {
        return deviceSn;
    }

    public ManagerInfo deviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public int connectMethod() {
        return connectMethod;
    }

    public void setConnectMethod(int connectMethod) {
        this.connectMethod = connectMethod;
    }

    public String datas() {
        return datas;
    }

    public int driverVersion() {
        return ReadIDCardDriver.DRIVER_VERSION;
    }

    public String appid() {
        return appid;
    }

    /**
     * @param signRandom 本次读卡流水号
     */
    public void setSignRandom(String signRandom) {
        this.signRandom = signRandom;
    }

    /**
     * @return 本次读卡流水号
     */
    public String getSerialNumber() {
        return signRandom;
    }

    public String getMashanggouSign() {
        return mashanggouSign;
    }

    public String redisServer() {
        return redisServer;
    }

    public String crmSn() {
        return crmSn;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getTerminalSn() {
        return terminalSn;
    }

    public ManagerInfo preferServer(ReaderServerInfo server) {
        preferServers.add(server);
        return this;
    }

    public ReaderServerInfo preferServer() {
        return preferServers.isEmpty() ? null : preferServers.get(0);
    }

    public List<ReaderServerInfo> preferServers() {
        return preferServers;
    }

    /**
     * @return 手动指定的解码服务器列表
     */
    public List<ReaderServerInfo> theSetServer() {
        return theSetServer;
    }
}
