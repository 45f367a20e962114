/*
 * Turns each accepted socket into a ClientConnector whose callbacks and handlers all pass through
 * print, which both writes to stdout and queues the line, so a test on another thread can read
 * events in order with takeLine. The run loop blocks in accept, so it needs its own thread, and
 * close is what ends it.
 */
package pcserver;

import common.SocketConnection;
import common.client.interfaces.ClientMessageFlags;
import common.client.interfaces.IClientMessage;
import common.client.messages.ConnectionCloseClientMessage;
import common.client.messages.ConnectionPingClientMessage;
import common.client.messages.MessageClientMessage;
import common.server.ClientConnector;
import common.server.constants.ServerConstants;
import common.server.interfaces.IClientMessageHandler;
import common.server.messages.ConnectionEstablishedServerMessage;
import common.server.messages.ConnectionPingServerMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the PC program that receives the gamepad's keys (not part of this project). It
 * listens on the port given on its command line (default ServerConstants.SERVER_PORT) on the
 * loopback address, greets each client with ConnectionEstablishedServerMessage and one
 * ConnectionPingServerMessage carrying its clock, and prints a line for every client message it
 * reads and when a client leaves. It presses no keys on this machine. Built on ClientConnector, it
 * runs on a plain JVM.
 */
public class PcServer implements ServerConstants, ClientMessageFlags {
	// ===========================================================
	// Fields
	// ===========================================================

	private final ServerSocket mServerSocket;
	private final BlockingQueue<String> mLines = new LinkedBlockingQueue<String>();

	// ===========================================================
	// Constructors
	// ===========================================================

	public PcServer(final int pPort) throws IOException {
		this.mServerSocket = new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(final String[] pArgs) throws IOException {
		final PcServer server = new PcServer(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : SERVER_PORT);
		server.print("listening on 127.0.0.1:" + server.getPort());
		server.run();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int getPort() {
		return this.mServerSocket.getLocalPort();
	}

	/**
	 * The next printed line, or null when none comes within the timeout.
	 */
	public String takeLine(final long pTimeoutMilliseconds) throws InterruptedException {
		return this.mLines.poll(pTimeoutMilliseconds, TimeUnit.MILLISECONDS);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Accepts clients until close() is called.
	 */
	public void run() {
		try {
			while (true) {
				this.accept(this.mServerSocket.accept());
			}
		} catch (final IOException e) {
			// Closed.
		}
	}

	public void close() throws IOException {
		this.mServerSocket.close();
	}

	private void print(final String pLine) {
		System.out.println(pLine);
		this.mLines.add(pLine);
	}

	private void accept(final Socket pSocket) throws IOException {
		final ClientConnector<SocketConnection> client = new ClientConnector<SocketConnection>(new SocketConnection(pSocket),
				new ClientConnector.IClientConnectorListener<SocketConnection>() {
					@Override
					public void onStarted(final ClientConnector<SocketConnection> pClientConnector) {
						PcServer.this.print("client connected " + pSocket.getInetAddress().getHostAddress());
						try {
							pClientConnector.sendServerMessage(new ConnectionEstablishedServerMessage());
							pClientConnector.sendServerMessage(new ConnectionPingServerMessage(System.currentTimeMillis()));
						} catch (final IOException e) {
							pClientConnector.terminate();
						}
					}

					@Override
					public void onTerminated(final ClientConnector<SocketConnection> pClientConnector) {
						PcServer.this.print("client left " + pSocket.getInetAddress().getHostAddress());
					}
				});
		client.registerClientMessage(FLAG_MESSAGE_CLIENT_KEY_PRESS, TextKeyPressClientMessage.class, new IClientMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ClientConnector<SocketConnection> pClientConnector, final IClientMessage pClientMessage) {
				PcServer.this.print("key " + ((TextKeyPressClientMessage) pClientMessage).getText());
			}
		});
		client.registerClientMessage(FLAG_MESSAGE_CLIENT_MESSAGE, MessageClientMessage.class, new IClientMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ClientConnector<SocketConnection> pClientConnector, final IClientMessage pClientMessage) {
				PcServer.this.print("message " + ((MessageClientMessage) pClientMessage).getMessage());
			}
		});
		client.registerClientMessage(FLAG_MESSAGE_CLIENT_CONNECTION_PING, ConnectionPingClientMessage.class, new IClientMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ClientConnector<SocketConnection> pClientConnector, final IClientMessage pClientMessage) {
				PcServer.this.print("ping " + ((ConnectionPingClientMessage) pClientMessage).getTimestamp());
			}
		});
		client.registerClientMessage(FLAG_MESSAGE_CLIENT_CONNECTION_CLOSE, ConnectionCloseClientMessage.class, new IClientMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ClientConnector<SocketConnection> pClientConnector, final IClientMessage pClientMessage) {
				pClientConnector.terminate();
			}
		});
		client.getConnection().start();
	}
}
