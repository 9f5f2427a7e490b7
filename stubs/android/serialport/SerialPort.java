// Stands in for the serial port driver (android.serialport.SerialPort, a native /dev/tty* device): the port at a path
// is wired in memory to the emulated Kaer reader registered for that path (stub.device.KaerReader.at).
package android.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import stub.device.KaerReader;

public class SerialPort {
    private final KaerReader reader;
    private final LinkedBlockingQueue<byte[]> line = new LinkedBlockingQueue<>();
    private volatile boolean closed;
    private final InputStream in = new InputStream() {
        private byte[] current = new byte[0];
        private int pos;

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (pos >= current.length) {
                if (closed) {
                    throw new IOException("port closed");
                }
                try {
                    byte[] next = line.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                    if (next != null) {
                        current = next;
                        pos = 0;
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            int n = Math.min(len, current.length - pos);
            System.arraycopy(current, pos, b, off, n);
            pos += n;
            return n;
        }
    };
    private final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            reader.receive(new byte[] {(byte) b});
        }

        @Override
        public void write(byte[] b, int off, int len) {
            byte[] copy = new byte[len];
            System.arraycopy(b, off, copy, 0, len);
            reader.receive(copy);
        }
    };

    public SerialPort(String path, int baudRate) throws IOException {
        reader = KaerReader.at(path);
        if (reader == null) {
            throw new IOException("no device at " + path);
        }
        reader.connect(line::add);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        closed = true;
        reader.connect(null);
    }
}
