/*
 * Checks the static tables and helpers of Buttons after HomeActivity has started and loaded them.
 * The areas covered are the maps from key id to code, label and image, the stock profiles written
 * to default shared preferences, custom-key members and their order, free-cell search and
 * custom-key slots, undoing unsaved changes, and the list of other profiles. Before each test the
 * selection map is replaced with an empty one, and place() puts a key into an exact cell so the
 * grid state is known. Each test reads back what Buttons wrote into cvgridPositions,
 * cvMySlctdButtons or preferences.
 */
package gsm.android.apps.messageandroidclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import gsm.android.apps.wifibtpcgamepad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The rules of Buttons that the home and controller jobs rest on, after the app's own start.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest extends AppTestSupport {

	private SharedPreferences mPrefs;

	@Before
	public void started() {
		startHome();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mHome);
		// Each test starts with no selected keys, whatever the app loaded at start.
		Buttons.cvMySlctdButtons = new android.util.SparseArray<MyButton>();
		Buttons.resetFreeRC(1);
	}

	private MyButton place(int pButtonID, int pRow, int pCol) {
		// addSelectedButtonByID picks a cell itself. place() then clears that cell in
		// cvgridPositions and moves the key to the requested cell, so the grid holds the id only
		// where the test asked.
		MyButton button = Buttons.addSelectedButtonByID(mHome, pButtonID, Buttons.cfSlctdBtnIDFctr, 1);
		Buttons.cvgridPositions[button.getOrgRow()][button.getOrgCol()] = 0;
		button.setPositionOrgRC(pRow, pCol);
		Buttons.cvgridPositions[pRow][pCol] = pButtonID;
		return button;
	}

	@Test
	public void idsMapToCodesLabelsAndImages() {
		// Ids 53 to 72 are the twenty custom keys, with codes 50000 to 50019 and labels C1 to C20.
		assertEquals(KeyEvent.KEYCODE_0, (int) Buttons.btnId_btnCode.get(1));
		assertEquals(KeyEvent.KEYCODE_A, (int) Buttons.btnId_btnCode.get(11));
		assertEquals(KeyEvent.KEYCODE_DPAD_UP, (int) Buttons.btnId_btnCode.get(37));
		assertEquals(10101, (int) Buttons.btnId_btnCode.get(51));
		assertEquals(50000, (int) Buttons.btnId_btnCode.get(53));
		assertEquals(50019, (int) Buttons.btnId_btnCode.get(72));
		assertEquals(30, (int) Buttons.btnId_btnScanCode.get(11));
		assertEquals(0, (int) Buttons.btnId_btnScanCode.get(60));
		assertEquals("Up", Buttons.btnId_btnLabel.get(37));
		assertEquals("RClk", Buttons.btnId_btnLabel.get(52));
		assertEquals("C1", Buttons.btnId_btnLabel.get(53));
		assertEquals("C20", Buttons.btnId_btnLabel.get(72));
		assertEquals(R.drawable.a, (int) Buttons.btnId_btnImage.get(11));
		assertEquals(R.drawable.a_p, (int) Buttons.btnId_btnImagePrsd.get(11));
		assertEquals(R.drawable.c1, (int) Buttons.btnId_btnImage.get(53));
		// Pressed images of the custom keys follow the resource name c<n>_p, for n from 1 to 20,
		// which is ids 53 to 72.
		for (int i = 1; i <= 20; i++) {
			int pressed = Buttons.btnId_btnImagePrsd.get(52 + i);
			assertEquals("c" + i + "_p", mHome.getResources().getResourceEntryName(pressed));
		}
		// Ids 52 and 73 lie just outside the custom range.
		assertFalse(Buttons.isCustomKeyByID(52));
		assertTrue(Buttons.isCustomKeyByID(53));
		assertTrue(Buttons.isCustomKeyByID(72));
		assertFalse(Buttons.isCustomKeyByID(73));
		assertTrue(Buttons.isMouseKeys(10102));
		assertTrue(Buttons.isCustomKeyByKeyCode(50019));
		assertFalse(Buttons.isCustomKeyByKeyCode(10001));
	}

	@Test
	public void stockProfilesHoldTheirLayoutsAndOrderedMembers() {
		// Stock layouts are stored per key as <profile>::<id>r and <profile>::<id>c. Custom keys
		// are stored under <profile>-CKM:<id>, with clabel, cimgid and ::<member> entries.
		assertEquals(0, mPrefs.getInt("Cricket::37r", -1));
		assertEquals(10, mPrefs.getInt("Cricket::37c", -1));
		assertEquals(5, mPrefs.getInt("Race::50r", -1));
		assertEquals(8, mPrefs.getInt("Race::50c", -1));
		assertEquals("LSUL", mPrefs.getString("Cricket-CKM:57clabel", null));
		assertEquals(R.drawable.sul, mPrefs.getInt("Cricket-CKM:57cimgid", -1));
		// Members come back in their stored order, not sorted by id.
		assertArrayEquals(new int[] { 43, 37, 39 }, Buttons.getMemberIds(mHome, "Cricket", 57));
		assertArrayEquals(new int[] { 37, 40 }, Buttons.getMemberIds(mHome, "Cricket", 54));
		// A profile without that custom key gives null.
		assertNull(Buttons.getMemberIds(mHome, "Prince", 57));
		// One member entry whose value is not in the stored form makes the whole lookup return
		// null.
		mPrefs.edit().putString("Cricket-CKM:57::99", "broken").commit();
		assertNull(Buttons.getMemberIds(mHome, "Cricket", 57));
	}

	@Test
	public void customKeyMembersAreOrderedByCellAndLabelledFromThem() {
		// Keys are placed in cells (1,0), (0,5) and (0,1), out of cell order on purpose.
		place(39, 1, 0);
		place(43, 0, 5);
		place(37, 0, 1);
		assertEquals("ULSL", Buttons.saveToPrefCustomKey(mHome, "Default", 60, -1, -1, 1));
		assertEquals("ULSL", Buttons.cvMyButtons.get(60).getLabel());
		assertEquals("2:37", mPrefs.getString("Default-CKM:60::37", null));
		assertEquals("13:39", mPrefs.getString("Default-CKM:60::39", null));
		assertEquals(R.drawable.c8, mPrefs.getInt("Default-CKM:60cimgid", -1));
		// Members follow cell order, row first: 37 at (0,1), 43 at (0,5), 39 at (1,0), not the
		// order they were placed in.
		assertArrayEquals(new int[] { 37, 43, 39 }, Buttons.getMemberIds(mHome, "Default", 60));

		// Nothing selected keeps what is stored.
		Buttons.cleanAll();
		assertEquals("", Buttons.saveToPrefCustomKey(mHome, "Default", 60, -1, -1, 1));
		assertEquals("ULSL", mPrefs.getString("Default-CKM:60clabel", null));

		// Placed but not yet saved in the layout, it is deleted all the same.
		place(60, 2, 2);
		// Removing the custom key deletes its label and its member entries from preferences.
		Buttons.removeSelectedCustomButtonByID(mHome, "Default", 60, 1);
		assertNull(mPrefs.getString("Default-CKM:60clabel", null));
		assertNull(mPrefs.getString("Default-CKM:60::37", null));
	}

	@Test
	public void freeCellsAndCustomKeySlots() {
		// rc receives the row and column of the first free cell.
		int[] rc = new int[2];
		place(11, 0, 0);
		place(12, 0, 1);
		// With (0,0) and (0,1) taken, the first free cell is (0,2), found along the first row.
		assertTrue(Buttons.getFreeRC(rc, 1));
		assertArrayEquals(new int[] { 0, 2 }, rc);
		// Filling every cell with a nonzero id leaves no free cell, so adding a key fails with
		// null.
		for (int[] row : Buttons.cvgridPositions) {
			Arrays.fill(row, 5);
		}
		assertFalse(Buttons.getFreeRC(rc, 1));
		assertNull(Buttons.addSelectedButtonByID(mHome, 13, Buttons.cfSlctdBtnIDFctr, 1));

		// Custom-key slots start at id 53, each occupied slot moves the search on, and -1 means
		// every slot is occupied.
		Buttons.resetCmbndKeyPositions();
		assertEquals(53, Buttons.getFreeCmbndKeyBtnID());
		Buttons.setCmbndKeyOccupied(53);
		assertEquals(54, Buttons.getFreeCmbndKeyBtnID());
		Arrays.fill(Buttons.cvCmbndKeyPositions, 1);
		assertEquals(-1, Buttons.getFreeCmbndKeyBtnID());
	}

	@Test
	public void cleanUnsavedDropsNewKeysAndRestoresSavedOnes() {
		// Key 11 is saved, 12 is added unsaved, then 11 is removed. cleanUnsaved then drops 12,
		// brings 11 back as SAVED and restores both grid cells.
		place(11, 0, 0);
		Buttons.saveLayoutToPref(mHome, "Default", 1);
		place(12, 0, 1);
		Buttons.removeSelectedButtonByID(mHome, 11, 1);
		assertEquals(1, Buttons.getSelectedCount(1));
		assertEquals(Arrays.asList(12), Buttons.getUnSavedIds(1));
		Buttons.cleanUnsaved(1);
		assertNull(Buttons.cvMySlctdButtons.get(12));
		assertSame(Buttons.BUTTONSTATES.SAVED, Buttons.cvMySlctdButtons.get(11).ivBtnState);
		assertEquals(11, Buttons.cvgridPositions[0][0]);
		assertEquals(0, Buttons.cvgridPositions[0][1]);
	}

	@Test
	public void otherProfilesLeaveOutTheCurrentOne() {
		// Matching ignores case, so "race" leaves out Race. An unknown name returns the cfProfiles
		// array itself, as assertSame shows.
		Buttons.mCurProfileName = "race";
		assertArrayEquals(new String[] { "Default", "Cricket", "Prince" }, Buttons.getProfilesExceptCurrent());
		Buttons.mCurProfileName = "Mine";
		assertSame(Buttons.cfProfiles, Buttons.getProfilesExceptCurrent());
	}
}
