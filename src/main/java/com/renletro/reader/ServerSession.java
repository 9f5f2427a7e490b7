/*
 * Connects to a backend server over TCP and relays Packets to it, choosing one of two transports
 * by the access account. connectSam needs setServer to be called first. It opens the socket and
 * then either wraps it in a SocketTransport for the "unicom_china" account or runs an
 * authenticated Connection handshake. exchange sends a packet and returns the reply on whichever
 * transport was chosen, and close tears it down. Progress is reported to the listener given at
 * construction as states 4, 5 and 6.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.common.ByteUtil;
import com.renletro.protocol.ReaderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 
 * @类的功能描述：与后台服务器的会话，这是个数据适配器，接受一个包返回一个包，中间过程已经处理不用关心了。
 */
public class ServerSession {

    private String logTag = "ReaderServer";//日志标签
    /**
     * Starts at 4, which connectSam also restores on failure; 5 is set while connecting and 6 once
     * connected.
     */
    private int state = 4;//状态
    /**
     * Set by connectSam; it selects the transport used by exchange and close.
     */
    private String accessAccount = "";//接入账号
    private ReaderServerInfo serverInfo;
    private IdInfoListener2 listener;//状态监听
    private SocketTransport unicomLink;
	private Connection session;//后台连接
    
    public ServerSession(IdInfoListener2 listener) {
        this.listener = listener;
    }
    
    /**建立套接字连接*
     *传入ManagerInfo 提供接入账号和认证信息
     **/
    public int connectSam(ManagerInfo managerInfo) {
        // Returns -2 when either the manager info or the server set by setServer is missing.
        if (managerInfo == null || serverInfo == null){
            return -2;
        }
        Log.e(logTag, "正在连接后台...  " + serverInfo.host() + "  " + serverInfo.port());
		 ReaderUtil.log("正在连接后台...  " + serverInfo.host() + "  " + serverInfo.port());
        byte[] mCom = new byte[2000];
        short[] mLen = new short[1];
        ReaderConfig.buildCommand(new byte[0], (short)0, mCom, mLen, 1);        
        int r;
        try {
            setState(5);                
            Socket socket = new Socket();
            socket.setTcpNoDelay(true);
            // Reads time out after 3 seconds, and the connect attempt below times out after 5
            // seconds.
            socket.setSoTimeout(3000);
            socket.bind(null);            
			socket.connect(new InetSocketAddress(serverInfo.host(), serverInfo.port()), 5000);        
            // For this account no handshake runs, and the connection counts as established at
            // once, returning 0.
            if (managerInfo.accessAccount().equals("unicom_china")) {//联通接入
				accessAccount = managerInfo.accessAccount();                
                unicomLink = new SocketTransport(socket);
                r = 0;
                setState(6);
            } else {
				accessAccount = "";
                 this.session = Connection.create(
                            socket,
                            null,
                            new ReaderAuthAdapter(managerInfo, serverInfo));     
                    // The handshake result becomes the return value. State 6 is set only when it
                    // is 0; otherwise the state stays at 5.
                    r = this.session.intercept(null);
                    if (r == 0) {
                        setState(6);
                    }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Any failure, including a connect timeout, returns -9 and drops the state back to 4.
            r = -9;
           setState(4);
        }
        return r;
    }
    
    /**报文转发
     * 
     * @param command 待发送的报文
     */
    public Packet exchange(Packet command) {
        Packet result = null;
        try {
            // The checksum byte of the caller's packet is overwritten with 0x10 before sending.
            command.setChecksum((byte)0x10);
			if (accessAccount.equals("unicom_china")) {//接入方式
                this.unicomLink.send(command);
                result = this.unicomLink.receive(command);
            } else {
                this.session.send(command);   
                result = this.session.receive(command);        
            }
        } catch (IOException e) {
            // An IOException yields a null result, and in either case the finally block puts the
            // state back to 6.
            e.printStackTrace();
        } finally {
        	//修改状态标记为已连接状态
            setState(6);
        }
        return result;
    }

    //get server info
    public ReaderServerInfo getServerInfo() {
        return serverInfo;
    }

    public ReaderServerInfo getServer() {
        return serverInfo;
    }

    public String getServerName() {
        // Yields "null" when no server has been set.
        return String.valueOf(serverInfo);
    }

    /**设置服务器参数
     * 
     * @param serverInfo 服务器参数
     * @return
     */
    public ServerSession setServer(ReaderServerInfo serverInfo) {
        // The new server is used by the next connectSam call; a link that is already open is left
        // as it is.
        this.serverInfo = serverInfo;
        Log.d(logTag, "切换后台服务器：" + serverInfo);
        return this;
    }
    
    /**告知上层会话状态发生了改变
     * 
     * @param state
     */
    protected void setState(int state){
        this.state = state;
        if (this.listener != null) {
            this.listener.stateChanged(state);
        }
    }
    
    
    /*******
     * 
     * 断开与后台的连接
     */
    public void close() {
        // For the shared-account path, a final command is sent and the server's framed reply is
        // read before the link is closed.
        if (this.accessAccount.equals("unicom_china")) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] mCom = new byte[2000];
                short[] mLen = new short[1];
                ReaderConfig.buildCommand(new byte[0], (short)0, mCom, mLen, 1);
                try {
                    this.unicomLink.output.write(mCom, 0, mLen[0]);
                    this.unicomLink.output.flush();
                    byte[] temp = new byte[1];
                    this.unicomLink.input.readFully(temp);
                    baos.write(temp);
                    temp = new byte[2];
                    this.unicomLink.input.readFully(temp);
                    // The two bytes read here give a length value, and hLen - 2 more bytes follow.
                    // For example, a value of 10 reads 8 more bytes, then one trailing byte.
                    int hLen = ByteUtil.readInt(false, 0, 2, temp);
                    baos.write(temp);

                    temp = new byte[hLen - 2];
                    this.unicomLink.input.readFully(temp);
                    baos.write(temp);

                    temp = new byte[1];
                    this.unicomLink.input.readFully(temp);
                    baos.write(temp);

                } finally {
                    // The link is closed even when reading the reply fails, but state 4 is set
                    // only after a complete read.
                    if (this.unicomLink != null) {
                        this.unicomLink.close(false);
                        this.unicomLink = null;
                    }
                }
                setState(4);
            } 
	    catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (session != null) {
                // This path closes the authenticated connection without changing the reported
                // state.
                this.session.close(true);
                this.session = null;
            }
        }
    }

}
