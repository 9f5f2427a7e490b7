/*
 * Drives an audio-jack card reader. It plays a power tone on one stereo channel, sends commands on
 * the other channel through CommandWriter, and decodes the reader's replies from a DataRecorder
 * that runs on its own thread. A HeadsetReceiver registered at construction calls onConnected and
 * onDisconnected, and decoded replies come back through onParseData and onReadData, which pass
 * them to every registered SwipeListener. The audio parameters live in a SwipeEnvironment. test()
 * fills them either from a per-model table or by sweeping the candidate values from SignalProfiles
 * until the reader answers. Every powerOn variant ends in the protected seven-argument powerOn,
 * which calls off() first, and the two share _startingFlag so that only one start or stop runs at
 * a time.
 */
package com.symevan;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SwipeHandler {
	/**
	 * setMode accepts only these two values, and writeCipherCode switches to MODE_IC_CARD by
	 * itself when IC_MODE_COMMAND is sent.
	 */
	public static final int MODE_MAG_CARD = 1;
	public static final int MODE_IC_CARD = 2;

	/**
	 * onConnected and powerOn prepare this stream through AudioUtils.setupStream, and
	 * onDisconnected restores it.
	 */
	public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final String TAG = "SwipeHandler";
	private Context _context;
	private SwipeEnvironment _env;
	/**
	 * addSwipeListener skips duplicates, and every event is delivered by looping over this list on
	 * the calling thread.
	 */
	private List<SwipeListener> _listeners = new ArrayList<SwipeListener>();
	private CommandWriter _command;
	private DataRecorder _dataRecord;
	private PowerOutput _power;
	private HeadsetReceiver _receiver;

	/**
	 * This stays null for instances whose class simple name starts with one of the two prefixes
	 * checked in the constructor.
	 */
	private AppContext _app;
	private int _mode = 1;
	private boolean _isConnected = false;
	private boolean _isPowerOn = false;
	/**
	 * powerOff sets this, and powerOn and the tests clear it; the wait loops and the calibration
	 * probes stop early while it is set.
	 */
	private boolean _cancelFlag = false;
	private boolean _readonly = false;
	/**
	 * This is a busy-wait guard: off() and the seven-argument powerOn spin until it is false, then
	 * hold it until they finish.
	 */
	private boolean _startingFlag = false;
	private boolean _debug = false;
	private boolean _highSpeed = false;
	private boolean _checkConnection = true;
	/**
	 * getDataWithCipherCode makes _retryCount + 1 attempts, so the default of 1 gives two
	 * attempts.
	 */
	private int _retryCount = 1;
	/**
	 * This is in seconds; getDataWithCipherCode multiplies it by 1000 to get its polling budget.
	 */
	private int _timeout = 5;
	/**
	 * onParseData writes this and getDataWithCipherCode polls it; IC insert and remove notices
	 * never land here.
	 */
	private String _lastResponse = null;
	private boolean _isUpload = true;

	public boolean isNewVersion = true;

	public SwipeHandler(Context context) {
		_context = context;

		Class c = getClass();
		String name = c.getSimpleName();
		// Only classes whose simple name lacks both prefixes get an AppContext, and test() uses it
		// for commitServer when uploading is on.
		if (!name.startsWith("BleHandler") && !name.startsWith("SppHandler")) {
			_app = new AppContext(context, this);
		}
		_env = new SwipeEnvironment(context);
		// This registers the headset receiver, so connection events can arrive as soon as the
		// constructor returns.
		initialization();
	}

	private void checkCipherCode(String cipherCode) {
		// Both null and the empty string are rejected before anything is written.
		if (cipherCode == null || "".equals(cipherCode)) {
			throw new IllegalArgumentException("The cipher code must be not null.");
		}
	}

	/**
	 * Spins without sleeping for up to 1000 ms. It returns sooner once the device is disconnected
	 * or power is off.
	 */
	private void delay() {
		long begin = System.currentTimeMillis();
		while (isConnected() && isPowerOn()) {
			if (System.currentTimeMillis() - begin >= 1000) {
				break;
			}
		}
	}

	/**
	 * Spins for up to 1000 ms and returns early once the environment is marked readable, or on
	 * disconnect, power-off or cancel.
	 */
	private void delayReadable() {
		long begin = System.currentTimeMillis();
		while (!isReadable() && isConnected() && isPowerOn() && !_cancelFlag) {
			if (System.currentTimeMillis() - begin >= 1000) {
				break;
			}
		}
	}

	/**
	 * This is the same as delayReadable, except that it waits on writable and allows up to 2000
	 * ms.
	 */
	private void delayWritable() {
		long begin = System.currentTimeMillis();
		while (!isWritable() && isConnected() && isPowerOn() && !_cancelFlag) {
			if (System.currentTimeMillis() - begin >= 2000) {
				break;
			}
		}
	}

	private void initialization() {
		registerReceiver();
		AudioUtils.init(_context);
	}

	/**
	 * Tears down in a fixed order: the recorder, then the command writer, then the power output.
	 * Each release is wrapped separately so that one failing release does not skip the rest.
	 * Listeners get onStopped even when nothing was running.
	 */
	private synchronized void off() {
		while (_startingFlag) ;

		// This is claimed only after spinning until no other start or stop holds the flag.
		_startingFlag = true;

		if (_dataRecord != null) {
			try {
				// stop the recording loop and release its resources
				DataRecorder recorder = _dataRecord;
				// Clearing running asks the recording thread to exit, and the spin waits until the
				// thread reports stopped so the AudioRecord is not released while it is still
				// being read.
				if (recorder.running) {
					recorder.running = false;
					while (!recorder.stopped) {
					}
				}
				try {
					if (recorder.audioRecord != null) {
						recorder.audioRecord.release();
					}
				} catch (Exception ex) {
				}
				// The references are nulled even when release threw, so a later off() does not
				// release them again.
				recorder.audioRecord = null;
				try {
					if (recorder.firstDecoder != null) {
						recorder.firstDecoder.release();
					}
				} catch (Exception ex) {
				}
				recorder.firstDecoder = null;
				try {
					if (recorder.secondDecoder != null) {
						recorder.secondDecoder.release();
					}
				} catch (Exception ex) {
				}
				recorder.secondDecoder = null;
			} catch (Exception ex) {
			}
		}
		_dataRecord = null;

		if (_command != null) {
			try {
				_command.release();
			} catch (Exception ex) {
			}
		}
		_command = null;

		if (_power != null) {
			try {
				// wait for the power output loop to stop, then release it
				PowerOutput output = _power;
				// The playback thread is stopped and awaited in the same way as the recorder
				// before its AudioTrack is released.
				if (output.running) {
					output.running = false;
					while (!output.stopped) {
					}
				}
				try {
					if (output.audioTrack != null) {
						output.audioTrack.release();
					}
				} catch (Exception ex) {
				}
				output.audioTrack = null;
			} catch (Exception ex) {
			}
		}
		_power = null;

		// The power flag drops only after all three parts are gone, so isPowerOn-based loops keep
		// running until teardown is complete.
		_isPowerOn = false;
		for (SwipeListener l : _listeners) {
			SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is stopped!");
			l.onStopped(e);
		}
		_startingFlag = false;
	}

	void onConnected() {
		// Only the first call after a disconnect acts, so repeated plug broadcasts do not notify
		// listeners twice.
		if (!_isConnected) {
			_isConnected = true;
			AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			// The speakerphone is turned off so that playback goes to the jack, where the reader
			// draws its power.
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
			}
			AudioUtils.setupStream(_context, STREAM_TYPE);
			for (SwipeListener l : _listeners) {
				SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!");
				l.onConnected(e);
			}
		}
	}

	void onDisconnected() {
		_isConnected = false;
		AudioUtils.restoreStream(_context, STREAM_TYPE);
		// powerOff sets _cancelFlag, which makes any calibration probe in progress give up at its
		// next check.
		powerOff();
		for (SwipeListener l : _listeners) {
			SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!");
			l.onDisconnected(e);
		}
	}

	/**
	 * Probes one frequency, channel and rate combination. First it powers the reader without a
	 * command writer to see whether it sends data unprompted; if it does not, it retries once with
	 * the first signal pair and TEST_COMMAND. In read-only mode a readable result ends the probe.
	 * Otherwise each signal pair is tried with up to two TEST_COMMAND writes until the reader is
	 * both readable and writable.
	 */
	private boolean test(int power_freq, int power_ch, int sampleRate, short filterSignal) {
		if (!isConnected() || _cancelFlag) {
			return false;
		}

		short[][] signalPairs = SignalProfiles.getProfile().getSignalPairs();

		// #A.检测工作模式
		// #1.检测是否刷卡器或键盘器，刷卡器优先
		setReadable(false);
		setWritable(false);
		// With readwrite false no CommandWriter is built, so readable can turn true only from data
		// the reader sends while merely powered.
		powerOn(power_freq, power_ch, false, (short) 0, (short) 0, sampleRate, filterSignal);
		delayReadable();
		off();
		delay();

		if (!isReadable() && isConnected()) { //如果不是刷卡器则检测是否键盘器
			if (!_cancelFlag) {
				powerOn(
					power_freq, power_ch, true, signalPairs[0][0], signalPairs[0][1],
					sampleRate, filterSignal
				);
				delayReadable();
				if (!isReadable() && isConnected()) {
					// TEST_COMMAND is written only if the reader stayed silent, to prompt a reply.
					writeCipherCode(CommandCodes.TEST_COMMAND);
					delayWritable();
				}
				off();
			}

			if (!isReadable()) {
				return false;
			}
		}

		if (isReadonly() && isReadable()) //如果是只读模式为判断已具有环境参数
		{
			return true;
		}

		// #B.检测WritableSignal与ReadableSignal
		for (int i = 0; i < signalPairs.length; i++) {
			short[] pair = signalPairs[i];

			if (!isConnected() || _cancelFlag) {
				return false;
			}
			powerOn(power_freq, power_ch, true, pair[0], pair[1], sampleRate, filterSignal);
			writeCipherCode(CommandCodes.TEST_COMMAND);
			delayWritable();

			if (!isWritable() && isConnected() && !_cancelFlag) {
				writeCipherCode(CommandCodes.TEST_COMMAND);
				delayWritable();
			}
			off();

			// For the manufacturer and reader-version prefix checked here, the result of pair 0 is
			// discarded and i++ plus the loop increment moves straight to index 2, so index 1 is
			// never tried.
			if (DeviceUtils.getManufacturer().equalsIgnoreCase("htc")
				&& getReaderVersion() != null && getReaderVersion().startsWith("iMixPay") && i == 0) {
				setWritable(false);
				i++;
				continue;
			}

			if (isWritable() && isReadable()) {
				return true;
			}
		}

		// A reader that answers but never acknowledges a write is still accepted as writable,
		// using the profile's first signal pair.
		if (!isWritable() && isReadable() && SignalProfiles.hasProfile()) {
			AudioConfig config = SignalProfiles.getProfile();
			signalPairs = config.getSignalPairs();
			_env.defaultCommandSignal = signalPairs[0][0];
			_env.otherCommandSignal = signalPairs[0][1];
			setWritable(true);
		}

		// A probe that is readable only, in read-write mode, still returns true.
		return isWritable() || isReadable();
	}

	public void addSwipeListener(SwipeListener l) {
		if (!_listeners.contains(l)) {
			_listeners.add(l);
		}
	}

	/**
	 * commit() writes the preferences synchronously before the in-memory flags are cleared, so the
	 * next powerOn() will recalibrate.
	 */
	public void clearEnvironment() {
		SwipeEnvironment env = _env;
		SharedPreferences.Editor editor = env.preferences.edit();
		editor.putBoolean("readable", false);
		editor.putBoolean("writable", false);
		editor.commit();
		env.readable = false;
		env.writable = false;
	}

	public boolean detect() {
		// This reports true only while powered and with the environment marked readable; it sends
		// nothing to the reader.
		return isPowerOn() && isReadable();
	}

	/**
	 * Writes the command and polls _lastResponse every 20 ms until a reply arrives or the timeout
	 * passes. Any reply that starts with one of the three error prefixes counts as a failure and
	 * leads to a retry. For example, timeout 5 and retryCount 1 give up to two attempts of 5000 ms
	 * each. The method returns null when power is off, and otherwise returns the last reply, which
	 * may still be an error.
	 */
	public String getDataWithCipherCode(String cipherCode) {
		int timeout = _timeout * 1000;
		int retries = _retryCount;
		for (int i = 0; i < retries + 1; i++) {
			int count = 0;
			if (!isPowerOn()) {
				return null;
			}
			// This is cleared before writing so that a reply left over from an earlier command is
			// not taken as this one's answer.
			_lastResponse = null;
			writeCipherCode(cipherCode);
			while (_lastResponse == null && cipherCode != null) {
				if (count >= timeout) {
					break;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
				}
				count += 20;
			}

			if (_lastResponse != null
				&& !_lastResponse.startsWith(CommandCodes.PARSE_ERROR)
				&& !_lastResponse.startsWith(CommandCodes.COMMAND_ERROR)
				&& !_lastResponse.startsWith(CommandCodes.DATA_ERROR)) {
				break;
			}
			//-->如果没有返回或是不正确的解析命令则尝试重新获取数据
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
			}
		}
		return _lastResponse;
	}

	public short getDefaultCommandSignal() {
		return _env.defaultCommandSignal;
	}

	public short getFilterSignal() {
		return _env.filterSignal;
	}

	public int getMode() {
		return _mode;
	}

	public short getOtherCommandSignal() {
		return _env.otherCommandSignal;
	}

	public int getPowerChannel() {
		return _env.powerChannel;
	}

	public int getPowerFrequency() {
		return _env.powerFrequency;
	}

	public String getReaderVersion() {
		return _env.readerVersion;
	}

	public int getRetryCount() {
		return _retryCount;
	}

	public int getSampleRate() {
		return _env.sampleRate;
	}

	public int getTimeout() {
		return _timeout;
	}

	public boolean isCheckConnection() {
		return _checkConnection;
	}

	public boolean isConnected() {
		// With checking turned off, every caller treats the device as connected whatever the
		// headset broadcasts said.
		if (isCheckConnection()) {
			return _isConnected;
		} else {
			return true;
		}
	}

	public boolean isDebug() {
		return _debug;
	}

	/**
	 * This always returns false; setDownloadEnvironment ignores its argument.
	 */
	public boolean isDownloadEnvironment() {
		return false;
	}

	public boolean isHighSpeed() {
		return _highSpeed;
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public boolean isPowerOn() {
		return _isPowerOn;
	}

	public boolean isReadable() {
		return _env.readable;
	}

	public boolean isReadonly() {
		return _readonly;
	}

	public boolean isUpload() {
		return _isUpload;
	}

	public boolean isUploadEnvironment() {
		return false;
	}

	public boolean isWritable() {
		return _env.writable;
	}

	public void onDestroy() {
		// Powering off comes before the environment is saved, and the receiver is unregistered
		// last; calling unregisterReceiver() as well would unregister it a second time.
		powerOff();
		AudioUtils.release(_context);
		_env.save();
		_context.unregisterReceiver(_receiver);
	}

	public void onParseData(String data) {
		// IC insert and remove notices go only to onICDetected and leave _lastResponse untouched,
		// so they do not end a getDataWithCipherCode poll.
		if (data != null && (data.startsWith(CommandCodes.IC_INSERTED) || data.startsWith(CommandCodes.IC_REMOVED))) {
			SwipeEvent e = null;
			if (data.startsWith(CommandCodes.IC_INSERTED)) {
				e = new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, data);
			} else {
				e = new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, data);
			}
			for (SwipeListener l : _listeners) {
				l.onICDetected(e);
			}
		} else {
			_lastResponse = data;
			for (SwipeListener l : _listeners) {
				SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, data);
				l.onParseData(e);
			}
		}
	}

	public void onReadData(String data) {
		for (SwipeListener l : _listeners) {
			SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_READDATA, data);
			l.onReadData(e);
		}
	}

	public synchronized void powerOff() {
		// The cancel flag is set before teardown so that wait loops and probes see it, and the
		// environment is saved only when readable, which keeps a failed calibration out of
		// storage.
		_cancelFlag = true;
		off();
		if (isReadable()) {
			_env.save();
		}
	}

	/**
	 * Restarts with the stored environment and recalibrates first when needed. If calibration
	 * still leaves the reader unreadable, the profile's first values are used. Read-write mode
	 * then starts the CommandWriter as well.
	 */
	public synchronized void powerOn() {
		new FlagSetter().setEnabled(true);
		powerOff();
		_cancelFlag = false;

		// Calibration runs when a connected read-only handler is not yet readable, or when a
		// read-write handler is not yet writable.
		if ((isConnected() && isReadonly() && !isReadable())
			|| (!isReadonly() && !isWritable())) {
			test();
		}

		if (!isReadable()) {
			AudioConfig config = SignalProfiles.getProfile();
			_env.powerFrequency = config.getPowerFrequencies()[0];
			_env.powerChannel = config.getPowerChannels()[0];
			short[][] pairs = config.getSignalPairs();
			_env.defaultCommandSignal = pairs[0][0];
			_env.otherCommandSignal = pairs[0][1];
			_env.sampleRate = config.getSampleRates()[0];
		} else if (!isReadonly() && !isWritable()) {
			AudioConfig config = SignalProfiles.getProfile();
			short[][] pairs = config.getSignalPairs();
			_env.defaultCommandSignal = pairs[0][0];
			_env.otherCommandSignal = pairs[0][1];
		}

		if (isConnected() && !_cancelFlag) {
			powerOn(_env.powerFrequency, _env.powerChannel, !isReadonly(), _env.defaultCommandSignal,
				_env.otherCommandSignal, _env.sampleRate, _env.filterSignal);
		}

		// For this one model the stream level is adjusted again after start.
		if (DeviceUtils.getModel().equals("SM-T111")) {
			AudioUtils.adjustStream(_context, STREAM_TYPE);
		}

		Log.d(TAG, _env.powerFrequency + "," + _env.powerChannel + "," + !isReadonly() + ","
			+ _env.defaultCommandSignal + "," + _env.otherCommandSignal + "," + _env.sampleRate);
	}

	public synchronized void powerOn(int power_freq, int power_ch, short signal1, short signal2, int sampleRate) {
		new FlagSetter().setEnabled(true);
		// Equal signals mean there is nothing to distinguish in commands, so the reader is powered
		// without a CommandWriter.
		if (signal1 == signal2) {
			powerOn(power_freq, power_ch, false, signal1, signal2, sampleRate, _env.filterSignal);
		} else {
			powerOn(power_freq, power_ch, true, signal1, signal2, sampleRate, _env.filterSignal);
		}
	}

	/**
	 * The shared start path. It always tears down first and returns without starting when
	 * disconnected. Otherwise it records every parameter into the environment, then builds the
	 * power output on the requested channel and the command writer on the opposite channel, both
	 * at 44100 Hz. Recording starts on its own thread before power playback starts, and listeners
	 * and PowerMonitor follow after that.
	 */
	protected synchronized void powerOn(int power_freq, int power_ch, boolean readwrite, short signal1, short signal2, int sampleRate, short filterSignal) {
		_cancelFlag = false;
		off();
		if (!isConnected() || isPowerOn()) {
			return;
		}

		while (_startingFlag) ;

		_isPowerOn = true;
		_startingFlag = true;
		_env.powerFrequency = power_freq;
		_env.powerChannel = power_ch;
		_env.defaultCommandSignal = signal1;
		_env.otherCommandSignal = signal2;
		_env.sampleRate = sampleRate;
		_env.filterSignal = filterSignal;

		AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
		AudioUtils.setupStream(_context, STREAM_TYPE);

		// For example, 22050 Hz turns this on, while 8000 Hz turns it on only when _highSpeed is
		// set.
		boolean upgrade = _highSpeed || sampleRate >= 16000;

		try {
			if (power_ch == AudioUtils.CHANNEL_LEFT) {
				_power = new PowerOutput(power_freq, 44100, AudioUtils.CHANNEL_LEFT);
				if (readwrite) {
					_command = new CommandWriter(this, 1320, 44100, AudioUtils.CHANNEL_RIGHT, signal1, signal2, upgrade);
				} else {
					_command = null;
				}
			} else {
				_power = new PowerOutput(power_freq, 44100, AudioUtils.CHANNEL_RIGHT);
				if (readwrite) {
					_command = new CommandWriter(this, 1320, 44100, AudioUtils.CHANNEL_LEFT, signal1, signal2, upgrade);
				} else {
					_command = null;
				}
			}
			_dataRecord = new DataRecorder(this, sampleRate, filterSignal, "0", 6, upgrade);
			DataRecorder recorder = _dataRecord;
			if (!recorder.running) {
				recorder.running = true;
				recorder.stopped = false;
				recorder.started = false;
				new Thread(new RecordTask(recorder)).start();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Power on fail!", ex);
		}

		// The wait for the recorder is normally 50 ms; it rises to 1000 ms for the listed
		// manufacturers and on SDK level 14 and above.
		int threshold = 50;
		String manufacturer = DeviceUtils.getManufacturer();
		int sdk = DeviceUtils.getSDKVersion();
		if ("samsung".equalsIgnoreCase(manufacturer) || "coolpad".equalsIgnoreCase(manufacturer)
			|| "yulong".equalsIgnoreCase(manufacturer) || "lenovo".equalsIgnoreCase(manufacturer)
			|| "unknown".equalsIgnoreCase(manufacturer) || sdk >= 14) {
			threshold = 1000;
		}

		long begin = System.currentTimeMillis();
		// Waiting here lets the recorder start listening before the power tone wakes the reader,
		// so the reader's first output is not missed.
		while (isConnected() && _dataRecord != null) {
			if (_dataRecord == null
				|| _dataRecord.started
				|| _cancelFlag || System.currentTimeMillis() - begin >= threshold) {
				break;
			}
		}

		if (isConnected() && _power != null) {
			PowerOutput output = _power;
			if (!output.running) {
				output.running = true;
				output.stopped = false;
				new Thread(new PlaybackTask(output)).start();
			}
		}

		if (isConnected()) {
			for (SwipeListener l : _listeners) {
				SwipeEvent e = new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is started!");
				l.onStarted(e);
			}
		}
		// A monitor is started on every call, given whatever power output exists at this point.
		new PowerMonitor(this, _power).start();

		_startingFlag = false;

		if (DeviceUtils.getModel().equals("SM-T111")) {
			AudioUtils.adjustStream(_context, STREAM_TYPE);
		}
	}

	/**
	 * Powers on with the profile's first values and a command writer, without calibrating; the
	 * current filter signal is kept.
	 */
	public synchronized void powerOnWithDefaultEnvironment() {
		new FlagSetter().setEnabled(true);
		AudioConfig config = SignalProfiles.getProfile();
		short[][] signalPairs = config.getSignalPairs();
		powerOn(
			config.getPowerFrequencies()[0], config.getPowerChannels()[0],
			true,
			signalPairs[0][0], signalPairs[0][1],
			config.getSampleRates()[0],
			_env.filterSignal
		);
	}

	/**
	 * Checks only whether the reader can be heard. It tries each power channel with the first
	 * frequency and rate, filter 600 and no command writer, and returns at the first readable
	 * result, leaving writable false.
	 */
	public boolean quickTest() {
		if (!isConnected()) {
			return false;
		}

		if (isPowerOn()) {
			powerOff();
		}

		_cancelFlag = false;
		setReadable(false);
		setWritable(false);
		short filterSignal = 600;
		AudioConfig config = SignalProfiles.getProfile();
		int[] sampleRates = config.getSampleRates();
		int[] power_freqs = config.getPowerFrequencies();
		int[] power_chs = config.getPowerChannels();

		for (int i = 0; i < power_chs.length; i++) {
			powerOn(power_freqs[0], power_chs[i], false, (short) 0, (short) 0, sampleRates[0], filterSignal);
			delayReadable();
			off();
			if (isReadable()) {
				return true;
			}
		}

		return false;
	}

	public void registerReceiver() {
		// Listens for headset plug and becoming-noisy broadcasts, which HeadsetReceiver turns into
		// onConnected and onDisconnected calls.
		_receiver = new HeadsetReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		filter.addAction("android.media.AUDIO_BECOMING_NOISY");
		_context.registerReceiver(_receiver, filter);
	}

	public void removeSwipeListener(SwipeListener l) {
		_listeners.remove(l);
	}

	public void setCheckConnection(boolean b) {
		_checkConnection = b;
	}

	public void setDebug(boolean b) {
		_debug = b;
	}

	public void setDownloadEnvironment(boolean b) {
	}

	public void setHighSpeed(boolean b) {
		_highSpeed = b;
	}

	public void setMode(int mode) {
		// Any value other than 1 or 2 throws and leaves the current mode unchanged.
		if (mode != MODE_MAG_CARD && mode != MODE_IC_CARD) {
			throw new IllegalArgumentException("The mode must be SwipeHandler.MODE_MAG_CARD or SwipeHandler.MODE_IC_CARD");
		}
		_mode = mode;
	}

	public void setNewVersion(boolean b) {
		isNewVersion = false;
		// The flag is passed on to CommandWriter through a call on the class itself.
		CommandWriter.setNewVersion(b);
	}

	public void setReadable(boolean b) {
		_env.readable = b;
	}

	public void setReaderVersion(String version) {
		_env.readerVersion = version;
	}

	public void setReadonly(boolean b) {
		_readonly = b;
	}

	public void setRetryCount(int count) {
		_retryCount = count;
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	public void setUpload(boolean b) {
		_isUpload = b;
	}

	public void setUploadEnvironment(boolean b) {
	}

	public void setWritable(boolean b) {
		_env.writable = b;
	}

	/**
	 * Calibrates the environment. Known models take fixed values straight from a table. Other
	 * models sweep sample rate, then frequency, then channel through the private probe, and the
	 * first combination that succeeds wins. If the sweep fails, a few manufacturer-specific
	 * fallbacks mark the reader readable and writable without probing. Each success calls
	 * _app.commitServer when uploading is on.
	 */
	public boolean test() {
		if (!isConnected()) {
			return false;
		}
		if (isPowerOn()) {
			powerOff();
		}

		String manufacturer = DeviceUtils.getManufacturer();
		String model = DeviceUtils.getModel();
		Log.d("Env", manufacturer + "," + model);
		DeviceProfile config = new DeviceProfile();

		if ("samsung".equalsIgnoreCase(manufacturer) && DeviceChecker.isKnownModel(model)) {
			config.matched = true;
			config.powerFrequency = 10000;
			config.powerChannel = AudioUtils.CHANNEL_LEFT;

			// Models are matched by case-insensitive substring, and (short) 32768 wraps to -32768
			// in Java.
			if (model.toUpperCase().indexOf("GT-I9505") >= 0) {
				config.defaultCommandSignal = (short) 32768;
				config.otherCommandSignal = (short) 0;
				config.sampleRate = 16000;
			} else if (model.toUpperCase().indexOf("G530H") >= 0
				|| model.toUpperCase().indexOf("G360H") >= 0
				|| model.toUpperCase().indexOf("G316HU") >= 0) {
				config.defaultCommandSignal = (short) 0;
				config.otherCommandSignal = (short) 32768;
				config.sampleRate = 22050;
			} else if (model.toUpperCase().indexOf("GT-I9508") >= 0
				|| model.toUpperCase().indexOf("GT-I9158") >= 0
				|| model.toUpperCase().indexOf("SM-G7102") >= 0) {
				config.defaultCommandSignal = (short) 0;
				config.otherCommandSignal = (short) 32767;
				config.sampleRate = 22050;
			} else if (model.toUpperCase().indexOf("SM-G313H") >= 0) {
				config.defaultCommandSignal = (short) 32767;
				config.otherCommandSignal = (short) 32768;
				config.sampleRate = 22050;
			}
		} else if ("nubia".equalsIgnoreCase(manufacturer)) {
			if ("NX503A".equalsIgnoreCase(model)) {
				config.matched = true;
				config.powerFrequency = 8000;
				config.powerChannel = AudioUtils.CHANNEL_LEFT;
				config.defaultCommandSignal = (short) 32768;
				config.otherCommandSignal = (short) 32767;
				config.sampleRate = 22050;
			}
		} else if ("alps".equalsIgnoreCase(manufacturer)) {
			if (model.startsWith("109v82")) {
				config.matched = true;
				config.powerFrequency = 10000;
				config.powerChannel = AudioUtils.CHANNEL_RIGHT;
				config.defaultCommandSignal = (short) 32768;
				config.otherCommandSignal = (short) 32767;
				config.sampleRate = 22050;
			}
		} else if ("BBK".equalsIgnoreCase(manufacturer)) {
			if ("vivo Y11".equalsIgnoreCase(model)) {
				config.matched = true;
				config.powerFrequency = 8000;
				config.powerChannel = AudioUtils.CHANNEL_LEFT;
				config.defaultCommandSignal = (short) 32768;
				config.otherCommandSignal = (short) 32767;
				config.sampleRate = 22050;
			}
		} else if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
			if ("MI 4W".equalsIgnoreCase(model)) {
				config.matched = true;
				config.powerFrequency = 8000;
				config.powerChannel = AudioUtils.CHANNEL_LEFT;
				config.defaultCommandSignal = (short) 32767;
				config.otherCommandSignal = (short) 32768;
				config.sampleRate = 22050;
			}
		} else if ("OPPO".equalsIgnoreCase(manufacturer)) {
			if ("R829T".equalsIgnoreCase(model)) {
				config.matched = true;
				config.powerFrequency = 8000;
				config.powerChannel = AudioUtils.CHANNEL_LEFT;
				config.defaultCommandSignal = 0;
				config.otherCommandSignal = (short) 32768;
				config.sampleRate = 22050;
			}
		} else {
			// An unmatched manufacturer goes to the sweep; a listed manufacturer whose model is
			// not listed leaves matched at the DeviceProfile default.
			config.matched = false;
		}

		if (config.matched) {
			_env.powerFrequency = config.powerFrequency;
			_env.powerChannel = config.powerChannel;
			_env.defaultCommandSignal = config.defaultCommandSignal;
			_env.otherCommandSignal = config.otherCommandSignal;
			_env.sampleRate = config.sampleRate;
			_env.filterSignal = 600;
			setReadable(true);
			setWritable(true);
			// powerOn() does not recalibrate here, because both flags were just set, and the short
			// delay and powerOff follow the start.
			powerOn();
			delay();
			powerOff();
			if (isUpload()) {
				_app.commitServer();
			}
			return true;
		} else {
			_cancelFlag = false;

			try {
				int i = 0;
				int j = 0;
				AudioConfig configInner = SignalProfiles.getProfile();
				int[] sampleRates = configInner.getSampleRates();
				int[] power_freqs = configInner.getPowerFrequencies();
				int[] power_chs = configInner.getPowerChannels();
				delay();
				for (i = 0; i < sampleRates.length; i++) {
					// In high-speed mode the first sample rate in the profile is skipped.
					if (_highSpeed && i == 0) {
						continue;
					}
					for (j = 0; j < power_freqs.length; j++) {
						for (int z = 0; z < power_chs.length; z++) {
							if (!isConnected()) {
								setReadable(false);
								setWritable(false);
								return false;
							}
							// With two rates, two frequencies and two channels, this makes up to
							// eight probes; a disconnect in between clears both flags and returns
							// false.
							if (test(power_freqs[j], power_chs[z], sampleRates[i], (short) 600)) {
								if (isUpload()) {
									_app.commitServer();
								}
								return true;
							}
						}
					}
				}
			} catch (Exception ex) {
			}

			// These fallbacks trust fixed or first-profile values without testing the reader.
			if ("coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer)
				|| model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0) {
				AudioConfig configInner = SignalProfiles.getProfile();
				_env.powerFrequency = configInner.getPowerFrequencies()[0];
				_env.powerChannel = configInner.getPowerChannels()[0];
				short[][] pairs = configInner.getSignalPairs();
				_env.defaultCommandSignal = pairs[0][0];
				_env.otherCommandSignal = pairs[0][1];
				_env.sampleRate = configInner.getSampleRates()[0];
				setReadable(true);
				setWritable(true);
				if (isUpload()) {
					_app.commitServer();
				}
				return true;
			} else if ("unknown".equalsIgnoreCase(manufacturer)
				&& ("B710".equalsIgnoreCase(model) || "M707-W".equalsIgnoreCase(model))) {
				_env.powerFrequency = 8000;
				_env.powerChannel = AudioUtils.CHANNEL_RIGHT;
				_env.defaultCommandSignal = 32767;
				_env.otherCommandSignal = -32768;
				_env.sampleRate = 8000;
				setReadable(true);
				setWritable(true);
				if (isUpload()) {
					_app.commitServer();
				}
				return true;
			} else if ("huawei".equalsIgnoreCase(manufacturer) && model.toUpperCase().indexOf("Y221") >= 0) {
				_env.powerFrequency = 8000;
				_env.powerChannel = AudioUtils.CHANNEL_LEFT;
				_env.defaultCommandSignal = 0;
				_env.otherCommandSignal = 32767;
				_env.sampleRate = 22050;
				setReadable(true);
				setWritable(true);
				if (isUpload()) {
					_app.commitServer();
				}
				return true;
			}
		}

		return false;
	}

	public boolean testDevice() {
		return test();
	}

	public void unregisterReceiver() {
		_context.unregisterReceiver(_receiver);
	}

	/**
	 * Validates the code, then starts the writer on first use and waits up to 1 s for it. The
	 * state is checked again before writing because that wait may have seen a disconnect. When
	 * power is off or no writer exists, for example after a read-only start, the call does
	 * nothing.
	 */
	public void writeCipherCode(String cipherCode) {
		checkCipherCode(cipherCode);

		if (isConnected() && isPowerOn() && _command != null) {
			if (!_command.isRunning()) {
				_command.start();
				delay();
			}

			// The comparison is case-insensitive and made on the trimmed code, and the same
			// trimmed text is what gets written.
			if (getMode() != MODE_IC_CARD && CommandCodes.IC_MODE_COMMAND.equalsIgnoreCase(cipherCode.trim())) {
				setMode(MODE_IC_CARD);
			}

			if (isConnected() && isPowerOn() && _command != null) {
				_command.write(cipherCode.trim());
			}
		}
	}
}
