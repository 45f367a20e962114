/*
 * Bluetooth client that connects to a server by adapter, device address and UUID, registers a
 * message class and handler for each server flag it accepts, and sends key events as pooled
 * KeyPressClientMessage objects. The constructor builds the connection, then registers server
 * messages, then fills the outgoing pool; sendClientKeyMessage depends on that order. Close,
 * established and rejected messages report through HomeActivity.showStatus. Ping, paddle-ID and
 * score messages are accepted without action. sendTestMessage builds a fresh message outside the
 * pool.
 */
package gsm.android.apps.messageandroidclient;

import android.bluetooth.BluetoothAdapter;

import common.Debug;
import common.MessagePool;
import common.client.ServerConnector;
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

import gsm.android.libs.sockets.client.connector.BTServerConnector;
import gsm.android.libs.sockets.common.BTConnection;
import gsm.android.libs.sockets.exception.BluetoothException;

import java.io.IOException;

public class MessageBTAndroidClient extends ServerConnector<BTConnection> implements ServerConstants, ServerMessageFlags, ClientMessageFlags,
		MessageConstants {
	// ===========================================================
	// Fields
	// ===========================================================
	HomeActivity mContext = null;
	
	private final MessagePool<IMessage> ifMessagePool = new MessagePool<IMessage>();

	// ===========================================================
	// Constructors
	// ===========================================================

	public MessageBTAndroidClient(final HomeActivity pContext, final BluetoothAdapter pBluetoothAdapter, final String pMacAddress, final String pUUID, 
			final BTServerConnector.IBTServerConnectorListener pBTSocketConnectionServerConnectorListener) throws IOException, BluetoothException {
		// A BluetoothException or IOException from the BTConnection constructor ends construction
		// before anything is registered.
		super(new BTConnection(pBluetoothAdapter, pMacAddress, pUUID), pBTSocketConnectionServerConnectorListener);
		
		// Stored on the instance, while the handlers call HomeActivity.showStatus statically.
		this.mContext = pContext;

		// Each call pairs a flag with the class built on receipt and with its handler. Here a
		// close message only reports a disconnect status.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_CLOSE, ConnectionCloseServerMessage.class, new IServerMessageHandler<BTConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<BTConnection> pServerConnector, final IServerMessage pServerMessage)
					throws IOException {
				String msg = "CLIENT: Disconnected From Server";				
				HomeActivity.showStatus(msg);
			}
		});

		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_ESTABLISHED, ConnectionEstablishedServerMessage.class, new IServerMessageHandler<BTConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<BTConnection> pServerConnector, final IServerMessage pServerMessage)
					throws IOException {
				String msg = "CLIENT: Connection established Message Received.";	
				HomeActivity.showStatus(msg);
			}
		});

		// A protocol rejection only shows a status message.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_REJECTED_PROTOCOL_MISSMATCH, ConnectionRejectedProtocolMissmatchServerMessage.class,
				new IServerMessageHandler<BTConnection>() {
					@Override
					public void onHandleMessage(final ServerConnector<BTConnection> pServerConnector, final IServerMessage pServerMessage)
							throws IOException {
						String msg = "CLIENT: Invalid Message Protocol.";	
						HomeActivity.showStatus(msg);
					}
				});
		
		// Pings are accepted with an empty handler: no round-trip time is worked out or logged on
		// this client.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_CONNECTION_PING, ConnectionPingServerMessage.class,
				new IServerMessageHandler<BTConnection>() {
					@Override
					public void onHandleMessage(final ServerConnector<BTConnection> pServerConnector, final IServerMessage pServerMessage)
							throws IOException {
					}
				});
		
		// Paddle-ID and score flags are registered so these messages are accepted and then
		// ignored.
		this.registerServerMessage(FLAG_MESSAGE_SERVER_SET_PADDLEID, SetPaddleIDServerMessage.class, new IServerMessageHandler<BTConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<BTConnection> pServerConnector, final IServerMessage pServerMessage)	throws IOException {}
		});
		this.registerServerMessage(FLAG_MESSAGE_SERVER_UPDATE_SCORE, UpdateScoreServerMessage.class, new IServerMessageHandler<BTConnection>() {
			@Override
			public void onHandleMessage(final ServerConnector<BTConnection> pServerConnector, final IServerMessage pServerMessage)	throws IOException {}
		});
		
		// Runs last, so obtainMessage can find the key-press class only once the constructor has
		// finished.
		initMessagePool();
	}
	
	private void initMessagePool() {
		// Keyed by each message's flag, which sendClientKeyMessage passes to obtainMessage.
		this.ifMessagePool.registerMessage(FLAG_MESSAGE_CLIENT_KEY_PRESS, KeyPressClientMessage.class);
		// The message type is pooled too, although sendTestMessage creates its own instance
		// instead.
		this.ifMessagePool.registerMessage(FLAG_MESSAGE_CLIENT_MESSAGE, MessageClientMessage.class);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void sendTestMessage() {
		try {
			// Built directly rather than taken from ifMessagePool, so it is never recycled.
			final MessageClientMessage msg = new MessageClientMessage();
			msg.setMessage("hi");
			this.sendClientMessage(msg);
		} catch (IOException e) {
			// A send failure is printed to standard error and not rethrown.
			e.printStackTrace();
		}
	}
	
	public void sendClientKeyMessage(KeyMessage pMessage) {
		// An IOException is logged through Debug.e and swallowed, so the caller gets no sign that
		// the send failed.
		try {			
			// The key-press flag was registered to KeyPressClientMessage in initMessagePool, so this
			// cast holds.
			final KeyPressClientMessage kpCM = (KeyPressClientMessage) this.ifMessagePool.obtainMessage(FLAG_MESSAGE_CLIENT_KEY_PRESS);
			// Every key-press message carries protocol version 1.
			kpCM.setProtocolVersion((short) 1);
			// Only the message type, key code, scan code, unicode char, action and continuous mode
			// are copied; the button ID and direct-key flag are not sent.
			kpCM.setMsgType(pMessage.getMsgType());
			kpCM.setKeyCode(pMessage.getKeyCode());
			kpCM.setScanCode(pMessage.getScanCode());
			kpCM.setUniCode(pMessage.getUnicodeChar());
			kpCM.setAction(pMessage.getAction());
			kpCM.setContMode(pMessage.isContMode());
			// Taken from a static field of HomeActivity when the message is sent.
			kpCM.cvToUseMsg = HomeActivity.cvToUseMsg;
			this.sendClientMessage(kpCM);
			// Skipped if sending throws. After it runs, kpCM belongs to the pool again and must
			// not be touched.
			this.ifMessagePool.recycleMessage(kpCM);
		} catch (final IOException e) {
			Debug.e(e);
		}
	}
}
