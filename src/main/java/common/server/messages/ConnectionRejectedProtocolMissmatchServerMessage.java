/*
 * Carries one short protocol version as its whole body, so on the stream it is the flag followed
 * by two bytes. The message pool creates it through the empty constructor and fills the field
 * through onReadTransmissionData(). A sender uses the one-argument constructor instead.
 */
package common.server.messages;

import common.server.interfaces.ServerMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tells the client that the server speaks another protocol version, which it carries.
 */
public class ConnectionRejectedProtocolMissmatchServerMessage extends ServerMessage implements ServerMessageFlags {
// ===========================================================
// Fields
// ===========================================================

	private short mProtocolVersion;

// ===========================================================
// Constructors
// ===========================================================

	public ConnectionRejectedProtocolMissmatchServerMessage() {
	}

	/**
	 * For example, version 3 goes out as the flag and then the bytes 0x00 0x03.
	 */
	public ConnectionRejectedProtocolMissmatchServerMessage(final short pProtocolVersion) {
		this.mProtocolVersion = pProtocolVersion;
	}

// ===========================================================
// Getter & Setter
// ===========================================================

	public short getProtocolVersion() {
		return this.mProtocolVersion;
	}

	@Override
	public short getFlag() {
		// Fixed for the class, and the reader finds this class under the same flag.
		return FLAG_MESSAGE_SERVER_CONNECTION_REJECTED_PROTOCOL_MISSMATCH;
	}

// ===========================================================
// Methods for/from SuperClass/Interfaces
// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
		// Overwrites the field, so a recycled instance never shows the value of its previous
		// message.
		this.mProtocolVersion = pDataInputStream.readShort();
	}

	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
		pDataOutputStream.writeShort(this.mProtocolVersion);
	}
}
