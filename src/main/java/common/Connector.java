/*
 * Ties a connection to a message reader and a listener, and is the object the connection's thread
 * calls back into. Construction registers it with the connection. After that, the connection's
 * run() calls onStarted(), then read() once per message, then onTerminated(). Each read takes a
 * pooled message from the reader, passes it to the handlers together with this connector so they
 * can answer on it, and returns it to the pool. The self type CC lets handlers and listeners
 * receive the concrete subclass without casts.
 */
package common;

import common.interfaces.IMessage;
import common.interfaces.IMessageReader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * What client and server connectors share: a connection, the reader that dispatches what arrives
 * on it, and a listener for its start and end.
 */
public abstract class Connector<C extends Connection, CC extends Connector<C, CC, M>, M extends IMessage> {
	// ===========================================================
	// Fields
	// ===========================================================

	protected final C mConnection;
	protected final IMessageReader<C, CC, M> mMessageReader;
	private final IConnectorListener<CC> mConnectorListener;

	// ===========================================================
	// Constructors
	// ===========================================================

	protected Connector(final C pConnection, final IMessageReader<C, CC, M> pMessageReader, final IConnectorListener<CC> pConnectorListener) {
		this.mConnection = pConnection;
		this.mMessageReader = pMessageReader;
		this.mConnectorListener = pConnectorListener;
		// Lets the connection's thread call read(), onStarted() and onTerminated(). The connection
		// must not be started before this line has run.
		pConnection.setConnector(this);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public C getConnection() {
		return this.mConnection;
	}

	@SuppressWarnings("unchecked")
	private CC self() {
		// Holds because each subclass names itself as CC, as ServerConnector<C> and
		// ClientConnector<C> do.
		return (CC) this;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Reads one message off the stream, hands it to its handlers and gives it back to the pool.
	 */
	void read(final DataInputStream pDataInputStream) throws IOException {
		final M message = this.mMessageReader.readMessage(pDataInputStream);
		try {
			this.mMessageReader.handleMessage(this.self(), message);
		} finally {
			// Runs even when a handler throws, so the pool always gets the instance back. A
			// handler that keeps a reference after returning may see the message refilled by a
			// later read.
			this.mMessageReader.recycleMessage(message);
		}
	}

	protected void sendMessage(final IMessage pMessage) throws IOException {
		// Callable from any thread, since Connection.write() sends whole messages one at a time
		// under its lock.
		this.mConnection.write(pMessage);
	}

	public void terminate() {
		this.mConnection.terminate();
	}

	void onStarted() {
		// A null listener is allowed; start and end then pass without notice.
		if (this.mConnectorListener != null) {
			this.mConnectorListener.onStarted(this.self());
		}
	}

	void onTerminated() {
		if (this.mConnectorListener != null) {
			this.mConnectorListener.onTerminated(this.self());
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface IConnectorListener<CC> {
		public void onStarted(final CC pConnector);

		public void onTerminated(final CC pConnector);
	}
}
