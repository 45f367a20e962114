/*
 * Reading is split into steps so that the connector can recycle the message after handling, even
 * when a handler throws.
 */
package common.interfaces;

import common.Connection;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads messages off a stream by their flag and hands them to the handlers registered for it.
 */
public interface IMessageReader<C extends Connection, CC, M extends IMessage> {

	public M readMessage(final DataInputStream pDataInputStream) throws IOException;

	public void handleMessage(final CC pConnector, final M pMessage) throws IOException;

	public void recycleMessage(final M pMessage);

	/**
	 * The pool needs the class to make instances; the three-argument form also adds a handler.
	 */
	public void registerMessage(final short pFlag, final Class<? extends M> pMessageClass);

	public void registerMessage(final short pFlag, final Class<? extends M> pMessageClass, final IMessageHandler<C, CC, M> pMessageHandler);

	public void registerMessageHandler(final short pFlag, final IMessageHandler<C, CC, M> pMessageHandler);
}
