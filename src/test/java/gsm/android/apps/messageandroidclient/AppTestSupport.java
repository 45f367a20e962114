/*
 * Gives each Robolectric test a HomeActivity started as on a fresh launch, plus helpers that act
 * on its views the way a user does. freshApp resets the static fields of HomeActivity and
 * ControllerLayoutActivity before every test. startHome builds the activity and waits for its base
 * view. stopAll ends any client still held in the static fields and closes the server after every
 * test. The app keeps its state in static fields that outlive an activity, so this reset before
 * and after each test keeps one test from seeing another's connection or layout.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pcserver.PcServer;

/**
 * Starts HomeActivity as the launcher does, with the app's static state as on a fresh start, and
 * drives its views as a user does.
 */
public abstract class AppTestSupport {

	/**
	 * Set by startHome; it stays null in tests that never call it.
	 */
	protected ActivityController<HomeActivity> mHomeController;
	protected HomeActivity mHome;
	/**
	 * Set only by startServer; stopAll closes it when present.
	 */
	protected PcServer mServer;

	@Before
	public void freshApp() {
		HomeActivity.ivMsgAndClient = null;
		HomeActivity.ivMsgBTAndClient = null;
		HomeActivity.cvIsSrvrCntcd = false;
		HomeActivity.ivCnctType = 1;
		HomeActivity.cvToUseMsg = false;
		ControllerLayoutActivity.ivMode = ControllerLayoutActivity.MODES.PLAY;
	}

	@After
	public void stopAll() throws Exception {
		// Each client field is terminated when set, so no client from this test is still running
		// when the next test starts.
		if (HomeActivity.ivMsgAndClient != null) {
			HomeActivity.ivMsgAndClient.terminate();
		}
		if (HomeActivity.ivMsgBTAndClient != null) {
			HomeActivity.ivMsgBTAndClient.terminate();
		}
		if (mServer != null) {
			mServer.close();
		}
		// Buttons can first be loaded only once an activity exists: its static fields read one.
		if (HomeActivity.mCurActivity != null) {
			Buttons.cvMyButtons = null;
			Buttons.cvMySlctdButtons = null;
			Buttons.mCurProfileName = null;
			Buttons.cfgrdRowCount = Buttons.cfgrd1RowCount;
		}
	}

	protected void startHome() {
		// setup() takes the activity through create, start, resume and visible before the wait
		// begins.
		mHomeController = Robolectric.buildActivity(HomeActivity.class).setup();
		mHome = mHomeController.get();
		// The base view is waited for instead of checked at once, because it can become visible
		// only on a later turn of the looper.
		waitUntil(() -> HomeActivity.ivHomeBase.getVisibility() == View.VISIBLE);
	}

	protected void startServer() throws Exception {
		mServer = new PcServer(0);
		// run() goes on its own thread so the test thread stays free to drive the activity.
		new Thread(mServer::run).start();
	}

	/**
	 * Runs the main looper, its clock included, until the condition holds; background threads get
	 * time in between.
	 */
	protected static void waitUntil(BooleanSupplier pCondition) {
		// Runs at most 300 rounds of 20 ms of looper time plus a 5 ms sleep, so the looper clock
		// moves up to 6000 ms before the final assert fails.
		for (int i = 0; i < 300 && !pCondition.getAsBoolean(); i++) {
			idle(20);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not reached", pCondition.getAsBoolean());
	}

	protected static void idle(long pMilliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMilliseconds));
	}

	protected static void touch(View pView, int pAction) {
		long now = SystemClock.uptimeMillis();
		// The event is placed at the view's centre in the view's own coordinates: a 100 by 40 view
		// is touched at (50, 20).
		MotionEvent event = MotionEvent.obtain(now, now, pAction, pView.getWidth() / 2f, pView.getHeight() / 2f, 0);
		pView.dispatchTouchEvent(event);
		event.recycle();
	}

	protected static void tap(View pView) {
		touch(pView, MotionEvent.ACTION_DOWN);
		touch(pView, MotionEvent.ACTION_UP);
		// idle(0) runs the tasks already due, such as posted click handling, without moving the
		// clock.
		idle(0);
	}

	protected static int drawableOf(View pView) {
		Drawable background = pView.getBackground();
		// Returns the resource id the background was created from, so tests can compare it with
		// R.drawable values.
		return shadowOf(background).getCreatedFromResId();
	}

	protected static String status() {
		return HomeActivity.mTxtMsgFromsrvr.getText().toString();
	}
}
