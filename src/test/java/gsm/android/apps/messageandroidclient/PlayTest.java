/*
 * Runs the controller in PLAY over a real socket to the local server and checks the exact key
 * lines the server prints. Each test connects from home and opens the controller, and most then
 * pick a profile from its menu. Touches, hardware keys, custom keys and accelerometer samples are
 * all turned into press and release lines. Because sends finish asynchronously, every expectation
 * is read through serverLine, which also pumps the main looper, so lines come back in the order
 * the client sent them.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import gsm.android.apps.wifibtpcgamepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Jobs 13 to 15: the controller in PLAY over a live Wi-Fi connection to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends ControllerTestSupport {

	/**
	 * The server prints "key " and the message text; Action 1 is a press, 0 a release, and the key
	 * code follows, for example 19 with scan code 200 for Cricket's key 37.
	 */
	private static final String PRESS = "key MessageType: 1 Action: 1 KeyCode: ";
	private static final String RELEASE = "key MessageType: 1 Action: 0 KeyCode: ";

	/**
	 * Connects from home, opens the controller and picks the profile from its menu.
	 */
	private void playProfile(int pPosition) throws Exception {
		connectAndOpenController();
		click(R.id.home_profile);
		// Profiles are picked by list position: 0 is Cricket and 2 is Race in these tests.
		mCtrl.listPopupWindow.performItemClick(pPosition);
		idle(1000);
	}

	private void connectAndOpenController() throws Exception {
		startServer();
		startHome();
		HomeActivity.mEdtMsgtosrvr.setText("127.0.0.1:" + mServer.getPort());
		touch(HomeActivity.mBtnWifiConnect, MotionEvent.ACTION_DOWN);
		waitUntil(() -> status().equals("CLIENT: Connection established Message Received."));
		// The connect line is taken here, so the first serverLine call in a test sees only key
		// traffic.
		assertEquals("client connected 127.0.0.1", mServer.takeLine(5000));
		openController();
	}

	/**
	 * The next line the server prints, running the app's main looper while waiting and until the
	 * key injection in flight has finished, as a user's finger is slower than it.
	 */
	private String serverLine() throws InterruptedException {
		String line = null;
		// Polls for up to about 2 s, 100 rounds of a 10 ms take plus a 10 ms idle; if nothing
		// comes, it returns null, which tests use to assert that nothing was sent.
		for (int i = 0; i < 100 && line == null; i++) {
			line = mServer.takeLine(10);
			idle(10);
		}
		// About 100 ms more of sleeping and idling, so the send that produced this line finishes
		// before the test's next touch.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(10);
			idle(10);
		}
		return line;
	}

	@Test
	public void touchedKeysAndHardwareKeysReachTheServer() throws Exception {
		playProfile(0); // Cricket
		touch(selectedKey(37), MotionEvent.ACTION_DOWN);
		assertEquals(PRESS + "19 ScanCode: 200 UniCode: 0 ContMode: 0", serverLine());
		touch(selectedKey(37), MotionEvent.ACTION_UP);
		assertEquals(RELEASE + "19 ScanCode: 200 UniCode: 0 ContMode: 0", serverLine());
		// A quick tap: the finger is up before the press has gone out.
		touch(selectedKey(37), MotionEvent.ACTION_DOWN);
		touch(selectedKey(37), MotionEvent.ACTION_UP);
		assertTrue(serverLine().startsWith(PRESS + "19 "));
		assertTrue(serverLine().startsWith(RELEASE + "19 "));

		// Custom key 57: LSh, Up, Lt pressed in order and released in reverse.
		touch(selectedKey(57), MotionEvent.ACTION_DOWN);
		// A custom key sends its members' presses one after another in its stored order: 59, 19,
		// then 21.
		assertTrue(serverLine().startsWith(PRESS + "59 "));
		assertTrue(serverLine().startsWith(PRESS + "19 "));
		assertTrue(serverLine().startsWith(PRESS + "21 "));
		long now = SystemClock.uptimeMillis();
		// Moving the finger to -500, -500, off the key, releases it the same way lifting would, in
		// reverse order: 21, 19, 59.
		MotionEvent away = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -500f, -500f, 0);
		selectedKey(57).dispatchTouchEvent(away);
		assertTrue(serverLine().startsWith(RELEASE + "21 "));
		assertTrue(serverLine().startsWith(RELEASE + "19 "));
		assertTrue(serverLine().startsWith(RELEASE + "59 "));

		// The menu key press and release send nothing, since the next line read is W's.
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W));
		// The hardware W arrives as key code 51 with unicode 119, the character w, and scan code
		// 0.
		assertEquals(PRESS + "51 ScanCode: 0 UniCode: 119 ContMode: 0", serverLine());
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W));
		assertEquals(RELEASE + "51 ScanCode: 0 UniCode: 119 ContMode: 0", serverLine());

		// In KS mode, Back returns to PLAY, and the 300 ms wait for a line coming back null shows
		// neither the mode change nor Back reached the server.
		click(R.id.layout_play);
		assertEquals(ControllerLayoutActivity.MODES.KS, ControllerLayoutActivity.ivMode);
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals(ControllerLayoutActivity.MODES.PLAY, ControllerLayoutActivity.ivMode);
		assertEquals(null, mServer.takeLine(300));
	}

	@Test
	public void aCustomKeySavedInKeySelectionPlaysItsMembersAtOnce() throws Exception {
		connectAndOpenController();
		touch(mCtrl.findViewById(R.id.dfltMsg), MotionEvent.ACTION_UP);
		idle(1000);
		click(R.id.layout_ckscreen);
		click(R.id.layout_ckcreate);
		selectKeys(45, 43, 30); // LCtl, LSh, T
		click(R.id.edit_save);
		mCtrl.onBackPressed();
		idle(1000);
		// Key 53 is the custom key just saved; adding it and 27 to the play grid lets the touch
		// below send its three members, LCtl, LSh and T, as 113, 59 and 48.
		selectKeys(53, 27);
		click(R.id.edit_save);
		touch(selectedKey(53), MotionEvent.ACTION_DOWN);
		assertTrue(serverLine().startsWith(PRESS + "113 "));
		assertTrue(serverLine().startsWith(PRESS + "59 "));
		assertTrue(serverLine().startsWith(PRESS + "48 "));
		touch(selectedKey(53), MotionEvent.ACTION_UP);
		assertTrue(serverLine().startsWith(RELEASE + "48 "));
		assertTrue(serverLine().startsWith(RELEASE + "59 "));
		assertTrue(serverLine().startsWith(RELEASE + "113 "));
	}

	@Test
	public void escIsSentLikeAnyKeyAndTheKeysAfterItStillGoOut() throws Exception {
		playProfile(0);
		touch(selectedKey(48), MotionEvent.ACTION_DOWN);
		// The on-screen Esc key 48 sends key code 111 with scan code 1; the hardware Escape sends
		// the same code, and key 37 still works afterwards.
		assertEquals(PRESS + "111 ScanCode: 1 UniCode: 0 ContMode: 0", serverLine());
		touch(selectedKey(48), MotionEvent.ACTION_UP);
		assertEquals(RELEASE + "111 ScanCode: 1 UniCode: 0 ContMode: 0", serverLine());
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
		assertTrue(serverLine().startsWith(PRESS + "111 "));
		mCtrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
		assertTrue(serverLine().startsWith(RELEASE + "111 "));
		touch(selectedKey(37), MotionEvent.ACTION_DOWN);
		assertTrue(serverLine().startsWith(PRESS + "19 "));
		touch(selectedKey(37), MotionEvent.ACTION_UP);
		assertTrue(serverLine().startsWith(RELEASE + "19 "));
	}

	/**
	 * The controller takes one accelerometer sample in 400 ms of the wall clock.
	 */
	private static void sampleInterval() throws InterruptedException {
		// 450 ms of both sleep and looper idle clears the 400 ms gap with a 50 ms margin on either
		// clock.
		Thread.sleep(450);
		idle(450);
	}

	@Test
	public void tiltSendsArrowKeysWhileTheAccelerometerKeyIsOn() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Without a registered accelerometer the controller has no sensor to listen to, and the
		// listener check below would fail.
		shadowOf(sensors).addSensor(accelerometer);
		playProfile(2); // Race, which has the Acmtr key
		touch(selectedKey(50), MotionEvent.ACTION_DOWN);
		// Touching Race's key 50 makes the activity a sensor listener; touching it again at the
		// end removes it and releases all four arrows, 19 to 22.
		assertTrue(shadowOf(sensors).hasListener(mCtrl));
		sampleInterval();
		// Traced: x 0 and y 5 press 19 and hold it; the next sample, x 3, presses and at once
		// releases 21, while 19 stays held until the key is turned off.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0f, 5f, 8f }).build());
		assertEquals(PRESS + "19 ScanCode: 200 UniCode: 0 ContMode: 0", serverLine());

		sampleInterval();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 3f, 5f, 8f }).build());
		assertEquals(PRESS + "21 ScanCode: 203 UniCode: 0 ContMode: 0", serverLine());
		assertEquals(RELEASE + "21 ScanCode: 203 UniCode: 0 ContMode: 0", serverLine());

		touch(selectedKey(50), MotionEvent.ACTION_DOWN);
		assertFalse(shadowOf(sensors).hasListener(mCtrl));
		assertTrue(serverLine().startsWith(RELEASE + "19 "));
		assertTrue(serverLine().startsWith(RELEASE + "20 "));
		assertTrue(serverLine().startsWith(RELEASE + "21 "));
		assertTrue(serverLine().startsWith(RELEASE + "22 "));
	}

	@Test
	public void eachTiltSampleGivesOneArrowEventByRange() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		playProfile(2);
		touch(selectedKey(50), MotionEvent.ACTION_DOWN);
		// Traced by the expected lines: y -4 presses 20, y 1 sends nothing, y 0 releases 20, y 10
		// sends nothing, and x -3 presses 22, whose release follows after the loop.
		float[][] samples = { { 0f, -4f }, { 0f, 1f }, { 0f, 0f }, { 0f, 10f }, { -3f, 0f } };
		String[] sent = { PRESS + "20 ", null, RELEASE + "20 ", null, PRESS + "22 " };
		for (int i = 0; i < samples.length; i++) {
			sampleInterval();
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { samples[i][0], samples[i][1], 8f }).build());
			String line = serverLine();
			// A null entry requires that no line comes during serverLine's whole wait.
			assertTrue("sample " + i + ": " + line, sent[i] == null ? line == null : line.startsWith(sent[i]));
		}
		assertTrue(serverLine().startsWith(RELEASE + "22 "));
	}

	@Test
	public void helpAndLockMenus() throws Exception {
		playProfile(0);
		click(R.id.layout_help);
		// The help dialog is checked by substrings, so the rest of its wording can change freely.
		String hints = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(hints.contains("Tap keys in the upper grid to select them, tap a selected key there again to remove it"));
		assertTrue(hints.contains("Drag a selected key"));
		assertTrue(hints.contains("Tap a saved custom key"));
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.layout_lockmenu).isVisible());
		// Once locked, help, profile, play and connect are all disabled, so click would now fail
		// on any of them.
		click(R.id.layout_lockmenu);
		menu = menu();
		assertFalse(menu.findItem(R.id.layout_help).isEnabled());
		assertFalse(menu.findItem(R.id.layout_profile).isEnabled());
		assertFalse(menu.findItem(R.id.layout_play).isEnabled());
		assertFalse(menu.findItem(R.id.layout_connect).isEnabled());
	}

	@Test
	public void disconnectMenuClosesTheControllerAndHomeDisconnects() throws Exception {
		playProfile(0);
		// When connected, the connect item reads Disconnect.
		assertEquals("Disconnect", menu().findItem(R.id.layout_connect).getTitle().toString());
		click(R.id.layout_connect);
		assertTrue(mCtrl.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mCtrl).getResultCode());
		// Robolectric does not deliver the finished controller's result to home by itself, so the
		// test passes it on, and home then disconnects.
		shadowOf(mHome).receiveResult(mControllerIntent, Activity.RESULT_OK, shadowOf(mCtrl).getResultIntent());
		waitUntil(() -> status().equals("Disconnected from Server.127.0.0.1"));
		assertEquals("client left 127.0.0.1", mServer.takeLine(5000));
	}
}
