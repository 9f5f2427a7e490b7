/*
 * Drives the contactless (qPBOC) card-payment state machine one message code at a time on a looper
 * thread. Each step reads the transaction's shared state through the outer QpbocTransaction (its
 * dataStore, emvCore, reversal flag and controller), queries EMV tag data from the core, and
 * either reports an outcome through ResultNotifier or posts the next message code to the handler
 * returned by outer.getHandler(). Most paths end by posting code 1, which releases the card
 * device, turns the LED off and beeps twice on failure. Fallback and magnetic-stripe interruptions
 * are handed to a PbocController, and any exception thrown while handling a message is reported as
 * a generic PBOC error.
 */
package com.renletro.emv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.intent.EcBalanceBuilder;
import com.renletro.intent.IcRequestBuilder;
import com.renletro.intent.IcResultBuilder;
import com.renletro.intent.OnlineResponse;
import com.renletro.intent.PaymentConfig;
import com.renletro.intent.TransLogBuilder;
import com.renletro.emv2.AppConfig;
import com.renletro.emv2.ByteUtil;
import com.renletro.emv2.CardUtil;
import com.renletro.emv2.HexUtil2;
import com.renletro.emv2.HexUtil3;
import com.renletro.emv2.PosHelper;
import com.renletro.hardware.ServiceManager2;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Steps can run only one at a time, because each message is handled in full on the looper this
 * handler was built with.
 */
class EmvTransactionHandler extends Handler {

	/**
	 * Shared transaction context: every case reads and writes the outer dataStore, emvCore,
	 * reversalPending flag, reversalData controller and paymentConfig, so each step depends on
	 * what earlier steps left there.
	 */
	final QpbocTransaction outer;

	/**
	 * The looper fixes the thread on which every step runs, including the blocking sleep in the
	 * finish step.
	 */
	EmvTransactionHandler(QpbocTransaction outer, Looper looper) {
		super(looper);
		this.outer = outer;
	}

	@SuppressLint ("HandlerLeak") @Override
	public void handleMessage(Message msg) {
		// Fetched again for each message and used only for the LED and beeper calls.
		PosAccessoryManager posAccessoryManager = PosAccessoryManager
				.getDefault();
		// Any exception from any step, including a failed tag parse, drops to the catch below and
		// is reported as code 0xFF11.
		try {
			switch (msg.what) {
				// First step after card processing: it maps the stored process result to the next
				// message. A result of -2 goes to fallback (14), -3 goes to the magnetic-stripe
				// case (15), and 0 posts nothing.
				case 0: {
					int ret = outer.app.dataStore.getProcessResult();
					if (ret == -2) {
						outer.getHandler().sendEmptyMessage(14);
					} else if (ret == -3) {
						outer.getHandler().sendEmptyMessage(15);
					} else if (ret == -5) {
						// Only an application whose tag 0x4F starts with this exact eight-byte
						// value is failed with the lack-of-balance message; any other application
						// goes on to the qPBOC step with a reversal marked pending.
						if ("A000000333010106".equals(ByteUtil.toHexString(
								outer.emvCore.EmvGetTlvData(0x4F), 0, 8))) {
							outer.app.dataStore.setMessage(LanguageUtils.getInstance()
									.selectText("余额不足", "Lack of balance"));
							outer.app.dataStore.setResultCode(-1);
							outer.getHandler().sendEmptyMessage(1);
						} else {
							outer.getHandler().sendEmptyMessage(9);
							outer.app.dataStore.setFlowType(2);
							// With this flag set, the CVM step (7) no longer moves to the
							// online-request step 21.
							outer.reversalPending = true;
						}
					} else if (ret == -6) {
						// 拒绝
						outer.app.dataStore.setMessage(LanguageUtils.getInstance()
								.selectText("该卡被列入黑名单", "The card was blacklisted"));
						outer.app.dataStore.setResultCode(-1);
						outer.getHandler().sendEmptyMessage(1);
					} else if (ret != 0) {
						outer.app.dataStore.setMessage(LanguageUtils.getInstance()
								.selectText("请选择其他界面", "Please select other interfaces"));
						outer.app.dataStore.setResultCode(-1);
						outer.getHandler().sendEmptyMessage(1);
					}
					break;
				}
				// Final step of every path: it releases the card device and switches the LED off
				// before the result code is inspected.
				case 1:
                    outer.emvCore.EmvDevRelease();
					posAccessoryManager.setLed(240, false);

					int flag = outer.app.dataStore.getResultCode();
					// A negative result code gives two 500 ms beeps separated by a 200 ms sleep.
					// The sleep blocks this handler's looper thread while it runs.
					if (flag < 0) {
						posAccessoryManager.setBeep(true, 1500, 500);
						try {
							Thread.currentThread();
							Thread.sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}
						posAccessoryManager.setBeep(true, 1500, 500);
					}
					break;

				// The process result is copied into the result code before the switch, so even the
				// retry paths (9 and 10) leave the raw code in the dataStore.
				case 4: {
					Logger.logInfo(getClass(), "TODOTERMPROCES");
					int retProcess = outer.app.dataStore.getProcessResult();
					outer.app.dataStore.setResultCode(retProcess);
					switch (retProcess) {
						case -70008:
							outer.getHandler().sendEmptyMessage(9);
							break;
						case -70009:
							outer.getHandler().sendEmptyMessage(10);
							break;
						default:
							outer.app.dataStore.setMessage(LanguageUtils.getInstance()
									.selectText("交易失败", "Transaction failure"));
                            outer.emvCore.EmvDevRelease();
							outer.getHandler().sendEmptyMessageDelayed(1, 10);
							break;
					}
					break;
				}
				// Offline data-authentication step: a result of 0 completes the transaction
				// offline, and any other value moves to the offline-to-online decision in step 12.
				case 5: {
					Logger.logInfo(getClass(), "TODOFDDA");
					int retCode = outer.app.dataStore.getProcessResult();
					Logger.logInfo(getClass(), "QPbocFdda return: " + retCode);

					if (retCode == 0) {
						long lBalance = outer.emvCore
								.QPbocGetAvailableOffSpdAmt();
						outer.app.dataStore.setBalance("" + lBalance);

						// Only whether tag 0x9F74 is present decides the offline-completed flag;
						// its contents are not read.
						byte[] byTc = outer.emvCore.EmvGetTlvData((short) 0x9F74);
						if (byTc != null) {
							outer.app.dataStore.setOfflineCompleted(true);// 脱机完成
						} else {
							outer.app.dataStore.setOfflineCompleted(false);// 脱机未完成
						}
						outer.app.dataStore.setMessage(LanguageUtils.getInstance().selectText(
								"交易成功", "A successful deal"));// 成功

						outer.app.dataStore.setResultCode(0);

						outer.getHandler().sendEmptyMessageDelayed(1, 0);// 完结交易
					} else {
						outer.getHandler().sendEmptyMessageDelayed(12, 0);// 转联机
					}
					break;
				}
				// Success step: it releases the device before the balance is read, then finishes
				// through step 1 after 10 ms.
				case 6: {
					outer.emvCore.EmvDevRelease();// 释放硬件资源
					outer.app.dataStore.setMessage(LanguageUtils.getInstance().selectText("交易成功",
							"A successful deal"));// 成功
					outer.app.dataStore.setResultCode(0);

					long lBalance = outer.emvCore.QPbocGetAvailableOffSpdAmt();
					// The value -1 from QPbocGetAvailableOffSpdAmt is treated as no balance, so
					// the stored balance is left unchanged in that case.
					if (lBalance != -1) {
						outer.app.dataStore.setBalance("" + lBalance);
					}
					outer.getHandler().sendEmptyMessageDelayed(1, 10);
					break;
				}
				// The CVM result is always reported to the PBOC service first; a failure to report
				// is only printed and does not stop the step.
				case 7: { // TODOCVM
					int retCvm = outer.emvCore.QPbocDoCvm();
					Logger.logInfo(getClass(), "TODOCVM");
					Logger.logInfo(getClass(), "ret = " + retCvm);

					try {
						ServiceManager2.getInstance().getPbocService()
								.reportResult(retCvm);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The step goes online (21) only when the result is not -70005 and no reversal
					// is pending. Otherwise a negative result, including -70005, reports invalid
					// PIN input (0x302). A non-negative result with a reversal pending raises the
					// PIN-pad notification, and only when the PIN pad is enabled.
					if (retCvm != -70005 && !outer.reversalPending) {
                        outer.getHandler().sendEmptyMessage(21);// 联机
					} else if (retCvm < 0) {// 无有效输入pin
						Logger.logInfo(getClass(), "输入联机pin失败");
						Intent mIntent = new Intent();
						mIntent.putExtra("state", "PBOC");
						mIntent.putExtra("code", 0x302);// 无效输入
						ResultNotifier.getInstance().notifyResult(
								0, mIntent);
					} else {
						if (outer.app.dataStore.isPinPadEnabled()) {
							ResultNotifier.getInstance().notifyResult(
									6,
									true, 3);
						}
					}
					break;
				}
				// Handles the host reply stored in outer.resultIntent: it builds the
				// offline-balance message, then reports either an IC result with tag data or a
				// failure, and always finishes through step 1.
				case 8: { // TODOSENDFINALREQ
					Logger.logInfo(getClass(), "TOSENDFINALREQ");
					OnlineResponse outResponse = new OnlineResponse(
							outer.resultIntent);
					String rspCode = outResponse.getRespCode();

					Logger.logInfo(getClass(), "PosRspCode = " + rspCode);

					Logger.logInfo(getClass(), "联机后处理---1");
					// The codes 00, 10, 11, A2, A4, A5 and A6 are all normalized to "00" and take
					// the success branch below. The code 01 and any other code leave rspCode
					// unchanged and are reported as 0x204.
					if ("01".equals(rspCode)) {
						byte[] data = outer.emvCore.EmvGetTlvData(0x5A);
						new String(data, 0, data.length);
					} else if ("00".equals(rspCode) || "10".equals(rspCode)
							|| "11".equals(rspCode)) {
						rspCode = "00";
					} else if ("A2".equals(rspCode) || "A4".equals(rspCode)
							|| "A5".equals(rspCode) || "A6".equals(rspCode)) {
						rspCode = "00";
					}

					// The balance is in minor units and is divided by 100 for display; for example
					// 1250 is shown as 12.5. The result code set here is overwritten only by step
					// 1 reading it, not by the branches below.
					long lBalance = outer.emvCore.QPbocGetAvailableOffSpdAmt();
					if (lBalance != -1) {
						outer.app.dataStore
								.setMessage(LanguageUtils
										.getInstance()
										.selectText(
												"可用脱机消余额:" + lBalance / 100.0
														+ "元",
												"The unbalance can be used offline:"
														+ lBalance / 100.0
														+ "yuan"));
						outer.app.dataStore.setResultCode(0);
					} else {
						outer.app.dataStore
								.setMessage(LanguageUtils.getInstance().selectText(
										"获取可用脱机消余额失败",
										"Obtain the available offline cancellation balance failed"));
						outer.app.dataStore.setResultCode(-1);
					}

					// Collects the same set of EMV tags as the ARQC path in step 9; each tag that
					// is absent leaves its extra null in the intent.
					if (rspCode == "00") {
						String sTC = null, sAid = null, sATC = null, sTVR = null, sTSI = null, sAPPLABEL = null, sAPN = null, sIAD = null, sAIP = null, sCSN = null, sUnprNum = null, sCvm = null, sTerm_Cap = null;
						byte[] byTag = outer.emvCore.EmvGetTlvData(0x95);
						if (byTag != null) {
							sTVR = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData(0x9B);
						if (byTag != null) {
							sTSI = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F26);
						if (byTag != null) {
							sTC = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData(0x84);
						if (byTag != null) {
							sAid = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F36);
						if (byTag != null) {
							sATC = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData(0x50);
						String tvpar = null;
						// The application label and tag 0xFF21 are decoded as GBK text rather than
						// hex. If the charset is unsupported, the value stays null and the
						// exception is only printed.
						try {
							if (byTag != null) {
								tvpar = new String(byTag, "GBK");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						sAPPLABEL = tvpar;
						byTag = outer.emvCore.EmvGetTlvData((short) 0xFF21);
						tvpar = null;
						try {
							if (byTag != null) {
								tvpar = new String(byTag, "GBK");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						sAPN = tvpar;
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F10);
						if (byTag != null) {
							sIAD = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData(0x82);
						if (byTag != null) {
							sAIP = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData(0x5F34);
						if (byTag != null) {
							sCSN = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F37);
						if (byTag != null) {
							sUnprNum = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F34);
						if (byTag != null) {
							sCvm = ByteUtil.toHexString(byTag, 0, byTag.length);
						}
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F33);
						if (byTag != null) {
							sTerm_Cap = ByteUtil.toHexString(byTag, 0, byTag.length);
						}

						Intent intent = new Intent();
						intent.putExtra("TC", sTC);
						intent.putExtra("TVR", sTVR);
						intent.putExtra("AID", sAid);
						intent.putExtra("ATC", sATC);
						intent.putExtra("TSI", sTSI);
						intent.putExtra("APP_LABEL", sAPPLABEL);
						intent.putExtra("APN", sAPN);
						intent.putExtra("IAD", sIAD);
						intent.putExtra("AIP", sAIP);
						intent.putExtra("CSN", sCSN);
						intent.putExtra("Unpr Num", sUnprNum);
						intent.putExtra("CVMR", sCvm);
						intent.putExtra("Term Cap", sTerm_Cap);

						IcResultBuilder icResultBuilder = new IcResultBuilder(
								intent);

						icResultBuilder.setResult(0);


						// Only the first eight bytes of tag 0x9F26 are put into the TC field,
						// while the TC extra above holds the whole tag.
						byTag = outer.emvCore.EmvGetTlvData((short) 0x9F26);
						if (byTag != null) {
							Logger.logError(getClass(), "0x9F26[outdata]:" + byTag);
							icResultBuilder.setTcData(ByteUtil.toHexString(
									byTag, 0, 8));
						}


						Logger.logError(getClass(), "[getIssuerScript]:"
								+ outer.app.dataStore.getTlvData());
						// Issuer-script bytes left in the dataStore by earlier processing are
						// attached as hex only when present.
						if (outer.app.dataStore.getTlvData() != null) {
							icResultBuilder.setScriptData(ByteUtil.toHexString(
									outer.app.dataStore.getTlvData(), 0,
									outer.app.dataStore.getTlvData().length));
						}
						Logger.logError(getClass(), "onTransactionResult----11");

						Logger.logError(getClass(), "onTransactionResult----22");
						// The reversal field is always attached on this path, built by
						// buildReverseF55 from the current core state.
						byte[] reversalData = outer.buildReverseF55();
						Logger.logError(getClass(), "onTransactionResult----33");
						icResultBuilder.setReversalData(ByteUtil.toHexString(reversalData, 0, reversalData.length));
						Logger.logError(getClass(), "onTransactionResult----44");

						ResultNotifier.getInstance().notifyResult(
								8,
								0x201, icResultBuilder.getIntent());

					} else {
						// Every code that did not normalize to "00" is reported as 0x204 with no
						// intent.
						ResultNotifier.getInstance().notifyResult(
								8,
								0x204, null);
					}
					outer.getHandler().sendEmptyMessageDelayed(1,
							10);// 完结交易
					break;
				}
				// The step that follows card reading; it dispatches on the transaction type first
				// and then on the qPBOC process result.
				case 9: { // TODOQPBOCTRANS
					Logger.logInfo(getClass(), "TODOQPBOCTRANS");
					int retCode = outer.app.dataStore.getProcessResult();

					// Types 280 and 281 go straight to the balance step (20) and the
					// transaction-log step (22); the return skips the result switch and the
					// trailing break.
					if (outer.app.dataStore.getTransactionType() == 280) {
												
						outer.getHandler().sendEmptyMessage(20);
						
						return;
					} else if(outer.app.dataStore.getTransactionType() == 281) {
						outer.getHandler().sendEmptyMessage(22);
						return;
					}

					switch (retCode) {
						// The device is released before the balance is read, and the balance is
						// only logged here, never stored.
						case 0: {// 拒绝
                            outer.emvCore.EmvDevRelease();
							Logger.logInfo(getClass(), "trans denil");
							long lBalance = outer.emvCore
									.QPbocGetAvailableOffSpdAmt();
							if (lBalance != -1) {
								Logger.logError(QpbocTransaction.class,
										"可用脱机消余额: " + lBalance);
							}

							outer.app.dataStore.setMessage(LanguageUtils.getInstance()
									.selectText("交易拒绝", "Transaction declined to"));
							outer.app.dataStore.setResultCode(-1);
							outer.getHandler().sendEmptyMessageDelayed(1,
									10);// 完结交易
							break;
						}
						// Result 1 reads the record data. That result, after it is reported to the
						// PBOC service, picks the next step: 80 goes to fallback, 81 to the
						// magnetic-stripe step, 0 beeps and moves to step 5, and anything else
						// fails the transaction.
						case 1: {
							Logger.logInfo(getClass(), "AC_TC");
							retCode = outer.emvCore.QPbocDoCvm();

							retCode = outer.emvCore.QPbocReadRecordData();
                            outer.emvCore.EmvDevRelease();
							Logger.logInfo(getClass(),
									"QPbocReadRecordData return :" + retCode);
							try {
								ServiceManager2.getInstance().getPbocService()
										.reportResult(retCode);
							} catch (Exception e) {
								e.printStackTrace();
							}

								if (retCode == 80) {
									outer.getHandler().sendEmptyMessageDelayed(14, 10);
								} else if (retCode == 81) {
									outer.getHandler().sendEmptyMessageDelayed(15, 10);
								} else if(retCode == 0){
									posAccessoryManager.setBeep(true, 1500, 500);
									Logger.logInfo(getClass(), "请移卡 TC");
									outer.getHandler().sendEmptyMessageDelayed(5, 10);
								} else {
									outer.app.dataStore
											.setMessage(LanguageUtils.getInstance()
													.selectText("交易失败", "Transaction failure"));
									outer.app.dataStore.setResultCode(-1);
									outer.getHandler().sendEmptyMessageDelayed(1, 10);
								}

							break;
						}
						// These two codes mirror the -3 and -2 results in step 0, routing to the
						// magnetic-stripe step (15) and the fallback step (14) after releasing the
						// device.
						case 81: {
							outer.emvCore.EmvDevRelease();
							outer.getHandler().sendEmptyMessageDelayed(15, 10);
							break;
						}
						case 80: {
							outer.emvCore.EmvDevRelease();
							outer.getHandler().sendEmptyMessageDelayed(14, 10);
							break;
						}
						// Result 2 prepares an online request. It builds field 55, copies the tag
						// data into a new PaymentConfig, stores TVR and TSI, extracts the card
						// data from tag 0x57 and reports the config as 0xFB01.
						case 2: {
							Logger.logInfo(getClass(), "请移卡 ARQC");
							// Must run before keyEntries[55] is read below, because the IC data is
							// taken from that entry.
							outer.buildField55();

							byte[] byTag = outer.emvCore.EmvGetTlvData(0x95);
							String sTVR = null, sTSI = null, sAid = null, sATC = null, sTC = null, sAPPLABEL = null, sAPN = null, sIAD = null, sAIP = null, sCSN = null, sUnprNum = null, sCvm = null, sTerm_Cap = null;
							if (byTag != null) {
								sTVR = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x9B);
							if (byTag != null) {
								sTSI = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x9F26);
							if (byTag != null) {
								sTC = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x84);
							if (byTag != null) {
								sAid = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x9F36);
							if (byTag != null) {
								sATC = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x50);
							String tvpar = null;
							try {
								if (byTag != null) {
									tvpar = new String(byTag, "GBK");
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							sAPPLABEL = tvpar;
							byTag = outer.emvCore.EmvGetTlvData(0xFF21);
							tvpar = null;
							try {
								if (byTag != null) {
									tvpar = new String(byTag, "GBK");
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							sAPN = tvpar;
							byTag = outer.emvCore.EmvGetTlvData(0x9F10);
							if (byTag != null) {
								sIAD = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x82);
							if (byTag != null) {
								sAIP = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x5F34);
							if (byTag != null) {
								sCSN = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x9F37);
							if (byTag != null) {
								sUnprNum = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x9F34);
							if (byTag != null) {
								sCvm = ByteUtil.toHexString(byTag, 0, byTag.length);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x9F33);
							if (byTag != null) {
								sTerm_Cap = ByteUtil.toHexString(byTag, 0, byTag.length);
							}

							outer.app.dataStore.setTvr(sTVR);
							outer.app.dataStore.setTsi(sTSI);

							Intent intent = new Intent();
							intent.putExtra("TC", sTC);
							intent.putExtra("TVR", sTVR);
							intent.putExtra("AID", sAid);
							intent.putExtra("ATC", sATC);
							intent.putExtra("TSI", sTSI);
							Logger.logError(getClass(), "APP_LABEL = "
									+ sAPPLABEL);
							intent.putExtra("APP_LABEL", sAPPLABEL);
							intent.putExtra("APN", sAPN);
							intent.putExtra("IAD", sIAD);
							intent.putExtra("AIP", sAIP);
							intent.putExtra("CSN", sCSN);
							intent.putExtra("Unpr Num", sUnprNum);
							intent.putExtra("CVMR", sCvm);
							intent.putExtra("Term Cap", sTerm_Cap);

							outer.paymentConfig = new PaymentConfig(intent);

							outer.paymentConfig
									.setIcData(ByteUtil.toHexString(
											outer.app.keyEntries[55].data,
											0, outer.app.keyEntries[55].length));

							// The transaction is marked as not completed offline, with online
							// state 0, and a reversal becomes pending; step 7 reads that flag.
							outer.app.dataStore.setOfflineCompleted(false);// 脱机未完成

							outer.app.dataStore.setOnlineState(0);

                            outer.reversalPending = true;

							// Each byte of tag 0x57 is split into two nibbles, so a 19-byte tag
							// gives a 38-element array that is passed to the PAN, expiry and track
							// parsers.
							byTag = outer.emvCore.EmvGetTlvData(0x57);
							byte[] strac2 = byTag == null ? null : HexUtil2.unpackNibbles(byTag, 0,
									byTag.length * 2, false);
							if (strac2 != null) {
								Logger.logError(getClass(), "0x57[strac2]: length = "
										+ strac2.length);
								outer.paymentConfig.setPan(CardUtil
										.extractPan(strac2, strac2.length));
								AppConfig.getInstance().config.cardNo = outer.paymentConfig
										.getPan();
								outer.app.dataStore.setCardNumber(CardUtil
										.extractPan(strac2, strac2.length));
								outer.paymentConfig
										.setMaskedPan(CardUtil.maskCardNo(
										CardUtil.extractPan(strac2, strac2.length), true));

								String trackData;
								trackData = HexUtil3.stripPadding(new String(
										strac2));
								outer.paymentConfig.setTrack2(trackData);
								outer.paymentConfig
										.setExpiredDate(CardUtil.extractExpiry(strac2));
								Logger.logError(QpbocTransaction.class, "pan = "
										+ outer.paymentConfig.getMaskedPan());
								Logger.logError(QpbocTransaction.class,
										"maskedpan = "
												+ outer.paymentConfig.getMaskedPan());
								Logger.logError(QpbocTransaction.class,
										"expireddate = "
												+ outer.paymentConfig.getExpiredDate());
							} else {
								// Without tag 0x57 the card number is cleared and the PAN, track
								// and expiry fields of the config stay unset.
								outer.app.dataStore.setCardNumber(null);
							}

							byTag = outer.emvCore.EmvGetTlvData(0x5F34);
							if (byTag != null) {
								Logger.logError(getClass(), "0x5F34[cardseqno]:"
										+ ByteUtil.toHexString(byTag, 0, byTag.length));
								outer.paymentConfig.setCardSeqNum(ByteUtil
										.toHexString(byTag, 0, byTag.length));
							}

							ServiceManager2.getInstance()
									.logMessage(
											AppConfig.getInstance().config
													.toLogString());

							// The full PaymentConfig intent, including the IC data and track
							// fields, is what the listener receives for this online request.
							ResultNotifier
									.getInstance()
									.notifyResult(
											8,
											0xFB01,
											outer.paymentConfig.getIntent());
							break;
						}
						// Any unlisted process result posts message 11.
						default: {
							outer.getHandler().sendEmptyMessage(11);
							break;
						}
					}

					break;
				}
				// Lazily obtains the shared PbocController, hands it this transaction's EMV core
				// and sends it message 51.
				case 10: {
					if (outer.reversalData == null) {
                        outer.reversalData = PbocController.getInstance();
					}
                    outer.reversalData.setEmvCore(outer.emvCore);
                    outer.reversalData.getHandler().sendEmptyMessage(51);
					break;
				}
				// Offline-to-online decision: -70001 posts message 11, -70010 prepares the card
				// data for online processing, and any other value declines.
				case 12: {
					int retCode = outer.emvCore
							.QPbocIfOffToOnline();
					switch (retCode) {

						case -70001:
							outer.getHandler().sendEmptyMessage(11);
							break;

						case -70010: {
							Logger.logInfo(getClass(),
									"脱机交易失败,转联机");
							outer.app.dataStore
									.setTransStep(258);
							outer.app.dataStore.setOfflineCompleted(false);
							// The card number is first taken from tag 0x5A with trailing F digits
							// stripped. It is then replaced by the track-2 digits before the first
							// "D", so "1234567890123456D2512" gives "1234567890123456". When tag
							// 0x57 is absent, the number is set to null even if tag 0x5A supplied
							// one.
							byte[] byTag = outer.emvCore.EmvGetTlvData(0x5A);
							if (byTag != null) {
								String str = ByteUtil.toHexString(byTag, 0, byTag.length);
								String accountNum = PosHelper.stripTrailingF(str);

								outer.app.dataStore.setCardNumber(accountNum);
							}
							byTag = outer.emvCore.EmvGetTlvData(0x57);
							if (byTag != null) {
								String ac2str = ByteUtil.toHexString(byTag, 0, byTag.length);
								outer.app.dataStore
										.setTrack2(ByteUtil.toHexString(byTag, 0, byTag.length).getBytes());
								int DIndex = ac2str.indexOf("D");
								String trackData = ac2str.substring(0, DIndex);
								outer.app.dataStore.setCardNumber(trackData);
							} else {
								outer.app.dataStore.setCardNumber(null);
							}

							byTag = outer.emvCore.EmvGetTlvData(0x5F34);
							if (byTag != null) {
								Logger.logInfo(getClass(), " " + ByteUtil
										.toHexString(byTag, 0, byTag.length));
								outer.app.dataStore
										.setCardSeqNumber(ByteUtil.toHexString(byTag, 0, byTag.length));
							} else {
								outer.app.dataStore.setCardSeqNumber(null);
							}
							// An organization set earlier is kept; "CUP" is used only when none is
							// stored.
							if (outer.app.dataStore.getCardOrg() == null) {
								outer.app.dataStore.setCardOrg("CUP");
							}

							byTag = outer.emvCore.EmvGetTlvData(0x5F24);
							if (byTag != null) {
								Logger.logInfo(getClass(), " " + ByteUtil
										.toHexString(byTag, 0, byTag.length));
								outer.app.dataStore
										.setExpiryDate(ByteUtil.toHexString(byTag, 0, byTag.length));
							}

							outer.app.dataStore.setOnlineState(0);
                            outer.reversalPending = true;
							break;
						}
						// The device is released before the balance read, and a balance of -1 is
						// not stored.
						default: {// 脱机交易出错，直接拒绝
							Logger.logInfo(getClass(), "交易拒绝");
							Logger.logInfo(getClass(), "trans denil");
                            outer.emvCore.EmvDevRelease();
							long lBalance = outer.emvCore
									.QPbocGetAvailableOffSpdAmt();
							if (lBalance != -1)
								outer.app.dataStore.setBalance("" + lBalance);
							outer.app.dataStore.setMessage(LanguageUtils.getInstance().selectText(
									"交易拒绝", "Transaction declined to"));
							outer.app.dataStore.setResultCode(-1);
							outer.getHandler().sendEmptyMessageDelayed(1, 10);
							break;
						}
					}
					break;
				}
				// Magnetic-stripe fallback: it switches the core to transaction channel 1, sets
				// the fallback flag and passes control to the PbocController with message 1.
				case 14: {
					if (outer.reversalData == null) {
                        outer.reversalData = PbocController.getInstance();
					}
					outer.emvCore.EmvSetTransChannel(1);
					outer.reversalData.setEmvCore(outer.emvCore);
					outer.app.dataStore.setFallback(true);
					outer.reversalData.getHandler().sendEmptyMessage(1);
					break;
				}
				// Magnetic-stripe interruption: it sets the user message and passes control to the
				// PbocController with message 9998.
				case 15: {
					if (outer.reversalData == null) {
						outer.reversalData = PbocController.getInstance();
					}
					outer.app.dataStore.setMessage(LanguageUtils.getInstance().selectText(
							"被磁条打断，请使用磁条进行交易", "To be interrupted by a magnetic stripe, use a magnetic stripe for the transaction"));
					outer.reversalData.setEmvCore(outer.emvCore);
					outer.reversalData.getHandler().sendEmptyMessage(9998);
					break;
				}
				// Balance query, reached from step 9 for transaction type 280. It reads tags
				// 0x9F79 and 0x9F51 through the card reader service, not through the EMV core.
				case 20: {

						//---------读取余额start----------------
						byte[] byTag = ServiceManager2.getInstance().getCardReader().emvGetData(0x9F79);
						Logger.logError(getClass(), "9F79为:"+(byTag != null ? ByteUtil.toSpacedHex(byTag, byTag.length) : null));
						long lbalance = -1 ;
						
						if(byTag != null){
							// The hex digits of the tag are parsed as a decimal number, so the
							// bytes 00 00 12 34 give "00001234" and then 1234. A hex digit A–F
							// makes parseInt throw, which the outer catch reports.
							lbalance = Integer.parseInt(ByteUtil.toHexString(byTag, 0, byTag.length));

						}
						
						Logger.logError(getClass(),"查询余额为:"+lbalance);
						// A missing tag leaves the balance at -1, which is reported as 0xFF0C. A
						// balance of 0 or more schedules delayedTask on mainHandler after 750 ms
						// and reports the balance intent.
						if (lbalance >= 0) {
							outer.mainHandler.postDelayed(outer.delayedTask, 750);
							EcBalanceBuilder ecBalance = new EcBalanceBuilder(
									new Intent());
							outer.app.dataStore.setBalance(lbalance + "");
							byTag = ServiceManager2.getInstance().getCardReader().emvGetData(0x9F51);
							//--------------读取货币类型----------------------------
							if (byTag != null) {
								Logger.logError(getClass(),"9F51tagbytes:"+ByteUtil.toSpacedHex(byTag, byTag.length));
								// The currency comes from tag 0x9F51 as hex, with "0156" used when
								// the tag is absent. The balance is narrowed to int here.
								ecBalance.setCurrencyBalance(ByteUtil.toHexString(byTag, 0, byTag.length), (int) lbalance);
							} else {
								Logger.logError(getClass(),"9F51获取为null");
								ecBalance.setCurrencyBalance("0156", (int) lbalance);
							}
							
							ResultNotifier
									.getInstance()
									.notifyResult(
										10,
											ecBalance.getIntent());
						} else {
							Intent mIntent = new Intent();
							mIntent.putExtra("state", "PBOC");
							mIntent.putExtra("code", 0xFF0C);
							ResultNotifier.getInstance().notifyResult(
									0,
									mIntent);
						}
						//---------读取余额 end----------------
						
					break;
				}
				// Online-request step: it sets the card organization from the AID prefix, builds
				// field 55 and reports the request intent with code 7.
				case 21: {
					String aidStr = "";
					IcRequestBuilder requestBuilder = new IcRequestBuilder(
							new Intent());
					byte[] data = outer.emvCore.EmvGetTlvData(0x4F);
					if (data != null) {
						aidStr = ByteUtil.toHexString(data, 0, data.length);
					}
					// The five prefixes are distinct, so at most one assignment runs. An AID that
					// matches none, or a missing tag 0x4F that leaves the string empty, keeps the
					// stored organization.
					if (aidStr.startsWith("A000000003")){
						outer.app.dataStore.setCardOrg("VIS");
					}
					if (aidStr.startsWith("A000000004"))
						outer.app.dataStore.setCardOrg("MCC");
					if (aidStr.startsWith("A000000005"))
						outer.app.dataStore.setCardOrg("MAE");
					if (aidStr.startsWith("A000000065"))
						outer.app.dataStore.setCardOrg("JCB");
					if (aidStr.startsWith("A000000333"))
						outer.app.dataStore.setCardOrg("CUP");
					Logger.logInfo(getClass(),"准备联机!");
					posAccessoryManager.setLedFlash(
							32, 500, 500);
					// Must run before keyEntries[55] is read for the IC data below.
					outer.buildField55();
					Logger.logInfo(getClass(),"准备数据1");
					byte[] byTag = outer.emvCore.EmvGetTlvData((short) 0x9F26);
					if (byTag != null) {
						requestBuilder.setTcData(ByteUtil.toHexString(byTag, 0, byTag.length));
					}
					Logger.logInfo(getClass(),"准备数据2");
					// Only the first byte of tag 0xDF31 is passed on.
					byte[] tagbytes = outer.emvCore.EmvGetTlvData((short) 0xDF31);
					if (tagbytes != null) {
						requestBuilder.setAaResult(tagbytes[0]);
					}

					Logger.logInfo(getClass(),"准备数据3");
					byTag = outer.emvCore.EmvGetTlvData(0x5F34);
					if (byTag != null) {

						requestBuilder.setCardSeqNum(ByteUtil.toHexString(byTag, 0, byTag.length));
					}

					Logger.logInfo(getClass(),"准备数据4");
					byTag = outer.emvCore.EmvGetTlvData(0x95);
					if (byTag != null) {

						requestBuilder.setTvr(ByteUtil.toHexString(byTag, 0, byTag.length));
					}

					Logger.logInfo(getClass(),"准备数据5");
					requestBuilder.setIcData(ByteUtil.toHexString(
							outer.app.keyEntries[55].data, 0, outer.app.keyEntries[55].length));

					Logger.logInfo(getClass(),"准备数据6");
					// When the core returns script results, the alternate IC data is the field-55
					// hex with the script-result hex appended to it; otherwise it stays unset.
					byTag = outer.emvCore.EmvGetScriptResult();

					if (byTag != null) {
						requestBuilder.setIcDataAlt(ByteUtil.toHexString(
								outer.app.keyEntries[55].data, 0, outer.app.keyEntries[55].length)
								+ ByteUtil.toHexString(byTag, 0, byTag.length));
					}

					ResultNotifier.getInstance().notifyResult(
							7,
							requestBuilder.getIntent());

					break;
				}
				// Transaction-log query, reached from step 9 for transaction type 281. Each log
				// string is stored at its list index, followed by the total count.
				case 22:
				{	
					TransLogBuilder transLogBuilder = new TransLogBuilder(new Intent());
					List<String> lisLogList = null;
					
					Logger.logError(getClass(), "开始读取交易明细数据");
					Logger.logError(getClass(), "iLogIndex :"+outer.fallbackMode);
					// 读取明细数据
					lisLogList = outer.readTransLogs();

					for(int i=0;i<lisLogList.size();i++){
						transLogBuilder.setRecord(i, lisLogList.get(i));
					}
					transLogBuilder.setRecordNum(lisLogList.size());
					
					ResultNotifier.getInstance().notifyResult(
							11,
							transLogBuilder.getIntent());
					break;
				}
				// Codes not listed, such as 11, are ignored by this handler.
				default:
					break;
			}
		} catch (Exception e) {
			// A generic PBOC failure, code 0xFF11, is the only report for any exception. Step 1 is
			// not posted, so the device is not released here.
			Intent mIntent = new Intent();
			mIntent.putExtra("state", "PBOC");
			mIntent.putExtra("code", 0xFF11);
			ResultNotifier.getInstance().notifyResult(
					0, mIntent);
		}

	}

}
