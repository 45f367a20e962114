/*
 * Carries the score as a four-byte int after the flag, six bytes in all. The message pool uses the
 * empty constructor and fills the score from the stream.
 */
package common.server.messages;

import common.server.interfaces.ServerMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries the current score.
 */
public class UpdateScoreServerMessage extends ServerMessage implements ServerMessageFlags {
// ===========================================================
// Fields
// ===========================================================

	private int mScore;

// ===========================================================
// Constructors
// ===========================================================

	public UpdateScoreServerMessage() {
	}

	/**
	 * For example, a score of 42 is written as 0x00 0x00 0x00 0x2A after the flag.
	 */
	public UpdateScoreServerMessage(final int pScore) {
		this.mScore = pScore;
	}

// ===========================================================
// Getter & Setter
// ===========================================================

	public int getScore() {
		return this.mScore;
	}

	@Override
	public short getFlag() {
		return FLAG_MESSAGE_SERVER_UPDATE_SCORE;
	}

// ===========================================================
// Methods for/from SuperClass/Interfaces
// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
		// Overwrites the field, so a recycled instance never keeps an earlier score.
		this.mScore = pDataInputStream.readInt();
	}

	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
		pDataOutputStream.writeInt(this.mScore);
	}
}
