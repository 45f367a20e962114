/*
 * Runs one stream pair on its own thread. run() hands the input stream to the connector's read()
 * in a loop until an IOException or terminate(), and write() lets any thread send a flushed
 * message. The Connector constructor sets the connector through setConnector(). That must happen
 * before start(), because run() calls the connector at once and would otherwise throw
 * NullPointerException. terminate() is the single way out for both sides: it sets the shared flag
 * under this object's lock, closes the transport through the subclass's onClose(), and tells the
 * connector once.
 */
package common;

import common.interfaces.IMessage;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One end of a stream pair. As a thread it reads messages for its connector until the stream
 * ends or terminate() is called; the connector hears onStarted when reading begins and
 * onTerminated once when it ends.
 */
public abstract class Connection extends Thread {
	// ===========================================================
	// Fields
	// ===========================================================

	private final DataInputStream mDataInputStream;
	private final DataOutputStream mDataOutputStream;
	private Connector<?, ?, ?> mConnector;
	/**
	 * Guarded by this object's monitor. The reading thread checks it through isTerminated(), and
	 * terminate() sets it from any thread.
	 */
	private boolean mTerminated = false;

	// ===========================================================
	// Constructors
	// ===========================================================

	protected Connection(final InputStream pInputStream, final OutputStream pOutputStream) {
		this.mDataInputStream = new DataInputStream(pInputStream);
		// Buffered so that a message's flag and body leave together at the flush in write(),
		// rather than as many small writes.
		this.mDataOutputStream = new DataOutputStream(new BufferedOutputStream(pOutputStream));
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	void setConnector(final Connector<?, ?, ?> pConnector) {
		this.mConnector = pConnector;
	}

	/**
	 * Synchronized so that the reading thread sees a terminate() made on another thread.
	 */
	public synchronized boolean isTerminated() {
		return this.mTerminated;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void run() {
		this.mConnector.onStarted();
		try {
			// The flag is checked only between messages. A read blocked on the stream is freed by
			// onClose() in terminate(), which makes that read throw.
			while (!this.isTerminated()) {
				this.mConnector.read(this.mDataInputStream);
			}
		} catch (final IOException e) {
			// The stream ended or was closed.
		} finally {
			// Reached on end of stream, on an IOException such as one for an unregistered flag,
			// and on any other exception from a handler, so the transport is closed whenever the
			// loop is left.
			this.terminate();
		}
	}

	/**
	 * Writes the message whole, flag first, and flushes it.
	 */
	void write(final IMessage pMessage) throws IOException {
		// Locked on the stream so that messages sent from two threads at once never interleave
		// their bytes.
		synchronized (this.mDataOutputStream) {
			pMessage.write(this.mDataOutputStream);
			this.mDataOutputStream.flush();
		}
	}

	/**
	 * Closes the connection; only the first call reaches the connector.
	 */
	public void terminate() {
		// Test and set under one lock, so that when two calls race (the reader's finally and a
		// user's terminate(), for example) only one of them closes and notifies.
		synchronized (this) {
			if (this.mTerminated) {
				return;
			}
			this.mTerminated = true;
		}
		try {
			// Closing here also unblocks a reading thread stuck in read(). That thread's own
			// terminate() then returns early at the check above.
			this.onClose();
		} catch (final IOException e) {
			// Already closed.
		}
		// Null when the connection was never wrapped in a Connector.
		if (this.mConnector != null) {
			this.mConnector.onTerminated();
		}
	}

	protected abstract void onClose() throws IOException;
}
