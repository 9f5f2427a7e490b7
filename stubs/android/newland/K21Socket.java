// Stand-in for the LocalSocket between the terminal's Android side and its K21 MCU (see K21Terminal): two in-memory
// byte pipes. Each write lands whole, and available() counts every byte waiting, as SocketTransport's reads rely on.
package android.newland;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class K21Socket extends LocalSocket {

    final Pipe toK21 = new Pipe(true);
    // the phone side reads only what available() counted; two readers (the controller's reader and clearBuffer)
    // may race for the same bytes, so the loser gets 0 instead of blocking for ever
    final Pipe toPhone = new Pipe(false);

    @Override
    public InputStream getInputStream() {
        return toPhone.in;
    }

    @Override
    public OutputStream getOutputStream() {
        return toK21.out;
    }

    @Override
    public void close() {
        toK21.close();
        toPhone.close();
    }

    /** One direction: a growing buffer, read blocking (or not) until data or close. */
    static class Pipe {
        private final boolean blocking;
        private byte[] buf = new byte[256];
        private int head;
        private int tail;
        private boolean closed;

        Pipe(boolean blocking) {
            this.blocking = blocking;
        }

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (!blocking && head == tail && !closed) {
                        return 0;
                    }
                    while (head == tail && !closed) {
                        try {
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    if (head == tail) {
                        return -1;
                    }
                    int n = Math.min(len, tail - head);
                    System.arraycopy(buf, head, b, off, n);
                    head += n;
                    return n;
                }
            }

            @Override
            public int available() {
                synchronized (Pipe.this) {
                    return tail - head;
                }
            }

            @Override
            public void close() {
                Pipe.this.close();
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (closed) {
                        throw new IOException("socket closed");
                    }
                    if (tail + len > buf.length) {
                        byte[] grown = new byte[Math.max(buf.length, (tail - head + len) * 2)];
                        System.arraycopy(buf, head, grown, 0, tail - head);
                        tail -= head;
                        head = 0;
                        buf = grown;
                    }
                    System.arraycopy(b, off, buf, tail, len);
                    tail += len;
                    Pipe.this.notifyAll();
                }
            }

            @Override
            public void close() {
                Pipe.this.close();
            }
        };

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
