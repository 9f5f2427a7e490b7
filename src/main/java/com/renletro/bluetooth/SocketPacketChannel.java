package com.renletro.bluetooth;

import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.auth.PacketCipher;
import com.renletro.auth.PacketInterceptor;
import com.renletro.common.ByteUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketPacketChannel extends com.renletro.auth.Connection {

  private DataInputStream input;
  private DataOutputStream output;
  private byte[] lastRequest = null;
  private String tag = getClass().getName();

  private SocketPacketChannel() {
    this((Socket) null, (PacketCipher) null, (PacketInterceptor) null);
  }

  protected SocketPacketChannel(Socket socket, PacketCipher cipher, PacketInterceptor interceptor) {
    super(socket, cipher, interceptor);
  }

  public static SocketPacketChannel create(DataInputStream in, DataOutputStream out) {
    SocketPacketChannel s = new SocketPacketChannel();
    s.input = in;
    s.output = out;
    return s;
  }

  /**
   * 判断两个数组前若干个元素是否相同
   */
  public static boolean prefixEquals(byte[] prefix, byte[] data, int maxConsecutiveCount) {
    if (prefix == null && data == null)
      return true;

    if (!(prefix == null || data == null)) {

      if (prefix == data)
        return true;

      int i = 0;
      while (i < prefix.length && i < data.length && i < maxConsecutiveCount) {

        if (prefix[i] != data[i])
          return false;
        i++;
      }
      return true;
    }
    return false;
  }

  @Override
  public Packet read() throws IOException {
    return readFrame();
  }

  /**
   * 阻塞读取一帧数据
   * 如果读取错误，抛出异常
   */
  public PacketData readFrame() throws IOException {
    if (input == null) throw new IOException("无法获取输入流");

    byte[] bs;
    if (prefixEquals(lastRequest, bs = new byte[]{1, 0, 0, 5, 0}, bs.length)) {
      try {
        Thread.sleep(800);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if (input == null) return null;
      int available = input.available();
      if (available == 0) return null;
    }
    //创建数据缓冲区
    byte[] header = new byte[2];
    input.readFully(header);
    byte[] lenBytes = new byte[2];
    input.readFully(lenBytes);
    int len = ByteUtil.readInt(true, 0, 2, lenBytes);
    if (len < header.length + lenBytes.length) throw new IOException("数据格式不正确");

    byte[] ALL_PACKET = new byte[len];
    byte[] body = new byte[len - 4];
    input.readFully(body);

    //组装数据包
    System.arraycopy(header, 0, ALL_PACKET, 0, header.length);
    System.arraycopy(lenBytes, 0, ALL_PACKET, header.length, lenBytes.length);
    System.arraycopy(body, 0, ALL_PACKET, header.length + lenBytes.length, body.length);
    return new PacketData().setData(ALL_PACKET);
  }

  public void receive(PacketData data) throws IOException {
    byte[] bytes;
    lastRequest = bytes = data.toBytes();
    output.write(bytes, 0, bytes.length);
    output.flush();
  }

  @Override
  public void close(boolean flag) {
    if (flag) {
      try {
        send(new com.renletro.apdu.Packet().setCommand((byte) 255));
      } catch (IOException e) {
        try {
          if (input != null) input.close();
          if (output != null) output.close();
        } catch (IOException e1) {
          System.out.println("socke已关闭");
        }
        input = null;
        output = null;
      } finally {
        try {
          if (input != null) input.close();
          if (output != null) output.close();
        } catch (IOException e1) {
          System.out.println("socke已关闭");
        }
        input = null;
        output = null;
      }
    } else {
      try {
        if (input != null) input.close();
        if (output != null) output.close();
      } catch (IOException e) {
        System.out.println("socke已关闭");
      }
      input = null;
      output = null;
    }
  }
}
