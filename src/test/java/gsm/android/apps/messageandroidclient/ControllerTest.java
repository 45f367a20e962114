/*
 * Runs the controller screen through its modes the way a user does. It covers the first open's
 * default message leading into key selection, saving and dropping selections, arranging keys by
 * drag, creating, editing and deleting custom keys, the menu items each mode offers, and switching
 * profile. Each test starts HomeActivity and opens the controller. It then asserts on
 * ControllerLayoutActivity.ivMode, on the static state in Buttons and on the layout entries
 * written to default shared preferences. enterKeySelection reaches KS mode from a fresh start,
 * drag works out a drop point over a grid cell, and saveCustomKeys creates custom keys one after
 * another.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import gsm.android.apps.wifibtpcgamepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Controller jobs 8 to 12 and 15.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends ControllerTestSupport {

	@Test
	public void firstOpenShowsTheDefaultMessageAndItsTapEntersKeySelection() {
		startHome();
		openController();
		TextView dflt = mCtrl.findViewById(R.id.dfltMsg);
		// With nothing saved, the screen shows only a message, and the menu offers just the
		// profile item.
		assertTrue(dflt.getText().toString().startsWith("No layout saved yet."));
		Menu menu = menu();
		assertEquals(1, menu.size());
		assertTrue(menu.findItem(R.id.home_profile).isEnabled());

		// An ACTION_UP on the message enters key selection; idle(1000) moves the clock so posted
		// work runs.
		touch(dflt, MotionEvent.ACTION_UP);
		idle(1000);
		assertEquals(ControllerLayoutActivity.MODES.KS, ControllerLayoutActivity.ivMode);
		// Key selection shows 72 keys in gridAll, the same as the highest custom-key id.
		assertEquals(72, mCtrl.gridAll.getChildCount());
		assertEquals(" -- Default - Select Keys", mCtrl.getTitle().toString());
		assertNotNull(menu().findItem(R.id.layout_ckscreen));
	}

	private void enterKeySelection() {
		startHome();
		openController();
		touch(mCtrl.findViewById(R.id.dfltMsg), MotionEvent.ACTION_UP);
		idle(1000);
	}

	@Test
	public void keySelectionSavesDropsAndRemovesKeys() {
		enterKeySelection();
		// The second selected key takes the next free cell, (0,1).
		selectKeys(11, 12);
		assertNotNull(selectedKey(11));
		assertEquals(0, Buttons.cvMySlctdButtons.get(12).getOrgRow());
		assertEquals(1, Buttons.cvMySlctdButtons.get(12).getOrgCol());
		// A selected key's button in the all-keys grid shows its pressed image.
		assertEquals(R.drawable.a_p, drawableOf(allKey(11)));
		// Saving writes the id, r and c entries under <profile>::<id> and returns to PLAY.
		click(R.id.edit_save);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCtrl);
		assertEquals(11, sp.getInt("Default::11id", -1));
		assertEquals(0, sp.getInt("Default::12r", -1));
		assertEquals(1, sp.getInt("Default::12c", -1));
		assertEquals(ControllerLayoutActivity.MODES.PLAY, ControllerLayoutActivity.ivMode);

		// In PLAY, the layout_play item leads back into key selection.
		click(R.id.layout_play);
		assertEquals(ControllerLayoutActivity.MODES.KS, ControllerLayoutActivity.ivMode);
		selectKeys(13);
		assertTrue(Buttons.isSelectedButton(13));
		// Back drops the unsaved selection and writes nothing, while the saved key 11 stays
		// selected.
		mCtrl.onBackPressed();
		idle(1000);
		assertFalse(Buttons.isSelectedButton(13));
		assertNull(selectedKey(13));
		assertEquals(-1, sp.getInt("Default::13id", -1));
		assertTrue(Buttons.isSelectedButton(11));

		click(R.id.layout_play);
		// Clicking a selected key unselects it and restores its plain image; saving then removes
		// its entries.
		selectedKey(11).performClick();
		assertFalse(Buttons.isSelectedButton(11));
		assertEquals(R.drawable.a, drawableOf(allKey(11)));
		click(R.id.edit_save);
		assertEquals(-1, sp.getInt("Default::11id", -1));
		assertEquals(12, sp.getInt("Default::12id", -1));

		click(R.id.layout_play);
		// Remove-all clears the whole selection, so saving after selecting only 13 drops the
		// entries of 12 too.
		click(R.id.layout_rmvall);
		assertEquals(0, Buttons.getSelectedCount(1));
		selectKeys(13);
		assertNotNull(selectedKey(13));
		click(R.id.edit_save);
		assertEquals(-1, sp.getInt("Default::12id", -1));
	}

	private int field(String pName) {
		// Reads an Integer field of the activity by reflection; drag uses it for the grid cell
		// sizes and margins.
		return (Integer) ReflectionHelpers.getField(mCtrl, pName);
	}

	/**
	 * Drags a selected key and drops it with the finger over the centre of cell (r, c).
	 */
	private void drag(int pButtonID, int pRow, int pCol) {
		Button key = selectedKey(pButtonID);
		touch(key, MotionEvent.ACTION_DOWN);
		// Cell centre x is the grid origin plus c whole cells (width plus left and right margins)
		// plus half a cell width. For example, a width of 100 with margins 5 and 5 puts column 3
		// at origin + 330 + 50.
		float x = mCtrl.gridSlctd.getX() + pCol * (field("GCW") + field("GCLM") + field("GCRM")) + field("GCW") / 2f;
		// y adds the row offset in the same way, plus the action bar height and, when the status
		// bar is on top, its height.
		float y = mCtrl.gridSlctd.getY() + pRow * (field("GCH") + field("GCTM") + field("GCBM")) + field("GCH") / 2f
				+ Buttons.actionBarHeight + (Buttons.isStatusBarOnTop ? Buttons.statusBarHeight : 0);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN on the key and ACTION_UP at the target are sent, with no moves in
		// between.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
		key.dispatchTouchEvent(up);
		up.recycle();
		idle(0);
	}

	@Test
	public void arrangeMovesAKeyOntoAFreeCellOnly() {
		enterKeySelection();
		selectKeys(11, 12);
		click(R.id.edit_save);
		click(R.id.layout_arngbtns);
		assertEquals(ControllerLayoutActivity.MODES.PA, ControllerLayoutActivity.ivMode);
		// Key 11 moves to the free cell (2,3). Dropping 12 on that now-taken cell leaves 12 at
		// (0,1).
		drag(11, 2, 3);
		assertEquals(2, Buttons.cvMySlctdButtons.get(11).getMdfydRow());
		assertEquals(3, Buttons.cvMySlctdButtons.get(11).getMdfydCol());
		drag(12, 2, 3);
		assertEquals(0, Buttons.cvMySlctdButtons.get(12).getMdfydRow());
		assertEquals(1, Buttons.cvMySlctdButtons.get(12).getMdfydCol());
		// Saving in PA writes the modified row and column.
		click(R.id.edit_save);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCtrl);
		assertEquals(2, sp.getInt("Default::11r", -1));
		assertEquals(3, sp.getInt("Default::11c", -1));
		assertEquals(1, sp.getInt("Default::12c", -1));
	}

	@Test
	public void customKeysAreCreatedCheckedAndDeleted() {
		enterKeySelection();
		// The custom-key screen is mode CKS; create switches to CKC.
		click(R.id.layout_ckscreen);
		assertEquals(ControllerLayoutActivity.MODES.CKS, ControllerLayoutActivity.ivMode);
		click(R.id.layout_ckcreate);
		assertEquals(ControllerLayoutActivity.MODES.CKC, ControllerLayoutActivity.ivMode);
		selectKeys(43, 37, 39);
		click(R.id.edit_save);
		// The three members 43, 37 and 39 become key 53, the first free slot, labelled LSUL, and
		// saving goes back to CKS.
		assertEquals("Custom Key LSUL Saved", ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCtrl);
		assertEquals("LSUL", sp.getString("Default-CKM:53clabel", null));
		assertEquals("1:43", sp.getString("Default-CKM:53::43", null));
		assertEquals("3:39", sp.getString("Default-CKM:53::39", null));
		assertEquals(ControllerLayoutActivity.MODES.CKS, ControllerLayoutActivity.ivMode);
		assertTrue(shown(allKey(53)));

		// Fewer than two members are refused and nothing is stored.
		click(R.id.layout_ckcreate);
		selectKeys(11);
		click(R.id.edit_save);
		assertEquals("Select MIN 2 Keys.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sp.getString("Default-CKM:54clabel", null));

		click(R.id.layout_ckcreate);
		// A fifth member is refused with a toast and stays unselected; back then leaves create
		// mode.
		selectKeys(11, 12, 13, 14, 15);
		assertEquals("Maximum 4 buttons only", ShadowToast.getTextOfLatestToast());
		assertFalse(Buttons.isSelectedButton(15));
		mCtrl.onBackPressed();
		idle(1000);

		// ACTION_DOWN on a saved custom key opens it in CKC with its members selected.
		touch(allKey(53), MotionEvent.ACTION_DOWN);
		idle(0);
		assertEquals(ControllerLayoutActivity.MODES.CKC, ControllerLayoutActivity.ivMode);
		assertTrue(Buttons.isSelectedButton(43));
		click(R.id.layout_ckdelete);
		assertEquals("Custom Key LSUL Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sp.getString("Default-CKM:53clabel", null));
		assertEquals(null, sp.getString("Default-CKM:53::43", null));

		// With every slot marked occupied, create refuses to start and names the limit.
		java.util.Arrays.fill(Buttons.cvCmbndKeyPositions, 1);
		click(R.id.layout_ckcreate);
		assertEquals("Custom Keys Limit [20] exceeded", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Custom keys 53 and on, one a group of members, saved from the custom-key screen.
	 */
	private void saveCustomKeys(int[]... pMembers) {
		enterKeySelection();
		click(R.id.layout_ckscreen);
		// Each group goes through create and save in turn, so the first takes slot 53 and the next
		// 54.
		for (int[] members : pMembers) {
			click(R.id.layout_ckcreate);
			selectKeys(members);
			click(R.id.edit_save);
		}
	}

	@Test
	public void aMemberRemovedWhileEditingComesBackWithOneTapIntoAFreeCell() {
		saveCustomKeys(new int[] { 8, 9 });
		touch(allKey(53), MotionEvent.ACTION_DOWN);
		idle(0);
		// Member 9 is unselected and then selected again after 1, and it is back among the members
		// when saved.
		selectedKey(9).performClick();
		selectKeys(1, 9);
		assertTrue(Buttons.isSelectedButton(9));
		click(R.id.edit_save);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCtrl);
		assertEquals("2:1", sp.getString("Default-CKM:53::1", null));
		assertEquals("3:9", sp.getString("Default-CKM:53::9", null));
	}

	@Test
	public void newAfterDeleteReusesTheFreedCustomKeySlot() {
		saveCustomKeys(new int[] { 11, 12 }, new int[] { 13, 14 });
		// Deleting 53 frees its slot, so the next create takes 53 again and 55 stays unused.
		touch(allKey(53), MotionEvent.ACTION_DOWN);
		idle(0);
		click(R.id.layout_ckdelete);
		click(R.id.layout_ckcreate);
		selectKeys(15, 16);
		click(R.id.edit_save);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCtrl);
		assertEquals("EF", sp.getString("Default-CKM:53clabel", null));
		assertEquals(null, sp.getString("Default-CKM:55clabel", null));
	}

	@Test
	public void rebuiltMenusShowTheItemsOfTheirMode() {
		enterKeySelection();
		selectKeys(11);
		// Each menu is rebuilt for its mode. KS with a selection has no delete item; PLAY hides
		// lock, custom-key screen and create, and titles layout_play "Layout".
		assertFalse(offered(R.id.layout_ckdelete));
		click(R.id.edit_save);
		assertFalse(offered(R.id.layout_lockmenu));
		assertFalse(offered(R.id.layout_ckscreen));
		assertFalse(offered(R.id.layout_ckcreate));
		assertEquals("Layout", menu().findItem(R.id.layout_play).getTitle().toString());

		click(R.id.layout_play);
		click(R.id.layout_ckscreen);
		click(R.id.layout_ckcreate);
		selectKeys(12, 13);
		click(R.id.edit_save);
		touch(allKey(53), MotionEvent.ACTION_DOWN);
		idle(0);
		// After a delete, the rebuilt menu offers create again but neither play nor the custom-key
		// screen.
		click(R.id.layout_ckdelete);
		assertEquals(null, PreferenceManager.getDefaultSharedPreferences(mCtrl).getString("Default-CKM:53clabel", null));
		assertTrue(offered(R.id.layout_ckcreate));
		assertFalse(offered(R.id.layout_play));
		assertFalse(offered(R.id.layout_ckscreen));
	}

	@Test
	public void profileMenuListsTheOthersAndLoadsThePickedOneInPlay() {
		startHome();
		openController();
		click(R.id.home_profile);
		// The popup lists the three profiles other than the current Default, with Cricket first
		// and Race third.
		assertTrue(mCtrl.listPopupWindow.isShowing());
		ListAdapter profiles = mCtrl.listPopupWindow.getListView().getAdapter();
		assertEquals(3, profiles.getCount());
		assertEquals("Cricket", profiles.getItem(0));
		assertEquals("Race", profiles.getItem(2));
		// Picking Cricket loads its stock layout in PLAY: 23 selected keys, custom key 57 among
		// them.
		mCtrl.listPopupWindow.performItemClick(0);
		idle(1000);
		assertEquals("Cricket", Buttons.mCurProfileName);
		assertEquals(ControllerLayoutActivity.MODES.PLAY, ControllerLayoutActivity.ivMode);
		assertEquals(" -- Cricket", mCtrl.getTitle().toString());
		assertTrue(shown(selectedKey(37)));
		assertTrue(shown(selectedKey(57)));
		assertEquals(23, Buttons.getSelectedCount(1));
	}
}
