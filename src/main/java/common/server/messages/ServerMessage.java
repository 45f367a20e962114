/*
 * Common base that joins the shared Message implementation with the IServerMessage marker.
 */
package common.server.messages;

import common.Message;
import common.server.interfaces.IServerMessage;

public abstract class ServerMessage extends Message implements IServerMessage {

}
