/*
 * Short type codes for server messages. Connection-control flags start at the bottom of the short
 * range and count up from there.
 */
package common.server.interfaces;

public interface ServerMessageFlags {
	public static final short FLAG_MESSAGE_SERVER_CONNECTION_CLOSE = -32768;
	public static final short FLAG_MESSAGE_SERVER_CONNECTION_ESTABLISHED = -32767;
	public static final short FLAG_MESSAGE_SERVER_CONNECTION_REJECTED_PROTOCOL_MISSMATCH = -32766;
	public static final short FLAG_MESSAGE_SERVER_CONNECTION_PING = -32765;


	/**
	 * Game updates count up from 1, which keeps them clear of the negative connection flags.
	 */
	public static final short FLAG_MESSAGE_SERVER_SET_PADDLEID = 1;
	public static final short FLAG_MESSAGE_SERVER_UPDATE_SCORE = 2;
	public static final short FLAG_MESSAGE_SERVER_UPDATE_BALL = 3;
	public static final short FLAG_MESSAGE_SERVER_UPDATE_PADDLE = 4;
}
