/*
 * Implements the reader side for any connector. readMessage() turns the next flag into a pooled
 * instance and lets it read its own body. handleMessage() passes it to every handler listed under
 * its flag, in order of registration, and recycleMessage() returns it to the pool. Registration
 * fills two tables, the pool's class table and the handler lists, and may run on another thread
 * than the one reading.
 */
package common;

import common.interfaces.IMessage;
import common.interfaces.IMessageHandler;
import common.interfaces.IMessageReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a flag, takes a message of that flag from the pool, lets it read its body, and hands it
 * to each handler registered for the flag.
 */
public class MessageReader<C extends Connection, CC, M extends IMessage> implements IMessageReader<C, CC, M> {
	// ===========================================================
	// Fields
	// ===========================================================

	private final MessagePool<M> mMessagePool = new MessagePool<M>();
	/**
	 * Lists only grow. Messages of a flag with no list are read and recycled without any handler
	 * seeing them.
	 */
	private final Map<Short, List<IMessageHandler<C, CC, M>>> mMessageHandlers = new HashMap<Short, List<IMessageHandler<C, CC, M>>>();

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public M readMessage(final DataInputStream pDataInputStream) throws IOException {
		final short flag = pDataInputStream.readShort();
		final M message = this.mMessagePool.obtainMessage(flag);
		// An unknown flag cannot be skipped, since its body length is unknown. The IOException
		// makes Connection.run() end the connection.
		if (message == null) {
			throw new IOException("No message registered for flag " + flag);
		}
		message.read(pDataInputStream);
		return message;
	}

	@Override
	public void handleMessage(final CC pConnector, final M pMessage) throws IOException {
		final List<IMessageHandler<C, CC, M>> handlers;
		// Only the lookup is locked; the handlers run without holding the lock.
		synchronized (this.mMessageHandlers) {
			handlers = this.mMessageHandlers.get(pMessage.getFlag());
		}
		if (handlers != null) {
			for (final IMessageHandler<C, CC, M> handler : handlers) {
				handler.onHandleMessage(pConnector, pMessage);
			}
		}
	}

	@Override
	public void recycleMessage(final M pMessage) {
		this.mMessagePool.recycleMessage(pMessage);
	}

	@Override
	public void registerMessage(final short pFlag, final Class<? extends M> pMessageClass) {
		this.mMessagePool.registerMessage(pFlag, pMessageClass);
	}

	@Override
	public void registerMessage(final short pFlag, final Class<? extends M> pMessageClass, final IMessageHandler<C, CC, M> pMessageHandler) {
		this.registerMessage(pFlag, pMessageClass);
		// Registering the same handler for a flag twice adds it twice, and it is then called twice
		// per message.
		this.registerMessageHandler(pFlag, pMessageHandler);
	}

	@Override
	public void registerMessageHandler(final short pFlag, final IMessageHandler<C, CC, M> pMessageHandler) {
		synchronized (this.mMessageHandlers) {
			List<IMessageHandler<C, CC, M>> handlers = this.mMessageHandlers.get(pFlag);
			if (handlers == null) {
				handlers = new ArrayList<IMessageHandler<C, CC, M>>();
				this.mMessageHandlers.put(pFlag, handlers);
			}
			handlers.add(pMessageHandler);
		}
	}
}
