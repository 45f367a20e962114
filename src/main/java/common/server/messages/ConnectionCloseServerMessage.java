/*
 * Server message that carries only its flag. It writes and reads no payload, so its type alone
 * tells the client the connection is closing.
 */
package common.server.messages;

import common.server.interfaces.ServerMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionCloseServerMessage extends ServerMessage implements ServerMessageFlags {

// =========================================================== 
// Getter & Setter 
// =========================================================== 

	@Override
	public short getFlag() {
		// Clients register this class under this flag, so the reader rebuilds this type when the
		// flag arrives.
		return FLAG_MESSAGE_SERVER_CONNECTION_CLOSE;
	}



// =========================================================== 
// Methods for/from SuperClass/Interfaces 
// =========================================================== 

	@Override
	protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {
		// No data needed
	}

	/**
	 * Write stays empty to match the empty read; any field added here must be read back in the
	 * same order, or the next message on the stream would be misread.
	 */
	@Override
	protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {
		//No data needed
	}

}
