/*
 * Fixes the wire form of every message as a two-byte flag followed by a body that the subclass
 * writes and reads. This lets the reader pick the class from the flag before the body is read.
 */
package common;

import common.interfaces.IMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of all messages: the flag goes out as a short before the body that the subclass writes.
 */
public abstract class Message implements IMessage {
	// ===========================================================
	// Fields
	// ===========================================================

	/**
	 * True sends key presses in their binary form, false in their text form.
	 */
	public static boolean cvToUseMsg = false;

	// ===========================================================
	// Methods
	// ===========================================================

	protected abstract void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException;

	protected abstract void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException;

	@Override
	public void read(final DataInputStream pDataInputStream) throws IOException {
		// The flag is not read here, because MessageReader has already taken it off the stream to
		// choose this class. read() and write() are therefore not symmetric.
		this.onReadTransmissionData(pDataInputStream);
	}

	@Override
	public void write(final DataOutputStream pDataOutputStream) throws IOException {
		// A big-endian short, as DataOutputStream writes it. For example, a body of one int makes
		// six bytes in all.
		pDataOutputStream.writeShort(this.getFlag());
		this.onWriteTransmissionData(pDataOutputStream);
	}
}
