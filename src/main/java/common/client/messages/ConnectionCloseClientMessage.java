package common.client.messages;

import common.client.interfaces.ClientMessageFlags;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class represents a message which notify the server to close an established
 * connection.
 * 
 */
public class ConnectionCloseClientMessage extends ClientMessage implements
        ClientMessageFlags
{

	@Override
	public short getFlag()
	{
		return FLAG_MESSAGE_CLIENT_CONNECTION_CLOSE;
	}

	/**
	 * Carries no body beyond its flag. Read and write must both stay empty, or the two sides fall
	 * out of step.
	 */
	@Override
	protected void onReadTransmissionData(DataInputStream pDataInputStream)
	        throws IOException
	{
	}

	@Override
	protected void onWriteTransmissionData(DataOutputStream pDataOutputStream)
	        throws IOException
	{
	}
}
