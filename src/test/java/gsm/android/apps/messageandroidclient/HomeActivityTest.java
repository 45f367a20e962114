/*
 * Drives the home activity from a clean start: the stock screen and the profiles it seeds into
 * preferences, the hint dialog on the address field, a Wi-Fi connect and disconnect against the
 * local server or a raw socket, the errors for a bad address and a closed port, and the
 * play/config button's hand-off to the controller. Each test starts home itself. The connection
 * tests wait on the status line, because the client connects off the main thread.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import gsm.android.apps.wifibtpcgamepad.R;

import common.server.messages.ConnectionCloseServerMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * Home screen jobs 1 to 4 and 7.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestSupport {

	@Test
	public void startShowsHomeScreenAndSavesStockProfiles() {
		startHome();
		assertEquals("WiFi BT PC Gamepad", mHome.getTitle().toString());
		assertEquals("IP[:port] or MAC", HomeActivity.mEdtMsgtosrvr.getHint().toString());
		assertEquals(R.drawable.wifi, drawableOf(HomeActivity.mBtnWifiConnect));
		assertEquals(R.drawable.bt, drawableOf(HomeActivity.mBtnBTConnect));
		assertEquals(R.drawable.btnconfig, drawableOf(HomeActivity.mBtnPlayConfig));
		assertTrue(HomeActivity.mBtnPlayConfig.isEnabled());
		// A dialog is already open once home has started; the hint test below relies on it as its
		// baseline.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Default", Buttons.mCurProfileName);
		assertEquals(72, Buttons.cvMyButtons.size());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mHome);
		// Profile keys are stored under the name Profile::<id>id, with the key id as the value;
		// Cricket 37, Prince 38 and Race 50 show all three stock profiles were written.
		assertEquals(37, sp.getInt("Cricket::37id", -1));
		assertEquals(38, sp.getInt("Prince::38id", -1));
		assertEquals(50, sp.getInt("Race::50id", -1));
	}

	@Test
	public void stockProfilesAreKeptWhenTheyExist() {
		// commit writes synchronously, so the entry is in place before home reads the preferences.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("Cricket::1id", 1).commit();
		startHome();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mHome);
		assertEquals(1, sp.getInt("Cricket::1id", -1));
		// The existing Cricket entry keeps Cricket's stock keys from being written, while Race's
		// still are, so the check is not one switch for all profiles.
		assertEquals(-1, sp.getInt("Cricket::37id", -1));
		assertEquals(37, sp.getInt("Race::37id", -1));
	}

	@Test
	public void typingHOpensTheHintDialogWhoseOkClearsTheField() {
		startHome();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		HomeActivity.mEdtMsgtosrvr.setText("");
		// Clearing the field opens nothing new: the latest dialog is still the start-up one.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		HomeActivity.mEdtMsgtosrvr.setText("abh");
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, hint);
		assertTrue(hint.isShowing());
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the OK click run before the field is read.
		idle(0);
		assertEquals("", HomeActivity.mEdtMsgtosrvr.getText().toString());
	}

	@Test
	public void wifiConnectsToTheServerAndDisconnects() throws Exception {
		startServer();
		startHome();
		// The address takes the form ip:port so the client reaches the test server's free port
		// instead of the default.
		HomeActivity.mEdtMsgtosrvr.setText("127.0.0.1:" + mServer.getPort());
		touch(HomeActivity.mBtnWifiConnect, android.view.MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("CLIENT: Connection established Message Received."));
		// "Connected to the Server. 127.0.0.1" comes first, but this stand-in's greeting can replace
		// it before the status line is drawn: serverCloseMessageShowsItsStatus waits for it.
		assertTrue(ShadowToast.showedToast("CLIENT: Connection established Message Received."));
		// The server's own record of the connection confirms that the client really connected, not
		// only that the UI changed.
		assertEquals("client connected 127.0.0.1", mServer.takeLine(5000));
		assertTrue(HomeActivity.cvIsSrvrCntcd);
		assertFalse(HomeActivity.mEdtMsgtosrvr.isEnabled());
		assertFalse(HomeActivity.mBtnBTConnect.isEnabled());
		// While connected, the address field and the Bluetooth button are locked and the
		// play/config button shows the play image.
		assertEquals(R.drawable.play, drawableOf(HomeActivity.mBtnPlayConfig));

		// A second touch on the same Wi-Fi button disconnects.
		touch(HomeActivity.mBtnWifiConnect, android.view.MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("Disconnected from Server.127.0.0.1"));
		assertEquals("client left 127.0.0.1", mServer.takeLine(5000));
		assertFalse(HomeActivity.cvIsSrvrCntcd);
		assertTrue(HomeActivity.mEdtMsgtosrvr.isEnabled());
		// A disconnect also empties the address field and restores the config image.
		assertEquals("", HomeActivity.mEdtMsgtosrvr.getText().toString());
		assertTrue(HomeActivity.mBtnBTConnect.isEnabled());
		assertTrue(HomeActivity.mBtnWifiConnect.isEnabled());
		assertEquals(R.drawable.btnconfig, drawableOf(HomeActivity.mBtnPlayConfig));
	}

	@Test
	public void serverCloseMessageShowsItsStatus() throws Exception {
		startHome();
		// Port 0 picks any free port and a backlog of 1 is enough, so the test can accept the
		// client and write the server's bytes itself.
		try (ServerSocket pc = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			HomeActivity.mEdtMsgtosrvr.setText("127.0.0.1:" + pc.getLocalPort());
			touch(HomeActivity.mBtnWifiConnect, android.view.MotionEvent.ACTION_DOWN);
			try (java.net.Socket client = pc.accept()) {
				waitUntil(() -> status().equals("Connected to the Server. 127.0.0.1"));
				// Clears the toasts seen so far, so the check below looks only at what the close
				// message brings.
				ShadowToast.reset();
				java.io.DataOutputStream out = new java.io.DataOutputStream(client.getOutputStream());
				// Writes the close message in the same wire form the client reads from a real
				// server.
				new ConnectionCloseServerMessage().write(out);
				out.flush();
				waitUntil(() -> status().equals("CLIENT: Connection Closed Message Received."));
				assertFalse(ShadowToast.showedToast("Connected to the Server. 127.0.0.1"));
			}
		}
	}

	@Test
	public void wifiConnectMistakes() throws Exception {
		startHome();
		// A host name rather than an IP is turned away before any connection is tried.
		HomeActivity.mEdtMsgtosrvr.setText("localhost");
		touch(HomeActivity.mBtnWifiConnect, android.view.MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("Enter Server's IP address"));

		int closedPort;
		// Binding port 0 and closing at once yields a port that nothing listens on, so the connect
		// is refused.
		try (ServerSocket probe = new ServerSocket(0)) {
			closedPort = probe.getLocalPort();
		}
		HomeActivity.mEdtMsgtosrvr.setText("127.0.0.1:" + closedPort);
		touch(HomeActivity.mBtnWifiConnect, android.view.MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("Failed to Connecting the Server. Check the IP"));
		// A failed connect leaves the client field null.
		assertEquals(null, HomeActivity.ivMsgAndClient);
	}

	@Test
	public void playConfigOpensTheControllerAndItsCloseSetsTheTitle() {
		startHome();
		tap(HomeActivity.mBtnPlayConfig);
		Intent started = shadowOf(mHome).getNextStartedActivity();
		assertEquals(ControllerLayoutActivity.class.getName(), started.getComponent().getClassName());
		// The controller is asked for PLAY through the MODE extra, given as the enum's ordinal; -1
		// would mean the extra is missing.
		assertEquals(ControllerLayoutActivity.MODES.PLAY.ordinal(), started.getIntExtra("MODE", -1));

		// Even a cancelled result makes home append the current profile name to its title.
		shadowOf(mHome).receiveResult(started, android.app.Activity.RESULT_CANCELED, null);
		assertEquals("WiFi BT PC Gamepad -- Default", mHome.getTitle().toString());

		// With no current profile, the button shows a toast instead of starting the controller;
		// getNextStartedActivity above already used up the first intent, so the null below means
		// nothing new started.
		Buttons.mCurProfileName = null;
		tap(HomeActivity.mBtnPlayConfig);
		idle(0);
		assertEquals("Clear Data and restart the application", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(mHome).getNextStartedActivity());
	}
}
