/*
 * Opens an RFCOMM socket to a device given by its address and a service UUID, and runs the
 * Connection stream pair over it. The public constructor connects first through connect(), then
 * hands the connected socket's streams to Connection. Closing the connection closes the Bluetooth
 * socket.
 */
package gsm.android.libs.sockets.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import common.Connection;

import gsm.android.libs.sockets.exception.BluetoothException;

import java.io.IOException;
import java.util.UUID;

/**
 * A connection over an RFCOMM socket to the device at a MAC address, for a service UUID.
 */
public class BTConnection extends Connection {
	// ===========================================================
	// Fields
	// ===========================================================

	private final BluetoothSocket mBluetoothSocket;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BTConnection(final BluetoothAdapter pBluetoothAdapter, final String pMacAddress, final String pUUID) throws IOException, BluetoothException {
		// connect() runs before the superclass constructor because its result is the argument of
		// this(), so a failure throws before any Connection exists.
		this(BTConnection.connect(pBluetoothAdapter, pMacAddress, pUUID));
	}

	private BTConnection(final BluetoothSocket pBluetoothSocket) throws IOException {
		super(pBluetoothSocket.getInputStream(), pBluetoothSocket.getOutputStream());
		this.mBluetoothSocket = pBluetoothSocket;
	}

	private static BluetoothSocket connect(final BluetoothAdapter pBluetoothAdapter, final String pMacAddress, final String pUUID) throws IOException, BluetoothException {
		// Checked first so that a malformed address gives a BluetoothException; getRemoteDevice()
		// would throw IllegalArgumentException for it.
		if (!BluetoothAdapter.checkBluetoothAddress(pMacAddress)) {
			throw new BluetoothException("Not a Bluetooth address: " + pMacAddress);
		}
		// UUID.fromString throws IllegalArgumentException for a malformed UUID string.
		final BluetoothSocket socket = pBluetoothAdapter.getRemoteDevice(pMacAddress).createRfcommSocketToServiceRecord(UUID.fromString(pUUID));
		// Discovery slows the connection down.
		pBluetoothAdapter.cancelDiscovery();
		try {
			// Blocks until the connection is made or fails.
			socket.connect();
		} catch (final IOException e) {
			// Closed before rethrowing, so a failed attempt leaves no socket open.
			socket.close();
			throw e;
		}
		return socket;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public BluetoothSocket getBluetoothSocket() {
		return this.mBluetoothSocket;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onClose() throws IOException {
		// Closing the Bluetooth socket also aborts a read blocked in run(), which then ends on the
		// IOException.
		this.mBluetoothSocket.close();
	}
}
