/*
 * Builds a magnetic-card read request: one mode byte, one key-id byte, then the random bytes if
 * any were set.
 */
package com.dralero.mid.bean;

import com.dralero.mid.exception.DraleroApiException$MagCardCMDException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MagCardCmd {

    public static byte MODE_NONE_ENCRYPT=1/*不加密*/;
    public static byte MODE_ENCRYPT_SECOND_AND_THIRD=2/*加密2，3磁道*/;
    public static byte MODE_SENCOND_AND_ENCRYPT_ALL=3/*仅二磁道并加密*/;
    public static int MODE_ALL=4/*所有磁道*/;
    
    private int wKeyId=0;
    /**
     * The default is MODE_ALL, which is 4.
     */
    private int mode=MODE_ALL;
    private byte[] random=null;

    public MagCardCmd() {
    }

    public byte[] getCmd() throws IOException, DraleroApiException$MagCardCMDException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so a mode or key id above 255 wraps around; for
        // example, a wKeyId of 258 is sent as 2.
        stream.write(mode);
        stream.write(wKeyId);
        if (random != null)
            stream.write(random);
        return stream.toByteArray();
    }

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}


	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setwKeyId(int wKeyId) {
		this.wKeyId = wKeyId;
	}

    
}
