package com.cyrelio.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renletro.util.IdCardParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 身份证读卡结果
 *
 * 数据包：[0..1] 命令回显，[2] 状态（0x90 成功），[3..4] 文字长度，[5..6] 照片长度，[7..8] 指纹长度，
 * 然后是文字（UCS-2LE）、照片、指纹
 */
public class IDCardItem {
	public int retCode;
	public String idCardType;
	public String partyName;
	public String englishName;
	public String gender;
	public String nation;
	public String bornDay;
	public String certAddress;
	public String certNumber;
	public String certOrg;
	public String effDate;
	public String expDate;
	public String uuid;
	public String dn;
	public String timeTag;
	public String nfcSignature;
	public String passNumber;
	public String numberOfIssues;
	public Bitmap picBitmap;
	public Bitmap finBitmap;

	public IDCardItem(int retCode) {
		this.retCode = retCode;
	}

	public IDCardItem(byte[] packet) {
		if (packet == null || packet.length < 9) {
			retCode = 63;
			return;
		}
		int status = packet[2] & 0xFF;
		if (status != 0x90) {
			retCode = status;
			return;
		}
		int textLen = ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
		int picLen = ((packet[5] & 0xFF) << 8) | (packet[6] & 0xFF);
		int finLen = ((packet[7] & 0xFF) << 8) | (packet[8] & 0xFF);
		if (textLen < 256 || 9 + textLen + picLen + finLen > packet.length) {
			retCode = 63;
			return;
		}
		byte[] text = new byte[textLen];
		System.arraycopy(packet, 9, text, 0, textLen);

		Map info = IdCardParser.parseIdCard(text, null);
		String type = decode(text, 248, 2);
		if ("I".equals(type)) {
			// 外国人永久居留证
			idCardType = type;
			englishName = decode(text, 0, 120);
			certNumber = decode(text, 122, 30);
			partyName = decode(text, 158, 30);
		} else {
			idCardType = "J".equals(type) ? type : "";
			partyName = (String) info.get("ID_NAME");
			certNumber = (String) info.get("ID_NUMBER");
			certAddress = (String) info.get("ID_ADDRESS");
			certOrg = (String) info.get("ID_ASSIGN_ORG");
			if ("J".equals(type)) {
				// 港澳台居民居住证
				passNumber = decode(text, 220, 18);
				numberOfIssues = decode(text, 238, 4);
			}
		}
		gender = (String) info.get("ID_GENDER_NAME");
		nation = (String) info.get("ID_NATION_NAME");
		bornDay = (String) info.get("ID_BIRTHDAY");
		effDate = (String) info.get("ID_VALID_FROM");
		expDate = (String) info.get("ID_VALID_TO");

		if (picLen > 0) {
			picBitmap = BitmapFactory.decodeByteArray(packet, 9 + textLen, picLen);
		}
		if (finLen > 0) {
			finBitmap = BitmapFactory.decodeByteArray(packet, 9 + textLen + picLen, finLen);
		}
		retCode = 1;
	}

	private static String decode(byte[] text, int offset, int length) {
		return new String(text, offset, length, StandardCharsets.UTF_16LE).trim();
	}
}
