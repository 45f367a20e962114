package common.client.interfaces;

import common.Connection;
import common.MessageReader;
import common.client.ServerConnector;
import common.interfaces.IMessageHandler;
import common.interfaces.IMessageReader;
import common.server.interfaces.IServerMessage;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Interface for the message reader for a {@link Server} client which handles
 * all incomming message from a client. All {@link Message}s, which should be
 * retrieved over the network, need be registered at this reader.
 * 
 * @param <C>
 *            The {@link ConnectionListener} for the associated {@link Server}
 */
public interface IServerMessageReader<C extends Connection> extends
        IMessageReader<C, ServerConnector<C>, IServerMessage>
{
	/**
	 * Binds MessageReader's type parameters to ServerConnector and IServerMessage to give this
	 * interface a ready implementation. The body is empty, so every method declared below must be
	 * supplied by MessageReader with a matching signature, or this class stops compiling. As a
	 * member of an interface it is implicitly public and static, so it can be created without an
	 * enclosing instance. Changing a method here means changing MessageReader to match.
	 */
	static class ServerMessageReader<C extends Connection> extends
	        MessageReader<C, ServerConnector<C>, IServerMessage> implements
	        IServerMessageReader<C>
	{
	}

	/**
	 * Handles the message.
	 * 
	 * @param pMessage
	 *            The {@link Message} to process and handle
	 */
	void handleMessage(ServerConnector<C> pServerConnector,
	        IServerMessage pMessage) throws IOException;

	/**
	 * Parses a message and returns it. This message need be retrieved from the
	 * internally managed message pool.
	 * 
	 * @param pDataInputStream
	 *            The data input stream from which to read
	 * @return The parsed {@link Message}
	 * @throws IOException
	 *             Thrown if anything goes wrong while reading
	 */
	IServerMessage readMessage(DataInputStream pDataInputStream)
	        throws IOException;

	/**
	 * Recycles a message after it is processed and handled. The message has to
	 * be returned to the message pool.
	 * 
	 * @param pMessage
	 *            The message to recycle
	 */
	void recycleMessage(IServerMessage pMessage);

	/**
	 * Registers a new message type.
	 * 
	 * @param pFlag
	 *            The message flag
	 * @param pMessageClazz
	 *            The {@link Message} class to register
	 */
	void registerMessage(short pFlag,
	        Class<? extends IServerMessage> pMessageClazz);

	/**
	 * Registers a new message type with an attached message handler.
	 * 
	 * @param pFlag
	 *            The message flag
	 * @param pMessageClazz
	 *            The {@link Message} class to register
	 * @param pMessageHandler
	 *            The first {@link MessageHandler} to register for a message
	 *            type
	 * @see MessageHandler
	 */
	void registerMessage(short pFlag,
	        Class<? extends IServerMessage> pMessageClazz,
	        IMessageHandler<C, ServerConnector<C>, IServerMessage> pMessageHandler);

	/**
	 * Registers another message handler for a previously added message type.
	 * 
	 * @param pFlag
	 *            The message id which the {@link MessageHandler} should be
	 *            attached to
	 * @param pMessageHandler
	 *            The new {@link MessageHandler} to attach to the message
	 * @see MessageHandler
	 */
	void registerMessageHandler(
	        short pFlag,
	        IMessageHandler<C, ServerConnector<C>, IServerMessage> pMessageHandler);
}
