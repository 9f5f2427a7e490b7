/*
 * Hook that Connection.intercept calls with a JSON packet; its int result is passed back
 * unchanged.
 */
package com.renletro.auth;

import com.renletro.apdu.JsonPacket;

public interface PacketInterceptor {

    int intercept(Connection conn, JsonPacket packet);
}
