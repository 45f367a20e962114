package common.client.interfaces;

import common.Connection;
import common.client.ServerConnector;
import common.interfaces.IMessageHandler;
import common.server.interfaces.IServerMessage;

import java.io.IOException;

/**
 * Interface for a basic message handler.
 * 
 * @param <C>
 *            The {@link ConnectionListener} for the associated
 *            {@link GenericServer}
 */
public interface IServerMessageHandler<C extends Connection> extends
        IMessageHandler<C, ServerConnector<C>, IServerMessage>
{
	/**
	 * Is called, when a netowrk message of this handler type is retrieved
	 * 
	 * @param pServerConnector
	 *            The ServerConnector which should notify the server
	 * @param pMessage
	 *            The retrieved {@link Message}
	 */
	public void onHandleMessage(ServerConnector<C> pServerConnector,
	        IServerMessage pMessage) throws IOException;
}
