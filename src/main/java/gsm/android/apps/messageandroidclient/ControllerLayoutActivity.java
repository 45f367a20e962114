/*
 * Runs a game-controller screen: gridAll lists every key button, and gridSlctd holds the chosen
 * layout, with dummy buttons filling its empty cells. The static ivMode decides which grid shows,
 * which touch listener each button gets and which menu items appear. A profile loads through
 * startChangingProfile, then changeProfile, which builds the grids in clearDfltMsg, loads the
 * saved layout from Buttons and applies the mode. In PLAY, touches on selected buttons become
 * KeyMessages, each run through its own SendMessageToServerTask. A focused hidden EditText passes
 * hardware keys to the KeyListener methods, and the accelerometer turns tilt into arrow-key
 * presses. Layout state lives in Buttons' static fields.
 */
package gsm.android.apps.messageandroidclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import common.Debug;

import gsm.android.apps.wifibtpcgamepad.R;

import java.lang.reflect.Constructor;

// The Activity contains KeyListener only for Key Down Key up events
// For Short cut keys event has to handlled explicitly
//
public class ControllerLayoutActivity extends Activity implements KeyListener, AdapterView.OnItemClickListener, SensorEventListener {

    /**
     * Most recent task started by startMessageSendingTask. Each send replaces it, so onPause and
     * rnbl cancel only the latest task.
     */
    private SendMessageToServerTask sendMessageToServerTask;
    protected String mLogTag = "DesignActivity";
    /**
     * Set to this in onCreate. Used as the Context for toasts and dialogs and as the target of
     * onBackPressed calls.
     */
    protected ControllerLayoutActivity mContext = null;
    protected Handler handler = new Handler();
    /**
     * Hidden box built by addhiddenBox. It takes key events through this activity's KeyListener
     * methods and anchors the profile popup.
     */
    protected EditText mEdtMsgtosrvr;
    protected TextView mTxtDfltMsg;
    /**
     * updateUI writes server error text here only when this view has been set.
     */
    protected TextView mTxtMsgFromsrvr;
    protected TextView mTxtInfoTtl;
    protected TextView mTxtInfoMsg;
    /**
     * Root layout inflated in onCreate. Once a profile loads, clearDfltMsg swaps its children for
     * gridAll, then gridSlctd, then the hidden box.
     */
    public LinearLayout ivMyLayout;
    public LinearLayout ivPopupLayout;
    /**
     * adjustScrollView enables scrolling on this view only in CKA, and only when it is non-null.
     */
    public MyScrollView ivScrollView;
    private Menu ivMenu;
    private MenuItem ivHelpMenu;
    private MenuItem ivLockMenuItem;
    private MenuItem ivProfileMenuItem;
    private MenuItem ivPlayMenuItem;
    private MenuItem ivEditArngBtnsMenuItem;
    private MenuItem ivSaveMenuItem;
    private MenuItem ivCancelMenuItem;
    private MenuItem ivCstmKeyMenuItem;
    private MenuItem ivCstmKeyNewMenuItem;
    private MenuItem ivCstmKeyDeleteMenuItem;
    private MenuItem ivArngBtnsMenuItem;
    private MenuItem ivSlctAllMenuItem;
    private MenuItem ivRmvAllMenuItem;
    private MenuItem ivConnectMenuItem;
    /**
     * Holds the selected keys at their layout cells. Children use id keyID *
     * Buttons.cfSlctdBtnIDFctr, or getDummyBtnID(r, c) for empty cells.
     */
    public GridLayout gridSlctd;
    /**
     * Holds one button for every key, each with id keyID * Buttons.cfBtnIDFctr, so id /
     * cfBtnIDFctr gives back the key id.
     */
    public GridLayout gridAll;
    private PowerManager.WakeLock wakeLock;
    /**
     * When true, dragTheButton measures drags from gridSlctd's own X and Y; when false it measures
     * them from 0.
     */
    public boolean ivIsSplitScreen = true;
    /**
     * Cell width, height and margins in pixels: reSizeGridCells scales Buttons' base sizes by GCWS
     * and GCHS. They stay 0 until the first resize has run.
     */
    private int GCW;
    private int GCH;
    private int GCLM;
    private int GCTM;
    private int GCRM;
    private int GCBM;
    /**
     * Horizontal and vertical slack, recomputed on every drag ACTION_DOWN and added to the snapped
     * cell position on ACTION_UP.
     */
    public int GCWR;
    public int GCHR;
    /**
     * Scale factors last applied. onCreate resets them to 0, so the first setScreenForMode call,
     * which passes 1.0 or 0.8, always resizes.
     */
    private float GCHS;
    private float GCWS;
    /**
     * True while a brand-new custom key is being built; settoEditMode then keeps the delete item
     * hidden. Opening an existing custom key clears it.
     */
    private boolean ivIsCKCNew = false;
    /**
     * Custom key being created or edited, or -1 when none. saveMenuClick will not save in CKC
     * while this is -1.
     */
    private int ivNewCstmKeyID = -1;
    /**
     * Position of gridSlctd, taken on drag ACTION_DOWN and subtracted from raw touch coordinates
     * while dragging.
     */
    private int ivgrdSlctXOffset;
    private int ivgrdSlctYOffset;
    /**
     * Message for the hardware key now held down. onKeyDown creates it and onKeyUp sends it and
     * sets it back to null.
     */
    protected KeyMessage ivMessage;
    /**
     * Button bounds at drag start, keyed by KeyTag.btnID. Moves that stay inside them are ignored,
     * and ACTION_UP drops the entry.
     */
    private SparseArray<Rect> ivBtnRects = new SparseArray<Rect>();
    /**
     * KeyTags of play buttons now held down, keyed by btnID. Up and move events look them up, and
     * a missing entry makes generateKeyEvents call releaseModifiers.
     */
    private SparseArray<KeyTag> ivKeyMessages = new SparseArray<KeyTag>();
    /**
     * Passed to setContMode on each message the send task handles and on each message onKeyDown
     * creates.
     */
    private boolean DEFAULT_CONT_MODE_GEN = false;
    /**
     * Selects the options menu resource: 1 is the layout menu, 2 the home menu, 3 the edit menu.
     * onCreateOptionsMenu reads it on each rebuild.
     */
    private int ivMenuType;
    protected ListPopupWindow listPopupWindow;
    /**
     * Static, so every instance shares it; onCreate overwrites it from the MODE intent extra.
     */
    public static MODES ivMode = MODES.PLAY;
    public static final String TAG = "Controller:";
    /**
     * True while the accelerometer listener is registered. A tap on the sensor key flips it
     * through registerSensor or unregisterSensor.
     */
    private boolean mSnsrEnbld;
    /**
     * Minimum gap in milliseconds between sensor readings that onSensorChanged evaluates; readings
     * in between are ignored.
     */
    private long mSnsrMntrInterval = 400;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Open tilt bands on the sensor's y value. For example y = 3.0 lies inside (1.0, 9.0) and
     * counts as an up press.
     */
    private float msnsrUpPrsRangeStart = 1.0f;
    private float msnsrUpPrsRangeEnd = 9.0f;
    private float msnsrDownPrsRangeStart = -6.0f;
    private float msnsrDownPrsRangeEnd = -2.0f;
    /**
     * Up and down are released once y comes back inside (-2.0, 1.0), or when up goes past 9.0 or
     * down goes below -6.0.
     */
    private float msnsrUpDnRlsRangeStart = -2.0f;
    private float msnsrUpDnRlsRangeEnd = 1.0f;
    private float msnsrLeftPrsRangeStart = 1.5f;
    private float msnsrLeftPrsRangeEnd = 4.5f;
    private float msnsrRightPrsRangeStart = -4.5f;
    private float msnsrRightPrsRangeEnd = -1.5f;
    /**
     * Left and right presses are tested against this band's edges: x above 1.5 presses left and x
     * below -1.5 presses right.
     */
    private float msnsrLeftRtRlsRangeStart = -1.5f;
    private float msnsrLeftRtRlsRangeEnd = 1.5f;
    /**
     * The up and down flags decide whether a later reading sends a release. The left and right
     * flags are cleared by fireLRKeys' timed release.
     */
    private boolean msnsrUpPressed;
    private boolean msnsrDownPressed;
    private boolean msnsrLeftPressed;
    private boolean msnsrRightPressed;
    /**
     * Milliseconds fireLRKeys waits between a left or right press and the release it sends for it.
     */
    private long msnsrLRDuration = 200;
    /**
     * Times of the last left and right presses. With msnsrLRSkipTime at 1000, a second left press
     * is taken only 1000 ms or more after the first.
     */
    private long msnsrLtLastTime = 0;
    private long msnsrRtLastTime = 0;
    private long msnsrLRSkipTime = 1000;
    /**
     * Event chosen by the latest evaluated reading. The posted runnable and fireLRKeys read this
     * field when they run, not the value it had when they were posted.
     */
    private SNSRKEYEVENTS msnsrWhatevent = SNSRKEYEVENTS.UNDEFINED;
    /**
     * lastMntrTime starts the sampling interval; each evaluated reading, sent or not, moves it to
     * the current time.
     */
    private long curTime;
    private long lastMntrTime;
    /**
     * Message handed from onSensorChanged to lrRnbl. fireLRKeys sets it back to null after use.
     */
    private KeyMessage lrKeyMsg;
    /**
     * Title prefix " -- " plus the profile name, rebuilt by updateTitle and by each profile load.
     */
    protected String cvPrfSfx;
    /**
     * Most recent hint dialog built by showHintDialog.
     */
    private AlertDialog mAlertDialog;

    // ibClick Listeners
    protected View.OnTouchListener ivTchLstnr = new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Touch listener for gridAll buttons in the selection modes: a tap selects or deselects a
	    // key, or opens a custom key.
	    return dealSelectDeSelect(v, event);
	}
    };

    /**
     * Passes the touched view's id, unchanged, to dealCustomKeyDelete and returns true, so it
     * consumes every touch action it receives.
     */
    protected View.OnTouchListener ivTchCKDeleteLstnr = new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    int pButtonID = v.getId();
	    dealCustomKeyDelete(pButtonID);
	    return true;
	}
    };

    /**
     * Click listener for gridSlctd buttons in KS and CKC. Dividing the id by cfSlctdBtnIDFctr
     * gives the key id, e.g. id 7 * cfSlctdBtnIDFctr gives 7.
     */
    protected View.OnClickListener ivClkLstnrRmvSlctd = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    int pButtonID = v.getId() / Buttons.cfSlctdBtnIDFctr;
	    removeClickedButton(pButtonID);
	}
    };

    /**
     * Drag listener used in the arrange modes, PA and CKA. Any exception is dropped and the touch
     * is still consumed.
     */
    protected View.OnTouchListener ivTchArngLstnr = new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    boolean rtn = true;
	    try {
		rtn = dragTheButton(v, event);
	    } catch (Exception e) {
	    }
	    return rtn;
	}
    };

    /**
     * Play listener. If sending throws, releaseModifiers sends releases for Alt, Shift and Ctrl of
     * a compound key, so none stay held on the receiving side.
     */
    protected View.OnTouchListener ivTchLstnrPlay = new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    boolean rtn = true;
	    try {
		generateKeyEvents(v, event);
	    } catch (Exception e) {
		releaseModifiers(v);
	    }
	    return rtn;
	}
    };

    /**
     * Sets up the screen. It either schedules a load of the saved profile or shows a tappable
     * default message in KS with the home menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// requestWindowFeature must run before any setContentView. It enables the title-bar spinner
	// shown during loads.
	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
	// Bright-screen wake lock, taken here; onPause releases it only when the activity is
	// finishing.
	wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, ControllerLayoutActivity.TAG);
	wakeLock.acquire();
	mContext = this;
	// Registers this activity as HomeActivity's current activity.
	HomeActivity.mCurActivity = this;
	this.GCWS = 0.0f;
	this.GCHS = 0.0f;
	Bundle extras = getIntent().getExtras();
	// The MODE extra holds a MODES ordinal, with PLAY's ordinal as the default, so the enum's
	// order must stay stable.
	int intmode = extras.getInt("MODE", MODES.PLAY.ordinal());
	ivMode = MODES.values()[intmode];

	// The layout starts with the default message; clearDfltMsg detects that message to decide
	// whether the grids still need building.
	ivMyLayout = (LinearLayout) View.inflate(this, R.layout.designgridlayout, null);
	// A profile saved in preferences is loaded 200 ms later, and startChangingProfile adds another
	// 200 ms before changeProfile runs.
	boolean isThereInPref = Buttons.isProfileInPref(this, Buttons.mCurProfileName);
	if (isThereInPref) {
	    ivMenuType = 1;
	    handler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    String prflName = Buttons.mCurProfileName;
		    MODES togo = ivMode;
		    startChangingProfile(prflName, togo);
		}
	    }, 200);
	} else {
	    // The hidden box must exist before preparePopupWindow, which anchors the popup on
	    // mEdtMsgtosrvr.
	    addhiddenBox();
	    setContentView(ivMyLayout);
	    ivMenuType = 2;
	    invalidateOptionsMenu();
	    setProgressBarIndeterminateVisibility(false);
	    preparePopupWindow();
	    // Set before updateTitle, so the title gets the select-buttons suffix.
	    ivMode = MODES.KS;
	    updateTitle();

	    // The default message is HTML from resources. A touch that ends with ACTION_UP loads the
	    // current profile in the current mode.
	    mTxtDfltMsg = (TextView) ivMyLayout.findViewById(R.id.dfltMsg);
	    mTxtDfltMsg.setText(Html.fromHtml(getResources().getString(R.string.dfltMsg)));
	    mTxtDfltMsg.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    if (event.getAction() == MotionEvent.ACTION_UP) {
			String prflName = Buttons.mCurProfileName;
			MODES togo = ivMode;
			startChangingProfile(prflName, togo);
		    }
		    return true;
		}
	    });
	}
    }

    /**
     * Shows the spinner and a loading title, switches to the layout menu and disables its items.
     * After 200 ms it sets ivMode and runs changeProfile.
     */
    private void startChangingProfile(final String prflName, final MODES togo) {
	setProgressBarIndeterminateVisibility(true);
	ControllerLayoutActivity.this.cvPrfSfx = " -- " + prflName;
	setTitle(this.cvPrfSfx + " - Loading....");
	ivMenuType = 1;
	invalidateOptionsMenu();
	ControllerLayoutActivity.this.setMenuEnabled(false);
	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		ivMode = togo;
		changeProfile(prflName, togo);
	    }
	}, 200);
    }

    // Register a sensor
    private void registerSensor() {
	// Registers only when the connection for the current type exists: type 1 needs ivMsgAndClient
	// and type 2 needs ivMsgBTAndClient.
	boolean isclient = false;
	isclient = (HomeActivity.ivCnctType == 1 && HomeActivity.ivMsgAndClient != null);
	isclient = isclient || (HomeActivity.ivCnctType == 2 && HomeActivity.ivMsgBTAndClient != null);
	if (isclient) {
	    if (mSensorManager != null) {
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
		curTime = System.currentTimeMillis();
		// Backdates the last reading so the first one is evaluated after 100 ms instead of 400:
		// the gap then reaches 400 - 100 + 100 = 400 at 100 ms.
		lastMntrTime = curTime - mSnsrMntrInterval + 100;
		mSnsrEnbld = true;
	    }
	}
    }

    /**
     * Stops tilt input and puts back the normal image of the key with id 50 in gridSlctd. It then
     * releases all four arrow keys, so none is left pressed.
     */
    private void unregisterSensor() {
	if (mSensorManager != null) {
	    mSensorManager.unregisterListener(this);
	    mSnsrEnbld = false;
	    // Button Image set
	    Button snsrBtn = (Button) gridSlctd.findViewById(Buttons.cfSlctdBtnIDFctr * 50);
	    if (snsrBtn != null) {
		int imgid = Buttons.btnId_btnImage.get(50);
		snsrBtn.setBackgroundResource(imgid);
	    }
	    // left ,up, down, right key should not be pressed. so release
	    releaseArrowKeys();
	}
    }

    /**
     * Sends a release (action 0, type 1) for key indices 36 to 39, the indices onSensorChanged
     * uses for up, down, left and right. Errors are dropped.
     */
    private void releaseArrowKeys() {
	try {
	    int[] kcs = new int[] { Buttons.keyCodes[36], Buttons.keyCodes[37], Buttons.keyCodes[38], Buttons.keyCodes[39] };
	    int[] scs = new int[] { Buttons.keyScanCodes[36], Buttons.keyScanCodes[37], Buttons.keyScanCodes[38], Buttons.keyScanCodes[39] };
	    for (int i = 0; i < kcs.length; i++) {
		KeyMessage tmsg = new KeyMessage(false);
		tmsg.setAction(0);
		tmsg.setMsgType(1);
		tmsg.setKeyCode(kcs[i]);
		tmsg.setScanCode(scs[i]);
		startMessageSendingTask(tmsg);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Runs its body only while the default message is still in the layout, so the first profile
     * load builds the grids and later loads reuse them.
     */
    private void clearDfltMsg() {
	TextView dfltMsg = (TextView) ivMyLayout.findViewById(R.id.dfltMsg);
	if (dfltMsg != null) {
	    ivMyLayout.removeAllViews();
	    // Both grids get the same column count and padding, and gridAll is added above gridSlctd
	    // inside ivMyLayout.
	    gridAll = new GridLayout(this);
	    gridAll.setColumnCount(Buttons.cfgrdColumnCount);
	    gridAll.setPadding(Buttons.CGLP, Buttons.CGTP, Buttons.CGRP, Buttons.CGBP);
	    gridSlctd = new GridLayout(this);
	    gridSlctd.setColumnCount(Buttons.cfgrdColumnCount);
	    gridSlctd.setPadding(Buttons.CGLP, Buttons.CGTP, Buttons.CGRP, Buttons.CGBP);
	    ivMyLayout.addView(gridAll);
	    ivMyLayout.addView(gridSlctd);
	    setContentView(ivMyLayout);
	    // removeAllViews dropped the hidden box too, so it is added back, after setContentView,
	    // which would take away its focus.
	    addhiddenBox();

	    // sensor initialization
	    this.mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    // The accelerometer is looked up here, once the grids exist; registerSensor does nothing
	    // while mSensorManager is null.
	    if (mSensorManager != null) {
		this.mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    }
	    // Fixes the scroll state for the mode in place when the grids are built.
	    adjustScrollView();
	}
    }

    /**
     * Creates the box only when no view with cfHdnBoxID exists yet, so repeated calls leave
     * exactly one.
     */
    private void addhiddenBox() {
	EditText edt = (EditText) ivMyLayout.findViewById(Buttons.cfHdnBoxID);
	if (edt == null) {
	    mEdtMsgtosrvr = new EditText(this);
	    mEdtMsgtosrvr.setId(Buttons.cfHdnBoxID);
	    mEdtMsgtosrvr.setText("Hello");
	    mEdtMsgtosrvr.setX(1300);
	    mEdtMsgtosrvr.setY(-10);
	    ivMyLayout.addView(mEdtMsgtosrvr);
	    // With this activity as KeyListener, key events on the box reach onKeyDown, onKeyUp and
	    // onKeyOther.
	    mEdtMsgtosrvr.setKeyListener(this);
	    // Focus on the box is what routes hardware key events to this activity's key handlers.
	    mEdtMsgtosrvr.requestFocus();
	}
    }

    /**
     * The order matters: the grids are built first, then the profile name is set so the popup list
     * leaves it out, then the layout loads and the mode screen and menus are applied.
     */
    private void changeProfile(String prflName, MODES togo) {
	try {
	    clearDfltMsg();

	    Buttons.mCurProfileName = prflName;
	    Buttons.cvProfilesExceptCurrent = Buttons.getProfilesExceptCurrent();
	    preparePopupWindow();
	    Buttons.loadLayoutFromPref(this, prflName);
	    loadScreenForMode();
	    cvPrfSfx = " -- " + prflName;
	    setProgressBarIndeterminateVisibility(false);
	    ControllerLayoutActivity.this.setMenuEnabled(true);
	    changeMenusForMode();
	} catch (Exception e) {
	    // An exception only hides the spinner: the menu items stay disabled as
	    // startChangingProfile left them.
	    setProgressBarIndeterminateVisibility(false);
	}
    }

    /**
     * Fills gridAll, applies the mode to its buttons with the current new-key id, and then
     * rebuilds gridSlctd from the saved cell positions.
     */
    private void loadScreenForMode() {
	addButtonsToGridAll(Buttons.cfBtnIDFctr);
	adjustGridAllDisplayForMode(ivNewCstmKeyID);
	checkAndInsertDummies();
    }

    /**
     * The app name first read is overwritten by the profile prefix. Only the default branch, for
     * PA, CKA and UNDEFINED, uses the app name alone. Example: a profile "P1" in KS on type 1
     * gives " -- P1 - <selectbtns> - Wifi Connected".
     */
    private void updateTitle() {
	Resources res = getResources();
	String title = res.getString(gsm.android.libs.sockets.R.string.app_name);
	cvPrfSfx = " -- " + Buttons.mCurProfileName;
	title = cvPrfSfx;
	switch (ivMode) {
	case PLAY:
	    title += "";
	    break;
	case KS:
	    title = title + " - " + res.getString(R.string.selectbtns);
	    break;
	case CKS:
	    title = title + " - " + res.getString(R.string.customkeytitle);
	    break;
	case CKC:
	    title = title + " - " + res.getString(R.string.customkeytitle) + " - New";
	    break;
	default:
	    title = res.getString(gsm.android.libs.sockets.R.string.app_name);
	    break;
	}
	// A connection suffix is appended only when the client for the current connection type exists.
	String cnctn = "";
	if (HomeActivity.ivCnctType == 1 && HomeActivity.ivMsgAndClient != null) {
	    cnctn = cnctn + " - Wifi Connected";
	}
	if (HomeActivity.ivCnctType == 2 && HomeActivity.ivMsgBTAndClient != null) {
	    cnctn = cnctn + " - BT Connected";
	}
	title = title + cnctn;
	setTitle(title);
    }

    /**
     * Resizes only when a factor changes. A height factor strictly between 0.5 and 1.0, such as
     * 0.8 in CKS or CKC, gives gridSlctd one row; 1.0 gives cfgrd1RowCount rows. Dummies are
     * rebuilt for the new row count before the cells resize.
     */
    private void setScreenForMode(float wFactor, float hFactor) {
	boolean isResize = !(this.GCWS == wFactor && this.GCHS == hFactor);
	if (isResize) {
	    this.GCWS = wFactor;
	    this.GCHS = hFactor;
	    if (this.GCHS > 0.5f && this.GCHS < 1.0f) {
		Buttons.cfgrdRowCount = 1;
	    } else {
		Buttons.cfgrdRowCount = Buttons.cfgrd1RowCount;
	    }
	    checkAndInsertDummies();
	    resizeGrids();
	}
	// show win & hide for the mode.
	//
	final int PLAY_PA = 1;
	// PLAY and PA hide gridAll and show gridSlctd, KS does the reverse, and every other mode shows
	// both grids.
	final int KS = 2;
	int gridToHide;
	switch (ivMode) {
	case PLAY:
	case PA:
	    gridToHide = PLAY_PA;
	    break;
	case KS:
	    gridToHide = KS;
	    break;
	case CKA:
	    // for arrange mode both are changing so both cannot be hideen
	case CKS:
	case CKC:
	default:
	    gridToHide = -1;
	    break;
	}
	GridLayout grd1 = null, grd2 = null;
	if (gridToHide == PLAY_PA) {
	    grd1 = gridAll;
	    grd2 = gridSlctd;
	} else if (gridToHide == KS) {
	    grd1 = gridSlctd;
	    grd2 = gridAll;
	}
	// A null pair means the current mode hides neither grid.
	if (grd1 == null && grd2 == null) {
	    gridAll.setVisibility(View.VISIBLE);
	    gridSlctd.setVisibility(View.VISIBLE);
	} else {
	    if (grd1 != null) {
		grd1.setVisibility(View.GONE);
	    }
	    if (grd2 != null) {
		grd2.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Gives both grids full-width, wrap-content params, then resizes the cells 400 ms later,
     * leaving the layout change time to apply.
     */
    private void resizeGrids() {
	LinearLayout.LayoutParams llp;
	llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	gridAll.setLayoutParams(llp);

	llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	gridSlctd.setLayoutParams(llp);

	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		reSizeGridCells();
	    }
	}, 100 * 4);
    }

    /**
     * Turns base sizes into pixels, e.g. base height 100 at GCHS 0.8 gives GCH 80. Only Button
     * children of both grids are updated, and new X/Y positions are recorded afterwards.
     */
    private void reSizeGridCells() {
	GCW = (int) (Buttons.GCW * GCWS);
	GCH = (int) (Buttons.GCH * GCHS);
	GCLM = (int) (Buttons.GCLM * GCWS);
	GCTM = (int) (Buttons.GCTM * GCHS);
	GCRM = (int) (Buttons.GCRM * GCWS);
	GCBM = (int) (Buttons.GCBM * GCHS);
	int i;
	Button btn;
	GridLayout.LayoutParams param;
	// The same cell params go to both grids, so a cell in gridAll and one in gridSlctd have equal
	// size.
	for (i = 0; i < gridAll.getChildCount(); i++) {
	    if (gridAll.getChildAt(i) instanceof Button) {
		btn = (Button) gridAll.getChildAt(i);
		param = (GridLayout.LayoutParams) btn.getLayoutParams();
		param.leftMargin = GCLM;
		param.topMargin = GCTM;
		param.rightMargin = GCRM;
		param.bottomMargin = GCBM;
		param.width = GCW;
		param.height = GCH;
		btn.setLayoutParams(param);
	    }
	}
	for (i = 0; i < gridSlctd.getChildCount(); i++) {
	    if (gridSlctd.getChildAt(i) instanceof Button) {
		btn = (Button) gridSlctd.getChildAt(i);
		param = (GridLayout.LayoutParams) btn.getLayoutParams();
		param.leftMargin = GCLM;
		param.topMargin = GCTM;
		param.rightMargin = GCRM;
		param.bottomMargin = GCBM;
		param.width = GCW;
		param.height = GCH;
		btn.setLayoutParams(param);
	    }
	}
	// Positions are read 300 ms later, once the resized layout has been laid out.
	startUpdateXYAfterResize();
    }

    /**
     * Lays keys from cfBtnIDStartIdx up to cfBtnIDEndIdx - 1 in row-major order, wrapping at
     * cfgrd1ColumnCount. With 5 columns, the seventh key lands at row 1, column 1.
     */
    private void addButtonsToGridAll(int idFactor) {
	int r = 0;
	int c = 0;
	Button tmpBtn;

	gridAll.removeAllViews();
	for (int buttonID = Buttons.cfBtnIDStartIdx; buttonID < Buttons.cfBtnIDEndIdx; buttonID++) {
	    try {
		// The column resets before a new row, so c never reaches the column count.
		if (c == Buttons.cfgrd1ColumnCount) {
		    c = 0;
		    r++;
		}
		tmpBtn = new Button(this);
		tmpBtn.setId(buttonID * idFactor);
		Buttons.copyButtonProperties(tmpBtn, idFactor, 1);
		// The cast assumes copyButtonProperties gave the button GridLayout params; any failure is
		// caught for that key alone.
		GridLayout.LayoutParams param = (GridLayout.LayoutParams) tmpBtn.getLayoutParams();
		param.leftMargin = GCLM;
		param.topMargin = GCTM;
		param.rightMargin = GCRM;
		param.bottomMargin = GCBM;
		param.width = GCW;
		param.height = GCH;
		param.setGravity(Gravity.CENTER);
		param.columnSpec = GridLayout.spec(c);
		param.rowSpec = GridLayout.spec(r);
		tmpBtn.setLayoutParams(param);
		gridAll.addView(tmpBtn);
		// Advanced only after a successful add, so a key that fails leaves no empty cell.
		c++;
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Rebuilds gridSlctd from Buttons.cvgridPositions. A 0 cell gets a dummy, with factor 1 and no
     * property copy; any other value is a key id, placed with factor cfSlctdBtnIDFctr and
     * properties from source 2.
     */
    private void checkAndInsertDummies() {
	gridSlctd.removeAllViews();
	int id;
	int idFactor;
	int cpypropfrom;
	for (int r = 0; r < Buttons.cfgrdRowCount; r++) {
	    for (int c = 0; c < Buttons.cfgrdColumnCount; c++) {
		try {
		    // A cell that fails to build is skipped and the rest still fill.
		    if (Buttons.cvgridPositions[r][c] == 0) {
			id = getDummyBtnID(r, c);
			idFactor = 1;
			cpypropfrom = -1;
		    } else {
			id = Buttons.cvgridPositions[r][c];
			idFactor = Buttons.cfSlctdBtnIDFctr;
			cpypropfrom = 2;
		    }
		    Button newslctdbtn = this.getNewButtonForGridSlctd(this, id, idFactor, cpypropfrom);
		    if (newslctdbtn != null) {
			GridLayout.LayoutParams param = (GridLayout.LayoutParams) newslctdbtn.getLayoutParams();
			param.rowSpec = GridLayout.spec(r);
			param.columnSpec = GridLayout.spec(c);
			newslctdbtn.setLayoutParams(param);
			gridSlctd.addView(newslctdbtn);
		    }
		} catch (Exception e) {
		}
	    }
	}
	// Dummies show only in the arrange modes, where they serve as drop targets, and stay invisible
	// otherwise.
	if (ivMode == MODES.CKA || ivMode == MODES.PA) {
	    setVisibilityForDummies(View.VISIBLE);
	} else {
	    setVisibilityForDummies(View.INVISIBLE);
	}
    }

    /**
     * Makes a new popup on each call, so it lists the current Buttons.cvProfilesExceptCurrent. A
     * pick calls onItemClick.
     */
    private void preparePopupWindow() {
	listPopupWindow = new ListPopupWindow(this);
	ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, R.layout.list_item, Buttons.cvProfilesExceptCurrent);
	listPopupWindow.setAdapter(adapt);
	listPopupWindow.setAnchorView(mEdtMsgtosrvr);
	// Width 300 and height 400 are pixels set on ListPopupWindow.
	listPopupWindow.setWidth(300);
	listPopupWindow.setHeight(400);
	listPopupWindow.setModal(true);
	listPopupWindow.setOnItemClickListener(this);
    }

    // Menu Processing
    protected Menu newMenuInstance(Context context) {
	// Builds an internal MenuBuilder through reflection and returns null if the class or
	// constructor cannot be reached.
	Menu menu = null;
	try {
	    Class<?> menuBuilderClass = Class.forName("com.android.internal.view.menu.MenuBuilder");
	    @SuppressWarnings({ "rawtypes", "unchecked" })
	    Constructor<?> constructor = menuBuilderClass.getDeclaredConstructor(Context.class);
	    menu = (Menu) constructor.newInstance(context);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return menu;
    }

    public void setMenuListeners() {
	// All references are cleared first, so items missing from the inflated resource stay null and
	// later null checks skip them.
	ivHelpMenu = null;
	ivLockMenuItem = null;
	ivSlctAllMenuItem = null;
	ivRmvAllMenuItem = null;
	ivEditArngBtnsMenuItem = null;
	ivSaveMenuItem = null;
	ivCancelMenuItem = null;
	ivCstmKeyMenuItem = null;
	ivCstmKeyNewMenuItem = null;
	ivCstmKeyDeleteMenuItem = null;
	ivArngBtnsMenuItem = null;
	ivProfileMenuItem = null;
	ivPlayMenuItem = null;
	ivConnectMenuItem = null;
	MenuItem item = null;
	// Both home_profile and layout_profile open the profile popup; whichever is found last is kept
	// in ivProfileMenuItem.
	item = ivMenu.findItem(R.id.home_profile);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    profileMenuClick();
		    return true;
		}
	    });
	    ivProfileMenuItem = item;
	}
	item = ivMenu.findItem(R.id.layout_help);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    helpMenuClick();
		    return true;
		}
	    });
	    ivHelpMenu = item;
	}
	item = ivMenu.findItem(R.id.layout_lockmenu);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    lockMenuClick();
		    return true;
		}
	    });
	    ivLockMenuItem = item;
	}
	item = ivMenu.findItem(R.id.layout_profile);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    profileMenuClick();
		    return true;
		}
	    });
	    ivProfileMenuItem = item;
	}
	item = ivMenu.findItem(R.id.layout_play);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    // Editing actions share a pattern: show the spinner, disable the menu, run the action
		    // 100 ms later on the handler, and let it enable the menu again.
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    playMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivPlayMenuItem = item;
	}
	item = ivMenu.findItem(R.id.edit_arngbtns);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    arrangeMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivEditArngBtnsMenuItem = item;
	    // Arrange is offered only once at least one key is selected.
	    ivEditArngBtnsMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	}
	item = ivMenu.findItem(R.id.edit_save);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    saveMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivSaveMenuItem = item;
	    // Save and Cancel are visible only in the edit menu, menu type 3.
	    ivSaveMenuItem.setVisible(ivMenuType == 3);
	}
	item = ivMenu.findItem(R.id.edit_cancel);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    cancelMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivCancelMenuItem = item;
	    ivCancelMenuItem.setVisible(ivMenuType == 3);
	}
	item = ivMenu.findItem(R.id.layout_ckscreen);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    customKeyMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivCstmKeyMenuItem = item;
	}
	item = ivMenu.findItem(R.id.layout_ckcreate);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    ControllerLayoutActivity.this.customKeyNewMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivCstmKeyNewMenuItem = item;
	}
	item = ivMenu.findItem(R.id.layout_ckdelete);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    customKeyDeleteMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivCstmKeyDeleteMenuItem = item;
	}
	item = ivMenu.findItem(R.id.layout_arngbtns);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    arrangeMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivArngBtnsMenuItem = item;
	    // The arrange item shows only in PLAY or CKC, and only with at least one selected key.
	    ivArngBtnsMenuItem.setVisible((ivMode == MODES.PLAY || ivMode == MODES.CKC) && Buttons.getSelectedCount(1) > 0);
	}
	item = ivMenu.findItem(R.id.layout_rmvall);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    removeAllMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    ivRmvAllMenuItem = item;
	    ivRmvAllMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	}
	item = ivMenu.findItem(R.id.layout_slctall);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    setProgressBarIndeterminateVisibility(true);
		    ControllerLayoutActivity.this.setMenuEnabled(false);
		    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    selectAllMenuClick();
			}
		    }, 100);
		    return true;
		}
	    });
	    // Select-all stays hidden when the menu is built; setMenusForKSMode and settoEditMode may
	    // show it later.
	    item.setVisible(false);
	}
	item = ivMenu.findItem(R.id.layout_connect);
	if (item != null) {
	    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
		    return connectMenuClick(item);
		}
	    });
	    ivConnectMenuItem = item;
	    // The title shows Connect while neither client exists and Disconnect otherwise;
	    // connectMenuClick later reads this title.
	    if (HomeActivity.ivMsgAndClient == null && HomeActivity.ivMsgBTAndClient == null) {
		ivConnectMenuItem.setTitle(getResources().getString(R.string.connect));
	    } else {
		ivConnectMenuItem.setTitle(getResources().getString(R.string.disconnect));
	    }
	}
	// The home menu leaves only the profile item enabled.
	if (ivMenuType == 2) { // Home//default menu
	    disableMenuExceptProfile();
	}
    }

    /**
     * Rebuilds the menu for ivMenuType each time invalidateOptionsMenu runs: it clears, inflates,
     * wires listeners and then applies the mode's item states.
     */
    public boolean onCreateOptionsMenu(Menu pMenu) {
	this.ivMenu = pMenu;
	this.ivMenu.clear();
	int rid = -1;
	if (ivMenuType == 1) { // Layout manager menu
	    rid = R.menu.layoutmenu;
	} else if (ivMenuType == 2) { // Home menu
	    rid = R.menu.mainmenu;
	} else if (ivMenuType == 3) { // Edit Menu
	    rid = R.menu.editmenu;
	}
	MenuInflater inflater = new MenuInflater(this);
	inflater.inflate(rid, this.ivMenu);
	setMenuListeners();
	// invalidateOptionsMenu only posts this rebuild, so what a mode set on the items before it went
	// to the old ones: the new items take the current mode's states, once the grids exist.
	if (gridSlctd != null) {
	    // In the edit menu, arrange and delete are shown only while in CKC.
	    if (ivMenuType == 3) {
		settoEditMode(ivMode == MODES.CKC);
	    } else if (ivMenuType == 1) {
		switch (ivMode) {
		case PLAY:
		    setMenusForPlayMode();
		    break;
		case KS:
		    setMenusForKSMode();
		    break;
		case CKS:
		    setMenusForCKSMode();
		    break;
		default:
		    break;
		}
	    }
	}
	return true;
    }

    /**
     * Disables every item except profile. The lock item's visibility still follows the connection,
     * PLAY mode and the selected count.
     */
    private void disableMenuExceptProfile() {
	boolean enabled = false;
	// True when either client exists, whatever the connection type.
	boolean isSrvrAvlbl = (HomeActivity.ivMsgAndClient != null || HomeActivity.ivMsgBTAndClient != null);
	if (ivHelpMenu != null)
	    ivHelpMenu.setEnabled(enabled);
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setVisible(isSrvrAvlbl && (ivMode == MODES.PLAY && Buttons.getSelectedCount(1) > 0));
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setEnabled(enabled);
	if (ivProfileMenuItem != null)
	    ivProfileMenuItem.setEnabled(!enabled);
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setEnabled(enabled);
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setEnabled(enabled);
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setEnabled(enabled);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setEnabled(enabled);
	if (ivCstmKeyMenuItem != null)
	    ivCstmKeyMenuItem.setEnabled(enabled);
	if (ivCstmKeyNewMenuItem != null)
	    ivCstmKeyNewMenuItem.setEnabled(enabled);
	if (ivCstmKeyDeleteMenuItem != null)
	    ivCstmKeyDeleteMenuItem.setEnabled(enabled);
	if (ivArngBtnsMenuItem != null)
	    ivArngBtnsMenuItem.setEnabled(enabled);
	if (ivRmvAllMenuItem != null)
	    ivRmvAllMenuItem.setEnabled(enabled);
	if (ivSlctAllMenuItem != null)
	    ivSlctAllMenuItem.setEnabled(enabled);
	if (ivConnectMenuItem != null)
	    ivConnectMenuItem.setEnabled(enabled);
    }

    /**
     * Sets one enabled state on all items. The lock item's visibility is recomputed each time,
     * whatever the argument.
     */
    private void setMenuEnabled(boolean enabled) {
	boolean isSrvrAvlbl = (HomeActivity.ivMsgAndClient != null || HomeActivity.ivMsgBTAndClient != null);
	if (ivHelpMenu != null)
	    ivHelpMenu.setEnabled(enabled);
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setVisible(isSrvrAvlbl && (ivMode == MODES.PLAY && Buttons.getSelectedCount(1) > 0));
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setEnabled(enabled);
	if (ivProfileMenuItem != null)
	    ivProfileMenuItem.setEnabled(enabled);
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setEnabled(enabled);
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setEnabled(enabled);
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setEnabled(enabled);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setEnabled(enabled);
	if (ivCstmKeyMenuItem != null)
	    ivCstmKeyMenuItem.setEnabled(enabled);
	if (ivCstmKeyNewMenuItem != null)
	    ivCstmKeyNewMenuItem.setEnabled(enabled);
	if (ivCstmKeyDeleteMenuItem != null)
	    ivCstmKeyDeleteMenuItem.setEnabled(enabled);
	if (ivArngBtnsMenuItem != null)
	    ivArngBtnsMenuItem.setEnabled(enabled);
	if (ivRmvAllMenuItem != null)
	    ivRmvAllMenuItem.setEnabled(enabled);
	if (ivSlctAllMenuItem != null)
	    ivSlctAllMenuItem.setEnabled(enabled);
	if (ivConnectMenuItem != null)
	    ivConnectMenuItem.setEnabled(enabled);
    }

    /**
     * Scrolling is enabled only in CKA.
     */
    private void adjustScrollView() {
	if (ivScrollView != null) {
	    ivScrollView.setEnableScrolling(ivMode == MODES.CKA);
	}
    }

    /**
     * Applies the screen, title, menus and listeners for ivMode. PA and CKA both go through
     * settoArrangeMode, and unknown modes fall back to PLAY.
     */
    private void changeMenusForMode() {
	switch (ivMode) {
	case PLAY:
	    setToPlayMode();
	    break;
	case CKA:
	case PA:
	    settoArrangeMode();
	    break;
	case KS:
	    setToKSMode();
	    break;
	case CKS:
	    setToCKSMode();
	    break;
	case CKC:
	    setToCKCMode();
	    break;
	default:
	    setToPlayMode();
	    break;
	}
    }

    /**
     * Stops tilt input, which releases the arrow keys, and cancels the latest send task.
     */
    public void onPause() {
	super.onPause();
	this.unregisterSensor();
	if (sendMessageToServerTask != null) {
	    sendMessageToServerTask.cancel(true);
	}
	// The wake lock is released only when finishing, so a paused activity keeps holding it.
	if (isFinishing()) {
	    wakeLock.release();
	}
    }

    protected synchronized void onResume() {
	super.onResume();
    }

    /**
     * Leaves the activity from the home menu, PLAY or UNDEFINED. Otherwise it steps back one mode
     * with the layout menu.
     */
    public void onBackPressed() {
	if (ivMenuType == 2 || ivMode == MODES.PLAY || ivMode == MODES.UNDEFINED) {
	    super.onBackPressed();
	} else {
	    // Set before the switch, so the rebuilt menu is the layout menu.
	    ivMenuType = 1;
	    invalidateOptionsMenu();
	    ivNewCstmKeyID = -1;
	    // KS and PA drop unsaved edits and go back to PLAY. CKS reloads the saved layout into KS.
	    // CKC and CKA clear their selection and go back to CKS.
	    switch (ivMode) {
	    case KS:
	    case PA:
		clearUnSaved();
		setToPlayMode();
		adjustGridAllDisplayForMode(ivNewCstmKeyID);
		break;
	    case CKS:
		resetFromCKCTo(MODES.KS);
		break;
	    case CKC:
	    case CKA:
		clearAll();
		setToCKSMode();
		adjustGridAllDisplayForMode(ivNewCstmKeyID);
		break;
	    default:
		break;
	    }
	    changeMenusForMode();
	}
    }

    /**
     * Brings each gridAll button in line with ivMode and with Buttons' selection. newCustomKeyID
     * marks a custom key being created, which is shown even without saved members.
     */
    private void adjustGridAllDisplayForMode(int newCustomKeyID) {
	boolean isCmbnd;
	Button tmpBtn;
	boolean isSlctd;
	int buttonID;
	MyButton mybtn;
	for (int i = 0; i < gridAll.getChildCount(); i++) {
	    if (gridAll.getChildAt(i) instanceof Button) {
		tmpBtn = (Button) gridAll.getChildAt(i);
		// In the arrange modes every gridAll button is disabled, so only gridSlctd reacts to
		// touch.
		if (ivMode == MODES.CKA || ivMode == MODES.PA) {
		    tmpBtn.setEnabled(false);
		} else {
		    tmpBtn.setEnabled(true);
		    tmpBtn.setOnTouchListener(null);
		    // The listener is removed first, so a button that ends up hidden is left with none.
		    buttonID = tmpBtn.getId() / Buttons.cfBtnIDFctr;
		    mybtn = Buttons.cvMyButtons.get(buttonID);
		    // check isSlctd button
		    int imgid = Buttons.btnId_btnImage.get(buttonID);
		    int pimgid = Buttons.btnId_btnImagePrsd.get(buttonID);
		    // ivIsSlctdInGrid is synced to Buttons here; dealSelectDeSelect later relies on it to
		    // choose between select and deselect.
		    isSlctd = Buttons.isSelectedButton(buttonID);
		    mybtn.ivIsSlctdInGrid = isSlctd;
		    isCmbnd = Buttons.isCustomKeyByID(buttonID);
		    // now check based on mode
		    if (isCmbnd) {
			// A custom key with no saved members is hidden unless it is the one being created.
			int[] tmpIDs = Buttons.getMemberIds(this, Buttons.mCurProfileName, buttonID);
			if (tmpIDs != null || buttonID == newCustomKeyID) {
			    tmpBtn.setVisibility(View.VISIBLE);
			    tmpBtn.setOnTouchListener(ivTchLstnr);
			    // In CKC the key being built shows pressed and disabled. In CKS saved custom keys
			    // are enabled so one can be opened for editing.
			    if (ivMode == MODES.CKC || ivMode == MODES.CKS) {
				if (ivMode == MODES.CKC && buttonID == newCustomKeyID) {
				    tmpBtn.setBackgroundResource(pimgid);
				    tmpBtn.setEnabled(false);
				} else {
				    tmpBtn.setEnabled(ivMode == MODES.CKS);
				    tmpBtn.setBackgroundResource(imgid);
				}
			    } else {
				if (isSlctd) { // select button
				    tmpBtn.setBackgroundResource(pimgid);
				} else { // de select button
				    tmpBtn.setBackgroundResource(imgid);
				}
			    }
			} else {
			    tmpBtn.setVisibility(View.INVISIBLE);
			}
		    } else { // single button
			tmpBtn.setOnTouchListener(ivTchLstnr);
			// In CKS plain keys are disabled, so only custom keys can be picked.
			if (ivMode == MODES.CKS) {
			    tmpBtn.setEnabled(false);
			    tmpBtn.setBackgroundResource(imgid);
			} else {
			    if (isSlctd) { // select button
				tmpBtn.setBackgroundResource(pimgid);
			    } else { // de select button
				tmpBtn.setBackgroundResource(imgid);
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * CKC and CKS go to CKA and any other mode goes to PA. The edit menu follows without the
     * arrange or delete items.
     */
    public void settoArrangeMode() {
	switch (ivMode) {
	case CKC:
	case CKS:
	    ivMode = MODES.CKA;
	    break;
	default:
	    ivMode = MODES.PA;
	    break;
	}
	settoEditMode(false);
    }

    /**
     * Does nothing with no selected keys. Otherwise it disables gridAll, gives the selected
     * buttons drag listeners and shows the dummies as drop targets.
     */
    public void arrangeButtons() {
	int slctdCount = Buttons.getSelectedCount(1);
	if (slctdCount > 0) {
	    adjustGridAllDisplayForMode(-1);
	    changeListener();
	    setVisibilityForDummies(View.VISIBLE);
	}
    }

    /**
     * Picks the listener for each selected key's gridSlctd button from ivMode.
     */
    private void changeListener() {
	MyButton b;
	Button btn;
	int slctdCount = Buttons.getSelectedCount(1);
	if (slctdCount > 0) {
	    for (int buttonID = Buttons.cfBtnIDStartIdx; buttonID < Buttons.cfBtnIDEndIdx; buttonID++) {
		b = Buttons.cvMySlctdButtons.get(buttonID);
		if (b != null) {
		    btn = (Button) gridSlctd.findViewById(buttonID * Buttons.cfSlctdBtnIDFctr);
		    if (btn != null) {
			// PLAY sends keys, PA and CKA drag buttons, and KS and CKC remove the tapped key; the
			// click and touch listeners are set so only one is active.
			switch (ivMode) {
			case PLAY:
			    btn.setOnClickListener(null);
			    btn.setOnTouchListener(ivTchLstnrPlay);
			    break;
			case CKA:
			case PA:
			    btn.setOnClickListener(null);
			    btn.setOnTouchListener(ivTchArngLstnr);
			    break;
			case KS:
			case CKC:
			    btn.setOnClickListener(ivClkLstnrRmvSlctd);
			    btn.setOnTouchListener(null);
			    break;
			// In CKS or UNDEFINED the existing listeners are kept.
			default:
			    // do nothing
			    break;
			}
		    }
		}
	    }
	}
    }

    /**
     * Changes only cells whose position is 0 and that already hold a dummy button.
     */
    public void setVisibilityForDummies(int vsblty) {
	Button newslctdbtn;
	int id;
	for (int r = 0; r < Buttons.cfgrdRowCount; r++) {
	    for (int c = 0; c < Buttons.cfgrdColumnCount; c++) {
		try {
		    if (Buttons.cvgridPositions[r][c] == 0) {
			id = getDummyBtnID(r, c);
			newslctdbtn = (Button) gridSlctd.findViewById(id);
			if (newslctdbtn != null) {
			    newslctdbtn.setVisibility(vsblty);
			}
		    }
		} catch (Exception e) {
		}
	    }
	}
    }

    /**
     * getNewButtonForGridSlctd returns null when that dummy id already exists, so a cell never
     * receives two dummies.
     */
    private void insertSingleDummy(int r, int c) {
	int id;
	id = getDummyBtnID(r, c);
	Button newslctdbtn = this.getNewButtonForGridSlctd(this, id, 1, -1);
	if (newslctdbtn != null) {
	    GridLayout.LayoutParams param = (GridLayout.LayoutParams) newslctdbtn.getLayoutParams();
	    param.rowSpec = GridLayout.spec(r);
	    param.columnSpec = GridLayout.spec(c);
	    newslctdbtn.setLayoutParams(param);
	    // The new dummy follows the same rule as checkAndInsertDummies: visible only in the
	    // arrange modes.
	    if (ivMode == MODES.CKA || ivMode == MODES.PA) {
		newslctdbtn.setVisibility(View.VISIBLE);
	    } else {
		newslctdbtn.setVisibility(View.INVISIBLE);
	    }
	    gridSlctd.addView(newslctdbtn);
	}
    }

    /**
     * Selects every key with the selected-button id factor, rebuilds gridSlctd, then shows each
     * selected key pressed in gridAll.
     */
    public void selectAllButtons() {
	int pimgid;
	Button ib;

	selectAllMybuttons(Buttons.cfSlctdBtnIDFctr);
	checkAndInsertDummies();
	for (int n = 0; n < Buttons.cvMySlctdButtons.size(); n++) {
	    int pButtonID = Buttons.cvMySlctdButtons.keyAt(n);
	    ib = (Button) gridAll.findViewById(pButtonID);
	    pimgid = Buttons.btnId_btnImagePrsd.get(pButtonID);
	    ib.setBackgroundResource(pimgid);
	}
    }

    /**
     * Custom keys without saved members are skipped. A key that fails to add is dropped and the
     * loop goes on.
     */
    private void selectAllMybuttons(int idFactor) {
	int[] tmpIDs;
	for (int buttonID = Buttons.cfBtnIDStartIdx; buttonID < Buttons.cfBtnIDEndIdx; buttonID++) {
	    try {
		boolean isCmbnd = Buttons.isCustomKeyByID(buttonID);
		if (isCmbnd) {
		    tmpIDs = Buttons.getMemberIds(this, Buttons.mCurProfileName, buttonID);
		    if (tmpIDs == null) {
			continue;
		    }
		}
		Buttons.addSelectedButtonByID(this, buttonID, idFactor, 1);
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Play uses full height (factor 1.0), so gridSlctd gets cfgrd1RowCount rows.
     */
    private void setToPlayMode() {
	ivMode = MODES.PLAY;
	setScreenForMode(1.0f, 1.0f);
	updateTitle();
	setMenusForPlayMode();
	changeListener();
    }

    /**
     * The play item is titled cntlr_layout here, and playMenuClick switches PLAY to KS.
     */
    private void setMenusForPlayMode() {
	boolean isSrvrAvlbl = (HomeActivity.ivMsgAndClient != null || HomeActivity.ivMsgBTAndClient != null);
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setVisible(isSrvrAvlbl && (ivMode == MODES.PLAY && Buttons.getSelectedCount(1) > 0));
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setEnabled(ivLockMenuItem.isVisible());
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setTitle(R.string.cntlr_layout);
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setVisible(true);
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setVisible(false);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setVisible(false);
	if (ivCstmKeyMenuItem != null)
	    ivCstmKeyMenuItem.setVisible(false);
	if (ivCstmKeyNewMenuItem != null)
	    ivCstmKeyNewMenuItem.setVisible(false);
	if (ivCstmKeyDeleteMenuItem != null)
	    ivCstmKeyDeleteMenuItem.setVisible(false);
	if (ivArngBtnsMenuItem != null)
	    ivArngBtnsMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	if (ivRmvAllMenuItem != null)
	    ivRmvAllMenuItem.setVisible(false);
	if (ivSlctAllMenuItem != null)
	    ivSlctAllMenuItem.setVisible(false);
    }

    /**
     * KS also uses full height. Its screen shows only gridAll, where keys are picked.
     */
    private void setToKSMode() {
	ivMode = MODES.KS;
	setScreenForMode(1.0f, 1.0f);
	updateTitle();
	setMenusForKSMode();
	changeListener();
    }

    /**
     * In KS the play item, titled layout_play, leads back to PLAY, and the custom-key item is
     * offered.
     */
    private void setMenusForKSMode() {
	boolean isSrvrAvlbl = (HomeActivity.ivMsgAndClient != null || HomeActivity.ivMsgBTAndClient != null);
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setVisible(isSrvrAvlbl && (ivMode == MODES.PLAY && Buttons.getSelectedCount(1) > 0));
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setEnabled(ivLockMenuItem.isVisible());
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setTitle(R.string.layout_play);
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setVisible(true);
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setVisible(false);
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setVisible(false);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setVisible(false);
	if (ivCstmKeyMenuItem != null)
	    ivCstmKeyMenuItem.setVisible(true);
	if (ivCstmKeyNewMenuItem != null)
	    ivCstmKeyNewMenuItem.setVisible(false);
	if (ivCstmKeyDeleteMenuItem != null)
	    ivCstmKeyDeleteMenuItem.setVisible(false);
	if (ivArngBtnsMenuItem != null)
	    ivArngBtnsMenuItem.setVisible(false);
	if (ivRmvAllMenuItem != null)
	    ivRmvAllMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	// Select-all hides once the selected count equals the cell count, e.g. 12 keys in a 2 by 6
	// grid.
	if (ivSlctAllMenuItem != null)
	    ivSlctAllMenuItem.setVisible((Buttons.getSelectedCount(1) == (Buttons.cfgrdRowCount * Buttons.cfgrdColumnCount)) ? false : true);
    }

    /**
     * -1 joins all three hints. Otherwise the hint follows ivMode, and PLAY or CKC yield no
     * message, so no dialog opens.
     */
    public void showHintDialog(int which) {
	Resources res = getResources();
	String msg = null;
	if (which == -1) { // -1 shows all hints
	    msg = getResources().getString(R.string.html1line, res.getString(R.string.btnSlctnMsg));
	    msg += getResources().getString(R.string.html1line, res.getString(R.string.arngMsg));
	    msg += getResources().getString(R.string.html3lines, res.getString(R.string.cstmEdtMsg1), res.getString(R.string.cstmEdtMsg2), res.getString(R.string.cstmEdtMsg3));
	} else {
	    switch (ivMode) {
	    case KS:
		msg = getResources().getString(R.string.html1line, res.getString(R.string.btnSlctnMsg));
		break;
	    case CKS:
		msg = getResources().getString(R.string.html3lines, res.getString(R.string.cstmEdtMsg1), res.getString(R.string.cstmEdtMsg2), res.getString(R.string.cstmEdtMsg3));
		break;
	    case PA:
	    case CKA:
		msg = getResources().getString(R.string.html1line, res.getString(R.string.arngMsg));
		break;
	    default:
		break;
	    }
	}
	if (msg != null) {
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
	    alertDialogBuilder.setCancelable(true);
	    alertDialogBuilder.setPositiveButton(R.string.oklbl, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	    });
	    mAlertDialog = alertDialogBuilder.create();
	    mAlertDialog.setTitle(getResources().getString(R.string.infolbl));
	    // A transparent window background is set on the dialog before its HTML message is shown.
	    mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    mAlertDialog.setMessage(Html.fromHtml(msg));
	    mAlertDialog.show();
	}
    }

    /**
     * Height factor 0.8 gives gridSlctd one row. The edit menu is requested and its items then
     * take CKC's states.
     */
    public void setToCKCMode() {
	ivMode = MODES.CKC;
	setScreenForMode(1.0f, 0.8f);
	updateTitle();
	ivMenuType = 3;
	invalidateOptionsMenu();
	settoEditMode(true);
	changeListener();
    }

    /**
     * CKS uses the same 0.8 height factor but keeps the layout menu, offering only new custom key
     * and arrange.
     */
    public void setToCKSMode() {
	ivMode = MODES.CKS;
	setScreenForMode(1.0f, 0.8f);
	updateTitle();
	setMenusForCKSMode();
    }

    /**
     * The play item is hidden while in CKS.
     */
    private void setMenusForCKSMode() {
	boolean isSrvrAvlbl = (HomeActivity.ivMsgAndClient != null || HomeActivity.ivMsgBTAndClient != null);
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setVisible(isSrvrAvlbl && (ivMode == MODES.PLAY && Buttons.getSelectedCount(1) > 0));
	if (ivLockMenuItem != null)
	    ivLockMenuItem.setEnabled(ivLockMenuItem.isVisible());
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setVisible(false);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setVisible(false);
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setVisible(false);
	if (ivCstmKeyMenuItem != null)
	    ivCstmKeyMenuItem.setVisible(false);
	if (ivCstmKeyNewMenuItem != null)
	    ivCstmKeyNewMenuItem.setVisible(true);
	if (ivCstmKeyDeleteMenuItem != null)
	    ivCstmKeyDeleteMenuItem.setVisible(false);
	if (ivArngBtnsMenuItem != null)
	    ivArngBtnsMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	if (ivRmvAllMenuItem != null)
	    ivRmvAllMenuItem.setVisible(false);
	if (ivSlctAllMenuItem != null)
	    ivSlctAllMenuItem.setVisible(false);
    }

    /**
     * Stores the laid-out X and Y of each selected button as its original position. Dummies have
     * no selected entry and are skipped.
     */
    private void updateXYAfterResize() {
	Button btn;
	MyButton mybtn;
	for (int i = 0; i < gridSlctd.getChildCount(); i++) {
	    if (gridSlctd.getChildAt(i) instanceof Button) {
		btn = (Button) gridSlctd.getChildAt(i);
		// Child ids divided by cfSlctdBtnIDFctr give the key id used in cvMySlctdButtons.
		mybtn = Buttons.cvMySlctdButtons.get(btn.getId() / Buttons.cfSlctdBtnIDFctr);
		if (mybtn != null) {
		    int curX = (int) btn.getX();
		    int curY = (int) btn.getY();
		    mybtn.setPositionOrgXY(curX, curY);
		}
	    }
	}
    }

    /**
     * Runs 300 ms after the cell resize, which itself runs 400 ms after resizeGrids, so positions
     * are read about 700 ms after the resize began.
     */
    private void startUpdateXYAfterResize() {
	final int pDelay = 300;
	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
		updateXYAfterResize();
	    }
	}, pDelay);
    }

    // ///////Menu Item Listeners////////
    //
    public void helpMenuClick() {
	showHintDialog(-1);
    }

    /**
     * In PLAY, disables the items that leave or change the play screen until a later
     * setMenuEnabled call enables them again.
     */
    public void lockMenuClick() {
	if (ivMode == MODES.PLAY) {
	    if (ivHelpMenu != null) {
		ivHelpMenu.setEnabled(false);
	    }
	    if (ivLockMenuItem != null) {
		ivLockMenuItem.setEnabled(false);
	    }
	    if (ivProfileMenuItem != null) {
		ivProfileMenuItem.setEnabled(false);
	    }
	    if (ivPlayMenuItem != null) {
		ivPlayMenuItem.setEnabled(false);
	    }
	    if (ivArngBtnsMenuItem != null) {
		ivArngBtnsMenuItem.setEnabled(false);
	    }
	    if (ivConnectMenuItem != null) {
		ivConnectMenuItem.setEnabled(false);
	    }
	}
    }

    /**
     * Shows the popup built by the most recent preparePopupWindow.
     */
    public void profileMenuClick() {
	listPopupWindow.show();
    }

    /**
     * Switches between PLAY and KS: any mode other than PLAY goes to PLAY.
     */
    public void playMenuClick() {
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
	if (ivMode != MODES.PLAY) {
	    ivMode = MODES.PLAY;
	} else {
	    ivMode = MODES.KS;
	}
	changeMenusForMode();
    }

    /**
     * Saves per mode. In CKC a free key id and at least 2 selected keys are needed; failing those
     * shows a toast and the mode is still left.
     */
    public void saveMenuClick() {
	switch (ivMode) {
	case CKA:
	    saveInCKAMode();
	    break;
	case CKC:
	    if (ivNewCstmKeyID != -1) {
		int slctdCount = Buttons.getSelectedCount(1);
		if (slctdCount < 2) {
		    Toast.makeText(mContext, "Select MIN 2 Keys.", Toast.LENGTH_LONG).show();
		} else {
		    saveInCKCMode();
		}
	    } else {
		Toast.makeText(mContext, "Custom Keys Limit [" + Buttons.cfCstmKeysTotalLimit + "] exceeded", Toast.LENGTH_LONG).show();
	    }
	    break;
	case KS:
	    saveInKSMode();
	    break;
	case PA:
	    saveInPAMode();
	    break;
	default:
	    break;
	}
	// After saving, PA and KS go to PLAY. CKC and CKA clear the selection and go to CKS.
	ivMenuType = 1;
	invalidateOptionsMenu();
	if (ivMode == MODES.PLAY || ivMode == MODES.PA || ivMode == MODES.KS) {
	    ivMode = MODES.PLAY;
	} else if (ivMode == MODES.CKC || ivMode == MODES.CKA) {
	    clearAll();
	    ivMode = MODES.CKS;
	} else if (ivMode == MODES.CKS) {
	    clearAll();
	}
	ivNewCstmKeyID = -1;
	adjustGridAllDisplayForMode(ivNewCstmKeyID);
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
	changeMenusForMode();
    }

    /**
     * Cancel acts as Back: it steps back one mode and drops unsaved edits.
     */
    public void cancelMenuClick() {
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
	mContext.onBackPressed();
    }

    /**
     * The mode changes first, so arrangeButtons gives the buttons the drag listener.
     */
    public void arrangeMenuClick() {
	settoArrangeMode();
	arrangeButtons();
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
    }

    /**
     * Clears the selection, enters CKS and shows the saved custom keys, with dummies hidden.
     */
    public void customKeyMenuClick() {
	ivNewCstmKeyID = -1;
	clearAll();
	setToCKSMode();
	adjustGridAllDisplayForMode(ivNewCstmKeyID);
	setVisibilityForDummies(View.INVISIBLE);
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
    }

    public void customKeyNewMenuClick() {
	// -1 means every custom-key slot is taken. ivIsCKCNew keeps the delete item hidden while
	// creating.
	ivNewCstmKeyID = Buttons.getFreeCmbndKeyBtnID();
	if (ivNewCstmKeyID != -1) {
	    ivIsCKCNew = true;
	    clearAll();
	    setToCKCMode();
	    adjustGridAllDisplayForMode(ivNewCstmKeyID);
	} else {
	    Toast.makeText(mContext, "Custom Keys Limit [" + Buttons.cfCstmKeysTotalLimit + "] exceeded", Toast.LENGTH_LONG).show();
	}
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
    }

    /**
     * Deletes the key in ivNewCstmKeyID, then clears the selection and returns to the layout menu
     * in the current mode.
     */
    public void customKeyDeleteMenuClick() {
	dealCustomKeyDelete(ivNewCstmKeyID);
	ivNewCstmKeyID = -1;
	clearAll();
	adjustGridAllDisplayForMode(ivNewCstmKeyID);
	ivMenuType = 1;
	invalidateOptionsMenu();
	setProgressBarIndeterminateVisibility(false);
	ControllerLayoutActivity.this.setMenuEnabled(true);
	changeMenusForMode();
    }

    /**
     * An exception skips the menu enable, leaving the spinner on and the items disabled.
     */
    private void removeAllMenuClick() {
	try {
	    removeAllButtons();
	    settoEditMode(false);
	    setProgressBarIndeterminateVisibility(false);
	    ControllerLayoutActivity.this.setMenuEnabled(true);
	} catch (Exception e) {
	}
    }

    /**
     * As with remove-all, an exception leaves the spinner and the disabled menu in place.
     */
    public void selectAllMenuClick() {
	try {
	    selectAllButtons();
	    settoEditMode(false);
	    setProgressBarIndeterminateVisibility(false);
	    ControllerLayoutActivity.this.setMenuEnabled(true);
	} catch (Exception e) {
	}
    }

    private boolean connectMenuClick(MenuItem pMenuItem) {
	String cnctMnuTtl = ivConnectMenuItem.getTitle().toString();
	Intent data = new Intent();
	if (getResources().getString(R.string.disconnect).equalsIgnoreCase(cnctMnuTtl)) {
	    data.putExtra("todo", "disconnect");
	} else {
	    data.putExtra("todo", "nothing");
	}
	setResult(RESULT_OK, data);
	super.onBackPressed();
	return true;
    }

    /**
     * Saves the selection as custom key ivNewCstmKeyID, marks its slot occupied in Buttons and
     * shows the returned label.
     */
    public void saveInCKCMode() {
	String btnLbl = Buttons.saveToPrefCustomKey(mContext, Buttons.mCurProfileName, ivNewCstmKeyID, -1, -1, 1);
	Buttons.setCmbndKeyOccupied(ivNewCstmKeyID);
	Toast.makeText(mContext, "Custom Key " + btnLbl + " Saved", Toast.LENGTH_LONG).show();
    }

    /**
     * Reloading the saved layout drops unsaved edits before the grids are rebuilt. Only PLAY and
     * KS get their screen set here.
     */
    private void resetFromCKCTo(MODES mode) {
	ivNewCstmKeyID = -1;
	ivMode = mode;
	Buttons.loadLayoutFromPref(this, Buttons.mCurProfileName);
	adjustGridAllDisplayForMode(ivNewCstmKeyID);
	checkAndInsertDummies();
	if (ivMode == MODES.PLAY) {
	    setToPlayMode();
	} else if (ivMode == MODES.KS) {
	    setToKSMode();
	}
    }

    /**
     * Reloads the saved layout, as a reopen does, so a custom key selected here sends its members.
     */
    private void saveInKSMode() {
	Buttons.saveLayoutToPref(this, Buttons.mCurProfileName, 1);
	Buttons.loadLayoutFromPref(this, Buttons.mCurProfileName);
	// gridSlctd is rebuilt from the positions just reloaded.
	checkAndInsertDummies();
    }

    /**
     * Dummies hide after saving, as the next mode is PLAY.
     */
    private void saveInPAMode() {
	Buttons.saveLayoutToPref(this, Buttons.mCurProfileName, 1);
	setVisibilityForDummies(View.INVISIBLE);
    }

    /**
     * Saves like saveInCKCMode, but after an arrange step.
     */
    private void saveInCKAMode() {
	String btnLbl = Buttons.saveToPrefCustomKey(this, Buttons.mCurProfileName, ivNewCstmKeyID, -1, -1, 1);
	Buttons.setCmbndKeyOccupied(ivNewCstmKeyID);
	Toast.makeText(this, "Custom Key " + btnLbl + " Saved", Toast.LENGTH_LONG).show();
    }

    /**
     * Switches to the edit menu and shows Save and Cancel. mkArngVsbl, true only in CKC, also
     * shows arrange and, for an existing key, delete.
     */
    private void settoEditMode(boolean mkArngVsbl) {
	// The rebuild is requested only on a real switch. onCreateOptionsMenu then reapplies these
	// states to the new items.
	if (ivMenuType != 3) {
	    ivMenuType = 3;
	    invalidateOptionsMenu();
	}
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setVisible(mkArngVsbl && Buttons.getSelectedCount(1) > 0);
	if (ivEditArngBtnsMenuItem != null)
	    ivEditArngBtnsMenuItem.setEnabled(ivEditArngBtnsMenuItem.isVisible());
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setVisible(true);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setVisible(true);
	if (ivSaveMenuItem != null)
	    ivSaveMenuItem.setEnabled(true);
	if (ivCancelMenuItem != null)
	    ivCancelMenuItem.setEnabled(true);
	if (ivPlayMenuItem != null)
	    ivPlayMenuItem.setVisible(false);
	if (ivCstmKeyMenuItem != null)
	    ivCstmKeyMenuItem.setVisible(false);
	if (ivCstmKeyNewMenuItem != null)
	    ivCstmKeyNewMenuItem.setVisible(false);
	// Delete is offered only while editing an existing custom key, never while creating a new one.
	if (ivCstmKeyDeleteMenuItem != null)
	    ivCstmKeyDeleteMenuItem.setVisible(mkArngVsbl && (!ivIsCKCNew));
	if (ivArngBtnsMenuItem != null)
	    ivArngBtnsMenuItem.setVisible(mkArngVsbl && Buttons.getSelectedCount(1) > 0);
	if (ivRmvAllMenuItem != null)
	    ivRmvAllMenuItem.setVisible(Buttons.getSelectedCount(1) > 0);
	if (ivSlctAllMenuItem != null)
	    ivSlctAllMenuItem.setVisible((Buttons.getSelectedCount(1) == (Buttons.cfgrdRowCount * Buttons.cfgrdColumnCount)) ? false : true);
    }

    /**
     * Marks every cell empty and puts a dummy in each. Cells that already hold a dummy are skipped
     * by insertSingleDummy.
     */
    private void fillMissedCellsWithDummies() {
	for (int r = 0; r < Buttons.cfgrdRowCount; r++) {
	    for (int c = 0; c < Buttons.cfgrdColumnCount; c++) {
		try {
		    if (Buttons.cvgridPositions[r][c] != 0) {
			Buttons.cvgridPositions[r][c] = 0;
		    }
		    insertSingleDummy(r, c);
		} catch (Exception e) {
		}
	    }
	}
    }

    /**
     * Empties gridSlctd, marks every selected key TOCANCEL, frees its cell and puts back its
     * normal gridAll image, then refills the grid with dummies.
     */
    private void removeAllButtons() {
	gridSlctd.removeAllViews();
	for (int n = 0; n < Buttons.cvMySlctdButtons.size(); n++) {
	    int pButtonID = Buttons.cvMySlctdButtons.keyAt(n);
	    MyButton mybtn = Buttons.cvMySlctdButtons.get(pButtonID);
	    // The key is only marked here; saving or cleaning unsaved keys in Buttons acts on the
	    // mark.
	    mybtn.ivBtnState = Buttons.BUTTONSTATES.TOCANCEL;
	    Buttons.cvgridPositions[mybtn.getMdfydRow()][mybtn.getMdfydCol()] = 0;
	    Button ib = (Button) gridAll.findViewById(pButtonID);
	    int imgid = Buttons.btnId_btnImage.get(pButtonID);
	    ib.setBackgroundResource(imgid);
	}
	fillMissedCellsWithDummies();
    }

    /**
     * Drops the unsaved selection in Buttons, then rebuilds gridSlctd with its dummies hidden.
     */
    private void clearUnSaved() {
	Buttons.cleanUnsaved(1);
	checkDummies();
    }

    /**
     * Dummies are hidden after the rebuild, since they show only in the arrange modes.
     */
    private void checkDummies() {
	checkAndInsertDummies();
	setVisibilityForDummies(View.INVISIBLE);
    }

    /**
     * Drops the whole selection in Buttons, unsaved or not.
     */
    private void clearAll() {
	Buttons.cleanAll();
	checkDummies();
    }

    /**
     * Selects each member key of a custom key; without saved members nothing happens.
     */
    private void addSelectedButtonMmbrsByID(int pButtonID) {
	try {
	    int[] tmpIDs = Buttons.getMemberIds(this, Buttons.mCurProfileName, pButtonID);
	    if (tmpIDs != null) {
		for (int i = 0; i < tmpIDs.length; i++) {
		    int tmpButtonID = tmpIDs[i];
		    addSelectedButtonByID(tmpButtonID);
		}
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Deselects each member key of a custom key.
     */
    private void removeSelectedButtonMmbrsByID(int pButtonID) {
	try {
	    int[] tmpIDs = Buttons.getMemberIds(this, Buttons.mCurProfileName, pButtonID);
	    if (tmpIDs != null) {
		for (int i = 0; i < tmpIDs.length; i++) {
		    int tmpButtonID = tmpIDs[i];
		    removeSelectedButtonByID(tmpButtonID);
		}
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Buttons returns the MyButton it selected, or null, in which case nothing is placed.
     */
    private void addSelectedButtonByID(int pButtonID) {
	try {
	    MyButton mybtn = Buttons.addSelectedButtonByID(this, pButtonID, Buttons.cfSlctdBtnIDFctr, 1);
	    if (mybtn != null) {
		addToSelectedLayout(pButtonID, mybtn);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Puts the button at its original row and column. It is added only when that cell holds a
     * dummy, which it replaces; otherwise it is not added.
     */
    private void addToSelectedLayout(int pButtonID, MyButton mybtn) {
	int r = mybtn.getOrgRow();
	int c = mybtn.getOrgCol();
	Button newslctdbtn = this.getNewButtonForGridSlctd(this, pButtonID, Buttons.cfSlctdBtnIDFctr, 2);
	if (newslctdbtn != null) {
	    GridLayout.LayoutParams param = (GridLayout.LayoutParams) newslctdbtn.getLayoutParams();
	    param.rowSpec = GridLayout.spec(r);
	    param.columnSpec = GridLayout.spec(c);
	    newslctdbtn.setLayoutParams(param);
	    // Dummy id for the target cell.
	    int id = getDummyBtnID(r, c); // dummy btn at current cell
	    Button dummyInCurCell = (Button) gridSlctd.findViewById(id);
	    if (dummyInCurCell != null) {
		gridSlctd.removeView(dummyInCurCell);
		gridSlctd.addView(newslctdbtn);
	    }
	    newslctdbtn.setOnClickListener(ivClkLstnrRmvSlctd);
	}
    }

    /**
     * Gives each cell its own id. With 6 columns, row 1, column 2 gives cfDummyBtnID + 8. Ids stay
     * unique only while c is below the column count.
     */
    private int getDummyBtnID(int r, int c) {
	return (Buttons.cfDummyBtnID + (Buttons.cfgrdColumnCount * r) + c);
    }

    /**
     * Returns null when a button with that id already exists, when the property copy reports no
     * matching MyButton, or when building fails.
     */
    public Button getNewButtonForGridSlctd(Context pContext, int pButtonID, int idFactor, int cpypropfrom) {
	Button newbtn = null;
	Button slctdBtn = (Button) gridSlctd.findViewById(pButtonID * idFactor);
	if (slctdBtn == null) {
	    try {
		newbtn = new Button(pContext);
		newbtn.setId(pButtonID * idFactor);
		boolean isMybtnExst = true;
		// A cpypropfrom of 0 or less, used for dummies, skips the copy and keeps the new button.
		if (cpypropfrom > 0) {
		    isMybtnExst = Buttons.copyButtonProperties(newbtn, idFactor, cpypropfrom);
		}
		if (!isMybtnExst) {
		    newbtn = null;
		} else {
		    newbtn.setX(0);
		    newbtn.setY(0);
		    // Dummies have no params yet, so they get new GridLayout params before the cell size
		    // and margins are applied.
		    if (newbtn.getLayoutParams() == null) {
			newbtn.setLayoutParams(new GridLayout.LayoutParams());
		    }
		    GridLayout.LayoutParams param = (GridLayout.LayoutParams) newbtn.getLayoutParams();
		    param.leftMargin = GCLM;
		    param.topMargin = GCTM;
		    param.rightMargin = GCRM;
		    param.bottomMargin = GCBM;
		    param.width = GCW;
		    param.height = GCH;
		    param.setGravity(Gravity.CENTER);
		    newbtn.setLayoutParams(param);
		    newbtn.setLongClickable(false);
		}
	    } catch (Exception e) {
	    }
	}
	return newbtn;
    }

    /**
     * Acts on ACTION_DOWN only, toggling a gridAll key by its ivIsSlctdInGrid flag. In CKS or CKC
     * a custom key selects all its members and opens that key in CKC.
     */
    protected boolean dealSelectDeSelect(View v, MotionEvent event) {
	boolean isCmbnd;
	int pimgid;
	int imgid;
	boolean isErr;
	MyButton mybtn;
	boolean isSlctdInGrid;
	int tmpimgid;
	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    setProgressBarIndeterminateVisibility(true);
	    int pButtonID = v.getId() / Buttons.cfBtnIDFctr;
	    isCmbnd = Buttons.isCustomKeyByID(pButtonID);
	    mybtn = Buttons.cvMyButtons.get(pButtonID);
	    // A missing MyButton counts as not selected.
	    isSlctdInGrid = (mybtn != null && mybtn.ivIsSlctdInGrid);
	    pimgid = Buttons.btnId_btnImagePrsd.get(pButtonID);
	    imgid = Buttons.btnId_btnImage.get(pButtonID);
	    isErr = false;
	    if (!isSlctdInGrid) { // select button
		// In CKC, a new selection beyond Buttons' per-key limit is refused with a toast.
		if (ivMode == MODES.CKC && Buttons.isMaxLimitPerCK()) {
		    Toast.makeText(this, "Maximum 4 buttons only", Toast.LENGTH_LONG).show();
		    setProgressBarIndeterminateVisibility(false);
		    return true;
		}
		tmpimgid = pimgid;
		try {
		    // Opening an existing custom key makes it the key being edited and clears ivIsCKCNew,
		    // so delete is offered.
		    if (isCmbnd && (ivMode == MODES.CKS || ivMode == MODES.CKC)) {
			addSelectedButtonMmbrsByID(pButtonID);
			ivNewCstmKeyID = pButtonID;
			ivIsCKCNew = false;
			ivMode = MODES.CKC;
			adjustGridAllDisplayForMode(ivNewCstmKeyID);
		    } else {
			addSelectedButtonByID(pButtonID);
		    }
		} catch (Exception e) {
		    Toast.makeText(this, "Can not Select", Toast.LENGTH_LONG).show();
		    isErr = true;
		}
	    } else { // deselect button
		tmpimgid = imgid;
		try {
		    if (isCmbnd && (ivMode == MODES.CKS || ivMode == MODES.CKC)) {
			removeSelectedButtonMmbrsByID(pButtonID);
		    } else {
			removeSelectedButtonByID(pButtonID);
		    }
		} catch (Exception e) {
		    Toast.makeText(this, "Can not Deselect", Toast.LENGTH_LONG).show();
		    isErr = true;
		}
	    }
	    if (!isErr) {
		// On failure the image and ivIsSlctdInGrid stay unchanged, so they still match Buttons.
		settoEditMode(ivMode == MODES.CKC);
		v.setBackgroundResource(tmpimgid);
		mybtn.ivIsSlctdInGrid = !mybtn.ivIsSlctdInGrid;
	    }
	    setProgressBarIndeterminateVisibility(false);
	}
	return true;
    }

    // ////////////////////////////////////////////////////////////////////////
    // /Custom Button Deletion Processing
    protected void dealCustomKeyDelete(int pButtonID) {
	// The label is read first, so the failure toast can still name the key.
	MyButton mybtn = Buttons.cvMyButtons.get(pButtonID);
	String btnLbl = mybtn.getLabel();
	try {
	    Buttons.removeSelectedCustomButtonByID(this, Buttons.mCurProfileName, pButtonID, 1);
	    Button ib = (Button) gridAll.findViewById(pButtonID);
	    if (ib != null)
		ib.setVisibility(View.INVISIBLE);
	    // The label is read again after deletion for the success toast.
	    mybtn = Buttons.cvMyButtons.get(pButtonID);
	    btnLbl = mybtn.getLabel();
	    Toast.makeText(mContext, "Custom Key " + btnLbl + " Deleted", Toast.LENGTH_LONG).show();
	    // After deletion, returns to the custom-key screen.
	    customKeyMenuClick();
	} catch (Exception e) {
	    Toast.makeText(mContext, "Can not delete Custom Key " + btnLbl, Toast.LENGTH_LONG).show();
	}
    }

    /**
     * Removes a key tapped in gridSlctd, puts back its normal gridAll image and refreshes the edit
     * menu for the current mode.
     */
    private void removeClickedButton(int pButtonID) {
	removeSelectedButtonByID(pButtonID);
	Button ib = (Button) gridAll.findViewById(pButtonID * Buttons.cfBtnIDFctr);
	int imgid = Buttons.btnId_btnImage.get(pButtonID);
	ib.setBackgroundResource(imgid);
	// The all-keys button shows it deselected, so its next tap selects it again.
	Buttons.cvMyButtons.get(pButtonID).ivIsSlctdInGrid = false;
	settoEditMode(ivMode == MODES.CKC);
    }

    /**
     * The cell is read from cvMySlctdButtons before Buttons.removeSelectedButtonByID runs, and a
     * dummy is put there. Errors are dropped.
     */
    private void removeSelectedButtonByID(int pButtonID) {
	try {
	    Button slctdBtn = (Button) gridSlctd.findViewById(pButtonID * Buttons.cfSlctdBtnIDFctr);
	    gridSlctd.removeView(slctdBtn);
	    MyButton mybtn = Buttons.cvMySlctdButtons.get(pButtonID);
	    // The cell the key was last moved to gets the dummy.
	    this.insertSingleDummy(mybtn.getMdfydRow(), mybtn.getMdfydCol());
	    Buttons.removeSelectedButtonByID(this, pButtonID, 1);
	} catch (Exception e) {
	}
    }

    // ////////////////////////////////////////////////////////////////////
    // / Drag the Selected Button
    protected boolean dragTheButton(View v, MotionEvent event) {
	// Moves a selected button under the finger and, on release, snaps it into a free cell or back
	// to its old one. Every event except ACTION_UP shows the pressed image.
	int orgx;
	int orgy;
	int fnlx;
	int fnly;
	int keybtnid;
	int hDelta;
	int actH;
	int r, c, rp, cp;
	int offsetX, offsetY;
	int pimgid;
	int imgid;
	KeyTag keyTag;

	// ACTION_CANCEL is ignored, so a cancelled drag leaves the button where it was last put.
	if (event.getAction() != MotionEvent.ACTION_CANCEL) {
	    if (v.getTag() instanceof KeyTag) {
		keyTag = (KeyTag) v.getTag();
		keybtnid = keyTag.btnID;
		int pButtonID = v.getId() / Buttons.cfSlctdBtnIDFctr;
		// The pressed image shows for the whole drag, and ACTION_UP puts back the normal one.
		if (event.getAction() != MotionEvent.ACTION_UP) {
		    pimgid = Buttons.btnId_btnImagePrsd.get(pButtonID);
		    v.setBackgroundResource(pimgid);
		}
		// ACTION_DOWN stores the start bounds and offsets and computes the slack GCWR and GCHR.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    Rect tmp = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		    ivBtnRects.put(keybtnid, tmp);
		    // set layout margins and scroller offsets
		    ivgrdSlctXOffset = this.ivIsSplitScreen ? (int) gridSlctd.getX() : 0;
		    // GCWR is the horizontal space left over. With a 1080 px screen, offset 0, 6 columns
		    // and cells of 100 plus 10 margins, it is 1080 - 6 * 120 = 360.
		    ivgrdSlctYOffset = this.ivIsSplitScreen ? (int) gridSlctd.getY() : 0;
		    // Determine Task Bar offset, if not split screen
		    hDelta = Buttons.actionBarHeight + (Buttons.isStatusBarOnTop ? Buttons.statusBarHeight : 0);
		    // actual height, minus Task Bar and Action Bar
		    actH = Buttons.ivScreenHeight - hDelta;
		    // set right margin = blank space left to right
		    GCWR = Buttons.ivScreenWidth - ivgrdSlctXOffset - (Buttons.cfgrdColumnCount * (GCW + GCRM + GCLM));
		    // Each grid's height is rows times cell pitch. GCHR is what remains of the usable
		    // height, or 0 when gridSlctd starts at the top or just below gridAll.
		    int grid1H = Buttons.cfgrd1RowCount * (GCH + GCTM + GCBM); // gridAll grid.
		    int grid2H = Buttons.cfgrdRowCount * (GCH + GCTM + GCBM); // gridSlctd grid.
		    // set bottom margin = blank space top to bottom - task
		    // bar height
		    GCHR = actH - (grid1H + grid2H);
		    // slider between girdAll and gridSlctd (split screen will
		    // have
		    // 2 * GCH)
		    if (ivgrdSlctYOffset == 0 || ivgrdSlctYOffset == grid1H) {
			// The vertical slack is dropped in these two layouts.
			GCHR = 0;
		    }
		} else {
		    // Raw screen coordinates are moved into gridSlctd's frame by taking off the bar
		    // heights and the grid offset. Negative results are made positive.
		    orgx = (int) event.getRawX();
		    orgy = (int) event.getRawY();
		    // get the y offset from top of window to top of relativelayout - on touch
		    // can be used as origin
		    orgy -= (Buttons.actionBarHeight + (Buttons.isStatusBarOnTop ? Buttons.statusBarHeight : 0));
		    // calculate final position of view, based on where
		    // gridSlctd starts in x and y axis
		    fnlx = orgx - ivgrdSlctXOffset;
		    // Negative offsets are turned into positive distances, so rows and columns below stay
		    // non-negative.
		    fnlx = fnlx < 0 ? -fnlx : fnlx;
		    fnly = orgy - ivgrdSlctYOffset;
		    fnly = fnly < 0 ? -fnly : fnly;
		    // this check is to avoid record for every little move
		    Rect tmp = ivBtnRects.get(keybtnid);
		    // Moves inside the start bounds are ignored. Once outside, the button is centred on
		    // the finger.
		    if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (tmp != null && !tmp.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
			    // to allow touch anywhere but follow
			    // touch as center - adjust x and y can be
			    // used
			    fnlx = fnlx - (v.getWidth() / 2);
			    fnly = fnly - (v.getHeight() / 2);
			    // change positioning
			    v.setX(fnlx);
			    v.setY(fnly);
			}
		    }
		    // Snaps to the cell under the finger. With a pitch of 100, fnly 250 gives row 2 and y
		    // 200; then GCWR and GCHR are added.
		    if (event.getAction() == MotionEvent.ACTION_UP) {
			ivBtnRects.remove(keybtnid);
			r = fnly / (GCH + GCTM + GCBM);
			c = fnlx / (GCW + GCLM + GCRM);
			fnly = r * (GCH + GCTM + GCBM);
			fnlx = c * (GCW + GCLM + GCRM);
			fnlx += GCWR;
			fnly += GCHR;
			v.setX(fnlx);
			v.setY(fnly);
			// Previous cell, kept so a dummy can be put back there.
			MyButton bp = Buttons.cvMySlctdButtons.get(pButtonID);
			rp = bp.getMdfydRow(); // previous row
			cp = bp.getMdfydCol(); // previous col
			int id = getDummyBtnID(r, c); // dummy btn id at current pos
			Button dummyInCurCell = (Button) gridSlctd.findViewById(id); // dummy btn at current cell
			// A dummy in the target cell means it is free: the dummy moves to the old cell and
			// Buttons records the new cell and position.
			if (dummyInCurCell != null) { // if exists change position .. place else keep where it is placed.
			    gridSlctd.removeView(dummyInCurCell); // remove dummy
			    Buttons.cvgridPositions[rp][cp] = 0;
			    insertSingleDummy(rp, cp); // insertDummyAtPrevPos
			    Buttons.updatePositionMdfydRC(pButtonID, r, c, 1); // update in Buttons.cvMySlctdButtons
			    Buttons.updatePositionMdfydXY(pButtonID, fnlx, fnly, 1);
			} else {
			    // place it where it was
			    offsetX = GCWR + (GCW + GCLM + GCRM) * cp + GCLM;
			    // An occupied target sends the button back to its previous cell, margins included.
			    offsetY = GCHR + (GCH + GCTM + GCBM) * rp + GCTM;
			    v.setX(offsetX);
			    v.setY(offsetY);
			}
			imgid = Buttons.btnId_btnImage.get(pButtonID);
			v.setBackgroundResource(imgid);
		    }
		}
	    }
	}
	return true;
    }

    // /////////////////////////////////
    // / Button Press Process
    protected boolean generateKeyEvents(View v, MotionEvent event) {
	// Sends key messages for a play button only while the current connection's client exists, and
	// returns that connection state.
	boolean isSnsrKey;
	// Same connection test as registerSensor: the client must match ivCnctType.
	boolean isok = (HomeActivity.ivCnctType == 1 && HomeActivity.ivMsgAndClient != null) || (HomeActivity.ivCnctType == 2 && HomeActivity.ivMsgBTAndClient != null);
	if (isok) {
	    isSnsrKey = isSensorKey(v);
	    KeyTag keyTag = null;
	    if (v.getTag() instanceof KeyTag) {
		keyTag = (KeyTag) v.getTag();
		if (keyTag != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
		    boolean isDown = (event.getAction() == MotionEvent.ACTION_DOWN);
		    boolean isMove = (event.getAction() == MotionEvent.ACTION_MOVE);
		    boolean isUp = (event.getAction() == MotionEvent.ACTION_UP);
		    int keybtnid = keyTag.btnID;
		    int pimgid = Buttons.btnId_btnImagePrsd.get(keybtnid);
		    int imgid = Buttons.btnId_btnImage.get(keybtnid);
		    // ACTION_DOWN shows the pressed image. The sensor key turns tilt input on or off and
		    // sends nothing.
		    if (isDown) {
			v.setBackgroundResource(pimgid);
			if (isSnsrKey) {
			    if (!mSnsrEnbld) {
				// if already enabled do nothing
				registerSensor();
			    } else {
				// disable it, release all keys
				v.setBackgroundResource(imgid);
				unregisterSensor();
			    }
			    return true;
			} else {
			    // Action 1 is a press. The button's bounds are stored so later moves can tell when
			    // the finger leaves it.
			    keyTag.action = 1; // for send new key msg arraylist
			    keyTag.rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			    ivKeyMessages.put(keybtnid, keyTag);
			}
		    } else {
			// here don't send up event if the action is due to Sensor Key.
			if (isSnsrKey) {
			    // The sensor key sends nothing on up or move, as the tap only toggled tilt input.
			    return true;
			}
			// get the compound msg
			keyTag = ivKeyMessages.get(keybtnid);
			// With no stored press, for example after a failed down, releaseModifiers sends
			// releases for Alt, Shift and Ctrl.
			if (keyTag == null) {
			    releaseModifiers(v);
			    return true;
			} else { // don't send up if it is moved out of button
			    // A move that leaves the button's bounds counts as a release.
			    if (isMove && keyTag.rect != null && !keyTag.rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
				isUp = true;
			    }
			    if (!isUp) {
				return true;
			    }
			    keyTag.action = 0; // for send key msg arraylist
			}
		    }
		    KeyMessage[] msgs = keyTag.keyMsgs;
		    // On down, each message goes out in order. A plain key also sends its releases in that
		    // order on up.
		    if (isDown || (isUp && !keyTag.isCompound && !isSnsrKey)) {
			for (int i = 0; i < msgs.length; i++) {
			    KeyMessage myMsg = msgs[i];
			    myMsg.setAction(keyTag.action);
			    myMsg.setMsgType(keyTag.type);
			    startMessageSendingTask(myMsg);
			}
		    }
		    if (isUp) {
			ivKeyMessages.remove(keybtnid);
			// A compound key's releases go out in reverse. Messages [A, B] press A then B, and
			// release B then A.
			if (keyTag.isCompound) {
			    // for send key msg release all for compound one
			    for (int i = msgs.length - 1; i >= 0; i--) {
				KeyMessage myMsg = msgs[i];
				myMsg.setAction(keyTag.action);
				myMsg.setMsgType(keyTag.type);
				startMessageSendingTask(myMsg);
			    }
			}
			v.setBackgroundResource(imgid);
		    }
		}
	    }
	}
	// false tells the listener there was no connection, though ivTchLstnrPlay returns true anyway.
	return isok;
    }

    /**
     * A button counts as the sensor key when its tag's first message carries key code 10001. A
     * missing tag, no messages, or a non-KeyTag tag gives false.
     */
    private boolean isSensorKey(View v) {
	boolean rtn = false;
	try {
	    if (v.getTag() != null) {
		KeyTag keyTag = (KeyTag) v.getTag();
		KeyMessage[] msgs = keyTag.keyMsgs;
		if (msgs == null || msgs.length == 0) {
		    rtn = false;
		} else {
		    KeyMessage tmsg = msgs[0];
		    if (tmsg != null) {
			// Only the first message is checked.
			if (tmsg.getKeyCode() == 10001) {
			    rtn = true;
			} else {
			    rtn = false;
			}
		    }
		}
	    }
	} catch (Exception e) {
	}
	return rtn;
    }

    /**
     * Only for compound keys: sends a release for left and right Alt, Shift and Ctrl, with the
     * tag's message type.
     */
    private void releaseModifiers(View v) {
	try {
	    KeyTag keyTag = (KeyTag) v.getTag();
	    if (keyTag.isCompound) {
		int msgtype = keyTag.type;
		int[] kcs = new int[] { KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT };
		// Each scan code pairs with the Android key code at the same index.
		int[] scs = new int[] { 56, 57400, 42, 54, 157, 57373 };
		for (int i = 0; i < kcs.length; i++) {
		    KeyMessage tmsg = new KeyMessage(false);
		    tmsg.setAction(0);
		    tmsg.setMsgType(msgtype);
		    tmsg.setKeyCode(kcs[i]);
		    tmsg.setScanCode(scs[i]);
		    startMessageSendingTask(tmsg);
		}
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Updates connection state on the UI thread. On loss of both clients it resets the Connect
     * item, stops sending and tilt input, resets HomeActivity's button images and steps back.
     */
    private Runnable rnbl = new Runnable() {
	@Override
	public void run() {
	    ivConnectMenuItem.setEnabled(true);
	    boolean isSrvrAvlbl = (HomeActivity.ivMsgAndClient != null || HomeActivity.ivMsgBTAndClient != null);
	    // isSrvrAvlbl is true when either client exists, whatever the connection type.
	    if (!isSrvrAvlbl) {
		ivConnectMenuItem.setTitle(getResources().getString(R.string.connect));
		if (sendMessageToServerTask != null) {
		    sendMessageToServerTask.cancel(true);
		}
		unregisterSensor();
		HomeActivity.changeButtonImages(1, 0);
		HomeActivity.changeButtonImages(2, 0);
		mContext.onBackPressed();
	    } else {
		ivConnectMenuItem.setTitle(getResources().getString(R.string.disconnect));
	    }
	    ivLockMenuItem.setVisible(isSrvrAvlbl && (ivMode == MODES.PLAY && Buttons.getSelectedCount(1) > 0));
	    // Clears the hidden box's text.
	    mEdtMsgtosrvr.setText("");
	    updateTitle();
	}
    };

    /**
     * Runs fireLRKeys on the handler with the message onSensorChanged stored.
     */
    private Runnable lrRnbl = new Runnable() {
	public void run() {
	    fireLRKeys(lrKeyMsg);
	}
    };

    /**
     * Can be called from any thread; rnbl always runs on the UI thread.
     */
    public void showStatus() {
	runOnUiThread(rnbl);
    }

    /**
     * Posts to the handler, so background tasks may call it.
     */
    public void updateUI(final String msg) {
	handler.post(new Runnable() {
	    @Override
	    public void run() {
		if (mTxtMsgFromsrvr != null) {
		    mTxtMsgFromsrvr.setText(msg);
		}
	    }
	});
    }

    /**
     * Sends the pending hardware-key message through the current connection.
     */
    protected void sendClientKeyMessage() {
	this.sendClientKeyMessage(ivMessage);
    }

    /**
     * Type 1 uses the Wi-Fi client and any other type the Bluetooth client. Exceptions, a missing
     * client included, are logged and shown through updateUI.
     */
    protected void sendClientKeyMessage(KeyMessage keyMsg) {
	String errmsg;
	if (HomeActivity.ivCnctType == 1) {
	    try {
		HomeActivity.ivMsgAndClient.sendClientKeyMessage(keyMsg);
	    } catch (Exception e) {
		errmsg = "Error while Sending to Server: ";
		Log.e(mLogTag, errmsg + e.getMessage());
		updateUI(errmsg);
	    }
	} else {
	    try {
		HomeActivity.ivMsgBTAndClient.sendClientKeyMessage(keyMsg);
	    } catch (Exception e) {
		errmsg = "Error while Sending to Server: ";
		Log.e(mLogTag, errmsg + e.getMessage());
		updateUI(errmsg);
	    }
	}
    }

    /**
     * Stores the message in ivMessage, then injects a down and up of its key code through
     * Instrumentation. Errors go to Debug.e.
     */
    protected void triggerKeyEvents(KeyMessage pMessage) {
	try {
	    this.ivMessage = pMessage;
	    // The synchronous injection runs inside the background task, off the UI thread.
	    Instrumentation ins = new Instrumentation();
	    ins.sendKeyDownUpSync(ivMessage.getKeyCode());
	} catch (Exception e) {
	    Debug.e(e);
	}
    }

    /**
     * Handles one KeyMessage per execute: it sets continuous mode, then triggers the key event.
     * Errors are logged and reported through updateUI.
     */
    protected class SendMessageToServerTask extends AsyncTask<KeyMessage, Void, Void> {
	@Override
	protected Void doInBackground(KeyMessage... messages) {
	    try {
		KeyMessage message = messages[0];
		String errmsg;
		try {
		    // Every task applies the same continuous mode before the key event.
		    message.setContMode(DEFAULT_CONT_MODE_GEN);
		    triggerKeyEvents(message);
		} catch (Exception e) {
		    errmsg = "Error in Server Connection creation: ";
		    Log.e(mLogTag, errmsg + e.getMessage());
		    updateUI(errmsg);
		}
	    } catch (Exception e) {
		String errmsg = "Error in Server Connection creation: ";
		Log.e(mLogTag, errmsg + e.getMessage());
		updateUI(errmsg);
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void justEyeCandy) {
	    super.onPostExecute(justEyeCandy);
	}
    }

    private void startMessageSendingTask(KeyMessage myMsg) {
	// The task gets a copy: a release that overwrites the shared message's action before the task
	// runs must not turn a queued press into a release.
	KeyMessage msgCopy = new KeyMessage(myMsg.getMsgType(), myMsg.getBtnID(), myMsg.getKeyCode(), myMsg.getScanCode(), myMsg.getAction(), myMsg.isDirectKey());
	// A new task on each call; the field keeps only the latest for cancelling.
	sendMessageToServerTask = new SendMessageToServerTask();
	sendMessageToServerTask.execute(new KeyMessage[] { msgCopy });
    }

    /**
     * Back and Menu are consumed unsent. A message is built only when none is pending, so a repeat
     * while held refreshes the character and sends again.
     */
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
	    return true;
	}
	if (ivMessage == null) {
	    ivMessage = new KeyMessage(true);
	    ivMessage.setAction(1);
	    ivMessage.setKeyCode(keyCode);
	    ivMessage.setContMode(DEFAULT_CONT_MODE_GEN);
	}
	ivMessage.setUnicodeChar(event.getUnicodeChar());
	// Only a pending press, with action 1, is sent on key down.
	if (ivMessage.getAction() == 1) {
	    sendClientKeyMessage();
	}
	return true;
    }

    /**
     * TextView takes Esc before its KeyListener and clears the hidden box's focus, so Esc is handed
     * to this KeyListener here, as every other key reaches it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE && mEdtMsgtosrvr != null && mEdtMsgtosrvr.hasFocus()) {
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
		return onKeyDown(mEdtMsgtosrvr, mEdtMsgtosrvr.getText(), event.getKeyCode(), event);
	    }
	    return onKeyUp(mEdtMsgtosrvr, mEdtMsgtosrvr.getText(), event.getKeyCode(), event);
	}
	// All other keys take the normal dispatch path.
	return super.dispatchKeyEvent(event);
    }

    /**
     * Returning false leaves multi-key events to the default handling.
     */
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
	return false;
    }

    /**
     * Back on key up steps back a mode, and Menu is swallowed. Other keys send their release and
     * clear ivMessage, so the next press builds a new one.
     */
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
		mContext.onBackPressed();
	    }
	    return true;
	}
	// A key up with no key down seen yet gets a new release message.
	if (ivMessage == null) {
	    ivMessage = new KeyMessage(true);
	    ivMessage.setAction(0);
	    ivMessage.setKeyCode(keyCode);
	}
	// A hardware key's message comes from onKeyDown with action 1; its key up is the release.
	if (ivMessage.isDirectKey()) {
	    ivMessage.setAction(0);
	}
	ivMessage.setUnicodeChar(event.getUnicodeChar());
	if (ivMessage.getAction() == 0) {
	    sendClientKeyMessage();
	}
	// Cleared even when nothing was sent, so each key down starts afresh.
	ivMessage = null;
	return true;
    }

    /**
     * No meta-key state is kept, so there is nothing to clear.
     */
    public void clearMetaKeyState(View view, Editable content, int states) {
    }

    /**
     * The hidden box takes raw key events rather than text input.
     */
    public int getInputType() {
	return InputType.TYPE_NULL;
    }

    /**
     * The position indexes the same array that backs the popup's adapter. The chosen profile
     * always opens in PLAY.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	listPopupWindow.dismiss();
	String prflName = Buttons.cvProfilesExceptCurrent[position];
	MODES togo = MODES.PLAY;
	this.startChangingProfile(prflName, togo);
    }

    // ///////////////////////////////////////////////////////////////////
    // / Sensor Processing
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Samples tilt at most once per mSnsrMntrInterval and turns it into one arrow event per
     * reading, checked in the order up, down, left, right. A later match overrides an earlier one.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
	long diff;
	// curTime is reused below as the reference for the left and right skip times.
	curTime = System.currentTimeMillis();
	diff = curTime - lastMntrTime;
	if (diff >= mSnsrMntrInterval) {
	    float x = event.values[0];
	    float y = event.values[1];
	    String msg = "";
	    msg = msg + "X: " + x;
	    msg = msg + " : Y : " + y;
	    Debug.d(msg);

	    // final, so the posted runnable can hand it on.
	    final KeyMessage keyMsg = new KeyMessage(false);

	    boolean isok = true;
	    keyMsg.setMsgType(1);

	    // Reset per reading; if it stays UNDEFINED, only the interval restarts.
	    msnsrWhatevent = SNSRKEYEVENTS.UNDEFINED;
	    // up Range y(1-9)
	    // Down Range y(-6-(-2))
	    // Left x(1.5-4.5)
	    // Right x(-4.5(-1.5))
	    if (y > msnsrUpPrsRangeStart && y < msnsrUpPrsRangeEnd) {
		// Example: y = 3.0 sets an up press. A later y = 0.0 falls in (-2, 1) and, with up
		// pressed, sends the up release.
		msnsrWhatevent = SNSRKEYEVENTS.UPPRS;
		msnsrUpPressed = true;
	    } else if (msnsrUpPressed && ((y > msnsrUpDnRlsRangeStart && y < msnsrUpDnRlsRangeEnd) || y > msnsrUpPrsRangeEnd)) {
		msnsrWhatevent = SNSRKEYEVENTS.UPRLS;
		msnsrUpPressed = false;
	    }
	    // Down works the same in (-6, -2); a later down match overrides an up event from the same
	    // reading.
	    if (y > msnsrDownPrsRangeStart && y < msnsrDownPrsRangeEnd) {
		msnsrWhatevent = SNSRKEYEVENTS.DNPRS;
		msnsrDownPressed = true;
	    } else if (msnsrDownPressed && ((y > msnsrUpDnRlsRangeStart && y < msnsrUpDnRlsRangeEnd) || y < msnsrDownPrsRangeStart)) {
		msnsrWhatevent = SNSRKEYEVENTS.DNRLS;
		msnsrDownPressed = false;
	    }
	    // Each side has its own skip timer, so left and right presses can alternate faster than
	    // 1000 ms.
	    long lrdifftime = 0, rtdifftime = 0;
	    lrdifftime = curTime - msnsrLtLastTime;
	    rtdifftime = curTime - msnsrRtLastTime;
	    if (x > msnsrLeftRtRlsRangeEnd && lrdifftime >= msnsrLRSkipTime) {
		msnsrWhatevent = SNSRKEYEVENTS.LFTPRS;
		msnsrLeftPressed = true;
		msnsrLtLastTime = curTime;
	    }
	    if (x < msnsrLeftRtRlsRangeStart && rtdifftime >= msnsrLRSkipTime) {
		msnsrWhatevent = SNSRKEYEVENTS.RTPRS;
		msnsrRightPressed = true;
		msnsrRtLastTime = curTime;
	    }
	    // No event for this reading: just restart the interval.
	    if (msnsrWhatevent == SNSRKEYEVENTS.UNDEFINED) {
		lastMntrTime = System.currentTimeMillis();
		curTime = System.currentTimeMillis();
		return;
	    }

	    isok = true;
	    // Up, down, left and right map to key indices 36, 37, 38 and 39, the ones releaseArrowKeys
	    // also uses.
	    switch (msnsrWhatevent) {
	    case UPPRS:
	    case UPRLS:
		keyMsg.setKeyCode(Buttons.keyCodes[36]);
		keyMsg.setScanCode(Buttons.keyScanCodes[36]);
		break;
	    case DNPRS:
	    case DNRLS:
		keyMsg.setKeyCode(Buttons.keyCodes[37]);
		keyMsg.setScanCode(Buttons.keyScanCodes[37]);
		break;
	    case LFTPRS:
	    case LFTRLS:
		keyMsg.setKeyCode(Buttons.keyCodes[38]);
		keyMsg.setScanCode(Buttons.keyScanCodes[38]);
		break;
	    case RTPRS:
	    case RTRLS:
		keyMsg.setKeyCode(Buttons.keyCodes[39]);
		keyMsg.setScanCode(Buttons.keyScanCodes[39]);
		break;
	    default:
		isok = false;
		break;
	    }
	    if (!isok) {
		lastMntrTime = System.currentTimeMillis();
		curTime = System.currentTimeMillis();
		return;
	    }

	    isok = true;
	    // Press events get action 1 and release events action 0.
	    switch (msnsrWhatevent) {
	    case UPPRS:
	    case DNPRS:
	    case LFTPRS:
	    case RTPRS:
		keyMsg.setAction(1);
		Debug.d(msg + " ;;; " + msnsrWhatevent + " action : Pressed");
		break;
	    case UPRLS:
	    case DNRLS:
	    case LFTRLS:
	    case RTRLS:
		keyMsg.setAction(0);
		Debug.d(msg + " ;;; " + msnsrWhatevent + " action : Released");
		break;
	    default:
		isok = false;
		break;
	    }

	    // Left and right go through lrRnbl, which reads msnsrWhatevent again when it runs.
	    if (isok) {
		// Here if pressed simulate release after a time period
		// Left and Right
		// Left and right presses go through lrRnbl, which sends a press and a timed release. Up
		// and down presses and releases are sent as they come.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
			if (msnsrWhatevent == SNSRKEYEVENTS.RTPRS || msnsrWhatevent == SNSRKEYEVENTS.LFTPRS) {
			    lrKeyMsg = keyMsg;
			    handler.post(lrRnbl);
			} else {
			    sendClientKeyMessage(keyMsg);
			}
		    }
		});
	    }

	    // The interval restarts after every reading that is evaluated.
	    lastMntrTime = System.currentTimeMillis();
	    curTime = System.currentTimeMillis();
	}
    }

    /**
     * Sends a press now and a release msnsrLRDuration (200 ms) later, reusing the same message
     * object, then drops any lrRnbl still queued.
     */
    private void fireLRKeys(final KeyMessage keyMsg) {
	try {
	    // Keys off the current msnsrWhatevent. Any other value sends nothing.
	    switch (msnsrWhatevent) {
	    case LFTPRS: {
		keyMsg.setAction(1);
		keyMsg.setKeyCode(Buttons.keyCodes[38]);
		sendClientKeyMessage(keyMsg);
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			keyMsg.setAction(0);
			keyMsg.setKeyCode(Buttons.keyCodes[38]);
			ControllerLayoutActivity.this.sendClientKeyMessage(keyMsg);
			msnsrLeftPressed = false;
		    }
		}, msnsrLRDuration);
		break;
	    }
	    case RTPRS: {
		keyMsg.setAction(1);
		keyMsg.setKeyCode(Buttons.keyCodes[39]);
		sendClientKeyMessage(keyMsg);
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			keyMsg.setAction(0);
			keyMsg.setKeyCode(Buttons.keyCodes[39]);
			ControllerLayoutActivity.this.sendClientKeyMessage(keyMsg);
			msnsrRightPressed = false;
		    }
		}, msnsrLRDuration);
		break;
	    }
	    default:
		break;
	    }
	    // Removes queued lrRnbl runs and clears lrKeyMsg; the delayed release was already posted
	    // separately.
	    handler.removeCallbacks(lrRnbl);
	    lrKeyMsg = null;
	} catch (Exception e) {
	}
    }

    // End Sensor Processing*************************
    public static enum MODES {
	/**
	 * Stored as an ordinal in the MODE extra. PA and CKA are the arrange modes, KS and CKC edit
	 * the selection, and CKS picks custom keys.
	 */
	PLAY, KS, CKS, CKC, PA, CKA, UNDEFINED
    }

    /**
     * Press and release events per direction, with UNDEFINED when a reading gives no event.
     */
    private enum SNSRKEYEVENTS {
	UPPRS, UPRLS, DNPRS, DNRLS, LFTPRS, LFTRLS, RTPRS, RTRLS, UNDEFINED
    }
}
