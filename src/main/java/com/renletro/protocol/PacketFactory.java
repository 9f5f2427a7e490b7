package com.renletro.protocol;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;

/**
 * 按命令字创建数据包
 */
public class PacketFactory {

    /**
     * @param cmd 命令字
     * @return 登录(01)、服务列表(02)、测速(06)、日志上传(50)为 JsonPacket，其余为 Packet
     */
    public static Packet create(byte cmd) {
        switch (cmd) {
            case 0x01:
            case 0x02:
            case 0x06:
            case 50:
                return new JsonPacket();
            default:
                return new Packet();
        }
    }
}
