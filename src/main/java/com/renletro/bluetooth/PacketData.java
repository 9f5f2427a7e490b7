package com.renletro.bluetooth;

import com.renletro.apdu.Packet;

import java.io.IOException;

public class PacketData extends com.renletro.apdu.Packet {
  private byte[] data = new byte[0];

  public PacketData setRange(int off, int len, byte... data) {
    if (len >= 0) {
      this.data = new byte[len];
      System.arraycopy(data, off, this.data, 0, len);
    }
    return this;
  }

  public PacketData setData(byte... data) {
    setRange(0, data.length, data);
    return this;
  }

  @Override
  public void parse(byte[] source, int start) throws IOException {
    if (source != null) {
      setData(source);
    } else {
      throw new IOException("数据格式不正确");
    }
  }

  @Override
  public byte[] toBytes() {
    return getBody();
  }

  @Override
  public Packet setBodyRange(int off, int len, byte[] data) {
    return setRange(off, len, data);
  }

  @Override
  public void parse(byte[] source) throws IOException {
    parse(source, 0);
  }

  @Override
  public byte[] getBody() {
    return this.data;
  }

  @Override
  public Packet setBody(byte[] data) {
    return setData(data);
  }
}
