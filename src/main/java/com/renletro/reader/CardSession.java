package com.renletro.reader;

import com.renletro.apdu.Packet;

/**
 * 读卡会话接口
 */
public interface CardSession {
    /**
     * 卡环境打开
     *
     * @return  连接结果
     */
    public int open();

    /**
     * 卡环境打开
     *
     * @return  连接结果
     */
    public int open(String obs);

    /**
     * 卡环境关闭
     *
     * @return  连接结果
     */
    public int close();

    /**
     * 透传APDU
     *
     * @return  返回的报文
     * @param apdu
     */
    public Packet transmitAPDU(Packet apdu);

    /**
     * 卡环境上电
     *
     * @return  连接结果
     */
    public Packet cardPowerOn();

    
    
    /**身份证ID认证
     * 
     *@param info
     */
    public Packet authId(Packet info);

    
    
    /**读取身份证信息
     * 
     *@return
     */
    public Packet readInfo(Packet param);

    


	/**打开阅读器
	 * 
	 * @return
	 */
    public Packet openId();
    
    /**关闭阅读器
     * 
     * 
     * @return
     */
    public int closeId();

    /**透传阅读器
     * 
     *@param cmd
     *@return
     */
    public Packet transCmd(Packet cmd);

    /**读到的状态
     * 
     *@return 
     */
    public int state();
    
    /**设置监听
     * 监听状态变化
     *@param adapter
     */
    public void setStateAdapter(IdInfoListener2 adapter);
        
    
}
