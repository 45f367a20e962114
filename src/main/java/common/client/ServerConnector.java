/*
 * Client side of the protocol: its reader decodes messages the server sends, and it sends only
 * client messages back. Server message classes and handlers should be registered before the
 * connection is started, because a flag that is not yet registered ends the connection. The
 * listener hears when the link comes up and when it goes down.
 */
package common.client;

import common.Connection;
import common.Connector;
import common.client.interfaces.IClientMessage;
import common.client.interfaces.IServerMessageHandler;
import common.client.interfaces.IServerMessageReader;
import common.server.interfaces.IServerMessage;

import java.io.IOException;

/**
 * The client's end: reads server messages and sends client messages.
 */
public class ServerConnector<C extends Connection> extends Connector<C, ServerConnector<C>, IServerMessage> {
	// ===========================================================
	// Constructors
	// ===========================================================

	public ServerConnector(final C pConnection, final IServerConnectorListener<C> pServerConnectorListener) {
		// Each connector gets its own reader, so registered flags and handlers are not shared
		// between connections.
		super(pConnection, new IServerMessageReader.ServerMessageReader<C>(), pServerConnectorListener);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void registerServerMessage(final short pFlag, final Class<? extends IServerMessage> pServerMessageClass,
			final IServerMessageHandler<C> pServerMessageHandler) {
		// Registers the class in the pool and the handler for the flag in one call.
		this.mMessageReader.registerMessage(pFlag, pServerMessageClass, pServerMessageHandler);
	}

	public void sendClientMessage(final IClientMessage pClientMessage) throws IOException {
		// The parameter type keeps server messages from being sent this way.
		this.sendMessage(pClientMessage);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface IServerConnectorListener<C extends Connection> extends IConnectorListener<ServerConnector<C>> {
	}
}
