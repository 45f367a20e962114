/*
 * Tells the client its paddle id as a four-byte int after the flag, six bytes in all. The message
 * pool uses the empty constructor and then fills the id from the stream.
 */
package common.server.messages;

import common.server.interfaces.ServerMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gives the client the id of the paddle it plays.
 */
public class SetPaddleIDServerMessage extends ServerMessage implements ServerMessageFlags {
// ===========================================================
// Fields
// ===========================================================

	private int mPaddleID;

// ===========================================================
// Constructors
// ===========================================================

	public SetPaddleIDServerMessage() {
	}

	/**
	 * For example, id 7 is written as 0x00 0x00 0x00 0x07 after the flag.
	 */
	public SetPaddleIDServerMessage(final int pPaddleID) {
		this.mPaddleID = pPaddleID;
	}

// ===========================================================
// Getter & Setter
// ===========================================================

	public int getPaddleID() {
		return this.mPaddleID;
	}

	@Override
	public short getFlag() {
		return FLAG_MESSAGE_SERVER_SET_PADDLEID;
	}

// ===========================================================
// Methods for/from SuperClass/Interfaces
// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
		// Overwrites the field, so a recycled instance never keeps the id of its previous message.
		this.mPaddleID = pDataInputStream.readInt();
	}

	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
		pDataOutputStream.writeInt(this.mPaddleID);
	}
}
