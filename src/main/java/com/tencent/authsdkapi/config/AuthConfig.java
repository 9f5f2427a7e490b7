/*
 * Mutable holder of the settings that init checks: serverUrl, appid and secretKey must be
 * non-empty, and packageName is compared with the package name in the fetched config. The two
 * constructors differ only in sceneID, which stays null with the four-argument one, so appAuth
 * then omits it. pickey has no constructor argument and is set only through setPickey.
 */
package com.tencent.authsdkapi.config;

public class AuthConfig {

    /**
     * 服务器地址
     */
    private String serverUrl;

    /**
     *  AppId
     */
    private String appid;

    /**
     *  验证的secret key
     */
    private String secretKey;

    private String pickey;

    /**
     * 可选的 sceneID，分组者标志（非必须）
     * 选择的方式是，根据构造函数的不同，决定使用哪一个。
     */
    private String sceneID;

    /**
     * init dereferences this whenever the fetched config names a non-empty package, so it must
     * then be non-null.
     */
    private String packageName;


    /**
     * 构造一个AuthConfig对象，用来AuthSDK外部的授权
     * @param serverUrl 服务器地址
     * @param appid  AppId
     * @param secretKey  密钥
     * @param packageName 包名
     */
    public AuthConfig(String serverUrl, String appid, String secretKey,String packageName) {
        this.serverUrl = serverUrl;
        this.appid = appid;
        this.secretKey = secretKey;
        this.packageName = packageName;
    }

    /**
     * 构造一个AuthConfig对象，用来AuthSDK外部的授权
     * @param serverUrl   服务器地址
     * @param appid  AppId
     * @param secretKey  密钥
     * @param sceneID      分组者标志
     * @param packageName 包名
     */
    public AuthConfig(String serverUrl, String appid, String secretKey, String sceneID, String packageName) {
        this.serverUrl = serverUrl;
        this.appid = appid;
        this.secretKey = secretKey;
        this.sceneID = sceneID;
        this.packageName = packageName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * init stores this object by reference, so a setter called after init changes what later
     * requests read, and init's checks are not run again.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }


    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSceneID() {
        return sceneID;
    }

    public void setSceneID(String sceneID) {
        this.sceneID = sceneID;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPickey() {
        return pickey;
    }

    public void setPickey(String pickey) {
        this.pickey = pickey;
    }
}
