/*
 * Server side of one client: its reader decodes messages that client sends, and it sends only
 * server messages back. Client message classes and handlers should be registered before the
 * connection is started, because a flag that is not yet registered ends the connection.
 */
package common.server;

import common.Connection;
import common.Connector;
import common.client.interfaces.IClientMessage;
import common.server.interfaces.IClientMessageHandler;
import common.server.interfaces.IClientMessageReader;
import common.server.interfaces.IServerMessage;

import java.io.IOException;

/**
 * The server's end of one client: reads client messages and sends server messages.
 */
public class ClientConnector<C extends Connection> extends Connector<C, ClientConnector<C>, IClientMessage> {
	// ===========================================================
	// Constructors
	// ===========================================================

	public ClientConnector(final C pConnection, final IClientConnectorListener<C> pClientConnectorListener) {
		// Each connector gets its own reader, so every client connection keeps its own flags and
		// handlers.
		super(pConnection, new IClientMessageReader.ClientMessageReader<C>(), pClientConnectorListener);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void registerClientMessage(final short pFlag, final Class<? extends IClientMessage> pClientMessageClass,
			final IClientMessageHandler<C> pClientMessageHandler) {
		// Registers the class in the pool and the handler for the flag in one call.
		this.mMessageReader.registerMessage(pFlag, pClientMessageClass, pClientMessageHandler);
	}

	public void sendServerMessage(final IServerMessage pServerMessage) throws IOException {
		// The parameter type keeps client messages from being sent this way.
		this.sendMessage(pServerMessage);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface IClientConnectorListener<C extends Connection> extends IConnectorListener<ClientConnector<C>> {
	}
}
