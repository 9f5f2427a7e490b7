/*
 * Authenticates the connection on each intercepted packet and ignores the packet itself. When
 * manager.authorise() is false it returns 0 without authenticating. Otherwise it returns
 * ReaderAuthenticator's result, and any exception maps to -3.
 */
package com.renletro.reader;

import com.renletro.apdu.JsonPacket;
import com.renletro.auth.Connection;
import com.renletro.auth.PacketInterceptor;

public class ReaderAuthAdapter implements PacketInterceptor {
	private ManagerInfo manager = null;
	private ReaderServerInfo serverInfo;
    public ReaderAuthAdapter(ManagerInfo manager,ReaderServerInfo info){
		this.manager = manager;
		this.serverInfo = info;
    }
	public int authenticate(Connection connection) {
		if (!manager.authorise()) {
			return 0;
		} else {
			int result;
			try {
				result = ReaderAuthenticator.INSTANCE.authenticateOverBluetooth(connection, manager);
			} catch (Exception e) {
				e.printStackTrace();
				result = -3;
			}
			return result;
		}
	}
	@Override
	public int intercept(Connection connection, JsonPacket jsonPacket) {
		return authenticate(connection);
	}

}
