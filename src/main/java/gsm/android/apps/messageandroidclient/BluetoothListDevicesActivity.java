/*
 * Lets the user pick a Bluetooth device. Paired devices are listed at once. Devices found by a
 * scan, started from a button, are added to a second list as the system broadcasts them. A tap on
 * either list ends the activity with that device's address. Both lists hold rows of name, newline,
 * address, and the address is cut back off the end of the row.
 */
package gsm.android.apps.messageandroidclient;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gsm.android.apps.wifibtpcgamepad.R;

/**
 * Lists the paired devices and, after a scan, the ones found nearby. A tap returns the device's
 * address in EXTRA_DEVICE_ADDRESS with RESULT_OK; backing out returns nothing.
 */
public class BluetoothListDevicesActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * A Bluetooth MAC address, the last part of each row, e.g. "00:1E:37:B5:8E:FA".
	 */
	private static final int ADDRESS_LENGTH = 17;

	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mNewDevicesAdapter;

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
			mBluetoothAdapter.cancelDiscovery();
			String row = ((TextView) pView).getText().toString();
			Intent intent = new Intent();
			// For example, the row "Pad\n00:11:22:33:44:55" has 21 characters, so substring(4)
			// leaves the 17-character address. A null device name makes the row start with "null",
			// but its end is unchanged.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, row.substring(row.length() - ADDRESS_LENGTH));
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			BluetoothDevice device = pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Paired devices are skipped, since onCreate already listed them.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				mNewDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_bluetooth_devices);
		// Back, or any exit without a tap, returns RESULT_CANCELED; only a tap replaces it.
		setResult(RESULT_CANCELED);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
			pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}

		mNewDevicesAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Registered before any scan can be started, and unregistered in onDestroy().
		registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				// Hiding the button allows one scan per visit of the activity.
				pView.setVisibility(View.GONE);
				findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
				mBluetoothAdapter.cancelDiscovery();
				mBluetoothAdapter.startDiscovery();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery belongs to the adapter, not to this activity, so it is stopped here as well as
		// on a tap.
		mBluetoothAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}
}
