package common.client.interfaces;

/**
 * Interface which holds all available message flags.
 * 
 */
public interface ClientMessageFlags
{
	// FLAGS FOR INTERNAL MESSAGES.  RANGE: FROM SHORT.MIN TO -1.
	  
    /**
     * Flag for establish connection message.
     */
	short FLAG_MESSAGE_CLIENT_CONNECTION_ESTABLISH = -32767;
    
	/**
     * Flag for closing connection message.
     */
	short FLAG_MESSAGE_CLIENT_CONNECTION_CLOSE = -32768;
	
	/**
     * Flag for ping connection message.
     */
	short FLAG_MESSAGE_CLIENT_CONNECTION_PING = -32766;
    

	// FLAGS FOR EXTERNAL (CUSTOM) MESSAGES. RANGE: FROM 0 TO SHORT.MAX

	/**
	 * Flag for keypress message.
	 */
    short FLAG_MESSAGE_CLIENT_KEY_PRESS = 1;

	/**
	 * Flag for text message.
	 */
    short FLAG_MESSAGE_CLIENT_MESSAGE = 2;
}
