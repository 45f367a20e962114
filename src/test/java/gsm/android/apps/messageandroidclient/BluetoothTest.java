/*
 * Drives the home screen's Bluetooth connect button through Robolectric's Bluetooth shadows, while
 * the test writes and reads the remote end of the RFCOMM socket. Each test starts HomeActivity,
 * sets the default adapter's enabled state and prepares the socket the app is to be handed. It
 * then touches the button and waits on the status text. The flows covered are a direct connect to
 * the address typed in the text field, the failures when nothing answers or Bluetooth is off or
 * absent, and picking a device in BluetoothListDevicesActivity, whose result comes back to
 * HomeActivity.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import common.server.constants.ServerConstants;
import common.server.messages.ConnectionEstablishedServerMessage;

import gsm.android.apps.wifibtpcgamepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

/**
 * Jobs 5 and 6: the Bluetooth button and the device list, on Robolectric's Bluetooth shadows; the
 * test plays the PC's end of the RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest extends AppTestSupport {

	private static final String MAC = "00:1E:37:B5:8E:FA";

	/**
	 * Every call sets the shadow's enabled state again, so a test can switch Bluetooth off partway
	 * through.
	 */
	private BluetoothAdapter adapter(boolean pEnabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(pEnabled);
		return adapter;
	}

	/**
	 * The RFCOMM socket that Robolectric hands out; its device is set as a real connect does.
	 */
	private static BluetoothSocket pcEnd(BluetoothAdapter pAdapter, String pMac) throws IOException {
		BluetoothDevice device = pAdapter.getRemoteDevice(pMac);
		// The test feeds and reads the streams of this socket, so it relies on the app being
		// handed this same socket for the device and the server UUID.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(ServerConstants.SERVER_UUID));
		// The field is set by reflection so the socket reports this device as its remote device.
		ReflectionHelpers.setField(socket, "mDevice", device);
		return socket;
	}

	@Test
	public void macInTheFieldConnectsSendsAndDisconnects() throws Exception {
		startHome();
		BluetoothAdapter adapter = adapter(true);
		ShadowBluetoothSocket pc = shadowOf(pcEnd(adapter, MAC));
		// With an address in the text field, the button connects to it directly; with the field
		// empty, as in the later tests, it opens the device list.
		HomeActivity.mEdtMsgtosrvr.setText(MAC);
		// ACTION_DOWN alone triggers the button; no ACTION_UP is sent.
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("Connected to server." + MAC));
		// While a Bluetooth connection is up the Wi-Fi button is disabled, and disconnecting
		// enables it again.
		assertTrue(!HomeActivity.mBtnWifiConnect.isEnabled());

		// Bytes written into the input feeder are what the app reads as coming from the PC.
		new ConnectionEstablishedServerMessage().write(new DataOutputStream(pc.getInputStreamFeeder()));
		waitUntil(() -> status().equals("CLIENT: Connection established Message Received."));

		HomeActivity.ivMsgBTAndClient.sendTestMessage();
		DataInputStream sink = new DataInputStream(pc.getOutputStreamSink());
		// The test message reads back as a short 2, an int 2 and then the two bytes 'h' and 'i'.
		assertEquals(2, sink.readShort());
		assertEquals(2, sink.readInt());
		assertEquals('h', sink.read());
		assertEquals('i', sink.read());

		// A second touch while connected disconnects and clears ivMsgBTAndClient.
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("Disconnected from Server..." + MAC));
		assertEquals(null, HomeActivity.ivMsgBTAndClient);
		assertTrue(HomeActivity.mBtnWifiConnect.isEnabled());
	}

	@Test
	public void bluetoothMistakes() throws Exception {
		startHome();
		BluetoothAdapter adapter = adapter(true);
		// Nothing answers: the socket's connect fails.
		pcEnd(adapter, MAC).close();
		HomeActivity.mEdtMsgtosrvr.setText(MAC);
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("No server running"));
		// A failed connect also empties the address field.
		assertEquals("", HomeActivity.mEdtMsgtosrvr.getText().toString());

		// With the adapter off, the button asks for ACTION_REQUEST_ENABLE. A cancelled answer
		// leaves "Bluetooth Not Enabled." as the status. An accepted one goes on to open the
		// device list, because the field is now empty.
		adapter(false);
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		Intent enable = shadowOf(mHome).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		shadowOf(mHome).receiveResult(enable, Activity.RESULT_CANCELED, null);
		waitUntil(() -> status().equals("Bluetooth Not Enabled."));
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		enable = shadowOf(mHome).getNextStartedActivity();
		shadowOf(mHome).receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals(BluetoothListDevicesActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());

		// Bluetooth support is a static shadow setting, so it is set back to true before the test
		// ends.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("Bluetooth is not available!"));
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
	}

	@Test
	public void deviceListReturnsAPairedDeviceWhichHomeConnectsTo() throws Exception {
		startHome();
		BluetoothAdapter adapter = adapter(true);
		BluetoothDevice pc = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pc).setName("PC");
		shadowOf(adapter).setBondedDevices(Collections.singleton(pc));
		// The socket for the paired address is prepared before the list returns that address, so
		// the later connect finds it.
		pcEnd(adapter, "00:11:22:33:44:55");
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		Intent open = shadowOf(mHome).getNextStartedActivity();

		// The list activity is built from the intent HomeActivity started, as if the system had
		// launched it.
		ActivityController<BluetoothListDevicesActivity> list = Robolectric.buildActivity(BluetoothListDevicesActivity.class, open).setup();
		ListView paired = list.get().findViewById(R.id.paired_devices);
		// Each row reads the device name, a newline, then the address.
		assertEquals("PC\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
		// Picking a row finishes the list with RESULT_OK and the address in EXTRA_DEVICE_ADDRESS.
		shadowOf(paired).performItemClick(0);
		assertTrue(list.get().isFinishing());
		Intent result = shadowOf(list.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		assertEquals("00:11:22:33:44:55", result.getStringExtra(BluetoothListDevicesActivity.EXTRA_DEVICE_ADDRESS));

		// Delivering that result to HomeActivity connects and also writes the address into the
		// text field.
		shadowOf(mHome).receiveResult(open, Activity.RESULT_OK, result);
		waitUntil(() -> status().equals("Connected to server.00:11:22:33:44:55"));
		assertEquals("00:11:22:33:44:55", HomeActivity.mEdtMsgtosrvr.getText().toString());
	}

	@Test
	public void scanListsFoundDevicesAndBackingOutConnectsNothing() {
		startHome();
		BluetoothAdapter adapter = adapter(true);
		touch(HomeActivity.mBtnBTConnect, MotionEvent.ACTION_DOWN);
		Intent open = shadowOf(mHome).getNextStartedActivity();
		ActivityController<BluetoothListDevicesActivity> list = Robolectric.buildActivity(BluetoothListDevicesActivity.class, open).setup();
		// Scan starts adapter discovery; found devices arrive as ACTION_FOUND broadcasts, which
		// the test sends itself.
		list.get().findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(found).setName("Laptop");
		list.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// idle(0) lets the registered receiver handle the broadcast before the new-devices list is
		// read.
		idle(0);
		ListView others = list.get().findViewById(R.id.new_devices);
		assertEquals("Laptop\n66:77:88:99:AA:BB", others.getAdapter().getItem(0));

		// Backing out sets RESULT_CANCELED, and HomeActivity then reports "No Server Connected."
		// both in the status and as a toast.
		list.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list.get()).getResultCode());
		shadowOf(mHome).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitUntil(() -> status().equals("No Server Connected."));
		assertTrue(ShadowToast.showedToast("No Server Connected."));
	}
}
