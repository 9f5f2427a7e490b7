/*
 * Turns command bytes into 8-bit stereo PCM square waves at 48 kHz and streams them through an
 * AudioTrack. The constructor builds a pilot tone and a start-up buffer holding a framed fixed
 * command, which also fixes minBufferSize. loadCommand and send later encode new bytes behind a
 * 2400 Hz carrier using one or more line codes (a Manchester frame, an FSK frame or a bit-length
 * code), smooth the edges and hand the result over through pendingBuffer under playLock.
 * runPlayback plays the start-up buffer, then polls for pending buffers and plays each on a fresh
 * track; on exit it releases the track and restores the music volume that reduceVolume saved. Mode
 * switches, bass-boost state and pendingReady are static, so every instance shares them.
 */
package com.newland.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class ToneSender {

	/**
	 * Frames per second per channel; with 20-frame periods the carrier and pilot run at 48000 / 20
	 * = 2400 Hz.
	 */
	private static final int SAMPLE_RATE = 48000;

	/**
	 * Number of 20-frame periods in each carrier lead-in; at 40 bytes per period, 200 periods fill
	 * 8000 bytes, the constant added to every buffer estimate.
	 */
	private static int ONE_SHOT_LOOP = 200;
	/**
	 * The first this many lead-in periods use the reduced levels 64 and -64 (unsigned 64 and 192)
	 * instead of full swing.
	 */
	private static int LEAD_LEN_PER_LOOP = 2;
	/**
	 * Frames per half period in the lead-in and in the pilot tone.
	 */
	private static int PILOT_HALF_CYCLE = 10;

	/**
	 * Static mode switches read by estimateLength and encodePayload: 1 and 2 select one frame at a
	 * low or high start edge, 3 and 4 both edges in either order; a nonzero RFSK value enables the
	 * bit-length code. setModes changes them for every instance.
	 */
	private static int CMD_MANCH_FLAG = 0;
	private static int CMD_FSK_FLAG = 0;
	private static int CMD_RFSK_FLAG = 1;

	/**
	 * When true, both stereo channels carry the same level; when false, the right channel is the
	 * complement of the left.
	 */
	private static boolean CMD_INV_FLAG = false;
	/**
	 * Subtracted from the stream maximum in reduceVolume; the constructor sets it to 1 for one
	 * device model.
	 */
	private static int volumeReduction = 0;

	/**
	 * Set by the constructor for a listed group of device models; each time a track is created, a
	 * BassBoost at strength 1000 is attached to its session.
	 */
	private static boolean BASS_BOOST_FLAG = false;
	private static BassBoost bassBoost;

	/**
	 * Chooses how buffers are padded after the payload: a continuing 2400 Hz square wave when
	 * true, or the midpoint value -128 (unsigned 128) when false. When it is true, the player also
	 * streams pilotBuffer while idle.
	 */
	private static boolean TONE_END_FLAG = false;
	/**
	 * Set after the loop plays a pending buffer, so the next polling pass skips its 40 ms sleeps;
	 * cleared when a pass finds nothing pending.
	 */
	private static boolean pendingReady = false;

	/**
	 * Twice AudioTrack.getMinBufferSize, raised to at least twice pilotBuffer's length; set by
	 * fillToneBuffer in the constructor and used as the smallest size for every later buffer.
	 */
	private int minBufferSize;
	private DeviceSession host = null;

	private Thread worker = null;
	private boolean running = false;
	private Lock playLock = new ReentrantLock();

	private AudioManager audioManager = null;
	private AudioTrack audioTrack = null;
	private byte[] toneBuffer = null;
	/**
	 * Written under playLock by loadCommand and send; taken and cleared by the player loop.
	 */
	private byte[] pendingBuffer = null;
	private byte[] pilotBuffer = null;
	/**
	 * Payload framed into the start-up tone; the constructor replaces it for one model.
	 */
	private byte[] commandBytes = { -15, 0 };

	private int maxVolume;
	/**
	 * Music stream volume read just before it is changed, written back by restoreVolume.
	 */
	private int savedVolume;

	/**
	 * Constructs a player for the given host and prepares the lead-in tone.
	 */
	public ToneSender(DeviceSession host) {
		this.host = host;

		String currentDeviceModel = Build.MODEL;
		// One model gets a different start-up command and a size estimate that also counts an FSK
		// frame; either way the content written is lead-in plus bit-length code.
		if (Build.MODEL.equalsIgnoreCase("HUAWEI T8951")) {
			this.commandBytes[0] = 0x3d;
			this.commandBytes[1] = 1;
			writeLeadIn(0, 1, 1);
		} else {
			writeLeadIn(0, 0, 1);
		}

		// The volume values read here are read again by reduceVolume before it changes the volume.
		audioManager = this.host.getAudioManager();
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (currentDeviceModel.equalsIgnoreCase("MI 2") || currentDeviceModel.equalsIgnoreCase("MI 2S") || currentDeviceModel.equalsIgnoreCase("MI 2A")
				|| currentDeviceModel.equalsIgnoreCase("ZTE V988") || currentDeviceModel.equalsIgnoreCase("MOTOROLA XT910")
				|| currentDeviceModel.equalsIgnoreCase("HUAWEI P6-U06") || currentDeviceModel.equalsIgnoreCase("HUAWEI MT1-U06")
				|| currentDeviceModel.equalsIgnoreCase("HUAWEI MT1-T00") || currentDeviceModel.equalsIgnoreCase("HUAWEI G520-5000")
				|| currentDeviceModel.equalsIgnoreCase("HUAWEI D2-2010") || currentDeviceModel.equalsIgnoreCase("HTC Z560E") || currentDeviceModel.equalsIgnoreCase("HTC X920E")
				|| currentDeviceModel.equalsIgnoreCase("HTC T329T") || currentDeviceModel.equalsIgnoreCase("HTC T329D") || currentDeviceModel.equalsIgnoreCase("HTC T328W")
				|| currentDeviceModel.equalsIgnoreCase("HTC T327W") || currentDeviceModel.equalsIgnoreCase("HTC T327T") || currentDeviceModel.equalsIgnoreCase("HTC T327D")
				|| currentDeviceModel.equalsIgnoreCase("HTC T320E") || currentDeviceModel.equalsIgnoreCase("HTC S710D") || currentDeviceModel.equalsIgnoreCase("HTC T528T")
				|| currentDeviceModel.equalsIgnoreCase("HTC 606W")) {
			BASS_BOOST_FLAG = true;
		} else if (currentDeviceModel.equalsIgnoreCase("GT-I9152")) {
			volumeReduction = 1;
		}
	}

	/**
	 * 
	 * 写入前导码
	 * 
	 * @param buffer
	 * @param off
	 * @param halfcycle
	 * @return 写入后的偏移
	 */
	private int writeCarrier(byte[] buffer, int off, int halfcycle) {
		// Each pass writes 10 frames at one level and 10 at the other, 40 bytes in all, so 200
		// passes advance off by 8000. There is no bounds check, so the caller must leave that
		// room.
		int countOfHalfCycle = 0;

		while (countOfHalfCycle < halfcycle) {
			for (int i = 0; i < 10; i++) {
				if (countOfHalfCycle < LEAD_LEN_PER_LOOP) {
					buffer[off++] = 64;
					buffer[off++] = (byte) (CMD_INV_FLAG ? 64 : -64);
				} else {
					// Full swing uses the unsigned extremes 0 and 255 (-1 as a byte).
					buffer[off++] = 0;
					buffer[off++] = (byte) (CMD_INV_FLAG ? 0 : -1);
				}
			}
			for (int i = 0; i < 10; i++) {
				if (countOfHalfCycle < LEAD_LEN_PER_LOOP) {
					buffer[off++] = -64;
					buffer[off++] = (byte) (CMD_INV_FLAG ? -64 : 64);
				} else {
					buffer[off++] = -1;
					buffer[off++] = (byte) (CMD_INV_FLAG ? -1 : 0);
				}
			}
			countOfHalfCycle++;
		}
		return off;
	}

	/**
	 * 根据输入的字节数组，编码后所需的缓存长度
	 * 
	 * @param sample
	 * @param manchesterFlag
	 * @param fskFlag
	 * @param rfskFlag
	 * @return 需要的缓存字节数
	 */
	private int estimateLength(byte[] sample, int manchesterFlag, int fskFlag, int rfskFlag) {
		// Returns a byte count, summing an allowance for each enabled code. Manchester: each of
		// the 5 + 2n encoded bytes takes 16 symbols, after 16 lead symbols, at 10 bytes per
		// symbol. FSK: 120 bytes per bit plus 600 bytes of fixed symbols. Modes 1 and 2 add 410
		// for one frame; modes 3 and 4 double the frame and its 400-byte tail.
		int limit = 0;
		if ((manchesterFlag == 1) || (manchesterFlag == 2)) {
			limit += ((5 + sample.length * 2) * 16 + 16) * 2 * 5;
			limit += 400;
			limit += 10;
		} else if ((manchesterFlag == 3) || (manchesterFlag == 4)) {
			limit += (((5 + sample.length * 2) * 16 + 16) * 2 * 5 + 400) * 2;
			limit += 10;
		}

		if ((fskFlag == 1) || (fskFlag == 2)) {
			limit += (sample.length * 8 * 12 + 60) * 2 * 5;
			limit += 400;
			limit += 10;
		} else if ((fskFlag == 3) || (fskFlag == 4)) {
			limit += ((sample.length * 8 * 12 + 60) * 2 * 5 + 400) * 2;
			limit += 10;
		}

		// The bit-length code costs 28 bytes for a 1 and 40 for a 0, matching writeRfskBit, plus
		// 5120 for the tail in encodeBytes. Example: {0x01} gives 14 + 7 × 20 = 154, doubled to
		// 308, plus 5120 = 5428.
		if (rfskFlag != 0) {
			int bitsLength = 0;
			for (int i = 0; i < sample.length; i++) {
				for (int j = 0; j < 8; j++) {
					if ((((byte) (sample[i] >> j & 1)) != 0) ? true : false) {
						bitsLength += 14;
					} else {
						bitsLength += 20;
					}
				}
			}
			limit += bitsLength * 2;
			limit += 5120;
		}
		return limit;
	}

	/**
	 * 
	 * 写入bit数据
	 * 
	 * @param buffer
	 * @param off
	 * @param content
	 * @param atLowStartEdge
	 * @param atInvPlolar
	 * @return 返回所占字节数
	 */
	private int writeBitSymbol(byte[] buffer, int off, int content,
			boolean atLowStartEdge, boolean atInvPlolar) {
		// Writes five stereo frames at one constant level, so each call adds 10 bytes. Without
		// inversion, a low start edge maps 1 to left 255 and right 0, and 0 to the reverse; a high
		// start edge swaps the mapping. With inversion, both channels take the left value.
		int left = -1;
		int right = 0;
		if (atLowStartEdge) {
			if (atInvPlolar) {
				left = (content != 0) ? -1 : 0;
				right = (content != 0) ? -1 : 0;
			} else {
				left = (content != 0) ? -1 : 0;
				right = (content != 0) ? 0 : -1;
			}
		} else if (atInvPlolar) {
			left = (content != 0) ? 0 : -1;
			right = (content != 0) ? 0 : -1;
		} else {
			left = (content != 0) ? 0 : -1;
			right = (content != 0) ? -1 : 0;
		}
		for (int i = 0; i < 10; i += 2) {
			buffer[(i + off)] = (byte) left;
			buffer[(1 + i + off)] = (byte) right;
		}
		return 10;
	}

	/**
	 * writes each bit most significant first: a 1 as two cycles of 15 samples,
	 * a 0 as three cycles of 10 samples
	 */
	private int encodeFskBits(byte[] source, byte[] buffer, int off, boolean atLowStartEdge, boolean atInvPlolar) {
		for (int i = 0; i < source.length; i++) {
			for (int j = 7; j >= 0; j--) {
				// Both bit values last 60 frames (120 bytes): a 1 is 2 × 30 frames and a 0 is 3 ×
				// 20. That is why estimateLength can charge 8 × 120 bytes per source byte whatever
				// the data.
				boolean one = (source[i] >> j & 1) != 0;
				int cycles = one ? 2 : 3;
				int halfCycle = one ? 15 : 10;
				for (int k = 0; k < cycles; k++) {
					// Each cycle starts at the level chosen by atLowStartEdge; the right channel
					// is its complement unless atInvPlolar is set.
					int level = atLowStartEdge ? 0 : -1;
					for (int n = 0; n < halfCycle; n++) {
						buffer[(off++)] = (byte) level;
						buffer[(off++)] = (byte) (atInvPlolar ? level : (level == 0 ? -1 : 0));
					}
					level = atLowStartEdge ? -1 : 0;
					for (int n = 0; n < halfCycle; n++) {
						buffer[(off++)] = (byte) level;
						buffer[(off++)] = (byte) (atInvPlolar ? level : (level == 0 ? -1 : 0));
					}
				}
			}
		}
		return off;
	}

	/**
	 * 根据输入的字节数组进行编码
	 * 
	 * @param source
	 */
	private int encodeBytes(byte[] source, byte[] buffer, int off) {
		// A null source writes nothing, not even the tail.
		if (source == null) {
			return off;
		}
		int len = source.length;
		for (int i = 0; i < len; i++) {
			// Bits go out least significant first, each as a full period from writeRfskBit.
			for (int j = 0; j < 8; j++) {
				if (((byte) (source[i] >> j & 1)) != 0) {
					off += writeRfskBit(buffer, off, 1, true, CMD_INV_FLAG);
				} else {
					off += writeRfskBit(buffer, off, 0, true, CMD_INV_FLAG);
				}
			}
		}
		// 128 periods of 20 frames (5120 bytes) follow the data; estimateLength reserves exactly
		// this.
		for (int i = 0; i < 128; i++) {
			for (int j = 0; j < 10; j++) {
				buffer[(off++)] = 0;
				buffer[(off++)] = (byte) (CMD_INV_FLAG ? 0 : -1);
			}
			for (int j = 0; j < 10; j++) {
				buffer[(off++)] = -1;
				buffer[(off++)] = (byte) (CMD_INV_FLAG ? -1 : 0);
			}
		}
		return off;
	}

	/**
	 * Writes one framed copy of sample in FSK or Manchester form and returns the new offset. If
	 * the remaining space is not larger than the expected size, nothing is written, the shortfall
	 * is printed and off comes back unchanged, so that frame is left out of the buffer.
	 */
	private int encodeFrame(byte[] sample, byte[] buffer, int off, boolean fskFlag, boolean atLowStartEdge, boolean atInvPlolar) {
		if (sample == null) {
			return off;
		}
		int limit;
		// The FSK limit is 60 fixed 10-byte units (9 + 12 + 27 + 12 below, counting the midpoint
		// blocks), 960 bytes per source byte and a 400-byte tail. Example: 8 bytes gives (768 +
		// 60) × 10 + 400 = 8680.
		if (fskFlag) {
			limit = (sample.length * 8 * 12 + 60) * 2 * 5 + 400;
			if (buffer.length - off > limit) {
				for (int i = 0; i < 3; i++) {
					off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				}
				for (int i = 0; i < 3; i++) {
					off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				}
				for (int i = 0; i < 3; i++) {
					off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				}
				// Twelve 10-byte blocks at -128, the unsigned midpoint on both channels.
				for (int i = 0; i < 12; i++) {
					for (int j = 0; j < 10; j += 2) {
						buffer[(off++)] = -128;
						buffer[(off++)] = -128;
					}
				}
				for (int i = 0; i < 3; i++) {
					off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				}
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				// The symbol written inside the argument lands at off, and encodeFskBits starts 10
				// bytes later, so the data follows it directly.
				off = encodeFskBits(sample, buffer, off + writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar), atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				// Tail of up to 10 periods of 20 frames, checked at each step so that a full
				// buffer ends it early.
				for (int i = 0; i < 10; i++) {
					if (off >= buffer.length) {
						break;
					}
					for (int j = 0; j < 10; j++) {
						if (off >= buffer.length) {
							break;
						}
						buffer[(off++)] = 0;
						buffer[(off++)] = (byte) (atInvPlolar ? 0 : -1);
					}
					for (int j = 0; j < 10; j++) {
						if (off >= buffer.length) {
							break;
						}
						buffer[(off++)] = -1;
						buffer[(off++)] = (byte) (atInvPlolar ? -1 : 0);
					}
				}
			} else {
				System.out.println("***************************"
						+ ((sample.length * 8 * 12 + 108) * 2 * 5 + 400 - buffer.length + off));
			}
		} else {
			byte[] buff;
			// Manchester: 16 lead symbols of 1, then each encoded byte as a 0 start symbol, 8 data
			// symbols least significant first, a parity symbol and 6 stop symbols of 1.
			buff = manchesterEncode(sample);
			// Example: a 7-byte frame encodes to 19 bytes, so the limit is ((14 + 5) × 16 + 16) ×
			// 10 + 400 = 3600.
			limit = ((sample.length * 2 + 5) * 16 + 16) * 2 * 5 + 400;
			if (buffer.length - off > limit) {
				for (int i = 0; i < 16; i++) {
					off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
				}
				for (int i = 0; i < buff.length; i++) {
					int sumOfBite1 = 0;
					off += writeBitSymbol(buffer, off, 0, atLowStartEdge, atInvPlolar);
					for (int j = 0; j < 8; j++) {
						// temp is the masked bit value rather than 0 or 1; writeBitSymbol only
						// tests it against zero.
						int temp = buff[i] & (1 << j);
						if (temp != 0) {
							sumOfBite1++;
						}
						off += writeBitSymbol(buffer, off, temp, atLowStartEdge, atInvPlolar);
					}
					// The parity symbol is 1 when the byte had an odd count of ones, which makes
					// the total even.
					off += writeBitSymbol(buffer, off, sumOfBite1 % 2 == 0 ? 0 : 1, atLowStartEdge, atInvPlolar);
					for (int j = 0; j < 6; j++) {
						off += writeBitSymbol(buffer, off, 1, atLowStartEdge, atInvPlolar);
					}
				}
				for (int i = 0; i < 10; i++) {
					if (off >= buffer.length) {
						break;
					}
					for (int j = 0; j < 10; j++) {
						if (off >= buffer.length) {
							break;
						}
						buffer[(off++)] = 0;
						buffer[(off++)] = (byte) (atInvPlolar ? 0 : -1);
					}
					for (int j = 0; j < 10; j++) {
						if (off >= buffer.length) {
							break;
						}
						buffer[(off++)] = -1;
						buffer[(off++)] = (byte) (atInvPlolar ? -1 : 0);
					}
				}
			} else {
				System.out.println("*************************" + (limit - buffer.length + off));
			}
		}
		return off;
	}

	/**
	 * 调节手机音量
	 * 
	 * @param mode
	 */
	private void reduceVolume(int mode) {
		// Re-reads the current volume just before overwriting it, so restoreVolume returns to the
		// level in force when playback began. It then sets max minus mode; mode 0 gives full
		// volume, and flag 0 asks for no UI feedback.
		maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - mode, 0);
	}

	/**
	 * Fills buffer from start with a carrier and frames for each enabled code, in the order
	 * Manchester, FSK, bit-length code, then pads to the end. Modes 3 and 4 write both start
	 * edges, in opposite orders, after one carrier. The bytes are encoded as given, without
	 * buildFrame.
	 */
	private void encodePayload(byte[] toneBytes, byte[] buffer, int start) {
		if (CMD_MANCH_FLAG == 1) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, false, true, CMD_INV_FLAG);
		} else if (CMD_MANCH_FLAG == 2) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, false, false, CMD_INV_FLAG);
		} else if (CMD_MANCH_FLAG == 3) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, false, true, CMD_INV_FLAG);
			start = encodeFrame(toneBytes, buffer, start, false, false, CMD_INV_FLAG);
		} else if (CMD_MANCH_FLAG == 4) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, false, false, CMD_INV_FLAG);
			start = encodeFrame(toneBytes, buffer, start, false, true, CMD_INV_FLAG);
		}
		if (CMD_FSK_FLAG == 1) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, true, true, CMD_INV_FLAG);
		} else if (CMD_FSK_FLAG == 2) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, true, false, CMD_INV_FLAG);
		} else if (CMD_FSK_FLAG == 3) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, true, true, CMD_INV_FLAG);
			start = encodeFrame(toneBytes, buffer, start, true, false, CMD_INV_FLAG);
		} else if (CMD_FSK_FLAG == 4) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeFrame(toneBytes, buffer, start, true, false, CMD_INV_FLAG);
			start = encodeFrame(toneBytes, buffer, start, true, true, CMD_INV_FLAG);
		}

		if (CMD_RFSK_FLAG != 0) {
			start = writeCarrier(buffer, start, ONE_SHOT_LOOP);
			start = encodeBytes(toneBytes, buffer, start);
		}
		// Padding always reaches buffer.length, so leftover estimate space plays as tone or
		// midpoint instead of unsigned 0.
		if (TONE_END_FLAG) {
			int index = start;
			while (index < buffer.length) {
				for (int j = 0; j < 10; j++) {
					if (index >= buffer.length) {
						break;
					}
					buffer[(index++)] = 0;
					buffer[(index++)] = (byte) (CMD_INV_FLAG ? 0 : -1);
				}
				for (int j = 0; j < 10; j++) {
					if (index >= buffer.length) {
						break;
					}
					buffer[(index++)] = -1;
					buffer[(index++)] = (byte) (CMD_INV_FLAG ? -1 : 0);
				}
			}
		} else {
			for (int i = start; i < buffer.length; i++) {
				buffer[i] = -128;
			}
		}
	}

	/**
	 * writes one bit as a low and a high half-cycle of 20 samples for a 0
	 * and 14 samples for a 1
	 */
	private int writeRfskBit(byte[] buffer, int off, int flagEdge, boolean startEdge, boolean atInvPlolar) {
		// encodeBytes passes startEdge true, which without inversion gives left 0 and right 255
		// first, then each channel flipped. A 0 bit uses 10 frames per half (a 2400 Hz period),
		// and any nonzero flagEdge uses 7 per half; the return is the 40 or 28 bytes written.
		int left = -1;
		int right = 0;
		if (startEdge) {
			if (atInvPlolar) {
				left = 0;
				right = 0;
			} else {
				left = 0;
				right = -1;
			}
		} else if (atInvPlolar) {
			left = -1;
			right = -1;
		} else {
			left = -1;
			right = 0;
		}

		if (flagEdge == 0) {
			for (int i = 0; i < 20; i += 2) {
				buffer[(off++)] = (byte) left;
				buffer[(off++)] = (byte) right;
			}
			for (int i = 0; i < 20; i += 2) {
				buffer[(off++)] = (byte) (left == -1 ? 0 : -1);
				buffer[(off++)] = (byte) (right == -1 ? 0 : -1);
			}
			return 40;
		}
		for (int i = 0; i < 14; i += 2) {
			buffer[(off++)] = (byte) left;
			buffer[(off++)] = (byte) right;
		}
		for (int i = 0; i < 14; i += 2) {
			buffer[(off++)] = (byte) (left == -1 ? 0 : -1);
			buffer[(off++)] = (byte) (right == -1 ? 0 : -1);
		}
		return 28;
	}

	/**
	 * buildPilotTone must run first, because fillToneBuffer sizes minBufferSize from
	 * pilotBuffer.length.
	 */
	private void writeLeadIn(int type, int start, int manchesterFlag) {
		buildPilotTone();

		fillToneBuffer(type, start, manchesterFlag);
	}

	/**
	 * 计算校验码
	 * 
	 * @param commandBytes
	 */
	private byte[] buildFrame(byte[] commandBytes) {
		// For n payload bytes the frame is n + 5 bytes: a fixed header, 0x60 with length bits 8 to
		// 11, the low length byte, the payload, a byte from Checksum.calculate(sample, 1, n + 3)
		// and a fixed trailer. Only 12 length bits are carried. Example: a 2-byte command gives 7
		// bytes, with sample[1] = 0x60, sample[2] = 0x02 and the checksum at index 5.
		byte[] sample = new byte[2 + 3 + commandBytes.length];
		sample[0] = -91;
		int len = commandBytes.length;
		sample[1] = (byte) ((len >> 8 & 0xF) | 0x60);
		sample[2] = (byte) (len & 0xFF);
		System.arraycopy(commandBytes, 0, sample, 3, commandBytes.length);
		sample[(sample.length - 2)] = Checksum.calculate(sample, 1, sample.length - 2);
		sample[(sample.length - 1)] = 90;
		if (this.host.isSupported()) {
			System.out.println("Sending:");
			for (int i = 0; i < sample.length; i++) {
				System.out.printf("%02X", new Object[] { Byte.valueOf(sample[i]) });
			}
			System.out.println();
		}
		return sample;
	}

	/**
	 * 装载命令
	 */
	private void fillToneBuffer(int type, int start, int manchesterFlag) {
		// Uses commandBytes as set by the constructor.
		byte[] toneBytes = buildFrame(this.commandBytes);
		// Channel mask 12 and encoding 3 are AudioFormat stereo and 8-bit PCM, so each frame is
		// two unsigned bytes.
		this.minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, 12, 3);
		this.minBufferSize <<= 1;
		// With the 40000-byte pilot this floor is 80000 bytes.
		if (this.minBufferSize < this.pilotBuffer.length * 2) {
			this.minBufferSize = (this.pilotBuffer.length * 2);
		}
		// The flags only size the buffer; the content written below is always lead-in plus
		// bit-length code. The extra 8000 covers the lead-in.
		int size = estimateLength(toneBytes, type, start, manchesterFlag) + 8000 + 10;

		int limit = 0;
		if (size >= this.minBufferSize) {
			limit = size;
		} else {
			// Short buffers are raised to the next multiple of 20 strictly above minBufferSize;
			// for example, 7000 becomes 7020.
			limit = (this.minBufferSize / 20 + 1) * 20;
		}

		this.toneBuffer = new byte[limit];

		int off = 0;
		// Same lead-in as writeCarrier, but stopping at the buffer end.
		for (int i = 0; (i < ONE_SHOT_LOOP) && (off < this.toneBuffer.length); i++) {
			for (int j = 0; (j < PILOT_HALF_CYCLE) && (off < this.toneBuffer.length); j++) {
				if (i < LEAD_LEN_PER_LOOP) {
					this.toneBuffer[(off++)] = 64;
					this.toneBuffer[(off++)] = (byte) ((CMD_INV_FLAG) ? 64 : -64);
				} else {
					this.toneBuffer[(off++)] = 0;
					this.toneBuffer[(off++)] = (byte) ((CMD_INV_FLAG) ? 0 : -1);
				}
			}
			for (int j = 0; (j < PILOT_HALF_CYCLE) && (off < this.toneBuffer.length); j++) {
				if (i < LEAD_LEN_PER_LOOP) {
					this.toneBuffer[(off++)] = -64;
					this.toneBuffer[(off++)] = (byte) ((CMD_INV_FLAG) ? -64 : 64);
				} else {
					this.toneBuffer[(off++)] = -1;
					this.toneBuffer[(off++)] = (byte) ((CMD_INV_FLAG) ? -1 : 0);
				}
			}
		}
		off = encodeBytes(toneBytes, this.toneBuffer, off);
		if (TONE_END_FLAG) {
			int index = off;
			while (index < this.toneBuffer.length) {
				for (int j = 0; j < PILOT_HALF_CYCLE; j++) {
					if (index >= this.toneBuffer.length) {
						break;
					}
					this.toneBuffer[(index++)] = 0;
					this.toneBuffer[(index++)] = (byte) (this.CMD_INV_FLAG ? 0 : -1);
				}
				for (int j = 0; j < PILOT_HALF_CYCLE; j++) {
					if (index >= this.toneBuffer.length) {
						break;
					}
					this.toneBuffer[(index++)] = -1;
					this.toneBuffer[(index++)] = (byte) (this.CMD_INV_FLAG ? -1 : 0);
				}
			}
		} else {
			for (int i = off; i < this.toneBuffer.length; i++) {
				this.toneBuffer[i] = -128;
			}
		}
		smoothWaveform(this.toneBuffer);
	}

	/**
	 * 字节编码
	 * 
	 * @param source
	 */
	private byte[] manchesterEncode(byte[] source) {
		// Output is 5 + 2n bytes: two fixed marker bytes, three zero bytes, then each source byte
		// as two bytes, one per nibble, with each bit expanded into a pair (1 as 10, 0 as 01),
		// most significant first. Example: 0xA5 becomes 0x99 0x66.
		byte[] encoded = new byte[5 + source.length * 2];
		for (int i = 0; i < 2; i++) {
			encoded[i] = -67;
		}
		for (int i = 0; i < source.length; i++) {
			encoded[(i * 2 + 5)] = (byte) ((source[i] & 0x80) == 0 ? 64 : 128);

			encoded[(i * 2 + 5)] = ((byte) ((source[i] & 0x40) == 0 ? (byte) (encoded[(i * 2 + 5)] | 0x10) : (byte) (encoded[(i * 2
					+ 5)] | 0x20)));

			encoded[(i * 2 + 5)] = ((byte) ((source[i] & 0x20) == 0 ? (byte) (encoded[(i * 2 + 5)] | 0x4) : (byte) (encoded[(i * 2
					+ 5)] | 0x8)));

			encoded[(i * 2 + 5)] = ((byte) ((source[i] & 0x10) == 0 ? (byte) (encoded[(i * 2 + 5)] | 0x1) : (byte) (encoded[(i * 2
					+ 5)] | 0x2)));

			encoded[(i * 2 + 5)] = ((byte) (encoded[(i * 2 + 5)] & 0xFF));

			encoded[(i * 2 + 1 + 5)] = (byte) ((source[i] & 0x8) == 0 ? 64 : 128);

			encoded[(i * 2 + 1 + 5)] = ((byte) ((source[i] & 0x4) == 0 ? (byte) (encoded[(i * 2 + 1 + 5)] | 0x10) : (byte) (encoded[(i * 2
					+ 1 + 5)] | 0x20)));

			encoded[(i * 2 + 1 + 5)] = ((byte) ((source[i] & 0x2) == 0 ? (byte) (encoded[(i * 2 + 1 + 5)] | 0x4) : (byte) (encoded[(i * 2
					+ 1 + 5)] | 0x8)));

			encoded[(i * 2 + 1 + 5)] = ((byte) ((source[i] & 0x1) == 0 ? (byte) (encoded[(i * 2 + 1 + 5)] | 0x1) : (byte) (encoded[(i * 2
					+ 1 + 5)] | 0x2)));

			encoded[(i * 2 + 1 + 5)] = ((byte) (encoded[(i * 2 + 1 + 5)] & 0xFF));
		}
		if (this.host.isSupported()) {
			System.out.println("Sending Manchester:");
			for (int i = 0; i < encoded.length; i++) {
				System.out.printf("%02X", new Object[] { Byte.valueOf(encoded[i]) });
			}
			System.out.println();
		}
		return encoded;
	}

	/**
	 * mute the audio.
	 */
	private void mute() {
		// stop() relies on the player's finally block to put the saved volume back after this.
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	// pulls sample pairs halfway towards the midpoint where the level changes
	private void smoothWaveform(byte[] buffer) {
		// Treats buffer as stereo frames and needs an even length, since index + 1 is written. The
		// first frame is always moved halfway to 128 (0 becomes 64, 255 becomes 191). After that,
		// wherever the left byte differs from the previous frame's, both frames on both channels
		// are halved toward 128. Each change skips the next frame, so frame 2 is never compared.
		for (int index = 0; index < buffer.length; index += 2) {
			if (index < 2) {
				buffer[0] = ((byte) ((buffer[0] & 0xFF) + 128 >> 1));
				buffer[1] = ((byte) ((buffer[1] & 0xFF) + 128 >> 1));
				index += 2;
			} else if (buffer[index] != buffer[(index - 2)]) {
				buffer[(index - 2)] = ((byte) (((buffer[(index - 2)] & 0xFF) + 128) / 2));
				buffer[index] = ((byte) (((buffer[index] & 0xFF) + 128) / 2));
				buffer[(index - 1)] = ((byte) (((buffer[(index - 1)] & 0xFF) + 128) / 2));
				buffer[(index + 1)] = ((byte) (((buffer[(index + 1)] & 0xFF) + 128) / 2));
				index += 2;
			}
		}
	}

	private void restoreVolume() {
		// Writes the saved level back only when the current level differs.
		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.savedVolume) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
		}
	}

	/**
	 * the player loop method must be call by only one thread.
	 */
	final void runPlayback() {
		// Releases any previous track and boost, creates a streaming track (mode 1) of
		// minBufferSize bytes, raises the volume and writes toneBuffer once. Any failure here
		// reports WRITE_ERROR and returns before running becomes true, so isRunning stays false.
		try {
			if (this.audioTrack != null) {
				if (BASS_BOOST_FLAG && bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}
				this.audioTrack.stop();
				this.audioTrack.release();
			}

			// initialize an AudioTrack
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, 12, 3, this.minBufferSize, 1);

			reduceVolume(volumeReduction);
			if (BASS_BOOST_FLAG) {
				try {
					bassBoost = new BassBoost(0, this.audioTrack.getAudioSessionId());
					// 1000 is the top of BassBoost's strength range; if the effect cannot be
					// attached, playback continues without it.
					bassBoost.setStrength((short) 1000);
					bassBoost.setEnabled(true);
				} catch (Exception ignoredException) {
				}
			}
			this.audioTrack.play();

			this.audioTrack.write(this.toneBuffer, 0, this.toneBuffer.length);
			this.audioTrack.flush();
		} catch (Exception e) {
			if (this.host.isSupported()) {
				e.printStackTrace();
			}
			this.host.onError(DeviceError.WRITE_ERROR);
			return;
		}

		// running is set only after the start-up tone has been written; stop() clears it to end
		// the loop.
		this.running = true;
		try {
			while (this.running) {
				try {
					// Waits up to five 40 ms steps (about 200 ms) for a pending buffer, leaving
					// early when one appears; a return here still runs the finally block.
					for (int i = 0; i < 5; i++) {
						if (!this.running) {
							return;
						}
						if (this.pendingBuffer != null) {
							break;
						}
						if (!pendingReady)
							Thread.sleep(40L);
					}
					// The lock is held through the whole swap, so loadCommand and send wait
					// instead of replacing pendingBuffer during a write.
					this.playLock.lock();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				// stays -1 when the write did not happen
				int n = -1;
				try {
					if (this.pendingBuffer != null) {
						if (BASS_BOOST_FLAG && bassBoost != null) {
							bassBoost.release();
							bassBoost = null;
						}
						this.audioTrack.release();
						// Each pending buffer gets a new track whose buffer size equals the
						// buffer's length.
						this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, 12, 3, this.pendingBuffer.length, 1);
						if (BASS_BOOST_FLAG) {
							try {
								this.bassBoost = new BassBoost(0, this.audioTrack.getAudioSessionId());
								bassBoost.setStrength((short) 1000);
								bassBoost.setEnabled(true);
							} catch (Exception ignoredException) {
							}
						}
						this.audioTrack.play();

						n = this.audioTrack.write(this.pendingBuffer, 0, this.pendingBuffer.length);
						this.audioTrack.flush();

						// Clearing after the write makes each buffer play once; a buffer sent
						// during the write is picked up on the next pass.
						this.pendingBuffer = null;
						pendingReady = true;
					} else if (TONE_END_FLAG) {
						// With TONE_END_FLAG, the idle loop keeps the pilot tone streaming between
						// commands.
						n = this.audioTrack.write(this.pilotBuffer, 0, this.pilotBuffer.length);
						this.audioTrack.flush();
						pendingReady = false;
					} else {
						n = -1;
						pendingReady = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					this.playLock.unlock();
					// -3 and -2 are AudioTrack.ERROR_INVALID_OPERATION and ERROR_BAD_VALUE, and
					// they end playback with PLAYBACK_ERROR; -1, meaning no write, keeps the loop
					// going.
					if ((n == -3) || (n == -2)) {
						this.host.onError(DeviceError.PLAYBACK_ERROR);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			try {
				if (BASS_BOOST_FLAG && bassBoost != null) {
					this.bassBoost.release();
					this.bassBoost = null;
				}
				// Play state 1 is PLAYSTATE_STOPPED; a track in any other state is paused before
				// release.
				if (this.audioTrack.getPlayState() != 1) {
					this.audioTrack.pause();
				}
				this.audioTrack.release();
			} catch (Exception e) {
				System.err.println("unexcept audiotrack status!");
				e.printStackTrace();
			}
			// A null track lets the next runPlayback skip its release step; the volume is restored
			// last, after stop() muted it.
			this.audioTrack = null;
			restoreVolume();
		}
	}

	private void buildPilotTone() {
		// 20000 frames (40000 bytes): 1000 periods of 20 frames at 2400 Hz, about 0.42 s. Because
		// segment is rounded, the first low stretch is 5 frames (i = 0 to 4) and later stretches
		// are 10.
		int samplesPerWave = (int) Math.round(1000.0D * PILOT_HALF_CYCLE * 2.0D);
		int length = samplesPerWave << 1;

		this.pilotBuffer = new byte[length];
		for (int i = 0; i < samplesPerWave; i++) {
			int pos = i << 1;
			int segment = (int) Math.round(i / (double) PILOT_HALF_CYCLE);
			if (segment % 2 == 0) {
				this.pilotBuffer[pos] = 0;
				this.pilotBuffer[(pos + 1)] = (byte) ((CMD_INV_FLAG) ? 0 : -1);
			} else {
				this.pilotBuffer[pos] = -1;
				this.pilotBuffer[(pos + 1)] = (byte) ((CMD_INV_FLAG) ? -1 : 0);
			}
		}
		smoothWaveform(this.pilotBuffer);
	}

	/**
	 * method to load a command to be played by the player thread
	 */
	public int loadCommand(byte[] commandBytes) {
		int limit = 0;
		// Encodes commandBytes as given, with the current static modes. The estimate plus the
		// 8000-byte lead-in sets the size, raised to a multiple of 20 above minBufferSize when
		// smaller. Returns the buffer length; the buffer waits in pendingBuffer until the player
		// loop takes it.
		limit = estimateLength(commandBytes, CMD_MANCH_FLAG, CMD_FSK_FLAG, CMD_RFSK_FLAG);

		limit += 8000;
		if (limit < this.minBufferSize) {
			limit = (this.minBufferSize / 20 + 1) * 20;
		}
		byte[] buffer = new byte[limit];
		encodePayload(commandBytes, buffer, 0);
		smoothWaveform(buffer);
		// Only the hand-off is locked; encoding happens outside the lock, so a buffer can be
		// prepared while the player streams.
		this.playLock.lock();
		try {
			this.pendingBuffer = buffer;
		} finally {
			this.playLock.unlock();
		}
		return limit;
	}

	/**
	 * starts the player thread unless it is already running
	 */
	public void start() {
		// isRunning turns true only after runPlayback has written its start-up tone. The thread
		// runs at priority 10, Thread.MAX_PRIORITY.
		if (!isRunning()) {
			PlaybackTask task = new PlaybackTask(this);
			this.worker = new Thread(task);
			this.worker.setPriority(10);
			this.worker.start();
		}
	}

	/**
	 * set command send modes
	 * 
	 * @param manchesterFlag
	 *            [0,1,2,3,4]
	 * @param fskFlag
	 * @param rfskFlag
	 *            [0 or 1]
	 */
	public void setModes(int manchesterFlag, int fskFlag, int rfskFlag) {
		// These fields are static, so the modes apply to every instance and take effect from the
		// next loadCommand.
		CMD_MANCH_FLAG = manchesterFlag;
		CMD_FSK_FLAG = fskFlag;
		CMD_RFSK_FLAG = rfskFlag;
		if (this.host.isSupported()) {
			System.out.println("CMD_MANCH_FLAG = " + CMD_MANCH_FLAG + " CMD_FSK_FLAG = " + CMD_FSK_FLAG + " CMD_RFSK_FLAG = " + CMD_RFSK_FLAG);
		}
	}

	/**
	 * send a byte array
	 */
	public void send(byte[] bytes, boolean sendPureData) {
		// bytes needs at least two elements; bytes[1] is overwritten in the caller's array and
		// keeps the last variant built.
		byte flags = bytes[1];
		int bufLen = 0;
		byte[] buf;
		int off = 0;
		// Pure data: sets 0x40 in bytes[1], frames the bytes and encodes them after one carrier
		// with the bit-length code only.
		if (sendPureData) {
			bytes[1] = (byte) (flags | 0x40);
			byte[] frame = buildFrame(bytes);
			bufLen = estimateLength(frame, 0, 0, 1);
			bufLen += 8000;
			buf = new byte[bufLen < this.minBufferSize ? (this.minBufferSize / 20 + 1) * 20 : bufLen];
			off = writeCarrier(buf, off, ONE_SHOT_LOOP);
			off = encodeBytes(frame, buf, off);
		} else {
			// Otherwise four frames differ only in bits 5 and 4 of bytes[1]: OR 0x30, OR 0x20,
			// cleared with 0xCF, then OR 0x10. They are encoded as FSK high start, FSK low start,
			// Manchester low start and Manchester high start after a single carrier. With flags
			// 0x00 the variants are 0x30, 0x20, 0x00 and 0x10.
			bytes[1] = (byte) (flags | 0x30);
			byte[] fskHighStartFrame = buildFrame(bytes);
			bufLen += estimateLength(fskHighStartFrame, 0, 2, 0);
			bytes[1] = (byte) (flags | 0x20);
			byte[] fskLowStartFrame = buildFrame(bytes);
			bufLen += estimateLength(fskLowStartFrame, 0, 1, 0);
			bytes[1] = (byte) (flags & 0xCF);
			byte[] manchLowStartFrame = buildFrame(bytes);
			bufLen += estimateLength(manchLowStartFrame, 1, 0, 0);
			bytes[1] = (byte) (flags | 0x10);
			byte[] manchHighStartFrame = buildFrame(bytes);
			bufLen += estimateLength(manchHighStartFrame, 2, 0, 0);
			bufLen += 8000;
			buf = new byte[bufLen < this.minBufferSize ? (this.minBufferSize / 20 + 1) * 20 : bufLen];
			off = writeCarrier(buf, off, ONE_SHOT_LOOP);
			off = encodeFrame(fskHighStartFrame, buf, off, true, false, CMD_INV_FLAG);
			off = encodeFrame(fskLowStartFrame, buf, off, true, true, CMD_INV_FLAG);
			off = encodeFrame(manchLowStartFrame, buf, off, false, true, CMD_INV_FLAG);
			off = encodeFrame(manchHighStartFrame, buf, off, false, false, CMD_INV_FLAG);
		}
		// The rest of buf is padded the same way encodePayload pads, so the whole buffer holds
		// defined levels.
		if (TONE_END_FLAG) {
			int index = off;
			while (index < buf.length) {
				for (int j = 0; j < 10; j++) {
					if (index >= buf.length) {
						break;
					}
					buf[(index++)] = 0;
					buf[(index++)] = (byte) (this.CMD_INV_FLAG ? 0 : -1);
				}
				for (int j = 0; j < 10; j++) {
					if (index >= buf.length) {
						break;
					}
					buf[(index++)] = -1;
					buf[(index++)] = (byte) (this.CMD_INV_FLAG ? -1 : 0);
				}
			}
		} else {
			for (int i = off; i < buf.length; i++) {
				buf[i] = -128;
			}
		}
		// Smoothing runs before the hand-off, so the player only ever takes finished buffers.
		smoothWaveform(buf);
		this.playLock.lock();
		try {
			this.pendingBuffer = buf;
		} finally {
			this.playLock.unlock();
		}
	}

	/**
	 * set the player stopped
	 */
	public void stop() {
		// The boost is released even when the player is not running; the static reference stays
		// set until runPlayback clears it.
		synchronized (this) {
			try {
				if (BASS_BOOST_FLAG && bassBoost != null) {
					bassBoost.release();
				}
				if (!this.running) {
					return;
				}
				// Mutes first, then clears running; the loop sees this within one 40 ms step, and
				// its finally block releases the track and restores the saved volume.
				mute();
				this.running = false;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				// Waits at most one second for the thread; an interrupt or any other exception
				// while waiting is ignored.
				if (this.worker.isAlive())
					this.worker.join(1000L);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * returns true if playback has started and not called stop
	 */
	public boolean isRunning() {
		return this.running;
	}
}
