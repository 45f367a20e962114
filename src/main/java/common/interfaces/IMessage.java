/*
 * Contract for a message between client and server: a flag naming its class on the stream, a
 * reader for the body, and a writer of flag plus body.
 */
package common.interfaces;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message that travels between client and server, known on the stream by its short flag.
 */
public interface IMessage {

	/**
	 * Must equal the flag the class is registered under, since the pool recycles by this value.
	 */
	public short getFlag();

	/**
	 * Reads the body; the flag has already been taken off the stream by the reader.
	 */
	public void read(final DataInputStream pDataInputStream) throws IOException;

	/**
	 * Writes the flag, then the body.
	 */
	public void write(final DataOutputStream pDataOutputStream) throws IOException;
}
