/*
 * Socket client that connects to a server address and port and registers a message class and
 * handler for each server flag it accepts. It sends key events as pooled KeyPressClientMessage
 * objects. The constructor sets things up in order: first the superclass connection, then the
 * server message registrations, then the outgoing pool, which sendClientKeyMessage depends on.
 * Status texts go to HomeActivity.showStatus, and ping results go to Debug.v.
 */
package gsm.android.apps.messageandroidclient;

import common.Debug;
import common.MessagePool;
import common.SocketConnection;
import common.client.ServerConnector;
import common.client.SocketServerConnector;
import common.client.interfaces.ClientMessageFlags;
import common.client.interfaces.IServerMessageHandler;
import common.client.messages.KeyPressClientMessage;
import common.client.messages.MessageClientMessage;
import common.constants.MessageConstants;
import common.interfaces.IMessage;
import common.server.constants.ServerConstants;
import common.server.interfaces.IServerMessage;
import common.server.interfaces.ServerMessageFlags;
import common.server.messages.ConnectionCloseServerMessage;
import common.server.messages.ConnectionEstablishedServerMessage;
import common.server.messages.ConnectionPingServerMessage;
import common.server.messages.ConnectionRejectedProtocolMissmatchServerMessage;
import common.server.messages.SetPaddleIDServerMessage;
import common.server.messages.UpdateScoreServerMessage;

import java.io.IOException;

public class MessageAndroidClient extends ServerConnector<SocketConnection> implements ServerConstants, ServerMessageFlags, ClientMessageFlags,
		MessageConstants {
	// ===========================================================
	// Fields
	// ===========================================================
	HomeActivity mContext = null;
	
	/**
	 * Pool of reusable outgoing client messages, keyed by the message flags registered in
	 * initMessagePool.
	 */
	private final MessagePool<IMessage> ifMessagePool = new MessagePool<IMessage>();

	
	// ===========================================================
	// Constructors
	// ===========================================================

	public MessageAndroidClient(final HomeActivity pContext, final String pServerIP, final int pSrvrPort,
			final SocketServerConnector.ISocketConnectionServerConnectorListener pSocketConnectionServerConnectorListener) throws IOException {
		// An IOException from SocketConnection.create leaves the constructor before any handler or
		// pool entry is set up.
		super(SocketConnection.create(pServerIP, pSrvrPort, SERVER_CONNECT_TIMEOUT), pSocketConnectionServerConnectorListener);
		
		// Kept on the instance, but the handlers below call the static HomeActivity.showStatus
		// rather than going through this field.
		this.mContext = pContext;

		// Each registration pairs a flag with the class built when that flag arrives and with the
		// handler run for it. This close handler only reports status.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_CLOSE, ConnectionCloseServerMessage.class, new IServerMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage)
					throws IOException {
				String msg = "CLIENT: Connection Closed Message Received.";				
				HomeActivity.showStatus(msg);
			}
		});

		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_ESTABLISHED, ConnectionEstablishedServerMessage.class, new IServerMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage)
					throws IOException {
				String msg = "CLIENT: Connection established Message Received.";	
				HomeActivity.showStatus(msg);
			}
		});

		// The protocol-rejection handler only reports status.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_REJECTED_PROTOCOL_MISSMATCH, ConnectionRejectedProtocolMissmatchServerMessage.class,
				new IServerMessageHandler<SocketConnection>() {
					@Override
					public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage)
							throws IOException {
						String msg = "CLIENT: Invalid Message Protocol.";	
						HomeActivity.showStatus(msg);
					}
				});
		
		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_PING, ConnectionPingServerMessage.class,
				new IServerMessageHandler<SocketConnection>() {
					@Override
					public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage)
							throws IOException {
						// This cast holds because this flag was registered with
						// ConnectionPingServerMessage.class.
						final ConnectionPingServerMessage connectionPingServerMessage = (ConnectionPingServerMessage) pServerMessage;
						// The timestamp is echoed from the ping, so now minus it is the full round
						// trip.
						final long roundtripMilliseconds = System.currentTimeMillis() - connectionPingServerMessage.getTimestamp();
						// Halving uses integer division to estimate one way: a 41 ms round trip
						// logs 20ms.
						Debug.v("Ping: " + roundtripMilliseconds / 2 + "ms");
					}
				});
		
		// Paddle-ID and score messages get handlers that do nothing, so they are accepted and
		// ignored.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_SET_PADDLEID, SetPaddleIDServerMessage.class, new IServerMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage)	throws IOException {}
		});
		this.registerServerMessage(FLAG_MESSAGE_SERVER_UPDATE_SCORE, UpdateScoreServerMessage.class, new IServerMessageHandler<SocketConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage)	throws IOException {}
		});
		
		// Must run after the superclass setup; until it has run, obtainMessage has no class for
		// the key-press flag.
		initMessagePool();
	}
	
	private void initMessagePool() {
		// Keyed by each message's flag, which sendClientKeyMessage passes to obtainMessage.
		this.ifMessagePool.registerMessage(FLAG_MESSAGE_CLIENT_KEY_PRESS, KeyPressClientMessage.class);
		// Message messages are pooled too, though only key presses are taken from this pool here.
		this.ifMessagePool.registerMessage(FLAG_MESSAGE_CLIENT_MESSAGE, MessageClientMessage.class);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void sendClientKeyMessage(KeyMessage pMessage) {
		// An IOException is logged through Debug.e and not rethrown, so callers cannot tell that
		// the send failed.
		try {			
			// The key-press flag was registered to KeyPressClientMessage in initMessagePool, so this
			// cast holds.
			final KeyPressClientMessage kpCM = (KeyPressClientMessage) this.ifMessagePool.obtainMessage(FLAG_MESSAGE_CLIENT_KEY_PRESS);
			// The protocol version is fixed at 1 on every send.
			kpCM.setProtocolVersion((short) 1);
			// Copies the message type, key code, scan code, unicode char, action and continuous
			// mode; the button ID and direct-key flag are left out.
			kpCM.setMsgType(pMessage.getMsgType());
			kpCM.setKeyCode(pMessage.getKeyCode());
			kpCM.setScanCode(pMessage.getScanCode());
			kpCM.setUniCode(pMessage.getUnicodeChar());
			kpCM.setAction(pMessage.getAction());
			kpCM.setContMode(pMessage.isContMode());
			// Read from HomeActivity's static field at send time, so a change there affects the
			// next message sent.
			kpCM.cvToUseMsg = HomeActivity.cvToUseMsg;
			this.sendClientMessage(kpCM);
			// Reached only when sendClientMessage returns normally. Once it runs, kpCM must not be
			// used, since the pool may hand it out again.
			this.ifMessagePool.recycleMessage(kpCM);
		} catch (final IOException e) {
			Debug.e(e);
		}
	}
}
