/*
 * Fixes ServerConnector to BTConnection, so a client talks to the server over Bluetooth with the
 * same messages and handlers as over a socket.
 */
package gsm.android.libs.sockets.client.connector;

import common.client.ServerConnector;

import gsm.android.libs.sockets.common.BTConnection;

/**
 * A ServerConnector over Bluetooth.
 */
public class BTServerConnector extends ServerConnector<BTConnection> {

	public BTServerConnector(final BTConnection pConnection, final IBTServerConnectorListener pListener) {
		super(pConnection, pListener);
	}

	public static interface IBTServerConnectorListener extends IServerConnectorListener<BTConnection> {
	}
}
