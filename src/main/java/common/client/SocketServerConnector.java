/*
 * Fixes ServerConnector to SocketConnection and gives its listener a name without type arguments.
 */
package common.client;

import common.SocketConnection;

/**
 * A ServerConnector over a socket.
 */
public class SocketServerConnector extends ServerConnector<SocketConnection> {

	public SocketServerConnector(final SocketConnection pConnection, final ISocketConnectionServerConnectorListener pListener) {
		super(pConnection, pListener);
	}

	public static interface ISocketConnectionServerConnectorListener extends IServerConnectorListener<SocketConnection> {
	}
}
