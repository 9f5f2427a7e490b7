/*
 * Defines the integer status codes that the card-reading SDK reports, and maps them to Chinese
 * descriptions through errorCodeDescription. The constants are plain static ints grouped in
 * numeric ranges: port and transfer, SAM and card authentication, remote SAMV, SIM, card search,
 * login, Bluetooth, radio frequency, NFC, OTG and serial. The switch keys on these constants
 * directly, so each case label needs a distinct compile-time value. Any number without a case gets
 * a default text that embeds the number itself.
 */
package com.cyrelio.sdk.utils;

/**
 * 函数错误码说明
 */
public class CardCode {
	//所有的错误码
	public static final  int KT8000_Success = 0;
	public static final  int KT8000_PortError = 1;
	public static final  int KT8000_Timeout = 2;
	public static final  int KT8000_TranslateError = 3;
	/**
	 * Value 4 has no constant, so errorCodeDescription(4) reaches the default branch and returns
	 * "错误码4无法解析".
	 */
	public static final  int KT8000_COMUseless = 5;
	public static final  int KT8000_WltUnpackError = 6;
	public static final  int KT8000_ConnectServerError = 7;
	public static final  int KT8000_ParamError = 8;
	public static final  int KT8000_OpenFileError = 9;
	public static final  int KT8000_CheckSumError = 16;
	public static final  int KT8000_DataLengthError = 17;
	public static final  int KT8000_CommandError = 33;
	public static final  int KT8000_UnauthorizedOperation = 35;
	public static final  int KT8000_UnrecorgnizeError = 36;
	public static final  int KT8000_SAMVAuthFailed = 49;
	public static final  int KT8000_CardAuthFailed = 50;
	public static final  int KT8000_VerifyInfoFailed = 51;
	public static final  int KT8000_FingerprintError = 55;
	public static final  int KT8000_InfoLenError = 63;
	public static final  int KT8000_WrongCard = 64;
	public static final  int KT8000_ReadCardFailed = 65;
	public static final  int KT8000_RandonNumFailed = 71;


	/**
	 * No constants are defined between 72 and 95, so codes in that range also fall to the default
	 * text.
	 */
	public static final  int KT8000_SAMVSelfCheckError = 96;
	public static final  int KT8000_NoAuthSAMV = 102;
	/**
	 * The remote SAMV codes are 103, 105 and 106; 104 has no constant and no case.
	 */
	public static final  int KT8000_RemoteSAMVDeviceError = 103;//远程获取samv设备错误
	public static final  int KT8000_ClaimRemoteSAMVError = 105;//远程获取samv失败
	public static final  int KT8000_BindRemoteSAMVError  = 106;//远程获取samv超时

	//usb-sim错误
	public static final  int KT8000_SIMCardNotInsert  = 113;
	public static final  int KT8000_SIMCardUnrecorgnize  = 114;
	public static final  int KT8000_SIMCardNotRead  = 115;
	public static final  int KT8000_SIMCardNotInit  = 116;

	public static final  int KT8000_FindCardError = 128;
	public static final  int KT8000_SelectCardError = 129;

	/**
	 * The codes 144, 145 and 159 sit among the error values, but by their descriptions 144 and 159
	 * report success, so a nonzero code does not by itself mean failure.
	 */
	public static final  int KT8000_OperationSuccess = 144;
	public static final  int KT8000_NotContent = 145;
	public static final  int KT8000_FindCardSuccess = 159;

	public static final  int KT8000_UnknownError = 160;
	public static final  int KT8000_AlreadyOpened = 161;
	public static final  int KT8000_DecryptError = 162;
	public static final  int KT8000_DeviceNotSupport = 163;
	public static final  int KT8000_UserQuota = 164;

	public static final  int KT8000_PreReadError = 177;
	public static final  int KT8000_LoginCMSError = 178;
	public static final  int KT8000_SemaphoreError = 179;
	public static final  int KT8000_StateError = 180;
	public static final  int KT8000_NeedLogin = 181;
	public static final  int KT8000_PwdError = 182;
	public static final  int KT8000_UnKnownUser = 183;
	public static final  int KT8000_LimitedUser = 184;
	public static final  int KT8000_NoAvailableDecoder = 185;

	public static final  int KT8000_BTH_Unconnceted = 186;
	public static final  int KT8000_BTH_Broken = 187;
	public static final  int KT8000_BTH_BLOCK = 188;

	public static final  int KT8000_RadioFrequency_UnOpen = 192;
	/**
	 * This shares the value 1 with KT8000_PortError, so the switch cannot give it its own case,
	 * and errorCodeDescription(KT8000_RadioFrequency_UnClose) returns the port-error text.
	 */
	public static final  int KT8000_RadioFrequency_UnClose = 1;

	public static final  int KT8000_READ_UNFINISHED = 208;
	public static final  int KT8000_NFC_TagLost = 209;
	public static final  int KT8000_NFC_TECH_NotDiscover = 210;
	public static final  int KT8000_NFC_NFCB_NotDiscover = 211;
	public static final  int KT8000_NFC_NULL_TAG = 213;
	
	public static final  int KT8000_OTG_Unconnected = 217;
	public static final  int KT8000_OTG_PermissionDenied = 218;
	public static final  int KT8000_OTG_Unmatched = 219;
	public static final  int KT8000_OTG_PacketLost = 220;
	public static final  int KT8000_OTG_ClaimInterfaceError = 221;

	public static final  int KT8000_Unsupport_Operation = 240;
	public static final  int KT8000_APDUResponse_Error = 241;

	/**
	 * It is declared after the 240 range, but only the value matters to the switch, so declaration
	 * order has no effect.
	 */
	public static final  int KT8000_SERIAL_Unconnected = 225;

	/**
	 * 错误码解析
	 *
	 * @param iErrorCode 错误码
	 * @return 错误码描述
	 */
	public static String errorCodeDescription(int iErrorCode){
		String.valueOf(iErrorCode);
		String strDescription; // 定义错误码字符描述
		// The lookup is a single switch on the raw code with one case per distinct constant value;
		// a new constant needs a matching case here, or it gets the default text.
		switch (iErrorCode) {
		// This text repeats at KT8000_OperationSuccess, so a caller cannot tell the two codes
		// apart from the description alone.
		case KT8000_Success:
			strDescription = "操作成功";
			break;
		case KT8000_PortError:
			strDescription = "端口打开失败、端口尚未打开、端口号不合法";
			break;
		case KT8000_Timeout:
			strDescription = "接收超时，在规定时间内未收到数据";
			break;
		case KT8000_TranslateError:
			strDescription = "数据传输错误";
			break;
		case KT8000_COMUseless:
			strDescription = "SAM_A 串口不可用，只 串口不可用，只 有 SDT_GetCOMBaud SDT_GetCOMBaud 函数 返"
					+ ",not useful";
			break;
		case KT8000_WltUnpackError:
			strDescription = "解析照片出错";
			break;
		case KT8000_ConnectServerError:
			strDescription = "服务器未连接";
			break;
		case KT8000_ParamError:
			strDescription = "参数为空或错误";
			break;
		case KT8000_OpenFileError:
			strDescription = "打开文件失败";
			break;
		case KT8000_CheckSumError:
			strDescription = "接收业务终端数据的校验和错";
			break;
		case KT8000_DataLengthError:
			strDescription = "接收业务终端数据的长度错";
			break;
		case KT8000_CommandError:
			strDescription = "接收业务终端的命令错误";
			break;
		case KT8000_UnauthorizedOperation:
			strDescription = "越权操作";
			break;
		case KT8000_UnrecorgnizeError:
			strDescription = "无法识别的错误";
			break;
		case KT8000_SAMVAuthFailed:
			strDescription = "居民身份证认证SAM_A失败";
			break;
		case KT8000_CardAuthFailed:
			strDescription = "SAM_A认证居民身份证居民身份证失败";
			break;
		case KT8000_VerifyInfoFailed:
			strDescription = "信息验证失败";
			break;
		case KT8000_FingerprintError:
			strDescription = "指纹信息验证错误";
			break;
		case KT8000_InfoLenError:
			strDescription = "信息长度错误";
			break;
		case KT8000_WrongCard:
			strDescription = "错误的卡";
			break;
		case KT8000_ReadCardFailed:
			strDescription = "读居民身份证操作失败";
			break;
		case KT8000_RandonNumFailed:
			strDescription = "取随机数失败";
			break;
		case KT8000_SAMVSelfCheckError:
			strDescription = "SAM_A 自检失败，不能接收命令";
			break;
		case KT8000_NoAuthSAMV:
			strDescription = "SAM_A 没经过授权 ，无法使用";
			break;
		case KT8000_SIMCardNotInsert:
			strDescription = "sim卡未插入";
			break;
		case KT8000_SIMCardUnrecorgnize:
			strDescription = "sim卡插入但不识别";
			break;
		case KT8000_SIMCardNotRead:
			strDescription = "sim卡插入但还未成功读取";
			break;
		case KT8000_SIMCardNotInit:
			strDescription = "sim卡插入但还未初始化";
			break;
		case KT8000_RemoteSAMVDeviceError:
			strDescription = "远程samv设备错误";
			break;
		case KT8000_ClaimRemoteSAMVError:
			strDescription = "远程获取samv失败";
			break;
		case KT8000_BindRemoteSAMVError:
			strDescription = "远程获取samv超时";
			break;
		case KT8000_FindCardError:
			strDescription = "寻找居民身份证失败";
			break;
		case KT8000_SelectCardError:
			strDescription = "选取居民身份证失败";
			break;
		case KT8000_OperationSuccess:
			strDescription = "操作成功";
			break;
		case KT8000_NotContent:
			strDescription = "居民身份证中无此项内容";
			break;
		case KT8000_FindCardSuccess:
			strDescription = "寻找居民身份证成功";
			break;
		case KT8000_UnknownError:
			strDescription = "未知错误";
			break;
		case KT8000_AlreadyOpened:
			strDescription = "文件已打开，请不要重复操作";
			break;
		case KT8000_DecryptError:
			strDescription = "解密失败";
			break;
		case KT8000_DeviceNotSupport:
			strDescription = "不支持的设备";
			break;
		case KT8000_UserQuota:
			strDescription = "超过最大用户数量";
			break;
		case KT8000_PreReadError:
			strDescription = "读取数据格式错误";
			break;
		case KT8000_LoginCMSError:
			strDescription = "登录失败";
			break;
		case KT8000_SemaphoreError:
			strDescription = "操作未完成";
			break;
		case KT8000_StateError:
			strDescription = "状态错误";
			break;
		case KT8000_NeedLogin:
			strDescription = "未登录";
			break;
		case KT8000_PwdError:
			strDescription = "用户名与密码不匹配";
			break;
		case KT8000_UnKnownUser:
			strDescription = "用户名不存在";
			break;
		case KT8000_LimitedUser:
			strDescription = "用户被限制登陆";
			break;
		case KT8000_NoAvailableDecoder:
			strDescription = "无可用解码集群";
			break;
		case KT8000_BTH_Unconnceted:
			strDescription = "蓝牙未连接";
			break;
		case KT8000_BTH_Broken:
			strDescription = "蓝牙连接异常断开";
			break;
		case KT8000_BTH_BLOCK:
			strDescription = "数据接收长度不符合要求，是否距离蓝牙过远";
			break;
		case KT8000_RadioFrequency_UnOpen:
			strDescription = "射频未打开";
			break;
		case KT8000_READ_UNFINISHED:
			strDescription = "读取未完成";
			break;
		case KT8000_NFC_TagLost:
			strDescription = "身份证移动，读取失败";
			break;
		case KT8000_NFC_TECH_NotDiscover:
			strDescription = "不是Tech格式的卡";
			break;
		case KT8000_NFC_NFCB_NotDiscover:
			strDescription = "不是NfcB模式卡";
			break;
		case KT8000_NFC_NULL_TAG:
			strDescription = "获取到tag为空";
			break;
		case KT8000_OTG_Unconnected:
			strDescription = "usb口没有插入设备，或插入不识别";
			break;
		case KT8000_OTG_PermissionDenied:
			strDescription = "OTG设备没有获取到许可";
			break;
		case KT8000_OTG_Unmatched:
			strDescription = "设备vid或pid不满足要求";
			break;
		case KT8000_OTG_PacketLost:
			strDescription = "数据丢失";
			break;
		case KT8000_OTG_ClaimInterfaceError:
			strDescription = "接口声明失败";
			break;

		case KT8000_Unsupport_Operation:
			strDescription = "不支持该操作";
			break;
			// Case order in a switch does not affect matching, so this case works the same here as
			// anywhere else in the block.
			case KT8000_SERIAL_Unconnected:
				strDescription="串口未打开";
				break;

		case KT8000_APDUResponse_Error:
			strDescription = "APDU响应错误";
			break;
		// The default branch covers every code without a case, negative values included: for -1 it
		// yields "错误码-1无法解析".
		default:
			strDescription = "错误码" + iErrorCode + "无法解析";
			break;
		}
		// Every branch assigns strDescription, so the result is never null.
		return strDescription;
	}
}
