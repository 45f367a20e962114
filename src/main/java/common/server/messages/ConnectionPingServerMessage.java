/*
 * Ping message whose only payload is a timestamp sent as one long. A receiver compares the echoed
 * value with its own clock to measure round-trip time. Read and write must stay symmetric for the
 * stream to remain aligned.
 */
package common.server.messages;

import common.server.interfaces.ServerMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionPingServerMessage extends ServerMessage implements ServerMessageFlags {
// ===========================================================
// Fields
// ===========================================================

	private long mTimestamp;

// ===========================================================
// Constructors
// ===========================================================

	/**
	 * Used by the message pool when a ping is read off the stream.
	 */
	public ConnectionPingServerMessage() {
	}

	/**
	 * MessageAndroidClient subtracts this value from System.currentTimeMillis, so it should come
	 * from that clock.
	 */
	public ConnectionPingServerMessage(final long pTimestamp) {
		this.mTimestamp = pTimestamp;
	}

// ===========================================================
// Getter & Setter
// ===========================================================

	public long getTimestamp() {
		return this.mTimestamp;
	}

	/**
	 * Lets a reused instance carry a new timestamp before it is written again.
	 */
	public void setTimestamp(final long pTimestamp) {
		this.mTimestamp = pTimestamp;
	}

	@Override
	public short getFlag() {
		return FLAG_MESSAGE_SERVER_CONNECTION_PING;
	}

// ===========================================================
// Methods for/from SuperClass/Interfaces
// ===========================================================

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
		// Consumes exactly the eight bytes that writeLong produced; DataInputStream reads them in
		// the same big-endian order.
		this.mTimestamp = pDataInputStream.readLong();
	}

	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
		// The only payload byte range: eight bytes, written and read in matching order.
		pDataOutputStream.writeLong(this.mTimestamp);
	}
}
