package common.client.messages;

import common.Message;
import common.client.interfaces.IClientMessage;

/**
 * Abstract class for basic client message.
 * 
 */
public abstract class ClientMessage extends Message implements IClientMessage
{

}
