/*
 * Narrows the generic message handler to client messages, so a server-side handler gets the
 * ClientConnector the message came from along with the IClientMessage itself.
 */
package common.server.interfaces;

import common.Connection;
import common.client.interfaces.IClientMessage;
import common.interfaces.IMessageHandler;
import common.server.ClientConnector;

import java.io.IOException;

public interface IClientMessageHandler<C extends Connection> extends IMessageHandler<C, ClientConnector<C>, IClientMessage> {

	public void onHandleMessage(final ClientConnector<C> pClientConnector, final IClientMessage pClientMessage) throws IOException;
}
