/*
 * Checked exception for a Bluetooth connection that cannot be set up, thrown by BTConnection for
 * an invalid device address.
 */
package gsm.android.libs.sockets.exception;

/**
 * A Bluetooth connection that cannot be made.
 */
public class BluetoothException extends Exception {

	private static final long serialVersionUID = 1L;

	public BluetoothException(final String pMessage) {
		super(pMessage);
	}
}
