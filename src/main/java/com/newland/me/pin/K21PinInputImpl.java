/*
 * Drives a PIN pad by building command objects and passing them to the request methods inherited
 * from PinInputModule, then turning each response into a result or event. MAC data over 1024 bytes
 * is sent as a chain of block commands; otherwise a single command is sent. The key-deletion calls
 * turn any exception into a false return, and the working-key loaders treat any answer code other
 * than "00" as an error. PIN entry comes in one blocking and two listener-based forms. Each form
 * picks the fixed-key command classes when the key management type is FIXED and the standard ones
 * otherwise, and records the command it sent in the inherited activeRequest field.
 */
package com.newland.me.pin;

import com.newland.me.command.mac.CalcMacCommand;
import com.newland.me.command.mac.CalcMacCommand.CalcMacResult;
import com.newland.me.command.mac.CalcMacCommand.MacBlockType;
import com.newland.me.command.pin.request.CommandFactory;
import com.newland.me.command.pin.request.LoadRandomKeyboardCommand;
import com.newland.me.command.pin.request.LoadRandomKeyboardCommand.LoadRandomKeyboardResponse;
import com.newland.me.command.pin.request.LoadWorkingKeyCommand;
import com.newland.me.command.pin.request.LoadWorkingKeyCommand.LoadWorkingKeyResponse;
import com.newland.me.command.pin.request.StartFixedPinInputCommand;
import com.newland.me.command.pin.request.StartFixedPinInputCommand.FixedPinInputResponse;
import com.newland.me.command.pin.request.StartFixedPinInputCommand.FixedPinNotifyResponse;
import com.newland.me.command.pin.request.StartPinInputCommand;
import com.newland.me.command.pin.request.StartPinInputCommand.PinInputResponse;
import com.newland.me.command.pin.request.StartPinInputCommand.PinNotifyResponse;
import com.newland.me.cardreader.K21CardReaderImpl;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDeviceModule.ResponseConverter;
import com.newland.mtypex.BaseDevice;
import com.newland.mtypex.command.CommandResponse;

import java.util.concurrent.TimeUnit;

/**
 * Implements the K21Pininput contract on top of PinInputModule; every device exchange goes through
 * the inherited sendRequest, sendRequestWithTimeout or sendRequestAsync calls.
 */
public class K21PinInputImpl extends PinInputModule implements
		K21Pininput {

	/**
	 * Return code in a PIN input response that every PIN entry path treats as a user cancel,
	 * producing null or an empty event.
	 */
	private static final int USER_CANCEL_CODE = 0x06;
	/**
	 * Return code that only the K21 listener overload maps to a SWIPCARD event; the other
	 * overloads handle it as an ordinary PIN result.
	 */
	private static final int SWIPE_CARD_CODE = 0x0B;
	/**
	 * Return code that only the K21 listener overload maps to an ICCARD event, after first
	 * pointing the card reader at the IC reader.
	 */
	private static final int IC_CARD_CODE = 0x0C;
	/**
	 * Largest number of bytes carried by one CalcMacCommand; calcMac splits longer input into
	 * chunks of this size.
	 */
	private static final int BLOCK_SIZE = 1024;
	/**
	 * Used for the debug messages about cancelled input and ignored notifications.
	 */
	DeviceLogger logger2 = DeviceLoggerFactory.getLogger(K21PinInputImpl.class);

	public K21PinInputImpl(BaseDevice device) {
		super(device);
	}

	/**
	 * Input of at most BLOCK_SIZE bytes, including null and empty, goes as one ONLY_BLOCK command;
	 * longer input goes as FIRST_BLOCK, zero or more NEXT_BLOCKs and one LAST_BLOCK, and only the
	 * final response's MAC and KSN are returned. For 2500 bytes the chunks are 1024 (FIRST), 1024
	 * (NEXT) and 452 (LAST); for exactly 2048 bytes they are 1024 (FIRST) and 1024 (LAST).
	 */
	@Override
	public MacResult calcMac(MacAlgorithm macAlgorithm,
			KeyManageType mainKeyType, WorkingKey workingKey, byte[] data,
			byte[] ivBytes) {
		// data longer than one block is sent in consecutive 1024-byte blocks
		if (data != null && data.length > BLOCK_SIZE) {
			// Only the first pass uses FIRST_BLOCK; later passes choose between NEXT_BLOCK and
			// LAST_BLOCK by the size of what remains.
			boolean firstBlock = true;
			for (;;) {
				byte[] blockData;
				byte[] extData;
				CalcMacCommand cmd;
				if (firstBlock) {
					blockData = new byte[BLOCK_SIZE];
					System.arraycopy(data, 0, blockData, 0, blockData.length);
					firstBlock = false;
					// extData holds everything after the current chunk and becomes data for the
					// next pass, so data always shrinks by 1024 bytes per non-final pass.
					extData = new byte[data.length - blockData.length];
					System.arraycopy(data, blockData.length, extData, 0,
							extData.length);
					cmd = new CalcMacCommand(MacBlockType.FIRST_BLOCK,
							macAlgorithm, mainKeyType, workingKey, blockData);
				} else if (data.length <= BLOCK_SIZE) {
					// 最后一块数据
					blockData = data;
					// The remainder fits in one chunk, so it is sent whole as the last block.
					cmd = new CalcMacCommand(MacBlockType.LAST_BLOCK,
							macAlgorithm, mainKeyType, workingKey, blockData);
					// Emptying data makes extData zero-length, which ends the loop after this
					// block's response is read.
					data = new byte[] {};
					extData = data;
				} else {
					blockData = new byte[BLOCK_SIZE];
					System.arraycopy(data, 0, blockData, 0, blockData.length);
					extData = new byte[data.length - blockData.length];
					System.arraycopy(data, blockData.length, extData, 0,
							extData.length);
					cmd = new CalcMacCommand(MacBlockType.NEXT_BLOCK,
							macAlgorithm, mainKeyType, workingKey, blockData);
				}
				
				// Responses for the first and middle blocks are read only to keep the exchange in
				// order; their MAC values are discarded.
				CalcMacResult result = (CalcMacResult) sendRequest(cmd);
				
				if (extData.length > 0) {
					data = extData;
				} else {
					return new MacResult(result.getMac(), result.getKsn());
				}
			}
		} else {
			// Exactly BLOCK_SIZE bytes also take this path, as does null data, which is passed to
			// the command unchanged.
			CalcMacCommand cmd = new CalcMacCommand(MacBlockType.ONLY_BLOCK,
					macAlgorithm, mainKeyType, workingKey, data);
			CalcMacResult result = (CalcMacResult) sendRequest(cmd);
			return new MacResult(result.getMac(), result.getKsn());
		}
	}

	@Override
	public boolean deleteIndexKey() {
		// Returns true only if the request completed without throwing; any exception, whatever its
		// cause, yields false.
		boolean issuccess = false;
		try {
			sendRequest(CommandFactory.newDeleteIndexKeyCommand());
			issuccess = true;
		} catch (Exception e) {
			return issuccess;
		}
		return issuccess;
	}

	@Override
	public boolean deleteKeyStore() {
		// Same pattern as deleteIndexKey: the exception is swallowed and reported as false.
		boolean issuccess = false;
		try {
			sendRequest(CommandFactory.newCleanKeyStoreCommand());
			issuccess = true;
		} catch (Exception e) {
			return issuccess;
		}
		return issuccess;
	}

	@Override
	public boolean deleteMainKey(int mainKeyIndex) {
		// Any exception from the delete command, including one caused by a bad index, is reported
		// as false rather than thrown.
		boolean issuccess = false;
		try {
			sendRequest(CommandFactory.newDeleteMainKeyCommand(mainKeyIndex));
			issuccess = true;
		} catch (Exception e) {
			return issuccess;
		}
		return issuccess;
	}

	@Override
	public boolean deleteWorkingKey(WorkingKeyType workingKeyType, int index) {
		// Like the other delete calls, success means only that sendRequest returned without an
		// exception.
		boolean issuccess = false;
		try {
			sendRequest(CommandFactory.newDeleteWorkingKeyCommand(workingKeyType,
					index));
			issuccess = true;
		} catch (Exception e) {
			return issuccess;
		}
		return issuccess;
	}

	@Override
	public LoadPKResultCode loadPublicKey(LoadPKType loadPKType,
			int index, String hostKeyParamURI, byte[] param, byte[] signature,
			byte[] pn, byte[] N) {
		throw new UnsupportedOperationException("not support this method yet!");
	}

	@Override
	public byte[] loadRandomKeyboard(KeyboardRandom exceptRandoms) {
		// The KeyboardRandom argument is handed to the command as given, and the keyboard bytes
		// from the response are returned.
		LoadRandomKeyboardCommand loadRandomKeyboardCommand = new LoadRandomKeyboardCommand(
				exceptRandoms);
		LoadRandomKeyboardResponse loadRandomKeyboardResponse = (LoadRandomKeyboardResponse) sendRequest(loadRandomKeyboardCommand);
		return loadRandomKeyboardResponse.getKeyboardData();
	}

	@Override
	public byte[] loadRandomKeyboard(byte[] exceptRandoms) {
		// Wraps the raw bytes in a KeyboardRandom, so this overload sends the same command as the
		// one above.
		LoadRandomKeyboardCommand loadRandomKeyboardCommand = new LoadRandomKeyboardCommand(
				new KeyboardRandom(exceptRandoms));
		LoadRandomKeyboardResponse loadRandomKeyboardResponse = (LoadRandomKeyboardResponse) sendRequest(loadRandomKeyboardCommand);
		return loadRandomKeyboardResponse.getKeyboardData();
	}

	@Override
	public byte[] loadWorkingKey(KeyWorkingMode keyModel,
			WorkingKeyType workingKeyType, int index, int masterKeyIndex,
			byte[] encWorkingKey, byte[] checkVal) {
		// The command carries the caller's working mode; the response's answer code decides
		// between returning the check value and throwing.
		LoadWorkingKeyCommand command = new LoadWorkingKeyCommand(keyModel,
				workingKeyType, index, masterKeyIndex, encWorkingKey, checkVal);
		LoadWorkingKeyResponse rsp = (LoadWorkingKeyResponse) sendRequest(command);
		String answerCode = rsp.getAnswerCode();
		// Any answer code other than "00" becomes a DeviceRTException with code -103 that includes
		// the received code in its message.
		if (!answerCode.equals("00")) {
			throw new DeviceRTException(
					-103,
					"load working key failed: AnswerCode = " + answerCode);
		}
		return rsp.getCheckValue();
	}

	@Override
	public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int index,
			int masterKeyIndex, byte[] encWorkingKey, byte[] checkVal) {
		// Same as the overload above with the working mode fixed to KeyWorkingMode.ENCRYPT.
		LoadWorkingKeyCommand command = new LoadWorkingKeyCommand(
				KeyWorkingMode.ENCRYPT, workingKeyType, index, masterKeyIndex,
				encWorkingKey, checkVal);
		LoadWorkingKeyResponse rsp = (LoadWorkingKeyResponse) sendRequest(command);
		String answerCode = rsp.getAnswerCode();
		// Failure is reported the same way: code -103 with the answer code in the message.
		if (!answerCode.equals("00")) {
			throw new DeviceRTException(
					-103,
					"load working key failed: AnswerCode = " + answerCode);
		}
		return rsp.getCheckValue();
	}

	@Override
	public PinInputEvent startStandardPinInput(WorkingKey workingKey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountNo, int maxLen, byte[] validnum,
			boolean returnDirectly, String prompt4UIDevice, long timeout,
			TimeUnit timeUnit) {

		// toSeconds truncates, so 1500 ms becomes 1 second for the device, and 4 seconds once the
		// margin below is added.
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		// give the connection a few seconds more than the input itself
		int connTimeoutSeconds = timeoutSeconds + 3;

		// Returns null on a null response, a notification response or a user cancel; only a
		// completed entry yields a PinInputEvent.
		CommandResponse rsp;
		// FIXED key management uses the fixed-key command and response classes; every other type
		// uses the standard ones.
		if (KeyManageType.FIXED.equals(keyManageType)) {
			StartFixedPinInputCommand fixedPinInputCommand = new StartFixedPinInputCommand(
					workingKey, keyManageType, accountInputType, accountNo,
					maxLen, validnum,
					returnDirectly ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt4UIDevice,
					timeoutSeconds, null, null, null);
			// Here activeRequest is set before the blocking send; the listener overloads set it
			// only after sendRequestAsync has been called.
			this.activeRequest = fixedPinInputCommand;
			rsp = sendRequestWithTimeout(fixedPinInputCommand, connTimeoutSeconds,
					TimeUnit.SECONDS);

			if (rsp == null) {
				return null;
			}
			// A blocking call returns a single response, so a keypress notification cannot be
			// passed on and is reported as null.
			if (rsp instanceof FixedPinNotifyResponse) {
				logger2.debug("not support notification using blocking method!");
				return null;
			} else {
				FixedPinInputResponse response = (FixedPinInputResponse) rsp;
				// A cancel also comes back as null, so callers cannot tell it apart from a missing
				// or notification response.
				if (USER_CANCEL_CODE == response.getReturnCode()) { // cancel
					logger2.debug("user cancel input:return code:"
							+ response.getReturnCode());
					return null;
				}
				// Any return code other than the cancel code is treated as success and passed on
				// as input length, PIN block and KSN.
				return new PinInputEvent(response.getInputLength(), response.getPinBlock(),
						response.getKsn());
			}
		} else {
			// Same flow as the fixed branch, using the standard command and response classes.
			StartPinInputCommand pinInputCommand = new StartPinInputCommand(
					workingKey, keyManageType, accountInputType, accountNo,
					maxLen, validnum,
					returnDirectly ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt4UIDevice,
					timeoutSeconds, null, null, null);
			
			this.activeRequest = pinInputCommand;
			rsp = sendRequestWithTimeout(pinInputCommand, connTimeoutSeconds,
					TimeUnit.SECONDS);
			if (rsp == null) {
				return null;
			}
			// Notifications are dropped here for the same reason as in the fixed branch.
			if (rsp instanceof PinNotifyResponse) {
				logger2.debug("not support notification using blocking method!");
				return null;
			} else {
				// Any return code except USER_CANCEL_CODE produces a PinInputEvent from the
				// response fields.
				PinInputResponse response = (PinInputResponse) rsp;
				if (USER_CANCEL_CODE == response.getReturnCode()) { // cancel
					logger2.debug("user cancel input:return code:"
							+ response.getReturnCode());
					return null;
				}
				return new PinInputEvent(response.getInputLength(), response.getPinBlock(),
						response.getKsn());
			}
		}
	}

	/**
	 * Listener form: the call returns once the request is queued, and each response reaches the
	 * listener through the converter built below.
	 */
	@Override
	public void startStandardPinInput(WorkingKey workingKey,
			KeyManageType keyManageType, AccountInputType accountInputType,
			String accountNo, int maxLen, byte[] validnum,
			boolean returnDirectly, String prompt4UIDevice, long timeout,
			TimeUnit timeUnit, DeviceEventListener<PinInputEvent> listener) {

		// Same truncating conversion and 3-second connection margin as the blocking overload.
		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		int connTimeoutSeconds = timeoutSeconds + 3;

		if (KeyManageType.FIXED.equals(keyManageType)) {
			final StartFixedPinInputCommand fixedPinInputCommand = new StartFixedPinInputCommand(
					workingKey, keyManageType, accountInputType, accountNo,
					maxLen, validnum,
					returnDirectly ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt4UIDevice,
					timeoutSeconds, null, null, null);

			// The anonymous converter maps a 0x0d notification to ENTER, 0x0a to BACKSPACE and any
			// other code to an error event showing the code in hex.
			sendRequestAsync(fixedPinInputCommand,
					connTimeoutSeconds, TimeUnit.SECONDS, listener,
					new ResponseConverter() {

						public PinInputEvent toPinInputEvent(
								CommandResponse blockingRsp) {
							try {
								// A null result from checkResponse becomes an empty PinInputEvent,
								// the same event produced for a user cancel.
								CommandResponse response = checkResponse(blockingRsp);
								if (response ==null) {
									return new PinInputEvent();
								}
								if (response instanceof FixedPinNotifyResponse) {
									FixedPinNotifyResponse notifyResponse = (FixedPinNotifyResponse) response;
									if (notifyResponse.getNotifyCode() == 0x0d) {
										return new PinInputEvent(
												PinInputEvent.NotifyStep.ENTER);
									} else if (notifyResponse.getNotifyCode() == 0x0a) {
										return new PinInputEvent(
												PinInputEvent.NotifyStep.BACKSPACE);
									} else {
										return new PinInputEvent(
												new DeviceInvokeException(
														"unknown notification type!"
																+ Dump.getHexDump(new byte[] { (byte) notifyResponse
																		.getNotifyCode() })));
									}
								}

								// Reached only when the response is not a notification, so it is
								// taken to be the final PIN result.
								FixedPinInputResponse pinInputResponse = (FixedPinInputResponse) response;
								if (USER_CANCEL_CODE == pinInputResponse.getReturnCode()) { 
									logger2.debug("user cancel input:return code:"
											+ pinInputResponse.getReturnCode());
									return new PinInputEvent();
								}
								return new PinInputEvent(
										pinInputResponse.getInputLength(),
										pinInputResponse.getPinBlock(),
										pinInputResponse.getKsn());

							} catch (Exception e) {
								// Any exception, including a failed cast or one raised by
								// checkResponse, is delivered to the listener as an error event
								// instead of being thrown.
								return new PinInputEvent(e);
							}
						}

						// toEvent is the method the ResponseConverter contract exposes; it only
						// delegates to the typed conversion above.
						@Override
						public DeviceEvent toEvent(
								CommandResponse resp) {
							return toPinInputEvent(resp);
						}

					});
			// The command is recorded as active only after sendRequestAsync has been called with
			// it.
			this.activeRequest = fixedPinInputCommand;

		} else {
			final StartPinInputCommand pPinInputCommand = new StartPinInputCommand(
					workingKey, keyManageType, accountInputType, accountNo,
					maxLen, validnum,
					returnDirectly ? PinConfirmType.ENABLE_ENTER
							: PinConfirmType.DISABLE_ENTER, prompt4UIDevice,
					timeoutSeconds, null, null, null);
			// The converter mirrors the fixed-key one but checks for PinNotifyResponse and casts
			// to PinInputResponse.
			sendRequestAsync(pPinInputCommand,
					connTimeoutSeconds, TimeUnit.SECONDS, listener,
					new ResponseConverter() {

						public PinInputEvent toPinInputEvent(
								CommandResponse blockingRsp) {
							try {
								CommandResponse response = checkResponse(blockingRsp);
								// As in the fixed branch, a null from checkResponse produces an
								// empty event.
								if (response == null) {
									return new PinInputEvent();
								}
								if (response instanceof PinNotifyResponse) {
									PinNotifyResponse notifyResponse = (PinNotifyResponse) response;
									if (notifyResponse.getNotifyCode() == 0x0d) {
										return new PinInputEvent(
												PinInputEvent.NotifyStep.ENTER);
									} else if (notifyResponse.getNotifyCode() == 0x0a) {
										return new PinInputEvent(
												PinInputEvent.NotifyStep.BACKSPACE);
									} else {
										return new PinInputEvent(
												new DeviceInvokeException(
														"unknown notification type!"
																+ Dump.getHexDump(new byte[] { (byte) notifyResponse
																		.getNotifyCode() })));
									}
								}

								// A completed entry returns length, PIN block and KSN; a cancel
								// returns an empty event.
								PinInputResponse pinInputResponse = (PinInputResponse) response;
								if (USER_CANCEL_CODE == pinInputResponse.getReturnCode()) { // cancel
									logger2.debug("user cancel input:return code:"
											+ pinInputResponse.getReturnCode());
									return new PinInputEvent();
								}
								return new PinInputEvent(
										pinInputResponse.getInputLength(),
										pinInputResponse.getPinBlock(),
										pinInputResponse.getKsn());

							} catch (Exception e) {
								// Exceptions are turned into error events so the listener always
								// gets an event.
								return new PinInputEvent(e);
							}
						}

						@Override
						public DeviceEvent toEvent(CommandResponse resp) {
							return toPinInputEvent(resp);
						}

					});
			// Recorded after the async send, as in the fixed branch.
			this.activeRequest = pPinInputCommand;

		}
	}

	/**
	 * K21 listener form: in the command constructors exceptRandoms takes the position validnum has
	 * in the other overloads, validnum goes last, and tpkID, confirmType, keySoundParams and
	 * monitors fill positions that the other overloads leave null or derive from returnDirectly.
	 */
	@Override
	public void startStandardPinInput(String tpkID,
			WorkingKey workingKey, KeyManageType keyManageType,
			AccountInputType accountInputType, String accountNo, int maxLen,
			byte[] validnum, byte[] exceptRandoms, PinConfirmType confirmType,
			long timeout, TimeUnit timeUnit, KeySoundParams keySoundParams,
			PeripheralMonitor[] monitors,
			DeviceEventListener<K21PininutEvent> listener) {

		int timeoutSeconds = (int) timeUnit.toSeconds(timeout);
		int connTimeoutSeconds = timeoutSeconds + 3;
		// An account number is required unless the input type is UNUSE_ACCOUNT; otherwise the call
		// throws DeviceRTException -113 before anything is sent.
		if (accountNo == null && accountInputType !=AccountInputType.UNUSE_ACCOUNT) {
			throw new DeviceRTException(-113,
					"startstandardPininput failed:acctSymbol is null");
		}
		if (KeyManageType.FIXED.equals(keyManageType)) {
			// confirmType is passed through directly rather than being derived from a
			// returnDirectly flag.
			final StartFixedPinInputCommand fixedPinInputCommand = new StartFixedPinInputCommand(
					workingKey, keyManageType, accountInputType, accountNo,
					maxLen, exceptRandoms, confirmType, tpkID,
					timeoutSeconds, keySoundParams, monitors,
					validnum);

			sendRequestAsync(fixedPinInputCommand,
					connTimeoutSeconds, TimeUnit.SECONDS, listener,
					new ResponseConverter() {

						public K21PininutEvent toK21PinInputEvent(
								CommandResponse blockingRsp) {
							try {
								// A null from checkResponse yields an empty K21PininutEvent, the
								// same event produced for a cancel.
								CommandResponse response = checkResponse(blockingRsp);
								if (response == null) {
									return new K21PininutEvent();
								}
								if (response instanceof FixedPinNotifyResponse) {
									FixedPinNotifyResponse notifyResponse = (FixedPinNotifyResponse) response;
									// Notification handling matches the other listener overload:
									// 0x0d is ENTER, 0x0a is BACKSPACE, and any other code becomes
									// an error event.
									if (notifyResponse.getNotifyCode() == 0x0d) {
										return new K21PininutEvent(
												PinInputEvent.NotifyStep.ENTER);
									} else if (notifyResponse.getNotifyCode() == 0x0a) {
										return new K21PininutEvent(
												PinInputEvent.NotifyStep.BACKSPACE);
									} else {
										return new K21PininutEvent(
												new DeviceInvokeException(
														"unknown notification type!"
																+ Dump.getHexDump(new byte[] { (byte) notifyResponse
																		.getNotifyCode() })));
									}
								}

								FixedPinInputResponse pinInputResponse = (FixedPinInputResponse) response;
								// Return codes are checked in order: cancel first, then swipe,
								// then IC card; any other code is treated as a completed PIN
								// entry.
								if (USER_CANCEL_CODE == pinInputResponse.getReturnCode()) { // cancel
									logger2.debug("user cancel input:return code:"
											+ pinInputResponse.getReturnCode());
									return new K21PininutEvent();
								} else if (SWIPE_CARD_CODE == pinInputResponse
										.getReturnCode()) {
									// A swipe result carries input length -1 with null PIN block
									// and KSN, because no PIN was entered.
									return new K21PininutEvent(
											K21PininutEvent.PinState.SWIPCARD,
											-1, null, null);
								} else if (IC_CARD_CODE == pinInputResponse
										.getReturnCode()) {
									// Before an ICCARD event goes out, the card reader module is
									// cast to K21CardReaderImpl and told the IC card reader was
									// the last reader type; if that cast fails, the catch below
									// turns the exception into an error event.
									K21CardReaderImpl cardReader = (K21CardReaderImpl) getOwner()
											.getStandardModule(
													ModuleType.COMMON_CARDREADER);
									cardReader
											.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
									return new K21PininutEvent(
											K21PininutEvent.PinState.ICCARD, -1,
											null, null);
								}
								// A successful entry carries the device's input length, PIN block
								// and KSN.
								return new K21PininutEvent(pinInputResponse.getInputLength(),
										pinInputResponse.getPinBlock(),
										pinInputResponse.getKsn());

							} catch (Exception e) {
								// Every exception, including one from the card reader lookup,
								// reaches the listener as an error event.
								return new K21PininutEvent(e);
							}
						}

						@Override
						public DeviceEvent toEvent(
								CommandResponse resp) {
							// Delegates to the typed conversion so the listener receives
							// K21PininutEvent instances.
							return toK21PinInputEvent(resp);
						}

					});
			// Recorded after the async send, as in the other listener overload.
			this.activeRequest = fixedPinInputCommand;

		} else {

			// Standard-key counterpart of the fixed branch, with the same argument order,
			// including validnum last.
			final StartPinInputCommand pinInputCommand = new StartPinInputCommand(
					workingKey, keyManageType, accountInputType, accountNo,
					maxLen, exceptRandoms, confirmType, tpkID,
					timeoutSeconds, keySoundParams, monitors,
					validnum);

			sendRequestAsync(pinInputCommand,
					connTimeoutSeconds, TimeUnit.SECONDS, listener,
					new ResponseConverter() {

						public K21PininutEvent toK21PinInputEvent(
								CommandResponse blockingRsp) {
							try {
								CommandResponse response = checkResponse(blockingRsp);
								if (response == null) {
									return new K21PininutEvent();
								}
								// Notifications are mapped to ENTER, BACKSPACE or an error event
								// exactly as in the fixed branch.
								if (response instanceof PinNotifyResponse) {
									PinNotifyResponse notifyResponse = (PinNotifyResponse) response;
									if (notifyResponse.getNotifyCode() == 0x0d) {
										return new K21PininutEvent(
												PinInputEvent.NotifyStep.ENTER);
									} else if (notifyResponse.getNotifyCode() == 0x0a) {
										return new K21PininutEvent(
												PinInputEvent.NotifyStep.BACKSPACE);
									} else {
										return new K21PininutEvent(
												new DeviceInvokeException(
														"unknown notification type!"
																+ Dump.getHexDump(new byte[] { (byte) notifyResponse
																		.getNotifyCode() })));
									}
								}

								PinInputResponse pinInputResponse = (PinInputResponse) response;
								// Same order of return-code checks as the fixed branch: cancel,
								// swipe, IC card, then success.
								if (USER_CANCEL_CODE == pinInputResponse.getReturnCode()) { // cancel
									logger2.debug("user cancel input:return code:"
											+ pinInputResponse.getReturnCode());
									return new K21PininutEvent();
								} else if (SWIPE_CARD_CODE == pinInputResponse
										.getReturnCode()) {
									return new K21PininutEvent(
											K21PininutEvent.PinState.SWIPCARD,
											-1, null, null);
								} else if (IC_CARD_CODE == pinInputResponse
										.getReturnCode()) {
									// Sets the card reader's last reader types to the IC reader
									// before reporting ICCARD, as in the fixed branch.
									K21CardReaderImpl cardReader = (K21CardReaderImpl) getOwner()
											.getStandardModule(
													ModuleType.COMMON_CARDREADER);
									cardReader
											.setLastReaderTypes(new ModuleType[] { ModuleType.COMMON_ICCARDREADER });
									return new K21PininutEvent(
											K21PininutEvent.PinState.ICCARD, -1,
											null, null);
								}
								// Any other return code is treated as a finished entry and passed
								// on as length, block and KSN.
								return new K21PininutEvent(pinInputResponse.getInputLength(),
										pinInputResponse.getPinBlock(),
										pinInputResponse.getKsn());

							} catch (Exception e) {
								// Conversion failures are delivered to the listener as error
								// events rather than thrown.
								return new K21PininutEvent(e);
							}
						}

						@Override
						public DeviceEvent toEvent(CommandResponse resp) {
							return toK21PinInputEvent(resp);
						}

					});
			// The standard command becomes the active request once the async send is under way.
			this.activeRequest = pinInputCommand;

		}
	}
}
