/*
 * Maps each flag to its message class and keeps a stack of returned instances per flag. Reading a
 * stream therefore creates objects only when no returned instance of that flag is waiting, rather
 * than one per message. Every method locks the pool, so the reading thread and registering threads
 * can use it together.
 */
package common;

import common.interfaces.IMessage;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Message classes by flag, with the handled instances kept for reuse.
 */
public class MessagePool<M extends IMessage> {
	// ===========================================================
	// Fields
	// ===========================================================

	private final Map<Short, Class<? extends M>> mMessageClasses = new HashMap<Short, Class<? extends M>>();
	/**
	 * A deque exists exactly for each registered flag, and its presence is what obtainMessage()
	 * and recycleMessage() test.
	 */
	private final Map<Short, ArrayDeque<M>> mRecycledMessages = new HashMap<Short, ArrayDeque<M>>();

	// ===========================================================
	// Methods
	// ===========================================================

	public synchronized void registerMessage(final short pFlag, final Class<? extends M> pMessageClass) {
		this.mMessageClasses.put(pFlag, pMessageClass);
		// Registering a flag again replaces its class and drops the instances recycled until then.
		this.mRecycledMessages.put(pFlag, new ArrayDeque<M>());
	}

	/**
	 * A recycled instance, or a new one made through the no-argument constructor; null for a flag
	 * that was never registered.
	 */
	public synchronized M obtainMessage(final short pFlag) {
		final ArrayDeque<M> recycled = this.mRecycledMessages.get(pFlag);
		if (recycled == null) {
			return null;
		}
		if (!recycled.isEmpty()) {
			// Last in, first out: the instance recycled most recently comes back first.
			return recycled.pop();
		}
		try {
			// The class needs an accessible no-argument constructor; without one this ends in
			// IllegalStateException rather than IOException.
			return this.mMessageClasses.get(pFlag).getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create message for flag " + pFlag, e);
		}
	}

	public synchronized void recycleMessage(final M pMessage) {
		final ArrayDeque<M> recycled = this.mRecycledMessages.get(pMessage.getFlag());
		// Messages whose flag was never registered are dropped instead of kept.
		if (recycled != null) {
			recycled.push(pMessage);
		}
	}
}
