/*
 * Lets controller tests reach ControllerLayoutActivity through the home screen and then work it as
 * a user would. openController taps home's play/config button and keeps the resulting activity and
 * intent. menu, click and offered read the options panel the window built, and the key helpers
 * find buttons in the controller's two grids. Call startHome before openController, because it
 * taps home's button and pauses home.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Opens the controller from the home screen's play/config button and reaches its options menu
 * and grids as a user does.
 */
public abstract class ControllerTestSupport extends AppTestSupport {

	/**
	 * Null until openController runs; finishSending checks for that, so tests that never open the
	 * controller skip the wait.
	 */
	protected ControllerLayoutActivity mCtrl;
	/**
	 * Kept so a test can pass the controller's result back to home through receiveResult.
	 */
	protected Intent mControllerIntent;

	/**
	 * Lets the key sends still in flight finish: each waits for the main looper to take its key.
	 */
	@After
	public void finishSending() throws InterruptedException {
		// Reads the private task field by reflection, so only the most recently started send is
		// awaited.
		AsyncTask<?, ?, ?> last = mCtrl == null ? null : (AsyncTask<?, ?, ?>) ReflectionHelpers.getField(mCtrl, "sendMessageToServerTask");
		// Gives up after at most 300 rounds of 10 ms idle and 5 ms sleep, about 4.5 s, without
		// failing the test.
		for (int i = 0; i < 300 && last != null && last.getStatus() != AsyncTask.Status.FINISHED; i++) {
			idle(10);
			Thread.sleep(5);
		}
	}

	protected ControllerLayoutActivity openController() {
		tap(HomeActivity.mBtnPlayConfig);
		mControllerIntent = shadowOf(mHome).getNextStartedActivity();
		// The controller covers home, which pauses.
		mHomeController.pause();
		mCtrl = Robolectric.buildActivity(ControllerLayoutActivity.class, mControllerIntent).setup().get();
		idle(1000);
		return mCtrl;
	}

	/**
	 * The menu the activity inflated into its window's options panel.
	 */
	protected Menu menu() {
		idle(0);
		// With required set to false, this returns the panel the window already has rather than
		// creating one; the idle above first runs any posted menu rebuild.
		Object panel = ReflectionHelpers.callInstanceMethod(mCtrl.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/**
	 * Clicks a menu item, as a user can only when it is shown and enabled, and lets the
	 * controller's own delays pass.
	 */
	protected void click(int pItemId) {
		assertTrue("menu item not offered: " + pItemId, offered(pItemId));
		menu().performIdentifierAction(pItemId, 0);
		idle(1000);
	}

	/**
	 * Whether the menu shows the item and lets it be clicked.
	 */
	protected boolean offered(int pItemId) {
		android.view.MenuItem item = menu().findItem(pItemId);
		return item != null && item.isVisible() && item.isEnabled();
	}

	protected Button allKey(int pButtonID) {
		// Grid view ids are the key's id times a per-grid factor, so one key has different ids in
		// the upper and lower grids; a missing key yields null.
		return (Button) mCtrl.gridAll.findViewById(pButtonID * Buttons.cfBtnIDFctr);
	}

	protected Button selectedKey(int pButtonID) {
		return (Button) mCtrl.gridSlctd.findViewById(pButtonID * Buttons.cfSlctdBtnIDFctr);
	}

	protected void selectKeys(int... pButtonIDs) {
		for (int id : pButtonIDs) {
			touch(allKey(id), android.view.MotionEvent.ACTION_DOWN);
		}
		idle(0);
	}

	/**
	 * A null view counts as not shown, so a key absent from a grid reads as hidden.
	 */
	protected static boolean shown(View pView) {
		return pView != null && pView.getVisibility() == View.VISIBLE;
	}
}
