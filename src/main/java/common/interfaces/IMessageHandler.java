/*
 * Callback for one decoded message, together with the connector it came in on, on which it may
 * answer.
 */
package common.interfaces;

import common.Connection;

import java.io.IOException;

/**
 * Handles one decoded message; CC is the connector it arrived on.
 */
public interface IMessageHandler<C extends Connection, CC, M extends IMessage> {

	public void onHandleMessage(final CC pConnector, final M pMessage) throws IOException;
}
