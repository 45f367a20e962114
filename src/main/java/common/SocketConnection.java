/*
 * Binds Connection to a java.net.Socket. The socket's streams feed the reading loop and the
 * writes, and closing the connection closes the socket. create() is the client's way in: it
 * connects with a timeout before the streams are taken.
 */
package common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connection over a TCP socket.
 */
public class SocketConnection extends Connection {
	// ===========================================================
	// Fields
	// ===========================================================

	private final Socket mSocket;

	// ===========================================================
	// Constructors
	// ===========================================================

	public SocketConnection(final Socket pSocket) throws IOException {
		// getInputStream() and getOutputStream() throw for a socket that is not connected, so only
		// a connected socket can be passed here.
		super(pSocket.getInputStream(), pSocket.getOutputStream());
		this.mSocket = pSocket;
	}

	/**
	 * Connects to the server within the timeout; IOException when nothing answers.
	 */
	public static SocketConnection create(final String pIP, final int pPort, final int pTimeoutMilliseconds) throws IOException {
		final Socket socket = new Socket();
		try {
			// A timeout of 0 waits with no limit.
			socket.connect(new InetSocketAddress(pIP, pPort), pTimeoutMilliseconds);
		} catch (final IOException e) {
			// Closed before rethrowing, so a failed attempt leaves no open socket behind.
			socket.close();
			throw e;
		}
		return new SocketConnection(socket);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public Socket getSocket() {
		return this.mSocket;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onClose() throws IOException {
		// Closing the socket also ends a read blocked in run(), which then stops on the
		// IOException.
		this.mSocket.close();
	}
}
