package common.client.interfaces;

import common.interfaces.IMessage;

/**
 * Basic interface of all client messages to be implemented.
 * 
 */
public interface IClientMessage extends IMessage
{
}
