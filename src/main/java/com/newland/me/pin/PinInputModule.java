/*
 * Implements the PIN pad module on top of the device command layer. The PIN, key, MAC and crypto
 * methods each build one device command, run it through the base module's execute,
 * executeWithTimeout or executeAsync, and turn the reply into a plain value. Key loading, MAC and
 * data encryption treat any answer code other than "00" as failure and throw DeviceRTException
 * with code -103. PIN input and PIN block encryption return null instead, and public key and IPEK
 * loading pass on the device's own result, or null when there is no reply object. The only shared
 * state is activeRequest, which both PIN input methods set so that cancelPinInput can stop the
 * entry in progress.
 */
package com.newland.me.pin;

import com.newland.me.command.pin.CalcMacCommand;
import com.newland.me.command.pin.CalcMacCommand.CalcMacResult;
import com.newland.me.command.pin.EncryptCommand;
import com.newland.me.command.pin.EncryptCommand.CryptResult;
import com.newland.me.command.pin.LoadIpekCommand;
import com.newland.me.command.pin.LoadIpekCommand.LoadIpekResult;
import com.newland.me.command.pin.LoadMainKeyCommand;
import com.newland.me.command.pin.LoadMainKeyCommand.LoadMainKeyResult;
import com.newland.me.command.pin.LoadPublicKeyCommand;
import com.newland.me.command.pin.LoadPublicKeyCommand.LoadPublicKeyResult;
import com.newland.me.command.pin.LoadWorkingKeyCommand;
import com.newland.me.command.pin.LoadWorkingKeyCommand.LoadWorkingKeyResult;
import com.newland.me.command.pin.EncryptPinCommand;
import com.newland.me.command.pin.EncryptPinCommand.EncryptPinResult;
import com.newland.me.command.pin.StartPinInputCommand;
import com.newland.me.command.pin.StartPinInputCommand.PinInputNotificationResult;
import com.newland.me.command.pin.StartPinInputCommand.PinInputEventResult;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 密码键盘实现模块
 * 
 */
public class PinInputModule extends AbstractModule implements PinInput {

	private static final int BUFFER_SIZE = 1024;
	/** 用户取消码 */
	private static final int CANCEL_CODE = 6;

	/**
	 *  保存当前的密码输入请求，供 cancelPinInput 取消
	 */
	protected DeviceRequest activeRequest;
	
	DeviceLogger logger = DeviceLoggerFactory
			.getLogger(PinInputModule.class);

	/**
	 * 构造方法
	 */
	public PinInputModule(AbstractDevice mc) {
		super(mc);
	}

	/** {@inheritDoc} */
	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_PININPUT;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isStandardModule() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public String getExModuleType() {
		return null;
	}

	/**
	 * 启动密码输入，同步阻塞方法，等待用户输入密码后（或者异常），返回结果。
	 * 用户取消输入时返回null。
	 */
	@Override
	public PinInputEvent startStandardPinInput(WorkingKey mainkey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountPan, int checkPinMode, byte[] cardNotify,
			boolean enableAbsorbing, String promptText, long timeout,
			TimeUnit timeUnit) {
		PinInputEvent result = null;
		// toSeconds truncates, so 1500 ms becomes 1 second and anything under a second becomes 0;
		// the int cast then drops the high bits of very large values.
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		// Stored before the blocking call so that cancelPinInput, run while this method is still
		// waiting, can reach and cancel this request.
		activeRequest = new StartPinInputCommand(mainkey, keyManageType,
				accountInputType, accountPan, checkPinMode, cardNotify,
				enableAbsorbing, promptText, timeoutSeconds);
		
		// The host waits three seconds longer than the timeout given to the device, e.g. a 30 s
		// entry limit becomes a 33 s wait, leaving room for the device's own timeout reply.
		DeviceResponse r = executeWithTimeout(activeRequest, timeoutSeconds + 3,
				TimeUnit.SECONDS);
		// A null response, a notification-type reply and the CANCEL_CODE return code all yield
		// null, so callers cannot tell these cases apart from the return value.
		if (r == null) {
			result = null;
		} else if (r instanceof PinInputNotificationResult) {
			logger.debug("not support notification using blocking method!");
			result = null;
		} else {
			// Any reply that is neither null nor a notification is taken to be a
			// PinInputEventResult; another response type would make this cast throw
			// ClassCastException.
			PinInputEventResult pinInputEventResult = (PinInputEventResult) r;
			if (CANCEL_CODE == pinInputEventResult.getReturnCode()) {
				logger.debug("user cancel input:return code:"
						+ pinInputEventResult.getReturnCode());
				result = null;
			} else {
				// The event carries the encrypted PIN, the KSN and the input length exactly as the
				// device reported them.
				result = new PinInputEvent(pinInputEventResult.getEncryptedPin(),
						pinInputEventResult.getKsn(), pinInputEventResult.getInputLength());
			}
		}
		return result;
	}

	/** 取消正在进行的密码输入 */
	@Override
	public void cancelPinInput() {
		// The field is copied to a local and cleared before cancel runs, so a second
		// cancelPinInput call finds null and does nothing.
		if (this.activeRequest != null) {
			DeviceRequest request = this.activeRequest;
			this.activeRequest = null;
			request.cancel();
		}
	}

	/**
	 * 加密pinblock，失败时返回null。
	 */
	@Override
	public PinInputResult encryptPIN(WorkingKey mainkey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountPan, byte[] pinblock) {
		PinInputResult result = null;
		EncryptPinResult r = execute(
				new EncryptPinCommand(mainkey, keyManageType,
						accountInputType, accountPan, pinblock));
		// Success only when the status is exactly the one-byte array {0}; a null status, a nonzero
		// byte or a longer array all leave the result null.
		if (Arrays.equals(new byte[] { 0 }, r.getStatus())) {
			result = new PinInputResult(r.getPinBlock(), r.getKsn());
		}
		return result;
	}

	/**
	 * 解密数据
	 */
	@Override
	public byte[] decrypt(WorkingKey dataBlockKey, EncryptType cryptType,
			byte[] inputData, byte[] transInfo) {
		// This body is identical to the EncryptType encrypt overload, so what the device does
		// depends only on the arguments, chiefly cryptType.
		CryptResult result = execute(new EncryptCommand(
				dataBlockKey, cryptType, inputData, transInfo));
		String ansCode = result.getAnswerCode();
		// Comparing from the literal side makes a null answer code count as failure rather than
		// throw NullPointerException.
		if (!"00".equals(ansCode)) {
			throw new DeviceRTException(-103, "decrypt failed: AnswerCode = "
					+ ansCode);
		}

		return result.getData();
	}

	@Override
	public byte[] decrypt(EncryptAlgorithm algorithm,
			WorkingKey dataBlockKey, byte[] inputData, byte[] transInfo) {
        // The low nibble selects the operation: 3 on this decrypt path, or 4 when the key mode is
        // ECB; the encrypt overload uses 1 and 2 in the same places.
        int cryptMode = 3;
        byte modeByte = 0;
		if(algorithm==null) throw new IllegalArgumentException("Encryption algorithm cannot be empty!");
		if(algorithm.getKeyMode()==EncryptAlgorithm.KeyMode.ECB){
			cryptMode = 4;
		}
		// 低4位为加解密模式，高4位为算法类型
		switch(algorithm.getAlgorithm()){
		// Worked example: HANYIN with a non-ECB key gives (1<<4)|3 = 0x13, UMS with ECB gives
		// (3<<4)|4 = 0x34; OR-ing in modeByte adds nothing because it is still 0 here.
		case STANDARD:
			modeByte = (byte) (0<<4|cryptMode| modeByte);
			break;
		case HANYIN:
			modeByte = (byte) (1<<4|cryptMode| modeByte);
			break;
		case DOUBLE_DISPERSE:
			modeByte = (byte) (2<<4|cryptMode| modeByte);
			break;
		case UMS:
			modeByte = (byte) (3<<4|cryptMode| modeByte);
			break;
		// Any other algorithm value is rejected before a command reaches the device.
		default:
			throw new IllegalArgumentException("not support this encryption algorithm!");
		}
		
		// This overload hands EncryptCommand the prepared mode byte instead of an EncryptType.
		CryptResult result = execute(new EncryptCommand(dataBlockKey, modeByte,
				inputData, transInfo));
		String ansCode = result.getAnswerCode();
		if (!"00".equals(ansCode)) {
			throw new DeviceRTException(-103, "encrypt failed: AnswerCode = "
					+ ansCode);
		}

		return result.getData();
	}

	/**
	 * 加密数据
	 */
	@Override
	public byte[] encrypt(WorkingKey dataBlockKey, EncryptType cryptType,
			byte[] inputData, byte[] transInfo) {
		CryptResult result = execute(new EncryptCommand(
				dataBlockKey, cryptType, inputData, transInfo));
		String ansCode = result.getAnswerCode();
		if (!"00".equals(ansCode)) {
			throw new DeviceRTException(-103, "encrypt failed: AnswerCode = "
					+ ansCode);
		}

		return result.getData();
	}



	@Override
	public byte[] encrypt(EncryptAlgorithm algorithm,
			WorkingKey dataBlockKey, byte[] inputData, byte[] transInfo) {
		// Low nibble 1, or 2 for ECB keys; e.g. DOUBLE_DISPERSE with ECB gives (2<<4)|2 = 0x22,
		// and STANDARD without ECB gives 0x01.
		int cryptMode = 1;
		byte modeByte = 0;
		if(algorithm==null) throw new IllegalArgumentException("Encryption algorithm cannot be empty!");
		if(algorithm.getKeyMode()==EncryptAlgorithm.KeyMode.ECB){
			cryptMode = 2;
		}
		// 低4位为加解密模式，高4位为算法类型
		switch(algorithm.getAlgorithm()){
		case STANDARD:
			modeByte = (byte) (0<<4|cryptMode| modeByte);
			break;
		case HANYIN:
			modeByte = (byte) (1<<4|cryptMode| modeByte);
			break;
		case DOUBLE_DISPERSE:
			modeByte = (byte) (2<<4|cryptMode| modeByte);
			break;
		case UMS:
			modeByte = (byte) (3<<4|cryptMode| modeByte);
			break;
		default:
			throw new IllegalArgumentException("not support this encryption algorithm!");
		}
		
		
			CryptResult result = execute(new EncryptCommand(dataBlockKey, modeByte,
					inputData, transInfo));
			String ansCode = result.getAnswerCode();
			// A non-"00" answer raises DeviceRTException -103 with the code in the message;
			// otherwise the device's output bytes are returned.
			if (!"00".equals(ansCode)) {
				throw new DeviceRTException(-103, "encrypt failed: AnswerCode = "
						+ ansCode);
			}
			return result.getData();
	}

	/**
	 * 加载主密钥，返回校验值
	 */
	@Override
	public byte[] loadMainKey(KekUsingType mainkeyType, int destIndex,
			byte[] destKeyData, byte[] checkData, int checkMode) {

		// Main key loading uses a fixed five-second limit that the caller cannot change.
		final long timeout = 5;//秒
		LoadMainKeyResult lmcResult = executeWithTimeout(
				new LoadMainKeyCommand(mainkeyType, destIndex,
						destKeyData, checkData, checkMode), timeout, TimeUnit.SECONDS);
		String ansCode = lmcResult.getAnswerCode();
		if (!"00".equals(ansCode)) {
			throw new DeviceRTException(-103,
					"load main key failed: AnswerCode = " + ansCode);
		}
		// The device's check value is logged in hex and returned for the caller to compare with
		// the value it expects.
		byte[] mainKeyCheckValue = lmcResult.getCheckValue();
		logger.debug("load mk check:"+Dump.getHexDump(mainKeyCheckValue));
		return mainKeyCheckValue;
	}

	/**
	 * 加载公钥
	 */
	@Override
	public LoadPKResultCode loadPublicKey(LoadPKType publicKeyLoadType,
			int publicKeyVersionId, String pkaId, byte[] expireDate,
			byte[] exponent, byte[] publicKeyCheckMode, byte[] modulus) {
		LoadPublicKeyResult lmcResult = execute(
				new LoadPublicKeyCommand(publicKeyLoadType,
						publicKeyVersionId, pkaId, expireDate, exponent,
						publicKeyCheckMode, modulus));
		// With no result object the method returns null; device failure codes come back as a
		// LoadPKResultCode instead of being thrown.
		if (lmcResult != null) {
			return lmcResult.getResultCode();
		}
		return null;
	}

	/**
	 * 加载工作密钥，返回校验值
	 */
	@Override
	public byte[] loadWorkingKey(WorkingKeyType workingkeyType,
			int workeyVersionId, int mainkeyIndex, byte[] workeyContent,
			byte[] workeyCheckData) {
		LoadWorkingKeyResult lwkResult = execute(new LoadWorkingKeyCommand(
				workingkeyType, workeyVersionId, mainkeyIndex, workeyContent,
				workeyCheckData));
		String ansCode = lwkResult.getAnswerCode();
		// Here equals is called on the answer code itself, so a null code throws
		// NullPointerException rather than DeviceRTException.
		if (!ansCode.equals("00")) {
			throw new DeviceRTException(-103, "load working key failed: AnswerCode = " + ansCode);
		}
		
		byte[] workKeyCheckValue = lwkResult.getCheckValue();
		logger.debug("load wk check:"+Dump.getHexDump(workKeyCheckValue));
		return workKeyCheckValue;
	}

	/**
	 * 计算mac
	 */
	@Override
	public MacResult calcMac(MacAlgorithm macAlg,
			KeyManageType workeKeyType, WorkingKey workingKey, byte[] inData) {
		CalcMacResult calcMacResult = execute(new CalcMacCommand(macAlg,
				workeKeyType, workingKey, inData));
		// Any answer code other than "00" throws; the MacResult is taken from the reply without
		// further checks.
		String ansCode = calcMacResult.getAnswerCode();
		if (!"00".equals(ansCode)) {
			throw new DeviceRTException(-103, "calcMac failed: AnswerCode = "
					+ ansCode);
		}
		return calcMacResult.getMacResult();
	}

	@Override
	public void startStandardPinInput(WorkingKey mainkey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountPan, int checkPinMode, byte[] cardNotify,
			boolean enableAbsorbing, String promptText, long timeout,
			TimeUnit timeUnit, DeviceEventListener<PinInputEvent> listener) {
		// Same truncation and three-second margin as the blocking overload, but the listener and
		// converter go to executeAsync instead of this method waiting for the reply.
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		StartPinInputCommand request = new StartPinInputCommand(mainkey, keyManageType,
				accountInputType, accountPan, checkPinMode, cardNotify,
				enableAbsorbing, promptText, timeoutSeconds);
		executeAsync(request, timeoutSeconds + 3,
				TimeUnit.SECONDS, listener,
				new EventConverter<DeviceResponse,PinInputEvent>(){
			@Override
			public PinInputEvent onConvert(DeviceResponse response) {
				// Mirrors the blocking mapping: null, notification replies and the cancel code
				// give null, any other reply becomes a PinInputEvent.
				PinInputEvent result = null;
				if (response == null) {
					result = null;
				} else if (response instanceof PinInputNotificationResult) {
					logger.debug("not support notification using blocking method!");
					result = null;
				} else {
					PinInputEventResult pinInputEventResult = (PinInputEventResult) response;
					if (CANCEL_CODE == pinInputEventResult.getReturnCode()) {
						logger.debug("user cancel input:return code:"
								+ pinInputEventResult.getReturnCode());
						result = null;
					} else {
						result = new PinInputEvent(pinInputEventResult.getEncryptedPin(),
								pinInputEventResult.getKsn(), pinInputEventResult.getInputLength());
					}
				}
				return result;
			}
		});
		// activeRequest is set only after executeAsync returns, so cancelPinInput can reach this
		// request from that point on.
		activeRequest = request;
		
	}

	@Override
	public KSNLoadResult loadIPEK(KSNKeyType ksnKeyType, int index, byte[]ipek_KEY, byte[] ksn,int ipekLen,
			byte[] checkValue) {
		// A null reply gives null; otherwise the device's KSNLoadResult is returned unchecked.
		LoadIpekResult res = execute(new LoadIpekCommand(ksnKeyType, index, ipek_KEY, ksn,ipekLen, checkValue));
		return res != null? res.getLoadResult():null;
	}

}
