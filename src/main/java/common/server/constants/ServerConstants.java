/*
 * Fixed connection settings: a TCP port and loopback address, a UUID string and hardware address
 * string, and the timeout given to SocketConnection.create.
 */
package common.server.constants;

public interface ServerConstants {
	// ===========================================================
	// Final Fields
	// ===========================================================

	public static final int SERVER_PORT = 4444;
	public static final String SERVER_IP = "127.0.0.1";
	public static final String SERVER_UUID = "04c6093b-0000-1000-8000-00805f9b34fb";
	public static final String SERVER_MAC = "00:1E:37:B5:8E:FA";
	/**
	 * MessageAndroidClient's constructor passes this as the third argument of
	 * SocketConnection.create.
	 */
	public static final int SERVER_CONNECT_TIMEOUT = 3000;
}
