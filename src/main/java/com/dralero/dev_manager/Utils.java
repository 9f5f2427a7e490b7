/*
 * Loads the core native library from a fixed device directory when the class is initialised, and
 * offers helpers to its subclasses. The helpers load further libraries from the same directory,
 * dump bytes as hex, and provide a circular byte buffer. In that buffer head is the next byte to
 * read and tail is the next slot to write, and new data overwrites the oldest.
 */
package com.dralero.dev_manager;

public class Utils {
	private static final String LIB_PATH_PREFIX = "/data/ct/lib/";

    static {
        System.load(LIB_PATH_PREFIX + "libdm_dev_manager.so");
    }
    
    static void loadJniLib(String libName) {
        // System.load needs an absolute path and throws UnsatisfiedLinkError if the file cannot be
        // loaded.
        System.load(LIB_PATH_PREFIX + libName);
    }
    
    /**
     * Writes two uppercase hex digits and a space for each byte, with a line break after every
     * eighth byte; len must not exceed buf.length. For example {0x0A, (byte) 0xFF} gives "0A FF ",
     * since Formatter prints negative bytes as unsigned values.
     */
    static String formatHex(byte[] buf, int len) {
    	String tmp = new String();
    	for (int i = 0; i < len; i++) {
    		tmp += String.format("%02X ", buf[i]);
    		if ((i + 1) % 8 == 0) {
    			tmp += '\n';
    		}
    	}
    	
    	return tmp;
    }

    /**
     * A non-static inner class, so creating one needs a Utils instance.
     */
    public class RingBuffer {
        private byte[] buffer;

        private int head;
        private int tail;

        public RingBuffer(int bufferLen) {
            buffer = new byte[bufferLen];
            head = tail = 0;
        }

        private boolean bufferFull() {
            // Full means one slot short of the array, which keeps head == tail meaning empty.
            return (tail + 1 == head || ((tail == (buffer.length - 1)) && head == 0));
        }

        private int getRestLen() {
            // Example: length 8, head 6 and tail 2 give 8 - 4 = 4 unread bytes (slots 6, 7, 0, 1).
            int len = tail >= head ? (tail - head) : (buffer.length - (head - tail));
            return len;
        }

        public boolean bufferEmpty() {
            if (buffer == null || getRestLen() <= 0) {
                return true;
            }
            return false;
        }

        public byte[] read() {
            if (buffer == null) {
                return null;
            }
            return read(buffer.length);
        }

        public byte[] read(int dataLen) {
            if (buffer == null) {
                return null;
            }

            int len = getRestLen();
            byte[] data = null;

            if (len == 0) {
                return null;
            }

            // Asking for more than is stored returns only what is stored.
            if (dataLen > len) {
                dataLen = len;
            }

            data = new byte[dataLen];

            if (head + dataLen <= buffer.length) {
                System.arraycopy(buffer, head, data, 0, dataLen);
                head += dataLen;
            } else {
                // Example: length 8, head 6 and dataLen 4 copy slots 6–7, then 0–1, and leave head
                // at 2.
                int len1 = buffer.length - head;
                int len2 = dataLen - len1;
                System.arraycopy(buffer, head, data, 0, len1);
                System.arraycopy(buffer, 0, data, len1, len2);
                head = len2;
            }

            return data;
        }

        public boolean store(byte[] data) {
            int len = data.length;

            if (buffer == null) {
                return false;
            }

            // only the last buffer.length bytes are kept when data is larger than the buffer
            if (data.length > buffer.length) {
                len = buffer.length;
            }

            int rest_len = getRestLen();
            int new_tail = (tail + len) % buffer.length;

            if (tail + len <= buffer.length) {
                System.arraycopy(data, data.length - len, buffer, tail, len);
                tail += len;
            } else {
                int len1 = buffer.length - tail;
                int len2 = len - len1;
                System.arraycopy(data, data.length - len, buffer, tail, len1);
                System.arraycopy(data, data.length - len + len1, buffer, 0,  len2);
                tail = len2;
            }

            // When the new bytes fill all the free space, the oldest bytes have been overwritten,
            // so head jumps to one past tail. Example: length 8, head 0, tail 5; storing 4 bytes
            // wraps tail to 1 and moves head to 2, leaving 7 readable.
            if (len >= (buffer.length - rest_len)) {
                head = (tail + 1) % buffer.length;
            }

            return true;
        }

    }
}
