/*
 * Marker type for server messages; it adds nothing to IMessage.
 */
package common.server.interfaces;

import common.interfaces.IMessage;

public interface IServerMessage extends IMessage {

}
