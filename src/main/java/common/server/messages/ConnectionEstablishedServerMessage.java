/*
 * Server message with no payload. The flag it sends is the whole content and tells the client the
 * connection has been accepted.
 */
package common.server.messages;

import common.server.interfaces.ServerMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionEstablishedServerMessage extends ServerMessage implements ServerMessageFlags {

// =========================================================== 
// Getter & Setter 
// =========================================================== 

	@Override
	public short getFlag() {
		// This constant is the key clients use when they register this class, so it must stay
		// unique among the server flags.
		return FLAG_MESSAGE_SERVER_CONNECTION_ESTABLISHED;
	}



// =========================================================== 
// Methods for/from SuperClass/Interfaces 
// =========================================================== 

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
		// No Data Needed
	}

	/**
	 * Nothing is written, which matches the read side; a new field needs a matching read in the
	 * same order, or the stream falls out of step.
	 */
	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
		// No Data Needed
	}

}
