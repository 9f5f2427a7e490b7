/*
 * Holds raw track bytes set by callers and hands them back either raw or trimmed of leading '%',
 * ';', '+' markers and a trailing '?'. The packet is built from tracks two and three only: '='
 * becomes 'D', each track gets a two-digit hex length prefix and an 'F' pad if its length is odd,
 * and the whole hex string is padded with "90" then "00"s to a multiple of 16 digits.
 * getTrackDataEncrypeData caches that packet after its first build, while getPacket rebuilds it on
 * every call.
 */
package com.dralero.mid.bean;

import com.dralero.mid.util.M3HexUtil;
import com.dralero.mid.util.M3Utility;

public class TrackData {
    private static final String TAG= "CT-M3";//debug
	private byte[] firstTrackData;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;
	private byte[] trackDataEncrypeData;
	/**
	 * Stored and returned unchanged; packet building never reads it.
	 */
	private byte[] random;

    /**
     * 将磁道数据中的分隔符"="替换为"D"
     * @param trackInfo
     * @return String
     */
	private String convertTrack(String trackInfo) {
		String rslt = "";
        if (trackInfo.endsWith("=")) {
            trackInfo = trackInfo.substring(0, trackInfo.length() - 1);
            trackInfo = trackInfo + "D";
        }
		String[] strArray = trackInfo.split("=");
		int length = strArray.length;
		for (int j = 0; j < length; j++) {
			if (j != length -1) {
				rslt += strArray[j] + "D";
			} else {
				rslt += strArray[j];
			}
		}
		return rslt;
	}

    /**
     * 组装待加密的磁道数据
     * @return byte[]
     */
    private byte[] encrypTrackData() {
        // Works on the trimmed tracks, so a null track becomes an empty string here and gets the
        // length prefix "00" with no data.
        String mSecondTrackData = new String(getSecondTrackData())
                .replace("=", "D");
        String mThirdTrackData = new String(getThirdTrackData()).replace(
                "=", "D");
        int mSecondTrackDataLen = mSecondTrackData.length();
        int mThirdTrackDataLen = mThirdTrackData.length();
		//计算磁道长度hex
		String trackLenSec = Integer.toHexString(mSecondTrackDataLen);
		String trackLenThird = Integer.toHexString(mThirdTrackDataLen);
		if(trackLenSec.length()%2==1){
			trackLenSec = "0"+trackLenSec;
		}
		if(trackLenThird.length()%2==1){
			trackLenThird = "0"+trackLenThird;
		}
		//子数据为单数补F处理
		if(mSecondTrackDataLen%2 != 0){
			mSecondTrackData += "F";
		}
		if(mThirdTrackDataLen%2 != 0){
			mThirdTrackData += "F";
		}
		//计算加密数据
        String mDes = trackLenSec + mSecondTrackData + trackLenThird
				+ mThirdTrackData;
        // mDes always has an even length here, so fillLen is between 1 and 8 and the branch below
        // always runs; e.g. length 40 gives (16 - 8) / 2 = 4, so "90" plus three "00" brings it to
        // 48, while a length of 32 gets a full extra block of "90" plus seven "00".
        int fillLen = (16 - mDes.length() % 16) / 2;
        if (fillLen > 0) {
            mDes += "90";//补充90
            //fillLen-1 是因为补充了90
            for (int k = 0; k < fillLen - 1; k++) {
                mDes += "00";
            }
        }
        // Integer.toHexString yields lowercase letters, so the length prefixes are upper-cased
        // along with the rest.
        mDes = mDes.toUpperCase();
        return M3HexUtil.hexStringToByte(mDes);
	}

    /**
     * 格式化数据 去除特殊字符
     * @param src
     * @return byte[]
     */
    private byte[] formatTrackData(byte[] src) {
        // A null track yields an empty array rather than null.
        if (src != null) {
            String trackData = new String(src);
            // The checks run in sequence on the shrinking string, so ";+;" loses all three
            // characters but a second '%' is kept.
            if (trackData.startsWith("%")) {
                trackData = trackData.substring(1, trackData.length());
            }
            
            if (trackData.startsWith(";")) {
            	trackData = trackData.substring(1, trackData.length());
            }
            
            if (trackData.startsWith("+")) {
            	trackData = trackData.substring(1, trackData.length());
            }
            
            if (trackData.startsWith(";")) {
            	trackData = trackData.substring(1, trackData.length());
            }
            
            if (trackData.endsWith("?")) {
            	trackData = trackData.substring(0, trackData.length() - 1);
            }

            return trackData.getBytes();
        } else {
            return new byte[]{};
        }
    }

    /**
     * 获得卡号
     * @return String
     */
	public String getCardNo() {
		// The length test uses the raw track two bytes, but the formatted bytes are what get
		// passed on.
		if(secondTrackData == null || secondTrackData.length < 10){
			return M3Utility.getCardNo(getThirdTrackData());	
		} else {
			return M3Utility.getCardNo(getSecondTrackData());
		}
	}
    /**
     * @return 第一磁道數據
     */
	public byte[] getFirstTrackData() {
        return formatTrackData(firstTrackData);
	}

    /**
     * 获得刷卡信息包
     * @return byte[]
     */
    public byte[] getPacket() {
        return encrypTrackData();
    }

    /**
     * @return 部分加密的卡号信息
     * @throws Exception
     */
	public String getPartEncrypedCardNo() throws Exception {
        // Built from getCardNo, so it uses the same track two or track three choice.
        return M3Utility.enctryCardNo(getCardNo());
	}

    /**
     *
     * @return 伪随机
     */
	public byte[] getRandom() {
		return random;
	}

    /**
     * @return 第二磁道數據
     */
	public byte[] getSecondTrackData() {
        return formatTrackData(secondTrackData);
	}

    /**
     * @return 第三磁道數據
     */
	public byte[] getThirdTrackData() {
        return formatTrackData(thirdTrackData);
    }

    /**
     * @return the trackDataEncrypeData
     */
	public byte[] getTrackDataEncrypeData() {
        // Once built, the cached value is not refreshed when the track setters change data later.
        if (trackDataEncrypeData == null) {
            trackDataEncrypeData = encrypTrackData();
        }

        return trackDataEncrypeData;
	}

    /**
     * 获得原始第一磁道信息
     *
     * @return byte[]
     */
	public byte[] getWholeFirstTrackData() {
		// Untrimmed, and may be null if never set.
		return firstTrackData;
	}

    /**
     * 获得原始第二磁道信息
     *
     * @return byte[]
     */
	public byte[] getWholeSecondTrackData() {
		return secondTrackData;
	}

    /**
     * 获得原始第三磁道信息
     *
     * @return byte[]
     */
	public byte[] getWholeThirdTrackData() {
		return thirdTrackData;
	}

	/**
	 * @param firstTrackData the firstTrackData to set
	 */
	public void setFirstTrackData(byte[] firstTrackData) {
		this.firstTrackData = firstTrackData;
	}

    /**
     * 设置伪随机
     *
     * @param random
     */
	public void setRandom(byte[] random) {
		this.random = random;
	}

    /**
     * @param secondTrackData the secondTrackData to set
     */
	public void setSecondTrackData(byte[] secondTrackData) {
		this.secondTrackData = secondTrackData;
	}

    /**
     * @param thirdTrackData the thirdTrackData to set
     */
	public void setThirdTrackData(byte[] thirdTrackData) {
		this.thirdTrackData = thirdTrackData;
	}

	/**
	 * @param trackDataEncrypeData the trackDataEncrypeData to set
	 */
	public void setTrackDataEncrypeData(byte[] trackDataEncrypeData) {
		// A preset value is returned as-is by getTrackDataEncrypeData; setting null makes the next
		// call rebuild it.
		this.trackDataEncrypeData = trackDataEncrypeData;
	}

}
