/*
 * Reads the serial input on its own thread and rebuilds frames in client.dataTransfer. Each frame
 * is a 7-byte header, whose first bytes match client.B or client.A_pre and whose bytes 5–6 give
 * the big-endian body length, followed by the body. B frames go to client.handleData. A_pre frames
 * go to handleDataWithCA or handleDataWithDM by header byte 4, then cancelLatch releases the
 * waiting request. write is called from the requesting thread and resets the parse state shared
 * through the client's fields.
 */
package com.cyrelio.sdk.serial;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;

class SerialReadThread extends Thread {
    final SerialReadClient client;

    public SerialReadThread(SerialReadClient client) {
        this.client = client;
        resetState();
    }

    private void resetState() {
        // Sets the state to "awaiting header" and replaces the buffer, dropping any queued bytes.
        client.expectedLength = -1;
        client.dataTransfer = new DataTransfer(3096);
    }

    //指令发送
    public void write(byte[] data) {
        // Resetting before sending makes the next reply start from an empty buffer, so leftovers
        // from an earlier frame cannot merge with it.
        resetState();
        try {
            LogUtils.i("write " + ByteUtils.formatData(data));
            totalRead = 0;
            client.outputStream.write(data, 0, data.length);
        } catch (Exception e) {
            LogUtils.e("write:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Counts bytes read since the last write; used only in logging.
     */
    private int totalRead;

    @Override
    public void run() {
        super.run();
        while (true) {
            // closeSerialPort interrupts the thread; the flag is checked here, and an interrupt
            // during sleep ends the loop through the InterruptedException.
            if (isInterrupted()) {
                break;
            }
            try {
                byte[] buffer = new byte[256];
                if (client.inputStream == null) {
                    LogUtils.w("ReadThread  run mFileInputStream == null");
                    break;
                } else {
                    int size = client.inputStream.read(buffer, 0, buffer.length);
                    // A negative read count means end of stream and stops the thread.
                    if (size < 0) {
                        break;
                    }
                    totalRead += size;
                    LogUtils.d(size+"，currentRead"+totalRead+","+Thread.currentThread().getName()+ ",data:"+ByteUtils.formatData(Arrays.copyOf(buffer, size)));
                    if (size > 0) {
                        client.dataTransfer.AddData(buffer, size);
                        // Keeps parsing as long as buffered bytes remain, so one read can complete
                        // several frames. The inner breaks wait for more input.
                        while (client.dataTransfer.GetDataLen() > 0)  //解析数据包
                        {

                            if (client.expectedLength == -1) {
                                if (client.dataTransfer.GetDataLen() >= 7) {
                                    client.frameHeader = new byte[7];
                                    client.dataTransfer.ReadMultiData(client.frameHeader,
                                            client.frameHeader.length);
                                    if (Arrays.equals(client.B,
                                            Arrays.copyOf(client.frameHeader, 5))) {
                                        // Big-endian length, e.g. bytes 0x00,0x10 give 16.
                                        int byteLen = (client.frameHeader[5] & 0xff) << 8
                                                | (client.frameHeader[6] & 0xff);
                                        // Lengths outside 3..84 skip this header; expectedLength
                                        // stays -1, so the next 7 bytes are tried as a header.
                                        if (byteLen < 3 || byteLen > 5 + 75 + 4) //3 包括TAGID 长度区的两个字节 84支持的最长的命令
                                        {
                                            continue;
                                        }
                                        client.expectedLength = byteLen;
                                    } else if (Arrays.equals(client.A_pre,
                                            Arrays.copyOf(client.frameHeader, client.A_pre.length))) {
                                        // The A_pre length is not range-checked.
                                        client.expectedLength = (client.frameHeader[5] & 0xff) << 8
                                                | (client.frameHeader[6] & 0xff);
                                        LogUtils.i("数据长度:" + client.expectedLength);
                                    } else {
                                        // An unknown header discards everything buffered.
                                        resetState();
                                        LogUtils.w("不支持的数据头" + client.expectedLength + " " +
                                                ByteUtils.formatData(client.frameHeader));
                                        continue;
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                if (client.dataTransfer.GetDataLen() >= client.expectedLength) // 数据包够了，开始解析
                                {
                                    // A zero A_pre length has no body to read, so the state
                                    // returns to awaiting a header.
                                    if (client.expectedLength <= 0) {
                                        client.expectedLength = -1;
                                        break;
                                    }
                                    byte[] respData = new byte[client.expectedLength];
                                    client.dataTransfer.ReadMultiData(respData, client.expectedLength);
                                    if (Arrays.equals(client.B,
                                            Arrays.copyOf(client.frameHeader, 5))) {
                                        client.handleData(client.frameHeader, respData);
                                        // After a B frame the buffer is kept, so bytes of a
                                        // following frame already buffered are parsed next.
                                        client.expectedLength = -1;
                                        continue;
                                    }
                                    if (Arrays.equals(client.A_pre,
                                            Arrays.copyOf(client.frameHeader, client.A_pre.length))) {
                                        LogUtils.d("串口回复数据 " + ByteUtils.formatData(respData));
                                        // Any A_pre reply clears readFlag before dispatch.
                                        client.readFlag = false;
                                        // Byte 4 selects the handler: 105 goes to the
                                        // card/update/finger path, 0x40 to the memory read/write
                                        // path. Other values are dropped but still release the
                                        // latch.
                                        switch (client.frameHeader[4]) {
                                            case 105:
                                                client.handleDataWithCA(respData, client.expectedLength);
                                                break;
                                            case 0x40:
                                                client.handleDataWithDM(Arrays.copyOf(respData,
                                                        client.expectedLength),
                                                        client.expectedLength);
                                                break;
                                        }
                                        client.cancelLatch();
                                        // Unlike B frames, this resets the buffer, dropping bytes
                                        // after the reply.
                                        resetState();
                                        continue;
                                    }


                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                LogUtils.e("SerialReadClient IOEXception e " + e.getMessage());
                // A read error closes the port, which also resets serialState.
                client.closeSerialPort();
                break;
            } catch (InterruptedException e) {
                // Restores the interrupt flag before leaving the loop.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // Other exceptions are logged and the loop goes on reading.
                LogUtils.e("SerialReadClient InterruptedException e " + e.getLocalizedMessage());
            }
        }
    }
}
