package com.symevan;

/**
 * Reader commands ("length command data", hex bytes separated by spaces) and answer prefixes
 */
public class CommandCodes {
	public static final String TEST_COMMAND = "02 00 01";

	public static final String GET_SN = "02 01 01";
	public static final String GET_KSN = "02 01 02";
	public static final String GET_ENCRYPT_KSN = "02 01 03";
	public static final String GET_VERSION = "02 01 04";
	public static final String GET_BATTERY = "02 01 05";
	public static final String GET_DATA = "02 01 06";
	public static final String GET_PIN_COUNT = "02 01 07";
	public static final String GET_PIN_DATA = "02 01 08";

	public static final String WRITE_DES_KEY = "02 02 01";
	public static final String WRITE_DUKPT_KEY = "02 02 02";
	public static final String WRITE_SECOND_DUKPT_KEY = "02 02 03";
	public static final String WRITE_SN = "02 02 04";

	public static final String PIN_OPEN = "04 03 00";
	public static final String PIN_CLOSE = "02 03 01";
	public static final String CLEAR_PIN_DATA = "02 03 02";

	public static final String MODE_PLAINTEXT = "02 04 01";
	public static final String MODE_3DES = "02 04 02";
	public static final String MODE_DUKPT = "02 04 03";
	public static final String MODE_DUKPT_HSM = "02 04 04";

	public static final String READ_TRACK_1 = "02 05 01";
	public static final String READ_TRACK_2 = "02 05 02";
	public static final String READ_TRACK_BOTH = "02 05 03";

	public static final String LOCK = "02 06 01";
	public static final String UNLOCK = "02 06 02";
	public static final String FOREVER_UNLOCK = "02 06 03";

	public static final String RESET = "03 07 01";
	public static final String OFF = "03 07 02";
	public static final String IC_RANDOM = "02 07 0a";
	public static final String IC_EMV = "03 07 0b 00";
	public static final String IC_DETECT_ON = "03 07 0e 01";
	public static final String IC_DETECT_OFF = "03 07 0e 00";
	public static final String CHECK_CHIP_CARD = "03 07 0f 01";
	public static final String UNCHECK_CHIP_CARD = "03 07 0f 00";
	public static final String IC_MODE_COMMAND = "02 07 10";
	// followed by data: the callers put the length before them
	public static final String SIGN_IN = "07 0c ";
	public static final String WRITE_TMK = "07 14 ";
	public static final String MAC_BLOCK = "07 15 ";
	public static final String ENCRYPTED_PIN = "07 16 ";
	public static final String WRITE_PAN = " 07 17 ";

	// answers (audio text)
	public static final String PARSE_ERROR = "ff 3f";
	public static final String COMMAND_ERROR = "32 3f";
	public static final String DATA_ERROR = "33 3f";
	public static final String IC_INSERTED = "36 3f";
	public static final String IC_REMOVED = "37 3f";

	// answers (BLE / USB packets)
	public static final String ERROR_RESPONSE = "ff3f";
	public static final String FAIL_RESPONSE = "323f";
	public static final String FAILED_RESPONSE = "323f";
	public static final String INVALID_RESPONSE = "333f";
	public static final String REJECTED_RESPONSE = "333f";
	public static final String IC_INSERTED_PREFIX = "363f";
	public static final String IC_RESPONSE_PREFIX = "373f";
}
