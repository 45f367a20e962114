/*
 * Server-side reader contract for client messages. It decodes a message from a DataInputStream,
 * hands it on with its ClientConnector, and takes it back for reuse. Flags map to message classes
 * and handlers through the register methods. The nested ClientMessageReader only binds the generic
 * MessageReader to these types and adds no code of its own.
 */
package common.server.interfaces;

import common.Connection;
import common.MessageReader;
import common.client.interfaces.IClientMessage;
import common.interfaces.IMessageHandler;
import common.interfaces.IMessageReader;
import common.server.ClientConnector;

import java.io.DataInputStream;
import java.io.IOException;

public interface IClientMessageReader<C extends Connection> extends IMessageReader<C, ClientConnector<C>, IClientMessage> {

// ======================================================================
// READER/WRITER IMPLEMENTATION
// ======================================================================
	public IClientMessage readMessage(DataInputStream pDataInputStream) throws IOException;

	/**
	 * Takes a message already produced by readMessage together with the connector it arrived on;
	 * handler code may throw IOException through here.
	 */
	public void handleMessage(ClientConnector<C> pClientConnector, IClientMessage pClientMessage) throws IOException;

	/**
	 * Returns a message once it is finished with, so a later read can reuse it instead of building
	 * a new one.
	 */
	public void recycleMessage(IClientMessage pClientMessage);

	/**
	 * Binds a short flag to a message class with no handler; registerMessageHandler can attach one
	 * to the same flag later.
	 */
	@Override
	public void registerMessage(final short pFlag, final Class<? extends IClientMessage> pClientMessageClass);
	/**
	 * Binds the flag to its class and its handler in one call.
	 */
	@Override
	public void registerMessage(final short pFlag, final Class<? extends IClientMessage> pClientMessageClass, final IMessageHandler<C, ClientConnector<C>, IClientMessage> pClientMessageHandler);
	
	/**
	 * Sets only the handler for a flag; the flag values come from the flag interfaces, such as
	 * ServerMessageFlags.
	 */
	@Override
	public void registerMessageHandler(final short flag, final IMessageHandler<C, ClientConnector<C>, IClientMessage> pClientMessageHandler);

// ======================================================================
// SUBCLASSES
// ======================================================================
	public static class ClientMessageReader<C extends Connection> extends MessageReader<C, ClientConnector<C>, IClientMessage> implements IClientMessageReader<C> {
	}
}
