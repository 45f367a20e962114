/*
 * Holds the shared, all-static state of an on-screen key pad: key codes, scan codes, labels and
 * images for each button id, one template MyButton per id, two selections of buttons placed on a
 * grid with matching occupancy arrays, and their storage in the default SharedPreferences. init
 * must run first. It sizes the grid, builds the compound-key tables and id mappings, creates the
 * templates, then seeds the Cricket, Prince and Race profiles through the background selection
 * when preferences hold nothing for them. Methods whose fromwhere or towhere is -1 work on
 * cvMyBkgrndSlctdButtons and cvBkgrndgridPositions; any other value works on cvMySlctdButtons and
 * cvgridPositions. Layout entries are stored under "<profile>::<id><field>" keys and compound-key
 * definitions under "<profile>-CKM:<id>..." keys.
 */
package gsm.android.apps.messageandroidclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import gsm.android.apps.wifibtpcgamepad.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class Buttons {
	/**
	 * Holds "<current profile>-CKM:" once setProfileName runs. createNewMyButton reads custom
	 * labels and images under it, which is why init calls setProfileName before generateButtons.
	 */
	public static String cfCKPrefEntryPrefix;

	public static int ivScreenWidth, ivScreenHeight;

	// Grid Configuration Parameters
	public static int cfgrdRowCount = 6, cfgrdColumnCount = 12;
	public static int cfgrd1RowCount = 6, cfgrd1ColumnCount = 12;
	public static int cfMIN_KEY_CNT;
	/**
	 * With the default 6x12 grid, init sets cfMAX_KEY_CNT to 72 and cfBtnIDEndIdx to 73, an
	 * exclusive bound, so button ids run 1..72. Ids 1..52 are the regular keys of btnLbls and ids
	 * 53..72 are the compound keys.
	 */
	public static int cfMAX_KEY_CNT, cfBtnIDStartIdx, cfBtnIDEndIdx;	

	public static int statusBarHeight, actionBarHeight;
	public static boolean isStatusBarOnTop = false;

	// Grid Cell Margins
	public static int GCLM = dpToPixels(2);
	/**
	 * These margins, like GCLM above, are computed during class initialization through dpToPixels,
	 * which reads HomeActivity.mCurActivity. That activity must therefore be set before Buttons is
	 * first touched.
	 */
	public static int GCTM = dpToPixels(2);
	public static int GCRM = dpToPixels(2);
	public static int GCBM = dpToPixels(2);

	// Grid Cell Padding
	public static int CGLP = dpToPixels(0); 
	public static int CGTP = dpToPixels(0);
	public static int CGRP = dpToPixels(0);
	public static int CGBP = dpToPixels(0);

	// Button positions in Grid
	public static int[][] cvgridPositions;
	
	// Grid Cell size
	public static int GCW = 0, GCH = 0;

	/**
	 * Index 0 is the default profile. saveCricketProfile, savePrinceProfile and saveRaceProfile
	 * address indexes 1, 2 and 3, so the order of this array matters.
	 */
	public static String[] cfProfiles = { "Default", "Cricket", "Prince", "Race" };
	/**
	 * Filled by setProfileName with every profile name except the current one.
	 */
	public static String[] cvProfilesExceptCurrent = {};
	public static String mDfltProfileName = cfProfiles[0];
	public static String mCurProfileName = null;

	/**
	 * Passed as idFactor when MyButton copies are made. setMyButtonProperties and
	 * copyButtonProperties divide a view id by the factor to get back the button id that keys
	 * cvMyButtons.
	 */
	public static int cfBtnIDFctr = 1;
	public static int cfSlctdBtnIDFctr = 10;
	public static int cfDummyBtnID = 100000;
	public static int cfHdnBoxID = 9999;
	public static int cfGlblRowIDStart = 999;
	public static int cfSlctdRowIDStart = 1999;

	/**
	 * Number of compound ids: cfMAX_KEY_CNT - btnLbls.length, which is 72 - 52 = 20 on the default
	 * grid. cvCmbndKeyPositions has one slot per compound id; 0 marks a free slot and any other
	 * value is the id occupying it.
	 */
	public static int cfCstmKeysTotalLimit;
	public static int[] cvCmbndKeyPositions;
	public static int[] keyCodesCmbndBtns;
	public static int[] keyScanCodesCmbndBtns;
	/**
	 * isMaxLimitPerCK compares the member count of the compound key being built against this
	 * limit.
	 */
	public static int cfCmbndBtnsCountPerBtn = 4;
	public static String[] btnLblsCmbndBtns;

	// Compound Key button images
	public static int[] btnImgRsrcsCmbndBtns = {
			R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4,
			R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8,
			R.drawable.c9, R.drawable.c10, R.drawable.c11, R.drawable.c12,
			R.drawable.c13, R.drawable.c14, R.drawable.c15, R.drawable.c16,
			R.drawable.c17, R.drawable.c18, R.drawable.c19, R.drawable.c20 };

	/**
	 * Index i serves compound id 53+i, as does the unpressed array above. Both hold 20 entries,
	 * matching the 20 compound ids of a 6x12 grid. generateBtnIdImageMappings indexes them
	 * directly, so a larger grid needs more entries.
	 */
	public static int[] btnImgPrsdRsrcsCmbndBtns = {
		R.drawable.c1_p, R.drawable.c2_p, R.drawable.c3_p, R.drawable.c4_p,
		R.drawable.c5_p, R.drawable.c6_p, R.drawable.c7_p, R.drawable.c8_p,
		R.drawable.c9_p, R.drawable.c10_p, R.drawable.c11_p, R.drawable.c12_p,
		R.drawable.c13_p, R.drawable.c14_p, R.drawable.c15_p, R.drawable.c16_p,
		R.drawable.c17_p, R.drawable.c18_p, R.drawable.c19_p, R.drawable.c20_p };


	// Regular Keys state (enabled) images
	public static int[] btnImgRsrcs = { 
			R.drawable.key0, R.drawable.key1, R.drawable.key2, R.drawable.key3, R.drawable.key4,
			R.drawable.key5, R.drawable.key6, R.drawable.key7, R.drawable.key8, R.drawable.key9,
			R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f,
			R.drawable.g, R.drawable.h, R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.l,
			R.drawable.m, R.drawable.n, R.drawable.o, R.drawable.p, R.drawable.q, R.drawable.r,
			R.drawable.s, R.drawable.t, R.drawable.u, R.drawable.v, R.drawable.w, R.drawable.x,
			R.drawable.y, R.drawable.z, R.drawable.up, R.drawable.dn, R.drawable.lt,
			R.drawable.rt, R.drawable.lt_alt, R.drawable.rt_alt, R.drawable.shift_lt,
			R.drawable.shift_rt, R.drawable.lt_ctrl, R.drawable.rt_ctrl, R.drawable.space,
			R.drawable.esc, R.drawable.enter, R.drawable.acc, R.drawable.ltmouse,
			R.drawable.rtmouse };

	// Regular Keys state (pressed) images
	public static int[] btnImgPrsdRsrcs = { 
			R.drawable.key0_p, R.drawable.key1_p, R.drawable.key2_p, R.drawable.key3_p, R.drawable.key4_p,
			R.drawable.key5_p, R.drawable.key6_p, R.drawable.key7_p, R.drawable.key8_p, R.drawable.key9_p,
			R.drawable.a_p, R.drawable.b_p, R.drawable.c_p, R.drawable.d_p, R.drawable.e_p,
			R.drawable.f_p, R.drawable.g_p, R.drawable.h_p, R.drawable.i_p, R.drawable.j_p,
			R.drawable.k_p, R.drawable.l_p, R.drawable.m_p, R.drawable.n_p, R.drawable.o_p,
			R.drawable.p_p, R.drawable.q_p, R.drawable.r_p, R.drawable.s_p, R.drawable.t_p,
			R.drawable.u_p, R.drawable.v_p, R.drawable.w_p, R.drawable.x_p, R.drawable.y_p,
			R.drawable.z_p, R.drawable.up_p, R.drawable.dn_p, 
			R.drawable.lt_p, R.drawable.rt_p, R.drawable.lt_alt_p, R.drawable.rt_alt_p,
			R.drawable.shift_lt_p, R.drawable.shift_rt_p, R.drawable.lt_ctrl_p,
			R.drawable.rt_ctrl_p, R.drawable.space_p, R.drawable.esc_p,  R.drawable.enter_p,
			R.drawable.acc_p, R.drawable.ltmouse_p, R.drawable.rtmouse_p };

	// Button Labels Array
	public static String[] btnLbls = { "0","1","2","3","4",
			"5","6","7","8","9","A", "B","C","D","E","F", "G",
			"H","I","J","K","L", "M","N","O","P","Q", "R",
			"S","T","U","V","W", "X","Y","Z","Up", "Dn",
			"Lt","Rt", "LAlt", "RAlt", "LSh", "RSh", "LCtl", "RCtl", "Spc", "Esc", "Entr", "Acmtr", "LClk", "RClk" };

	/**
	 * Key codes of the last two regular keys, ids 51 and 52. isMouseKeys tests against them, and a
	 * button carrying one of them gets tag type 2.
	 */
	public static int[] keyCodesMouse = { 10101, 10102 };

	// Button Key codes Array
	public static int[] keyCodes = { KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
			KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
			KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A,
			KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E,
			KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I,
			KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_M,
			KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_Q,
			KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_U,
			KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y,
			KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, 
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, 
			KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_SHIFT_LEFT,
            KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT,
			KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_ESCAPE, 10000, 10001,
			keyCodesMouse[0], keyCodesMouse[1]};
			
    /**
     * Filled by the static block below. It stays parallel to btnLbls, so id i uses entry i-1.
     */
    public static int[] keyScanCodes;

	/**
	 * Life cycle of a selected copy. addSelectedButtonByID creates it as TOSAVE,
	 * removeSelectedButtonByID sets TOCANCEL, and saveToPref, saveToPrefCustomKey and
	 * loadLayoutFromPref set SAVED. Counting and lookup methods treat TOCANCEL entries as absent.
	 */
	public enum BUTTONSTATES {
		SAVED,
		TOSAVE,
		TOCANCEL
	}

	/**
	 * Keyed by button id. The generate* methods fill these tables from the parallel arrays, ids
	 * 1..52 from the regular arrays and 53..72 from the compound ones.
	 */
	public static Hashtable<Integer, Integer> btnId_btnCode;
	public static Hashtable<Integer, Integer> btnId_btnScanCode;
	public static Hashtable<Integer, String> btnId_btnLabel;
	public static Hashtable<Integer, Integer> btnId_btnImage, btnId_btnImagePrsd;
	/**
	 * cvMyButtons holds one template per id, built by generateButtons. The other two hold copies
	 * that are placed on the grid: cvMySlctdButtons is loaded from and saved to preferences, and
	 * cvMyBkgrndSlctdButtons is used when fromwhere or towhere is -1, as in profile seeding.
	 */
	public static SparseArray<MyButton> cvMyButtons, cvMySlctdButtons, cvMyBkgrndSlctdButtons;
	
	/**
	 * Both grids are indexed [row][col] and hold the id of the button in a cell, with 0 for a free
	 * cell. Button ids start at 1, so 0 never collides with a real id.
	 */
	public static int[][] cvBkgrndgridPositions;
	
	static {
		// Scan codes in the order of btnLbls; digits, mouse keys and the accelerator stay 0
		int[] scanCodes = new int[52];
		scanCodes[10] = 30; // A
		scanCodes[11] = 48; // B
		scanCodes[12] = 46; // C
		scanCodes[13] = 32; // D
		scanCodes[14] = 18; // E
		scanCodes[15] = 33; // F
		scanCodes[16] = 34; // G
		scanCodes[17] = 35; // H
		scanCodes[18] = 23; // I
		scanCodes[19] = 36; // J
		scanCodes[20] = 37; // K
		scanCodes[21] = 38; // L
		scanCodes[22] = 50; // M
		scanCodes[23] = 49; // N
		scanCodes[24] = 24; // O
		scanCodes[25] = 25; // P
		scanCodes[26] = 16; // Q
		scanCodes[27] = 19; // R
		scanCodes[28] = 31; // S
		scanCodes[29] = 20; // T
		scanCodes[30] = 22; // U
		scanCodes[31] = 47; // V
		scanCodes[32] = 17; // W
		scanCodes[33] = 45; // X
		scanCodes[34] = 21; // Y
		scanCodes[35] = 44; // Z
		scanCodes[36] = 200; // up arrow
		scanCodes[37] = 208; // down arrow
		scanCodes[38] = 203; // left arrow
		scanCodes[39] = 205; // right arrow
		scanCodes[40] = 56; // left alt
		scanCodes[41] = 57400; // right alt
		scanCodes[42] = 42; // left shift
		scanCodes[43] = 54; // right shift
		scanCodes[44] = 157; // left ctrl
		scanCodes[45] = 57373; // right ctrl
		scanCodes[46] = 57; // space
		scanCodes[47] = 1; // escape
		scanCodes[48] = 156; // enter
		// generateBtnIdScanCodeMappings reads entries 0..51 for ids 1..52, so the array must keep
		// btnLbls.length entries.
		keyScanCodes = scanCodes;
	}

	/** Initialize */
	public static void init(Context pContext) {
		cfMIN_KEY_CNT = 1;

		// The grid size fixes the id space. For example, 6 rows by 12 columns gives 72 ids.
		cfMAX_KEY_CNT = cfgrdRowCount*cfgrdColumnCount;

		cfBtnIDStartIdx = cfMIN_KEY_CNT;
		cfBtnIDEndIdx = cfMAX_KEY_CNT + 1;
		cvgridPositions = new int [cfgrdRowCount][cfgrdColumnCount];

		// Must run before the mapping methods, because they index the compound label, code and
		// scan-code arrays it allocates. It also needs cfMAX_KEY_CNT, which is set just above.
		prepareCustomKeys();

		// Must come before generateButtons, since the templates read stored labels and images
		// under the prefix this sets.
		setProfileName();
		generateBtnIdCodeMappings();
		generateBtnIdScanCodeMappings();
		generateBtnIdLabelMappings();
		generateBtnIdImageMappings();
		generateButtons(pContext);
		// Allocated after the templates and before the profile seeders, which place buttons into
		// it through selectGivenBtns.
		cvBkgrndgridPositions = new int [cfgrdRowCount][cfgrdColumnCount];

		// Each seeder writes only when no preference key starts with its profile name, so running
		// init again keeps a profile the user has already edited.
		saveCricketProfile(pContext);
		savePrinceProfile(pContext);
		saveRaceProfile(pContext);
	}
        
	/** Select Given Buttons */	
	public static void selectGivenBtns(Context pContext, int[] gvnBtns, int[] rows, int[] cols) {
		// Every call starts a new background selection and discards the one before it. It also
		// clears the background grid, so placement starts from an empty board.
		cvMyBkgrndSlctdButtons = new SparseArray<MyButton>();
		Buttons.resetFreeRC(-1);
		
		int idFactor = cfSlctdBtnIDFctr;
		
		for(int i=0;i < gvnBtns.length;i++) {
			// An exception for one entry, such as rows or cols being shorter than gvnBtns, is
			// swallowed and the loop moves on to the next id.
			try {
				int buttonID = gvnBtns[i];
				// The button first lands on the first free cell in row-major order.
				// addSelectedButtonByID returns null for an id that is already selected, has no
				// template, or finds the grid full; that entry is then skipped.
				MyButton slctdMybtn = Buttons.addSelectedButtonByID(pContext, buttonID, idFactor, -1);
			
				if(slctdMybtn != null) {
					// The auto-chosen cell is freed and the requested cell rows[i], cols[i] is
					// claimed instead. For example, an id first placed at (0,0) and requested at
					// (0,10) leaves (0,0) free for the next id.
					cvBkgrndgridPositions[slctdMybtn.getOrgRow()][slctdMybtn.getOrgCol()] = 0;
					slctdMybtn.setPositionOrgRC(rows[i], cols[i]);
					cvBkgrndgridPositions[slctdMybtn.getOrgRow()][slctdMybtn.getOrgCol()] = buttonID;
					// Seeded buttons carry only a row and column; their original x and y are set
					// to 0.
					slctdMybtn.setPositionOrgXY(0f, 0f);
				}
			} 
			catch(Exception ex) {
			}
		}  
	}

        
	/** Save Members Of Cricket Custom Buttons */
	public static void saveMembersOfCricketCustomBtns(Context pContext, int[] cstmBtnIDs, 
 			    	int[] cstmBtnImgIDs, int[] cstmBtnImgPrsdIDs, String prflName, int fromwhere) {
		// The three arrays are read in parallel by index, so they must have the same length.
		for(int i=0;i < cstmBtnIDs.length;i++) {
			int buttonID = cstmBtnIDs[i];
			int buttonImgID = cstmBtnImgIDs[i];
			int buttonImgPrsdID = cstmBtnImgPrsdIDs[i];

			// Member button ids: 37 Up, 38 Dn, 39 Lt, 40 Rt, 43 LSh
			int[] mmbrIDs = null;
			// Only ids 53..63 (btnLbls.length+1 through +11) get member lists; any other id leaves
			// mmbrIDs null and is skipped. For example, 52+5 = 57 gets LSh, Up and Lt in that
			// order.
			if(buttonID == (Buttons.btnLbls.length+1))
				{mmbrIDs = new int[] {37, 39 };}
			if(buttonID == (Buttons.btnLbls.length+2))
				{mmbrIDs = new int[] {37, 40 };}
			if(buttonID == (Buttons.btnLbls.length+3))
				{mmbrIDs = new int[] {38, 39 };}
			if(buttonID == (Buttons.btnLbls.length+4))
				{mmbrIDs = new int[] {38, 40 };}
			if(buttonID == (Buttons.btnLbls.length+5))
				{mmbrIDs = new int[] {43, 37, 39 };}
			if(buttonID == (Buttons.btnLbls.length+6))
				{mmbrIDs = new int[] {43, 37, 40 };}
			if(buttonID == (Buttons.btnLbls.length+7))
				{mmbrIDs = new int[] {43, 38, 39};}
			if(buttonID == (Buttons.btnLbls.length+8))
				{mmbrIDs = new int[] {43, 38, 40};}
			if(buttonID == (Buttons.btnLbls.length+9))
				{mmbrIDs = new int[] {43, 38 };}
			if(buttonID == (Buttons.btnLbls.length+10))
				{mmbrIDs = new int[] {43, 39 };}
			if(buttonID == (Buttons.btnLbls.length+11))
				{mmbrIDs = new int[] {43, 40 };}	
    		
			if(mmbrIDs != null) {
				int[] mmbrRows = new int[mmbrIDs.length];
				int[] mmbrCols = new int[mmbrIDs.length];
				for(int j=0;j < mmbrIDs.length;j++) {
					mmbrRows[j] = 0;
					mmbrCols[j] = j;
				}
				// Members are placed in row 0 at columns 0..n-1 in list order. selectGivenBtns
				// replaces the background selection, so at this point it holds only these members,
				// and saveToPrefCustomKey reads them from it.
				selectGivenBtns(pContext, mmbrIDs, mmbrRows, mmbrCols);
				// fromwhere is passed through unchanged. With the -1 that saveCricketProfile uses,
				// the members come from the background selection.
				saveToPrefCustomKey(pContext, prflName, buttonID, buttonImgID, buttonImgPrsdID, fromwhere);
			}
		}
	}
    
	/** Save Cricket Profile */
	public static void saveCricketProfile(Context pContext) {
		// Any preference key that starts with "Cricket" counts as an existing profile.
		boolean isExisting = isProfileInPref(pContext, Buttons.cfProfiles[1]);
		if(!(isExisting)) {
			int startRow = 0;
			int startCol = 0;
		
			// The 11 compound ids 53..63. saveMembersOfCricketCustomBtns defines their members
			// after the layout is stored.
			int[] crktCstmBtnIDs = { Buttons.btnLbls.length+1, //ul
									 Buttons.btnLbls.length+2, //ur
									 Buttons.btnLbls.length+3, //dl
									 Buttons.btnLbls.length+4, //dr
									 Buttons.btnLbls.length+5, //sul
									 Buttons.btnLbls.length+6, //sur
									 Buttons.btnLbls.length+7, //sdl
									 Buttons.btnLbls.length+8, //sdr
									 Buttons.btnLbls.length+9, //sd
									 Buttons.btnLbls.length+10, //sl
									 Buttons.btnLbls.length+11 //sr
								};
		
			int[] crktCstmBtnImgIDs = { 
				R.drawable.ul, R.drawable.ur, R.drawable.dl, R.drawable.dr,
				R.drawable.sul, R.drawable.sur, R.drawable.sdl, R.drawable.sdr,
				R.drawable.sd, R.drawable.sl, R.drawable.sr };

			int[] crktCstmBtnImgPrsdIDs = { 
				R.drawable.ul_p, R.drawable.ur_p, R.drawable.dl_p, R.drawable.dr_p,
				R.drawable.sul_p, R.drawable.sur_p, R.drawable.sdl_p, R.drawable.sdr_p,
				R.drawable.sd_p, R.drawable.sl_p, R.drawable.sr_p };

			// 23 ids: 12 regular keys followed by the 11 compound ids. The rows and cols arrays
			// below pair with them by index. For example, the first id, 37 (Up), goes to row 0,
			// column 12-2 = 10.
			int[] crktBtnIDs = {37, 38, 39, 40, 
										   33, 29, 
										   11, 14, 48,
										   43, 45, 41,
										   crktCstmBtnIDs[0], crktCstmBtnIDs[1], crktCstmBtnIDs[2], crktCstmBtnIDs[3],
										   crktCstmBtnIDs[4], crktCstmBtnIDs[5], crktCstmBtnIDs[6], crktCstmBtnIDs[7],crktCstmBtnIDs[8], crktCstmBtnIDs[9], crktCstmBtnIDs[10]
			};

			int []rows = {startRow, startRow+2, startRow+1, startRow+1, startRow, startRow+2,
						  startRow+1, startRow+1, cfgrdRowCount-1, cfgrdRowCount-1, cfgrdRowCount-1, cfgrdRowCount-1,
						  startRow, startRow, startRow+2, startRow+2, startRow+3, startRow+3,
						  startRow+5, startRow+5, startRow+5, startRow+4, startRow+4};
	
			int []cols = {startCol + cfgrdColumnCount-2, startCol + cfgrdColumnCount-2, startCol + cfgrdColumnCount-3, startCol + cfgrdColumnCount-1, startCol + 1, startCol + 1,
						  startCol, startCol + 2, startCol, startCol + cfgrdColumnCount-5, startCol + cfgrdColumnCount-6, startCol + cfgrdColumnCount-7,
						  startCol + cfgrdColumnCount-3, startCol + cfgrdColumnCount-1, startCol + cfgrdColumnCount-3, startCol + cfgrdColumnCount-1,
						  startCol + cfgrdColumnCount-3, startCol + cfgrdColumnCount-1, startCol + cfgrdColumnCount-3, startCol + cfgrdColumnCount-1,
						  startCol + cfgrdColumnCount-2, startCol + cfgrdColumnCount-3, startCol + cfgrdColumnCount-1};				
			selectGivenBtns(pContext, crktBtnIDs, rows, cols);
			// The layout is saved before the members, because saveMembersOfCricketCustomBtns calls
			// selectGivenBtns again, which throws this background selection away.
			Buttons.saveLayoutToPref(pContext, Buttons.cfProfiles[1], -1);
			saveMembersOfCricketCustomBtns(pContext, crktCstmBtnIDs, crktCstmBtnImgIDs, crktCstmBtnImgPrsdIDs, Buttons.cfProfiles[1], -1);
		}
	}

    /** Save Prince Profile */
    public static void savePrinceProfile(Context pContext) {
    	boolean isExisting = isProfileInPref(pContext, Buttons.cfProfiles[2]);
    	if(! (isExisting)) {
			int startRow = 0;
			// startCol = 1 shifts the arrow cluster one column right. Up lands at (1,2), Dn at
			// (3,2), Lt at (2,1) and Rt at (2,3).
			int startCol = 1;
			// 18 regular ids and no compound keys, so only the layout is saved. On a 12-column
			// grid, cfgrdColumnCount/2 and cfgrdColumnCount/2 + 1 are columns 6 and 7.
			int[] prncBtnIDs = {37, 38, 39, 40,
					   33, 29,
					   11, 14, 48,
					   43, 45, 41,
					   47, 49, 51, 52,
					   27, 34,
			};				
			int []rows = {startRow+1, startRow+3, startRow+2, startRow+2, startRow+1, startRow+3,
							  startRow+2, startRow+2, startRow, cfgrdRowCount-2,
							  cfgrdRowCount-1, cfgrdRowCount-1, cfgrdRowCount-1, cfgrdRowCount-1,
							  cfgrdRowCount-2, cfgrdRowCount-2, cfgrdRowCount-3, cfgrdRowCount-3};
			int []cols = {startCol+1, startCol+1, startCol, startCol+2, cfgrdColumnCount - 2, cfgrdColumnCount - 2,
						  cfgrdColumnCount - 3, cfgrdColumnCount - 1,
						  0, 0, 
						  0, startCol, cfgrdColumnCount/2, cfgrdColumnCount/2 + 1, cfgrdColumnCount/2, cfgrdColumnCount/2 + 1,
						  cfgrdColumnCount/2, cfgrdColumnCount/2 + 1};				
			
			selectGivenBtns(pContext, prncBtnIDs, rows, cols);
			Buttons.saveLayoutToPref(pContext, Buttons.cfProfiles[2], -1);
    	}
    }


    /** Save Race Profile */
    public static void saveRaceProfile(Context pContext) {
    	boolean isExisting = isProfileInPref(pContext, Buttons.cfProfiles[3]);
    	if(! (isExisting)) {
			int startRow = 0;
			int startCol = 1;
		
			// 15 regular ids. The last three (47, 49, 50) go to row 5 at columns 6, 7 and 8 on the
			// default grid.
			int[] raceBtnIDs = {37, 38, 39, 40,
					   15, 20,
					   30, 29, 48,
					   43, 45, 41,
					   47, 49, 50
			};
		
			int []rows = {startRow+1, startRow+3, startRow+2, startRow+2, startRow+1, startRow+3,
							  startRow+2, startRow+2, startRow, cfgrdRowCount-2,
							  cfgrdRowCount-1, cfgrdRowCount-1, cfgrdRowCount-1, cfgrdRowCount-1,
							  cfgrdRowCount-1};
			int []cols = {startCol+1, startCol+1, startCol, startCol+2, cfgrdColumnCount - 2, cfgrdColumnCount - 2,
						  cfgrdColumnCount - 3, cfgrdColumnCount - 1,
						  0, 0, 
						  0, startCol, cfgrdColumnCount/2, cfgrdColumnCount/2 + 1, cfgrdColumnCount/2 + 2};				
			
			selectGivenBtns(pContext, raceBtnIDs, rows, cols);
			Buttons.saveLayoutToPref(pContext, Buttons.cfProfiles[3], -1);
    	}
    }    

    /** Returns array of profile names except current profile */
    public static String[] getProfilesExceptCurrent() {
    	boolean isCurrentProfileFound = false;
    	int idx = -1;
    	
    	//If current profile exists, exclude it. Otherwise, return all existing profiles.
    	for(int i=0;i < Buttons.cfProfiles.length;i++) {
    		// The match ignores case. idx ends at the last matching index, and -1 means the
    		// current name is not among cfProfiles.
    		if(Buttons.cfProfiles[i].equalsIgnoreCase(mCurProfileName)) {
    			isCurrentProfileFound = true;
    			idx = i;
    		}
    	}

    	// For example, a current profile of "Cricket" gives idx 1 and len 3, and the result is
    	// {Default, Prince, Race}.
    	int len = Buttons.cfProfiles.length - (isCurrentProfileFound?1:0);
    	
    	String[] tmpProfiles = null;
    	// When the name is not found, the cfProfiles array itself is returned, not a copy. len is
    	// 0 only when cfProfiles has a single entry and that entry matches.
    	if(len == 0 || idx == -1) {
    		tmpProfiles = Buttons.cfProfiles;
    	}
		else {
	    	tmpProfiles = new String[len];
	    	int j = 0;
	    	for(int i=0;i < Buttons.cfProfiles.length;i++) {
	    		if (i != idx)
	    			tmpProfiles[j++] = Buttons.cfProfiles[i];
	    	}
		}
    		
    	return tmpProfiles;
    }

    /** Set the current profile name */
    public static void setProfileName() {
    	// A null or blank name falls back to "Default".
    	if(mCurProfileName == null || mCurProfileName.trim().equals(""))
    		mCurProfileName = mDfltProfileName;
				
		Buttons.cvProfilesExceptCurrent = getProfilesExceptCurrent();
		// For example, "Default" yields the prefix "Default-CKM:".
		cfCKPrefEntryPrefix = mCurProfileName+"-CKM:";
    }
    
    /** Prepare labels and codes of the custom (compound) keys */
    private static void prepareCustomKeys() {
    	// 72 - 52 = 20 on the default grid. Labels become "C1".."C20" and key codes 50000..50019,
    	// so isCustomKeyByKeyCode can recognize compound keys by code.
    	cfCstmKeysTotalLimit = cfMAX_KEY_CNT - btnLbls.length;
    	cvCmbndKeyPositions = new int[cfCstmKeysTotalLimit];
    	
    	//Compound button label creation
    	btnLblsCmbndBtns = new String[cfCstmKeysTotalLimit];
    	for(int i=1;i <= cfCstmKeysTotalLimit;i++) 
    		btnLblsCmbndBtns[i-1] = "C"+(i);
    	    	
    	int kcStart = 50000;
    	keyCodesCmbndBtns = new int[cfCstmKeysTotalLimit];
    	for(int i=1;i <= cfCstmKeysTotalLimit;i++) 
    		keyCodesCmbndBtns[i-1] = (kcStart++);
    	
    	int kscStart = 0;
    	keyScanCodesCmbndBtns = new int[cfCstmKeysTotalLimit];
    	for(int i=1;i <= cfCstmKeysTotalLimit;i++) {
    		// kscStart is never advanced, so every compound scan code is 0.
    		keyScanCodesCmbndBtns[i-1] = kscStart;
    	}
    }
    
    /** Generate Button ID Label Mappings */
    private static void generateBtnIdLabelMappings() {
    	//Regular Keys
    	btnId_btnLabel = new Hashtable<Integer, String>();
    	// Ids 1..52 get btnLbls[id-1]. The second loop gives ids 53..cfBtnIDEndIdx-1 the compound
    	// labels in order, starting at index 0.
    	for(int i=cfMIN_KEY_CNT,j=0;i < btnLbls.length + 1 ;i++)
    		btnId_btnLabel.put(i, btnLbls[j++]);
  
    	//Compound Keys
    	for(int i=btnLbls.length+1,j=0;i < cfBtnIDEndIdx ;i++)
    		btnId_btnLabel.put(i, btnLblsCmbndBtns[j++]);
    }
    
    /** Generate Button ID Image Mappings */
    private static void generateBtnIdImageMappings() {
    	btnId_btnImage = new Hashtable<Integer, Integer>();
    	btnId_btnImagePrsd = new Hashtable<Integer, Integer>();
    	//Regular Keys
    	for(int i=cfMIN_KEY_CNT,j=0;i < btnLbls.length+1;i++) {
    		btnId_btnImage.put(i, btnImgRsrcs[j]);
    		btnId_btnImagePrsd.put(i, btnImgPrsdRsrcs[j]);
    		j++;
    	}
    		
    	//Compound Keys
    	for(int i=btnLbls.length+1,j=0;i < cfBtnIDEndIdx ;i++) {
    		btnId_btnImage.put(i, btnImgRsrcsCmbndBtns[j]);
    		btnId_btnImagePrsd.put(i, btnImgPrsdRsrcsCmbndBtns[j]);
    		j++;
    	}
    }
    
    /** Generate Button ID Code Mappings */
    private static void generateBtnIdCodeMappings() {
    	btnId_btnCode = new Hashtable<Integer, Integer>();
    	// Regular ids take the Android or custom codes of keyCodes, and compound ids take 50000
    	// upward. createNewMyButton and loadLayoutFromPref read codes from this table.
    	for(int i=cfMIN_KEY_CNT,j=0;i < btnLbls.length+1;i++) {
    		btnId_btnCode.put(i, keyCodes[j++]);
    	}
    		
    	for(int i=btnLbls.length+1,j=0;i < cfBtnIDEndIdx ;i++) {
    		btnId_btnCode.put(i, keyCodesCmbndBtns[j++]);
    	}
    }
    
    /** Generate Button ID Scan Code Mappings */
    private static void generateBtnIdScanCodeMappings() {
    	btnId_btnScanCode = new Hashtable<Integer, Integer>();
    	// Regular ids take keyScanCodes[id-1], where digits and some keys hold 0. Compound ids all
    	// get 0.
    	for(int i=cfMIN_KEY_CNT,j=0;i < btnLbls.length+1;i++) 
    		btnId_btnScanCode.put(i, keyScanCodes[j++]);
    	
    	for(int i=btnLbls.length+1,j=0;i < cfBtnIDEndIdx ;i++) {
    		btnId_btnScanCode.put(i, keyScanCodesCmbndBtns[j++]);
    	}
    }
    
    /** Generate all Buttons */
    public static void generateButtons(Context pContext) {
    	// The array is created only once. A later call overwrites templates by id rather than
    	// dropping old ones.
    	if(cvMyButtons == null)
    		cvMyButtons = new SparseArray<MyButton>();
    	
		// One template is built per id that has a key code. An id whose creation fails, with
		// createNewMyButton returning null, gets no template, and later lookups of it in
		// cvMyButtons return null.
		for (Integer btnId : btnId_btnCode.keySet()) {
			int pButtonID = btnId;
	    	MyButton bp = Buttons.createNewMyButton(pContext, pButtonID, cfBtnIDFctr);
	    	if(bp != null) {
	    		cvMyButtons.put(pButtonID, bp);
	    	}
		}
    }

    /** Check given key code is mouse key or not? */
    public static boolean isMouseKeys(int keyCode) {
    	boolean rtn = false;
    	for(int i=0;i<Buttons.keyCodesMouse.length;i++) {
    		if(keyCode == Buttons.keyCodesMouse[i]) {
    			rtn = true;
    			break;
    		}
    	}
    	return rtn;
    }
    
    /** Get Selected button count */
    public static int getSelectedCount(int fromwhere) {
    	int cnt = 0;
   	 SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
   	 if(fromwhere == -1) {
   		 tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;   		 
   	 }
   	 
		if (tmpSlctn != null) {
			for (int n = 0; n < tmpSlctn.size(); n++) {
				int pButtonID = tmpSlctn.keyAt(n);
				MyButton mybtn = tmpSlctn.get(pButtonID);
				// Cancelled entries are not counted. A null selection yields 0.
				if (mybtn.ivBtnState != BUTTONSTATES.TOCANCEL) 
					cnt++;
			}
			
			return cnt;
    	}
		
		return cnt;
    }    

    /** Check whether max limit per custom key is reached or not */
    public static boolean isMaxLimitPerCK() {
    	Boolean rtn = false;
    	int cnt = 0;
    	for (int n = 0; n < Buttons.cvMySlctdButtons.size(); n++) {
    		int pButtonID = Buttons.cvMySlctdButtons.keyAt(n);
    		MyButton mybtn = Buttons.cvMySlctdButtons.get(pButtonID);
    		if (mybtn.ivBtnState != BUTTONSTATES.TOCANCEL) 
    			cnt++;
    	}
    	
    	// With 4 members already selected, cnt becomes 5 > 4 and the method returns true, meaning
    	// one more would pass the limit. Only the foreground selection is counted.
    	++cnt; //Assuming current selection is successful
    	rtn = cnt > cfCmbndBtnsCountPerBtn;
        return rtn;
    }
    
    /** Check given profile exists in preference */
    public static boolean isProfileInPref(Context pContext, String prflName) {
    	boolean rtn = false;
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
    	String prfx = prflName;

    	Map<String,?> keys = sp.getAll();
    	if(keys.size() != 0) {
    		
	    	for(Map.Entry<String,?> entry : keys.entrySet()) {
	    		String key = entry.getKey();
	    		// Any key starting with the name matches, whether a "Default::" layout key or a
	    		// "Default-CKM:" compound key. A profile whose name begins with prflName would
	    		// match as well.
	    		if(key.startsWith(prfx)) {
	    			rtn = true;
	    			break;
	    		}
	    	}
    	}
    	
		return rtn;
    }

    /** Check given button id is Custom Key or not? */
    public static boolean isCustomKeyByID(int pButtonID) {
    	boolean rtn = false;    	
    	int tmp = Buttons.btnLbls.length;
    	
    	// On the default grid this is true exactly for ids 53..72.
    	if((pButtonID > tmp) && (pButtonID <= Buttons.cfMAX_KEY_CNT))
    		rtn = true;
    	
		return rtn;
    }

    /** Check given keycode is Custom Key or not? */
    public static boolean isCustomKeyByKeyCode(int keyCode) {
    	boolean rtn = false;    	
    	
		try {
	    	// Linear scan over 50000..50019. If the code array is shorter than
	    	// cfCstmKeysTotalLimit, the caught exception leaves the result false.
	    	for(int i = 0; i < Buttons.cfCstmKeysTotalLimit; i++)
	    	{
	    		if(keyCode == Buttons.keyCodesCmbndBtns[i])
	    		{
	    			rtn = true;
	    			break;
	    		}
	    	}
		} catch(Exception e) {
		}
		
		return rtn;
    }
    
    /** Get free Custom Key button id */
    public static int getFreeCmbndKeyBtnID() {
		int mybtnid = -1;

		for (int i = 0; i < Buttons.cfCstmKeysTotalLimit; i++) {
			if (Buttons.cvCmbndKeyPositions[i] == 0) {
				// Slot i maps to id 53+i. For example, with slots 0 and 1 taken the result is 55.
				// The method returns -1 when all 20 slots are taken.
				int btnID = (Buttons.btnLbls.length ) + i+1;
				mybtnid = btnID;
				break;
			}
		}
		return mybtnid;
    }

    /** Reset Custom Key positions array */
    public static void resetCmbndKeyPositions() {
    	for(int i=0;i < Buttons.cfCstmKeysTotalLimit;i++)
    		cvCmbndKeyPositions[i] = 0;
    }
    
    /** Set Custom Key occupied */
    public static void setCmbndKeyOccupied(int pButtonID) {
        // Id 53 maps to slot 0. Ids below 53 are clamped to slot 0; an id above 72 would index
        // past the array.
        int idx = pButtonID-Buttons.btnLbls.length-1;
    	if(idx < 0)
    		idx = 0;
    	cvCmbndKeyPositions[idx] = pButtonID;
    }

    /** Get all members of given Custom Key */
    public static String getMembersOfCmbndKey(Context pContext, String prflName, int pButtonID) {
    	String keyCodes = "";
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
    	String prfx = prflName+"-CKM:";
    	
    	Map<String,?> keys = sp.getAll();
    	for(Map.Entry<String,?> entry : keys.entrySet()){
    		String key = entry.getKey();
    		// Matches member entries "<profile>-CKM:<id>::<member>" and skips the label and image
    		// keys of the same id. Finding a member marks the slot occupied, so a compound key
    		// with stored members keeps its slot even when it is not placed on the grid.
    		if(key.startsWith(prfx+pButtonID) && !key.contains("clabel") && !key.contains("cimgid") && !key.contains("cpimgid")) {
    			setCmbndKeyOccupied(pButtonID);
    			String value = entry.getValue().toString();
    			// Values have the form "ordinal:member", so the result looks like "3:43,1:37,".
    			// The order follows map iteration, not the ordinals, and the string ends with a
    			// trailing comma.
    			keyCodes += value+",";
    		}
    	}
    	
    	return keyCodes;
    }
    

    /** Get Ids of all members of given Custom Key */
    public static int[] getMemberIds(Context pContext, String prflName, int pButtonID) {
        int[] btnIDs = null;
        int[] btnIDOrdrs = null;
        Hashtable <Integer, Integer> idVsOrder = new Hashtable <Integer, Integer> ();
        int ordNumber = 0, idNumber = 0;
        try {
	        String keyCodes = getMembersOfCmbndKey(pContext, prflName, pButtonID);
	    	String[] valAry = null;
	    	int missing = 0;
	    	// split drops trailing empty fields, so "2:38,1:37," gives two parts. An empty string
	    	// gives one empty part, which counts as missing, so a compound key with no stored
	    	// members yields null.
	    	String mmbrIds[] = keyCodes.split(",");
	    	int len = mmbrIds.length;
	    	if(len > 0) {
	    		for(int i=0;i < len;i++) {
	    			valAry = mmbrIds[i].split(":");
					if(valAry.length == 2) {
						ordNumber = Integer.parseInt(valAry[0]);
						idNumber = Integer.parseInt(valAry[1]);
						
						idVsOrder.put(idNumber, ordNumber);
							
						if(btnIDs == null)
							btnIDs = new int[len];
						if(btnIDOrdrs == null)
							btnIDOrdrs = new int[len];
						
						btnIDOrdrs[i] = ordNumber;
						btnIDs[i] = idNumber;
					}
					else {
						missing++;
					}
				} //for
				
				// One malformed part discards the whole result.
				if(missing > 0)
					btnIDs = null;
				
				if(btnIDs != null) {
					//Sort based on ordinals
					for(int i=0;i < len-1;i++) {
						for(int j=i+1;j <len;j++) {
							if(idVsOrder.get(btnIDs[i]) > idVsOrder.get(btnIDs[j])) {
								int tmp = btnIDs[i];
								btnIDs[i] = btnIDs[j];
								btnIDs[j] = tmp; 
							}
						}//for
					}//for
				} //if
			}//if len>0
        } catch(Exception ex) {
			btnIDs = null;
			return btnIDs;
        }
    	return btnIDs;
    }

    /** Create New MyButton */
    public static MyButton createNewMyButton(Context pContext, int pButtonID, int idFactor) {
    	MyButton bp = null;

    	try {
    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
	    	bp = new MyButton(pButtonID, idFactor);
	    	
			// A template carries a single KeyMessage for its own id. Compound keys get their
			// member messages later, in loadLayoutFromPref.
			int[] btnIDs = new int[]{pButtonID};
			KeyMessage[] msgs = new KeyMessage[btnIDs.length];
			for(int i=0;i < btnIDs.length;i++) {
				int tmpBtnID = btnIDs[i];
				KeyMessage myMsg = new KeyMessage(false);
				myMsg.setBtnID(tmpBtnID);
				// An id with no key code throws at intValue. The catch below turns this into a
				// null result.
				myMsg.setKeyCode((btnId_btnCode.get(tmpBtnID)).intValue());
				myMsg.setScanCode((btnId_btnScanCode.get(tmpBtnID))==null?0:(btnId_btnScanCode.get(tmpBtnID)).intValue());
				msgs[i] = myMsg;
			}
			KeyTag ktag = new KeyTag();
			ktag.keyMsgs = msgs;
			// Type 2 marks the two mouse keys; everything else is 1.
			ktag.type =  Buttons.isMouseKeys(btnId_btnCode.get(pButtonID))?2:1;
			ktag.btnID = pButtonID;
			ktag.isCompound = isCustomKeyByID(pButtonID);
	    	bp.setTag(ktag);

	    	// A label or image stored for this id under the current profile prefix overrides the
	    	// defaults from the mapping tables.
	    	int cimgid = sp.getInt(Buttons.cfCKPrefEntryPrefix+pButtonID+"cimgid", btnId_btnImage.get(pButtonID));
	    	bp.setImageResource(cimgid);
	    	
	    	String btnlbl = sp.getString(Buttons.cfCKPrefEntryPrefix+pButtonID+"clabel", btnId_btnLabel.get(pButtonID));
	    	bp.setLabel(btnlbl);
    	}
    	catch(Exception ex) {
    		bp = null;
    	}
    	return bp;
    }

         
    /** Is selected button */
    public static boolean isSelectedButton(int pButtonID) {
    	boolean rtn = false;
    	if(Buttons.cvMySlctdButtons != null) {
        	MyButton mybtn = Buttons.cvMySlctdButtons.get(pButtonID);
        	// A cancelled entry counts as not selected.
        	if((mybtn != null) && (mybtn.ivBtnState != BUTTONSTATES.TOCANCEL)) {
        		rtn = true;
        	}
    	}
    	
		return rtn;
    }
    /** Get MyButton if already Selected */
    public static MyButton getMyButtonIfAlreadySelected(int pButtonID, int fromwhere) {
        SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
        if(fromwhere == -1) {
        	tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
        }
    	MyButton mybtn = null;
    	
		if (tmpSlctn != null) {
			mybtn = tmpSlctn.get(pButtonID);
			// Returning null for a cancelled entry lets addSelectedButtonByID add the id again,
			// replacing the cancelled copy in the set.
			if ((mybtn != null) && (mybtn.ivBtnState == BUTTONSTATES.TOCANCEL)) {
				mybtn = null;
			}
    	}
    	
    	return mybtn;
    }
    
    /** Add Selected button by given id */
    public static MyButton addSelectedButtonByID(Context pContext, int pButtonID, int idFactor, int towhere) {    
        MyButton slctdMybtn = null;
        
    	// Ids of 0 or below are rejected, and so is an id whose active copy already exists, since
    	// mybtn is then non-null.
    	if(pButtonID > 0) {
    		MyButton mybtn = getMyButtonIfAlreadySelected(pButtonID, towhere);
    		if(mybtn == null) { 
    			slctdMybtn = new MyButton(pButtonID, idFactor);
    			slctdMybtn.ivBtnState = BUTTONSTATES.TOSAVE;
    			
    			// Copies the template's properties, including its original row and column. These
    			// are overwritten just below by the first free cell.
    			boolean isMybtnExst = setMyButtonProperties(slctdMybtn, idFactor);
    			if(!isMybtnExst)
    				slctdMybtn = null;
    			else {
		    		int freerc[] = new int[2]; 
		    		boolean isAvlbl = getFreeRC(freerc, towhere);
		    		if(!isAvlbl)
		    			slctdMybtn = null;
		    		else {
		    			slctdMybtn.setPositionOrgRC(freerc[0], freerc[1]);
		    			
		    			// The copy is recorded both in the selection and in the grid cell, keeping
		    			// the two in step.
		    			if(towhere == -1) {
		    				Buttons.cvMyBkgrndSlctdButtons.put(pButtonID, slctdMybtn);
		    				Buttons.cvBkgrndgridPositions[slctdMybtn.getOrgRow()][slctdMybtn.getOrgCol()] = pButtonID;
		    			}
		    			else {	 
		    				Buttons.cvMySlctdButtons.put(pButtonID, slctdMybtn);
		    				Buttons.cvgridPositions[slctdMybtn.getOrgRow()][slctdMybtn.getOrgCol()] = pButtonID;
		    			}
		    			
		    		}
    			}	
    		}
    	}
    	
    	return slctdMybtn;
    }

    /**
     * Scans row by row for the first cell holding 0. For example, with row 0 full it returns
     * (1,0). freerc needs at least two entries and is left untouched when the method returns
     * false.
     */
    public static boolean getFreeRC(int []freerc, int towhere) {
    	boolean rtn = false;
    	
    	int[][] tmpAry = cvgridPositions;
    	if(towhere == -1) {
    		tmpAry = cvBkgrndgridPositions;
    	}
    	
    	for(int r=0; r < Buttons.cfgrdRowCount; r++) {
    		for(int c=0; c < Buttons.cfgrdColumnCount; c++) {
    			if(tmpAry[r][c] == 0) {
    				freerc[0] = r;
    				freerc[1] = c;
    				rtn = true;
    				return rtn;
    			}
    		}
    	}
    	
		return rtn;
    }

    /** Reset Image Resource IDs */
    public static void resetImgRsrcIDs() {
		// Puts back the default images and the "C1".."C20" labels for every compound id, in the
		// mapping tables and on the templates. It expects a template for each compound id.
		for (int i = 0, id = Buttons.btnLbls.length + 1; id < cfBtnIDEndIdx; i++, id++) {
			Buttons.btnId_btnImage.put(id, btnImgRsrcsCmbndBtns[i]);
			Buttons.btnId_btnImagePrsd.put(id, btnImgPrsdRsrcsCmbndBtns[i]);
			MyButton mybtn = cvMyButtons.get(id);
			mybtn.setLabel(btnLblsCmbndBtns[i]);
			mybtn.setImageResource(btnImgRsrcsCmbndBtns[i]);
		}
    }

    /** Reset free Row and Column */
    public static void resetFreeRC(int towhere) {
    	// towhere -1 clears the background grid; any other value clears the foreground grid.
    	int[][] tmpAry = cvgridPositions;
    	if(towhere == -1) {
    		tmpAry = cvBkgrndgridPositions;
    	}
    	
    	for(int r=0; r < Buttons.cfgrdRowCount; r++) {
    		for(int c=0; c < Buttons.cfgrdColumnCount; c++) {
    			tmpAry[r][c] = 0;
    		}
    	}
    }
    
    /** Remove Selected Custom Button by given id */
    public static void removeSelectedCustomButtonByID(Context pContext, String prflName, int pButtonID, int fromwhere) {	        
    	SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
    	if(fromwhere == -1) {
    		tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
    	}
    	
    	if(tmpSlctn != null) {
        	MyButton mybtn = tmpSlctn.get(pButtonID);
        	if(mybtn != null) {
        		// Reloading replaces cvMySlctdButtons, so the button is looked up again in the
        		// fresh set before it is removed.
        		Buttons.loadLayoutFromPref(pContext, prflName);
        		tmpSlctn = (fromwhere == -1) ? Buttons.cvMyBkgrndSlctdButtons : Buttons.cvMySlctdButtons;
        		
        		mybtn = tmpSlctn.get(pButtonID);
        		if(mybtn != null) {
        			// The three steps run in this order: the entry is marked TOCANCEL, saveToPref
        			// removes its layout keys and sets ivIsInPref to false, and cleanUnsaved then
        			// drops it and rebuilds the grid.
        			Buttons.removeSelectedButtonByID(pContext, pButtonID, fromwhere);
        			Buttons.saveToPref(pContext, prflName, pButtonID, fromwhere);
        			Buttons.cleanUnsaved(fromwhere);
        		}
        	}

        	// All "-CKM:" keys of the id go as well, and its slot (id-53) is freed for reuse. This
        	// runs whenever the set is non-null, even if the button was not selected. pButtonID
        	// must be a compound id, since smaller ids give a negative slot index.
        	Buttons.deleteFromPrefCmbndKey(pContext, prflName, pButtonID);
        	// Its slot is free again for New (inverse of the mapping in getFreeCmbndKeyBtnID).
        	cvCmbndKeyPositions[pButtonID-Buttons.btnLbls.length-1] = 0;
    	}
    }

	/** Remove Selected button by given id */
	public static void removeSelectedButtonByID(Context pContext,
			int pButtonID, int fromwhere) {
		SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
		if (fromwhere == -1) {
			tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
		}

		if (tmpSlctn != null) {
			MyButton mybtn = tmpSlctn.get(pButtonID);
			if (mybtn != null) {
				// The entry only gets marked and its modified cell freed; it stays in the set
				// until cleanUnsaved. If the button is still stored in preferences, getUnSavedIds
				// turns it back to SAVED, which undoes an unsaved removal.
				mybtn.ivBtnState = BUTTONSTATES.TOCANCEL;
				if(fromwhere == -1) {
					Buttons.cvBkgrndgridPositions[mybtn.getMdfydRow()][mybtn
																  			.getMdfydCol()] = 0;						
				}
				else {					
					Buttons.cvgridPositions[mybtn.getMdfydRow()][mybtn
							.getMdfydCol()] = 0;
				}
			} 
		} 
	}

    /** Load Layout from Preference */
    public static void loadLayoutFromPref(Context pContext, String prflName) {
    	// A null or blank name uses the current profile.
    	if(prflName == null || prflName.trim().equals(""))
    		prflName = Buttons.mCurProfileName;

    	// A fresh selection, the default compound labels and images, an empty grid and cleared
    	// slots mean nothing from an earlier profile survives the load.
    	Buttons.cvMySlctdButtons = new SparseArray<MyButton>();
    	Buttons.resetImgRsrcIDs();
    	Buttons.resetFreeRC(1);
    	Buttons.resetCmbndKeyPositions();
    	
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
    	int tmpID = -1;
    	String prfx = prflName+"::";
    	for(int btnID=Buttons.cfMIN_KEY_CNT;btnID < Buttons.cfBtnIDEndIdx;btnID++) {
    		boolean isCstm = isCustomKeyByID(btnID);
        	tmpID = sp.getInt(prfx+btnID+"id",-1);
        	// A regular id is loaded only when its "id" key exists. Compound ids always enter, so
        	// their stored label and images reach the template even when they are not placed.
        	if(tmpID != -1 || isCstm) { //Do only if button is available in preferences
    	    	String btnLbl = sp.getString(prflName+"-CKM:"+btnID+"clabel", Buttons.btnId_btnLabel.get(btnID));
    			int cimgid = sp.getInt(prflName+"-CKM:"+btnID+"cimgid", Buttons.btnId_btnImage.get(btnID));
    			int[] btnIDs = null;
    	    	if(isCstm) {
    	    		int cpimgid = sp.getInt(prflName+"-CKM:"+btnID+"cpimgid", Buttons.btnId_btnImagePrsd.get(btnID));
    	    		Buttons.btnId_btnImage.put(btnID, cimgid);
    	    		Buttons.btnId_btnImagePrsd.put(btnID, cpimgid);
    	    		MyButton mybtn = cvMyButtons.get(btnID);
    	    		mybtn.setLabel(btnLbl);
    	    		mybtn.setImageResource(cimgid);

        			// A compound key is skipped when it has no valid members or no stored "id"
        			// key, although its template was already updated above.
        			btnIDs = getMemberIds(pContext, prflName, btnID);
        			if(btnIDs == null)
        				continue;
        			
        			if(tmpID == -1)
        				continue;
    	    	}
    	    	
	    		// Missing values default to 0 for position and to WRAP_CONTENT for size.
	    		float tx = sp.getFloat(prfx+btnID+"x",0);
	    		float ty = sp.getFloat(prfx+btnID+"y",0);
    	    	int tr = sp.getInt(prfx+btnID+"r",0);
	    		int tc = sp.getInt(prfx+btnID+"c",0);
	    		int tw = sp.getInt(prfx+btnID+"w",ViewGroup.LayoutParams.WRAP_CONTENT);
	    		int th = sp.getInt(prfx+btnID+"h",ViewGroup.LayoutParams.WRAP_CONTENT);
	    		
    	    	MyButton myslctdbtn = new MyButton(btnID, cfBtnIDFctr);
    	    	setMyButtonProperties(myslctdbtn, cfBtnIDFctr);
    	    	
    	    	myslctdbtn.ivBtnState = BUTTONSTATES.SAVED;
    	    	myslctdbtn.ivIsInPref = true;
	    	    myslctdbtn.setPositionOrgXY(tx, ty);
	    	    myslctdbtn.setPositionOrgRC(tr, tc);
	    	    myslctdbtn.setSize(tw, th);
				// The original row and column mark the grid cell as taken.
				Buttons.cvgridPositions[myslctdbtn.getOrgRow()][myslctdbtn.getOrgCol()] = btnID;
	    	    Buttons.cvMySlctdButtons.put(btnID, myslctdbtn);
	    	    
		    	if(isCstm) {
		    		setCmbndKeyOccupied(btnID);
		    	
			    	myslctdbtn.setLabel(btnLbl);
		    		myslctdbtn.setImageResource(cimgid);
					// A placed compound key gets one KeyMessage per member, in ordinal order. Its
					// tag type comes from its own code, which lies at 50000 or above, is never a
					// mouse code, and so gives type 1.
					KeyMessage[] msgs = new KeyMessage[btnIDs.length];
					for(int i=0;i < btnIDs.length;i++) {
						int tmpBtnID = btnIDs[i];
						KeyMessage myMsg = new KeyMessage(false);
						myMsg.setBtnID(tmpBtnID);
						myMsg.setKeyCode((btnId_btnCode.get(tmpBtnID)).intValue());
						myMsg.setScanCode((btnId_btnScanCode.get(tmpBtnID))==null?0:(btnId_btnScanCode.get(tmpBtnID)).intValue());
						msgs[i] = myMsg;
					}
					KeyTag ktag = new KeyTag();
					ktag.keyMsgs = msgs;
			    	ktag.type =  Buttons.isMouseKeys(btnId_btnCode.get(btnID))?2:1;
					ktag.btnID = btnID;
					ktag.isCompound = true;
			    	myslctdbtn.setTag(ktag);
		    	}	    
			}
		}
    }
    
    /** Change Listeners */
    public static void changeListener(TableLayout tbl, View.OnTouchListener touchlstnr) {
    	TableRow row = null;
    	Button newbtn = null;

    	// Every child of the table is cast to TableRow and every cell to Button; other view types
    	// would throw ClassCastException. Null children are skipped.
    	if(tbl != null) {
    		for(int i=0;i < tbl.getChildCount();i++) {
    			row = (TableRow)tbl.getChildAt(i);
    			if(row != null) {
    				for(int j=0;j < row.getChildCount();j++) {
    					newbtn = (Button)row.getChildAt(j);
    					if(newbtn != null)
    						newbtn.setOnTouchListener(touchlstnr);
    				}// for
    			} //if row != null
    		}// for
    	} //if tbl != null
    }//method

    /** Save To Preference Entry based on provided profile name */
    public static void saveToPref(Context pContext, String prflName, int pButtonID, int fromwhere) {
    	//Removing existing entry in preferences if any
    	Buttons.deleteFromPref(pContext, prflName, pButtonID);
    	 
    	 // pButtonID must be present in the chosen selection, because mybtn is used without a null
    	 // check.
    	 SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
    	 if(fromwhere == -1) {
    		 tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
    	 }
    	 
    	 if(tmpSlctn != null) {
    	    MyButton mybtn = tmpSlctn.get(pButtonID);
    	    if(mybtn.ivBtnState != BUTTONSTATES.TOCANCEL) {
		    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
		    	SharedPreferences.Editor edit = sp.edit();
		    	
		    	// Seven keys per button, such as "Cricket::37id" and "Cricket::37x". The modified
		    	// position and the current size are written, and loadLayoutFromPref reads the same
		    	// keys back.
		    	String prfx = prflName+"::";	    	
		    	String keyID = prfx+pButtonID+"id";
				String keyX = prfx+pButtonID+"x";
				String keyY = prfx+pButtonID+"y";
				String keyR = prfx+pButtonID+"r";
				String keyC = prfx+pButtonID+"c";
				String keyW = prfx+pButtonID+"w";
				String keyH = prfx+pButtonID+"h";
				
		    	edit.putInt(keyID,pButtonID);
				edit.putFloat(keyX,mybtn.getMdfydX());
				edit.putFloat(keyY,mybtn.getMdfydY());
				edit.putInt(keyR,mybtn.getMdfydRow());
				edit.putInt(keyC,mybtn.getMdfydCol());
				edit.putInt(keyW,mybtn.getWidth());
				edit.putInt(keyH,mybtn.getHeight());

				// commit writes synchronously, so loadLayoutFromPref can read these values
				// straight away.
				edit.commit();		
				
				//Update button state as saved
				mybtn.ivBtnState = BUTTONSTATES.SAVED;	
				mybtn.ivIsInPref = true;
				if(fromwhere == -1) {
					Buttons.cvBkgrndgridPositions[mybtn.getMdfydRow()][mybtn.getMdfydCol()] = pButtonID;
				}
				else {
					Buttons.cvgridPositions[mybtn.getMdfydRow()][mybtn.getMdfydCol()] = pButtonID;
				}
				
		    	// After a successful save, the modified position becomes the new original
		    	// position.
		    	mybtn.setPositionOrgXY(mybtn.getMdfydX(), mybtn.getMdfydY());
    			mybtn.setPositionOrgRC(mybtn.getMdfydRow(), mybtn.getMdfydCol());
    	    }
    	    else
    	    {
    	    	// A cancelled button already had its keys removed above. Setting ivIsInPref to
    	    	// false lets getUnSavedIds report it, so cleanUnsaved drops it.
    	    	mybtn.ivIsInPref = false;
    	    	mybtn.setPositionOrgXY(mybtn.getOrgX(), mybtn.getOrgY());
    			mybtn.setPositionOrgRC(mybtn.getOrgRow(), mybtn.getOrgCol());
    	    }
    	 }
    }

    /** Delete from Preference */
    private static void deleteFromPref(Context pContext, String prflName, int pButtonID) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
    	SharedPreferences.Editor edit = sp.edit();
    	
    	String prfx = prflName+"::";	    	
    	String keyID = prfx+pButtonID+"id";
		String keyX = prfx+pButtonID+"x";
		String keyY = prfx+pButtonID+"y";
		String keyR = prfx+pButtonID+"r";
		String keyC = prfx+pButtonID+"c";
		String keyW = prfx+pButtonID+"w";
		String keyH = prfx+pButtonID+"h";
		
    	// Removes the same seven keys that saveToPref writes. Absent keys are ignored.
    	edit.remove(keyID);
		edit.remove(keyX);
		edit.remove(keyY);
		edit.remove(keyR);
		edit.remove(keyC);
		edit.remove(keyW);
		edit.remove(keyH);

		edit.commit();
	}       

	
    /** Set a compound key button label */
	public static String setCustomkeyBtnLabel(int pCKBtnID, int[] btnIDs,
			SparseArray<MyButton> tmpSlctn, int pImgRsrcID) {
		String btnLbl = "";
		for (int i = 0; i < btnIDs.length; i++) {
			// Every id in btnIDs must be present in tmpSlctn.
			int pButtonID = btnIDs[i];
			MyButton tmpmybtn = tmpSlctn.get(pButtonID);
			if (tmpmybtn.ivBtnState != BUTTONSTATES.TOCANCEL) {
				int lbllen = tmpmybtn.getLabel().length();
				// Labels longer than 2 characters contribute their first 2, and shorter ones their
				// first 1. For example, members LSh, Up and Lt give "LS" + "U" + "L" = "LSUL".
				int cutlen = lbllen > 2 ? 2 : 1;
				btnLbl += tmpmybtn.getLabel().substring(0, cutlen);
			}// if
		}// for btnIDs

		MyButton mybtn = cvMyButtons.get(pCKBtnID);
		// If every member is cancelled, the template keeps its current label.
		if (btnLbl.equals("")) {
			btnLbl = mybtn.getLabel();
		}
		mybtn.setLabel(btnLbl);

		// A non-positive id, such as -1, keeps the current image.
		if (pImgRsrcID > 0) {
			mybtn.setImageResource(pImgRsrcID);
		}

		return btnLbl;
	}


	/** Save To Preference of Custom Keys */
	public static String saveToPrefCustomKey(Context pContext, String prflName,
			int pCKBtnID, int pCKBtnImgID, int pCKBtnImgPrsdID, int fromwhere) {
		SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
		if (fromwhere == -1) {
			tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
		}

		String btnLbl = "";
		if (tmpSlctn != null) {
			Hashtable<Integer, Integer> idVsOrder = new Hashtable<Integer, Integer>();

			// len equals the number of non-cancelled entries, which is exactly how many positions
			// the loop below fills.
			int len = getSelectedCount(fromwhere);
			int[] btnIDs = null;
			int[] btnIDOrdrs = null;

			String prfx = "";

			int pButtonID = -1;
			int i = 0;
			for (int n = 0; n < tmpSlctn.size(); n++) {
				pButtonID = tmpSlctn.keyAt(n);
				MyButton tmpmybtn = tmpSlctn.get(pButtonID);
				if (tmpmybtn.ivBtnState != BUTTONSTATES.TOCANCEL) {
					// Order follows the grid position of the member
					int ordrNumber = tmpmybtn.getMdfydRow()
							* Buttons.cfgrdColumnCount + tmpmybtn.getMdfydCol()
							+ 1;
					idVsOrder.put(pButtonID, ordrNumber);

					if (btnIDs == null) {
						btnIDs = new int[len];
					}

					if (btnIDOrdrs == null) {
						btnIDOrdrs = new int[len];
					}

					btnIDOrdrs[i] = ordrNumber;
					btnIDs[i] = pButtonID;

					i++;

				} // if toCancel
			}// for

			// With no active members, the method returns "" and leaves the stored definition
			// untouched.
			if (btnIDs == null) {
				return "";// No keys selected
			}

			// Removing old entries
			Buttons.deleteFromPrefCmbndKey(pContext, prflName, pCKBtnID);

			// Sort based on ordinals
			for (i = 0; i < len - 1; i++) {
				for (int j = i + 1; j < len; j++) {
					if (idVsOrder.get(btnIDs[i]) > idVsOrder.get(btnIDs[j])) {
						int tmp = btnIDs[i];
						btnIDs[i] = btnIDs[j];
						btnIDs[j] = tmp;
					}
				}// for
			}// for

			btnLbl = setCustomkeyBtnLabel(pCKBtnID, btnIDs, tmpSlctn,
					pCKBtnImgID);

			// Written to preferences
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(pContext);
			SharedPreferences.Editor edit = sp.edit();
			prfx = prflName + "-CKM:";

			String key = prfx + pCKBtnID + "clabel";
			edit.putString(key, btnLbl);

			prfx = prflName + "-CKM:";
			key = prfx + pCKBtnID + "cimgid";
			// An image id of -1 stores the image currently mapped to the compound id. The pressed
			// image below works the same way.
			edit.putInt(key, pCKBtnImgID == -1 ? Buttons.btnId_btnImage
					.get(pCKBtnID) : pCKBtnImgID);

			prfx = prflName + "-CKM:";
			key = prfx + pCKBtnID + "cpimgid";
			edit.putInt(key, pCKBtnImgPrsdID == -1 ? Buttons.btnId_btnImagePrsd
					.get(pCKBtnID) : pCKBtnImgPrsdID);

			for (i = 0; i < btnIDs.length; i++) {
				pButtonID = btnIDs[i];
				MyButton tmpmybtn = tmpSlctn.get(pButtonID);
				if (tmpmybtn.ivBtnState != BUTTONSTATES.TOCANCEL) {
					KeyTag tag = tmpmybtn.getTag();
					KeyMessage[] msgs = tag.keyMsgs;
					if (msgs != null) {
						int mmbrID = -1, ordinal = -1;
						for (int j = 0; j < msgs.length; j++) {
							KeyMessage keymsg = msgs[j];
							mmbrID = keymsg.getBtnID();
							ordinal = idVsOrder.get(mmbrID);
							// Writes "<profile>-CKM:<ck>::<member>" with the value
							// "ordinal:member", the format that getMemberIds parses.
							key = prfx + pCKBtnID + "::" + mmbrID;

							edit.putString(key, ordinal + ":" + mmbrID);

							// Marking members as SAVED and stored keeps cleanUnsaved from dropping
							// them.
							tmpmybtn.ivBtnState = BUTTONSTATES.SAVED;
							tmpmybtn.ivIsInPref = true;
						}
					}
				}// if
			}// for

			edit.commit();
		} else {
			// A null selection writes nothing and returns the template's label.
			MyButton mybtn = cvMyButtons.get(pCKBtnID);
			btnLbl = mybtn.getLabel();
		}

		return btnLbl;
	}
    
    /** Delete from Preference for given Compound Key */
    private static void deleteFromPrefCmbndKey(Context pContext, String prflName, int pCKBtnID) {

    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
    	SharedPreferences.Editor edit = sp.edit();
		
    	String prfx = prflName+"-CKM:";
    	
    	Map<String,?> keys = sp.getAll();
    	for(Map.Entry<String,?> entry : keys.entrySet()){
    		String key = entry.getKey();

    		// Label, image, pressed image and every member entry of the id share this prefix, so
    		// all of them go.
    		if(key.startsWith(prfx+pCKBtnID)) {
    			edit.remove(key);
    		}
    	}

    	edit.commit();
	}
    
    /** Clear All Preference based on provided profile name */
    public static void clearAllPref(Context pContext, String prflName) {
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
    	SharedPreferences.Editor edit = sp.edit();
    	
    	// A null or blank name clears the whole default preferences file, every profile included.
    	if(prflName == null || prflName.trim().equals(""))
    		edit.clear();
    	else {
        	Map<String,?> keys = sp.getAll();
        	for(Map.Entry<String,?> entry : keys.entrySet()){
        		String key = entry.getKey();

        		// Prefix matching removes both the layout keys and the compound keys of the
        		// profile.
        		if(key.startsWith(prflName)) {
        			edit.remove(key);
        		}
        	}
    	}
    	
    	edit.commit();
    }

    /** Get Un Saved buttons ids */
    public static ArrayList<Integer> getUnSavedIds(int fromwhere) {
    	SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
    	if(fromwhere == -1) {
    		tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
    	}
        
    	//Selected but not saved list
        ArrayList<Integer> ids = new ArrayList<Integer>();     	
		if (tmpSlctn != null) {
			MyButton mybtn = null;
			for (int n = 0; n < tmpSlctn.size(); n++) {
				int pButtonID = tmpSlctn.keyAt(n);
				mybtn = tmpSlctn.get(pButtonID);
				if (mybtn != null) {
					// A button that was never saved is collected. A cancelled button that
					// saveToPref has already taken out of preferences is collected too.
					if ((mybtn.ivBtnState != BUTTONSTATES.SAVED)
							&& (!(mybtn.ivIsInPref))) {
						ids.add(pButtonID);
					}
					// A button still stored in preferences is reset to SAVED, which also restores
					// one whose cancellation was never saved.
					if (mybtn.ivIsInPref)
						mybtn.ivBtnState = BUTTONSTATES.SAVED;

				}
			}
		}
        return ids;
    }
    
    /** Cleanup un saved i.e., selected buttons but not saved */
    public static void cleanUnsaved(int fromwhere) {
    	SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
    	if(fromwhere == -1) {
    		tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;
    	}
    	
		if (tmpSlctn != null) {
			int n, pButtonID;
			MyButton mybtn = null;
			
			//All unsaved but previously selected ids
			ArrayList<Integer> tocleanIds = getUnSavedIds(fromwhere);
			Integer id = 0;
			for(int i=0;i < tocleanIds.size();i++) {
				id = tocleanIds.get(i);
				tmpSlctn.remove(id);
			}
			
			// After dropping the unsaved ids, the grid is rebuilt from the original cells of the
			// survivors, so cells left behind by moved or dropped buttons become free.
			resetFreeRC(fromwhere);
			
			//All saved properly should occupy row and col of them otherwise duplicates
			for (n = 0; n < tmpSlctn.size(); n++) {
				 pButtonID = tmpSlctn.keyAt(n);
				 mybtn = tmpSlctn.get(pButtonID);
				
				int r = mybtn.getOrgRow();
				int c = mybtn.getOrgCol();
			
				mybtn.setOrgRow(r);
				mybtn.setOrgCol(c);
				if(fromwhere == -1) {
					Buttons.cvBkgrndgridPositions[r][c] = pButtonID;
				}
				else {
					Buttons.cvgridPositions[r][c] = pButtonID;
				}							
			}
		}
    }
    
    /** Clean all selected buttons and free the grid */
    public static void cleanAll() {
		// Only the foreground selection and grid are cleared; the background ones keep their
		// contents.
		cvMySlctdButtons.clear();
    	
    	resetFreeRC(1);
    }

    /** Save Layout to Preference based on provided profile name */
    public static void saveLayoutToPref(Context pContext, String prflName, int fromwhere) {
    	if(prflName == null || prflName.trim().equals(""))
    		prflName = Buttons.mCurProfileName;
    	
   	 SparseArray<MyButton> tmpSlctn = Buttons.cvMySlctdButtons;
   	 if(fromwhere == -1) {
   		 tmpSlctn = Buttons.cvMyBkgrndSlctdButtons;   		 
   	 }
   	 
    	if(tmpSlctn != null) {
    		// An empty selection wipes every preference key starting with the profile name,
    		// compound-key definitions included.
    		if(tmpSlctn.size() == 0) {
    			clearAllPref(pContext, prflName);
    		}
    		else {
        		for(int n=0;n < tmpSlctn.size();n++) {
        			int pButtonID = tmpSlctn.keyAt(n);
        			// Each entry is saved; cancelled ones have their keys removed. cleanUnsaved
        			// afterwards drops whatever is not stored.
        			saveToPref(pContext, prflName, pButtonID, fromwhere);
        		}
    		}//if
        	
        	cleanUnsaved(fromwhere);
    	}
    }//method
     
    /** Update Original position : rows and cols of given Button by given whichList */
    public static void updatePositionOrgRC(int pButtonID, int pR, int pC, int whichList) {
    	MyButton bp = null;
    	// whichList -1 addresses the templates and 1 the foreground selection. Any other value, or
    	// a missing button, returns without change.
    	if(whichList == -1) {
	    	if(Buttons.cvMyButtons != null) {
	    		if(Buttons.cvMyButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMyButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}else if(whichList == 1) {
	    	if(Buttons.cvMySlctdButtons != null) {
	    		if(Buttons.cvMySlctdButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMySlctdButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}
    	else
    		return;
    	
    	if(bp != null) {    		
	    	bp.setPositionOrgRC(pR, pC);
			// The foreground grid is written whichever list was used, and the previous cell is not
			// cleared here.
			Buttons.cvgridPositions[pR][pC] = pButtonID;
    	}
    }
    
    /** Update Modified position : rows and cols of given Button by given whichList */
    public static void updatePositionMdfydRC(int pButtonID, int pR, int pC, int whichList) {
    	MyButton bp = null;
    	if(whichList == -1) {
	    	if(Buttons.cvMyButtons != null) {
	    		if(Buttons.cvMyButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMyButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}else if(whichList == 1) {
	    	if(Buttons.cvMySlctdButtons != null) {
	    		if(Buttons.cvMySlctdButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMySlctdButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}
    	else
    		return;
    	
    	if(bp != null) {    		
	    	// Only the modified row and column change, but the new cell is still marked in the
	    	// foreground grid. The old cell stays marked.
	    	bp.setPositionMdfydRC(pR, pC);
			Buttons.cvgridPositions[pR][pC] = pButtonID;
    	}
    }

    /** Update Original position : X & Y of given Button by given whichList */    
    public static void updatePositionOrgXY(int pButtonID, float pX, float pY, int whichList) {
    	MyButton bp = null;
    	if(whichList == -1) {
	    	if(Buttons.cvMyButtons != null) {
	    		if(Buttons.cvMyButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMyButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}else if(whichList == 1) {
	    	if(Buttons.cvMySlctdButtons != null) {
	    		if(Buttons.cvMySlctdButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMySlctdButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}
    	else
    		return;	    	
    	
    	if(bp != null) {    		
	    	// Moves only the stored coordinates; no grid cell changes.
	    	bp.setPositionOrgXY(pX, pY);
    	}
    }
    
    /** Update Modified position : X & Y of given Button by given whichList */    
    public static void updatePositionMdfydXY(int pButtonID, float pX, float pY, int whichList) {
    	MyButton bp = null;
    	if(whichList == -1) {
	    	if(Buttons.cvMyButtons != null) {
	    		if(Buttons.cvMyButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMyButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}else if(whichList == 1) {
	    	if(Buttons.cvMySlctdButtons != null) {
	    		if(Buttons.cvMySlctdButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMySlctdButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}
    	else
    		return;	    	
    	
    	if(bp != null) {    		
	    	bp.setPositionMdfydXY(pX, pY);
    	}
    }
    
    /** Update Size of given Button by given whichList */    
    public static void updateSize(int pButtonID, int pW, int pH, int whichList) {
    	MyButton bp = null;
    	if(whichList == -1) {
	    	if(Buttons.cvMyButtons != null) {
	    		if(Buttons.cvMyButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMyButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}else if(whichList == 1) {
	    	if(Buttons.cvMySlctdButtons != null) {
	    		if(Buttons.cvMySlctdButtons.get(pButtonID) != null) {
	    			bp = Buttons.cvMySlctdButtons.get(pButtonID);		    		
	    		}
	    		else
	    			return;
	    	}
	    	else
	    		return;
    	}
    	else
    		return;	    	
    	
    	if(bp != null) {    		
	    	// Same list selection as the other update methods. The size is what saveToPref later
	    	// stores as w and h.
	    	bp.setSize(pW, pH);
    	}
    }

    /** Copy Button Properties from the stored MyButton to btn based on filtered idFactor */    
    public static boolean copyButtonProperties(Button btn, int idFactor, int fromWhich) {
        // The view id divided by idFactor gives the button id. For example, 370 with a factor of
        // 10 gives 37. fromWhich 1 reads templates, 2 the foreground selection, and any other
        // value returns false.
        int pButtonID = btn.getId()/idFactor;
        boolean rtn = false;
        MyButton mybtn = null;
        if(fromWhich == 1) {
        	mybtn = cvMyButtons.get(pButtonID);
        }else if(fromWhich == 2) {
        	mybtn = cvMySlctdButtons.get(pButtonID);
        }
        if(mybtn != null) {
        	btn.setVisibility(mybtn.getVisibility());
	        btn.setTag(mybtn.getTag());
	        // The view takes the original position, not the modified one.
	        btn.setX(mybtn.getOrgX());
	        btn.setY(mybtn.getOrgY());
	        btn.setBackgroundResource(mybtn.getImageResource());
	        btn.setLayoutParams(mybtn.getLayoutParams());
	        rtn = true;
    	}
    	
        return rtn;
    }
    
    /** Set MyButton Properties from the stored MyButton to btn based on filtered idFactor */
    public static boolean setMyButtonProperties(MyButton btn, int idFactor) {
        // Same division as copyButtonProperties. A missing template returns false, and
        // addSelectedButtonByID then drops the new copy.
        int pButtonID = btn.getId()/idFactor;
        boolean rtn = false;
    	MyButton mybtn = cvMyButtons.get(pButtonID);
    	if(mybtn != null) {
	        btn.setVisibility(mybtn.getVisibility());
	        btn.setTag(mybtn.getTag());
	        btn.setOrgX(mybtn.getOrgX());
	        btn.setOrgY(mybtn.getOrgY());
	        btn.setOrgRow(mybtn.getOrgRow());
	        btn.setOrgCol(mybtn.getOrgCol());
	        btn.setSize(mybtn.getWidth(), mybtn.getHeight());
	        btn.setImageResource(mybtn.getImageResource());
	        btn.setLabel(mybtn.getLabel());
	        rtn = true;
    	}
    	
        return rtn;
    }
    
    /** Convert dp to pixels */
    public static int dpToPixels(int dpval) {
    	float scale = HomeActivity.mCurActivity.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 2
    	// dp at density 2.75 gives 5.5 + 0.5 = 6.
    	int pxVal = (int) (dpval*scale + 0.5f);

    	return pxVal;
    }
}
