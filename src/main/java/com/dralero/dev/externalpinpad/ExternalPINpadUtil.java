/*
 * Helpers for an external PIN pad that share no state. formartStr encodes text into bytes padded
 * to 8-byte blocks: single-byte characters are written as they are, and multi-byte characters
 * become their index in a fixed character table plus 0x7f. getAuthCode computes a DES CBC MAC over
 * data, a random value and an optional UID under a 16-byte key. ExternalPINPadVersion carries the
 * pad's version fields.
 */
package com.dralero.dev.externalpinpad;

import com.dralero.dev.util.SecurityUtil;

import java.io.ByteArrayOutputStream;

public class ExternalPINpadUtil {

	/**
	 * Position matters: a character's index plus 0x7f is the byte sent, so the first entry encodes
	 * as 0x7f, and reordering the string changes every code.
	 */
	private static final String bzHANZILIB = "￥请输入密码余额元您的再金银联欢迎光临福建升腾资讯";
	
	/**
	 * 密码键盘字符串转换<br>
	 * 把字符串转换为密码键盘字库字符顺序排列byte[]
	 */
	public static byte[] formartStr(String str) throws Exception {
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		String temp;
		for(int i = 0 ; i < str.length();  i++) {
			
			char cNum = str.charAt(i);
			temp = String.valueOf(cNum);
			
			// getBytes uses the platform default charset, so that charset decides which characters
			// count as multi-byte; ASCII characters yield one byte and are copied directly.
			if( temp.getBytes().length > 1) {
				
				int idx = bzHANZILIB.indexOf(cNum);
				if(idx == -1) {
					// Any multi-byte character missing from the table aborts the whole conversion.
					throw new Exception();
				}
				// write(int) keeps only the low 8 bits, so each table character becomes exactly
				// one byte from 0x7f upward.
				bao.write(idx + 0x7f);
				
			}else{
				bao.write(temp.getBytes());
			}
		}
		// Appended before the zero padding, so the padded length covers the text plus this byte.
		bao.write(0x80);
		
		byte[] ret = bao.toByteArray();
		// ret is captured once, so the loop bound stays fixed while bao grows. For example, 3
		// ASCII characters plus 0x80 make 4 bytes, and 4 zeros bring the length to 8.
		if(ret.length % 8 != 0) {
			for(int i = 0; i < 8-ret.length%8; i++) {
				bao.write(0);
			}
		}
		return bao.toByteArray();
	}
	
	/**
	 * 密码键盘字符串转换<br>
	 * 把字符串转换为密码键盘字库字符顺序排列byte[]
	 */
	public static byte[] formartStr(String str, boolean bAppend80) throws Exception {
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		String temp;
		for(int i = 0 ; i < str.length();  i++) {
			
			char cNum = str.charAt(i);
			temp = String.valueOf(cNum);
			
			if( temp.getBytes().length > 1) {
				
				int idx = bzHANZILIB.indexOf(cNum);
				if(idx == -1) {
					throw new Exception();
				}
				bao.write(idx + 0x7f);
				
			}else{
				bao.write(temp.getBytes());
			}
		}
		
		// With bAppend80 false, no 0x80 byte is added, so 8 ASCII characters need no padding at
		// all.
		if(bAppend80) {
			bao.write(0x80);
		}
		
		byte[] ret = bao.toByteArray();
		if(ret.length % 8 != 0) {
			for(int i = 0; i < 8-ret.length%8; i++) {
				bao.write(0);
			}
		}
		
		return bao.toByteArray();
	}
	
	public static byte[] getAuthCode(byte[] key, byte[] datas, byte[] random, byte[] UID) throws Exception {
		
		// 使用双倍长密钥、DES CBC 计算 MAC，末块再经右半密钥解密、左半密钥加密
		byte[] left = new byte[8];
		byte[] right = new byte[8];
		
		// key needs at least 16 bytes: bytes 0 to 7 form the left DES key and bytes 8 to 15 the
		// right.
		System.arraycopy(key, 0, left, 0, left.length); // Key 8字节
		System.arraycopy(key, 8, right, 0, right.length); // Key 8字节
		
		// size is the unpadded length, from which the zero count is taken. For example, 10 data
		// bytes and 8 random bytes with no UID give 18, which 6 zeros pad to 24, or three blocks.
		int size = datas.length 
				+ random.length 
				+ (UID == null ? 0 : UID.length);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		
		bao.write(datas);
		bao.write(random);
		if(UID != null)
			bao.write(UID);
		
		if(size % 8 != 0) {
			for(int i = 0; i < 8-size%8; i++) {
				bao.write(0);
			}
		}
		
		// Splits the padded stream into 8-byte blocks. If all inputs are empty, dd has no rows and
		// dd[0] below throws.
		byte[][] dd = new byte[bao.toByteArray().length/8][8];
		for(int i = 0; i < bao.toByteArray().length/8; i++) {
			System.arraycopy(bao.toByteArray(), i*8, dd[i], 0, 8);
		}
		
		// CBC with no IV: the first block is encrypted directly, and each later block is XORed
		// with the running result before encryption under the left key.
		byte[] result = SecurityUtil.encryptDes(left, dd[0]);
		for(int i = 1; i < bao.toByteArray().length/8; i++) {
			result = SecurityUtil.encryptDes(left, xor(result, dd[i]));
		}
		
		return SecurityUtil.encryptDes(left, SecurityUtil.decryptDes(right, result));
	}
	
	/**
	 * Throws on a length mismatch, so getAuthCode needs encryptDes to return results as long as
	 * each 8-byte block.
	 */
	private static byte[] xor(byte[] src, byte[] block) throws Exception {
		
		if(src.length != block.length) {
			throw new Exception();
		}
		
		byte[] result = new byte[src.length];
		
		for(int i = 0; i < result.length; i++) {
			result[i] = (byte) ((src[i] ^ block[i]) & 0xFF);
		}
		
		return result;
	} 
	
	/**
	 * 外接密码键盘版本信息：硬件、序列号、ID、AX、编号、固件
	 */
	public static class ExternalPINPadVersion {

		/**
		 * Each field starts null; the setters store and the getters return the caller's array
		 * reference without copying it.
		 */
		private byte[] hardware;
		private byte[] sn;
		private byte[] id;
		private byte[] ax;
		private byte[] no;
		private byte[] firm;

		public ExternalPINPadVersion() {
		}

		public byte[] getHardware() {
			return hardware;
		}

		public void setHardware(byte[] hardware) {
			this.hardware = hardware;
		}

		public byte[] getSn() {
			return sn;
		}

		public void setSn(byte[] sn) {
			this.sn = sn;
		}

		public byte[] getId() {
			return id;
		}

		public void setId(byte[] id) {
			this.id = id;
		}

		public byte[] getAx() {
			return ax;
		}

		public void setAx(byte[] ax) {
			this.ax = ax;
		}

		public byte[] getNo() {
			return no;
		}

		public void setNo(byte[] no) {
			this.no = no;
		}

		public byte[] getFirm() {
			return firm;
		}

		public void setFirm(byte[] firm) {
			this.firm = firm;
		}
	}

}
