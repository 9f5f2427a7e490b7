/*
 * Fluent builder that fills one MagCardCmd through chained setters and hands it back from build.
 * The two factories make mode 1 and mode 5 commands, both with key ID 0 and no random bytes, so
 * getCmd reduces each to its single mode byte.
 */
package com.dralero.dev.magcard;

public class MagcardCmdBuilder {

	private MagCardCmd cmd;

	public MagcardCmdBuilder() {
		cmd = new MagCardCmd();
	}

	public static MagCardCmd buildDefaultCmd() {
		return new MagcardCmdBuilder().setMode(1).setWKeyId(0).setRandom(null).build();
	}

	public static MagCardCmd buildThreeTrackDataCmd() {
		return new MagcardCmdBuilder().setMode(5).setWKeyId(0).setRandom(null).build();
	}

	public MagCardCmd build() {
		// Returns the same instance every time, so setters called afterwards still change a
		// command that was already built.
		return cmd;
	}

	public MagcardCmdBuilder setMode(int mode) {
		// The int is narrowed to a byte, so only its low 8 bits are kept.
		cmd.setMode((byte) mode);
		return this;
	}

	public MagcardCmdBuilder setRandom(byte[] random) {
		cmd.setRnd(random);
		return this;
	}

	public MagcardCmdBuilder setWKeyId(int id) {
		cmd.setwKeyId((byte) id);
		return this;
	}

}
