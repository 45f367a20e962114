/*
 * Builds the home screen in code, loads the button profiles in the background, and lets the user
 * connect to a server over Wi-Fi or Bluetooth before opening the controller layout screen.
 * onCreate builds a hidden base layout behind a loading text, then posts the profile task at 100
 * ms and screen measurement at 200 ms; when loading succeeds, showScreen centers and reveals the
 * base. The two connect buttons go through connectServer to either a background ConnectTask for
 * Wi-Fi or the adapter-enable, device-picker and initBTClient steps for Bluetooth. Connection
 * listeners null the static client fields on termination and report through updateUI to stsRnbl,
 * which derives the connected flag and button states from those fields. Views, clients and status
 * live in static fields, so the static helpers can reach them, and mCurActivity decides which
 * screen shows status.
 */
package gsm.android.apps.messageandroidclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.SocketConnection;
import common.client.ServerConnector;
import common.client.SocketServerConnector;
import common.server.constants.ServerConstants;

import gsm.android.apps.wifibtpcgamepad.R;
import gsm.android.libs.sockets.client.connector.BTServerConnector;
import gsm.android.libs.sockets.common.BTConnection;

public class HomeActivity extends Activity implements ServerConstants {

	protected String mLogTag = "HomeActivity";

	/**
	 * Request codes are told apart only by onActivityResult's switch, so each must stay distinct.
	 */
	private static final int REQUESTCODE_BLUETOOTH_ENABLE = 0;
	private static final int REQUESTCODE_BLUETOOTH_CONNECT = 1;
	private static final int REQUESTCODE_OPEN_LAYOUT = 12;

	protected Handler handler = new Handler();
	private AlertDialog mAlertDialog;

	/**
	 * Sent as an ordinal to the controller screen, and used by showHintDialog to pick a hint; this
	 * class never assigns it after this initializer.
	 */
	private ControllerLayoutActivity.MODES ivLastMode = ControllerLayoutActivity.MODES.PLAY;

	/**
	 * The defaults come from ServerConstants; connectServer overwrites the IP and port from the
	 * text field, and the Bluetooth path overwrites the MAC address.
	 */
	private String mSrvrIP = SERVER_IP;
	private int mSrvrPort = SERVER_PORT;
	private String mServerMACAddress = SERVER_MAC;
	private String mSrvrUUID = SERVER_UUID;
	/**
	 * The static views are assigned in onCreate, so changeButtonImages and stsRnbl must not run
	 * before it.
	 */
	protected static HomeActivity mContext = null;
	protected static LinearLayout ivHomeBase, ivHomeLayout, ivHomeLdng, ivHomeBtnBase;
	protected static TextView mTxtMsgFromsrvr, mTxtLdngMsg;

	private BluetoothAdapter mBluetoothAdapter;
	protected static EditText mEdtMsgtosrvr;
	protected static Button mBtnWifiConnect, mBtnBTConnect, mBtnPlayConfig;

	/**
	 * The message stsRnbl reads when it runs, not when it is posted; two updateUI calls before it
	 * runs both show the later text.
	 */
	protected static String mStsMsg = "";

	/**
	 * A non-null client doubles as the "connection exists" flag; each listener's onTerminated sets
	 * its field back to null.
	 */
	public static MessageAndroidClient ivMsgAndClient;
	public static MessageBTAndroidClient ivMsgBTAndClient;

	public static boolean cvToUseMsg = false;

	/**
	 * 1 selects Wi-Fi and 2 Bluetooth; set on a connect-button tap and read by disconnectServer,
	 * onPause and stsRnbl.
	 */
	public static int ivCnctType = 1;
	/**
	 * Recomputed by stsRnbl from the client fields; it decides whether a connect-button tap
	 * connects or disconnects.
	 */
	public static boolean cvIsSrvrCntcd = false;

	/**
	 * Set here in onCreate and onResume; showStatus and stsRnbl toast into it and forward status
	 * to it when it is a ControllerLayoutActivity.
	 */
	public static Activity mCurActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mCurActivity = this;

		// Android requires window features to be requested before setContentView, so these come
		// first; the action bar is then hidden at once.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		getActionBar().hide();

		ivHomeLayout = (LinearLayout) View.inflate(this, R.layout.home, null);
		ivHomeLdng = new LinearLayout(this);
		LinearLayout.LayoutParams lpLdng = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ivHomeLdng.setLayoutParams(lpLdng);
		ivHomeLdng.setOrientation(LinearLayout.VERTICAL);

		mTxtLdngMsg = new TextView(this);
		LinearLayout.LayoutParams lpLdngMsg = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mTxtLdngMsg.setLayoutParams(lpLdngMsg);
		mTxtLdngMsg.setTextColor(Color.WHITE);
		mTxtLdngMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		mTxtLdngMsg.setText(R.string.ldngtext);
		ivHomeLdng.addView(mTxtLdngMsg);

		ivHomeBase = new LinearLayout(this);
		LinearLayout.LayoutParams lpBase = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ivHomeBase.setLayoutParams(lpBase);
		ivHomeBase.setOrientation(LinearLayout.VERTICAL);
		int pdng = Buttons.dpToPixels(10);
		ivHomeBase.setPadding(pdng, pdng, pdng, pdng);

		ivHomeBtnBase = new LinearLayout(this);
		LinearLayout.LayoutParams lpBtnBase = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpBtnBase.gravity = Gravity.CENTER_HORIZONTAL;
		ivHomeBtnBase.setLayoutParams(lpBtnBase);
		ivHomeBtnBase.setOrientation(LinearLayout.HORIZONTAL);
		pdng = Buttons.dpToPixels(3);
		ivHomeBtnBase.setPadding(pdng, pdng, pdng, pdng);

		mBtnWifiConnect = new Button(this);
		LinearLayout.LayoutParams lpWifi = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpWifi.rightMargin = Buttons.dpToPixels(30);
		mBtnWifiConnect.setLayoutParams(lpWifi);
		mBtnWifiConnect.setBackgroundResource(R.drawable.wifi);

		mBtnBTConnect = new Button(this);
		LinearLayout.LayoutParams lpBT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mBtnBTConnect.setLayoutParams(lpBT);
		mBtnBTConnect.setBackgroundResource(R.drawable.bt);

		mBtnPlayConfig = new Button(this);
		LinearLayout.LayoutParams lpPlayConfig = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpPlayConfig.gravity = Gravity.CENTER_HORIZONTAL;
		mBtnPlayConfig.setLayoutParams(lpPlayConfig);
		mBtnPlayConfig.setBackgroundResource(R.drawable.btnconfig);
		pdng = Buttons.dpToPixels(10);
		mBtnPlayConfig.setPadding(pdng, pdng, pdng, pdng);

		mEdtMsgtosrvr = new EditText(this);
		pdng = Buttons.dpToPixels(3);
		mEdtMsgtosrvr.setPadding(pdng, pdng, pdng, pdng);
		mEdtMsgtosrvr.setSingleLine(true);
		mEdtMsgtosrvr.setHint(R.string.msgtosrvr);
		mEdtMsgtosrvr.setBackgroundResource(R.drawable.roundedshape);
		mEdtMsgtosrvr.setTextColor(Color.BLACK);
		mEdtMsgtosrvr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// Only afterTextChanged acts: it tests just the last character, so "abch" (count 4,
		// charAt(3) 'h') opens the hint. IP addresses and hex MAC addresses contain no 'h'. The
		// dialog's OK button clears the field, and the empty text that follows (count 0) does not
		// reopen it.
		mEdtMsgtosrvr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// typing 'h' or 'H' opens the hint dialog
				String str = s.toString();
				int count = str.length();
				if (count > 0) {
					char ch = s.charAt(count - 1);
					if (ch == 'h' || ch == 'H') {
						showHintDialog(-1);
					}
				}
			}
		});

		mTxtMsgFromsrvr = new TextView(this);
		LinearLayout.LayoutParams lpMsgFromsrvr = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpMsgFromsrvr.gravity = Gravity.CENTER_HORIZONTAL;
		mTxtMsgFromsrvr.setLayoutParams(lpMsgFromsrvr);
		mTxtMsgFromsrvr.setTextColor(Color.WHITE);
		mTxtMsgFromsrvr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTxtMsgFromsrvr.setText(R.string.msgfromsrvr);
		pdng = Buttons.dpToPixels(10);
		mTxtMsgFromsrvr.setPadding(pdng, pdng, pdng, pdng);

		ivHomeBase.addView(mEdtMsgtosrvr);
		ivHomeBase.addView(mTxtMsgFromsrvr);

		ivHomeBtnBase.addView(mBtnWifiConnect);
		ivHomeBtnBase.addView(mBtnBTConnect);

		ivHomeBase.addView(ivHomeBtnBase);

		// dummy textview
		TextView dummyTV = new TextView(this);
		LinearLayout.LayoutParams lpDummy = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpDummy.gravity = Gravity.CENTER_HORIZONTAL;
		dummyTV.setLayoutParams(lpDummy);
		ivHomeBase.addView(dummyTV);

		ivHomeBase.addView(mBtnPlayConfig);

		// The base stays hidden behind the loading text until showScreen runs after the profiles
		// load.
		ivHomeBase.setVisibility(View.INVISIBLE);

		ivHomeLdng.setVisibility(View.VISIBLE);
		ivHomeLayout.addView(ivHomeLdng);
		ivHomeLayout.addView(ivHomeBase);

		setContentView(ivHomeLayout);

		// Acts only on ACTION_DOWN and returns true to consume every event. The pressed image is
		// set before the attempt; stsRnbl resets the images once a status arrives.
		mBtnWifiConnect.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View pView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ivCnctType = 1;
					if (!cvIsSrvrCntcd) {
						changeButtonImages(1, 1);
						HomeActivity.this.connectServer();
					} else {
						changeButtonImages(1, 0);
						HomeActivity.this.disconnectServer();
					}
				}
				return true;
			}
		});

		mBtnBTConnect.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View pView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Do Connect Work
					ivCnctType = 2;
					if (!cvIsSrvrCntcd) {
						changeButtonImages(2, 1);
						// Fetched on each tap; null means the device has no Bluetooth, and
						// connectBTServer relies on it being non-null.
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						if (mBluetoothAdapter == null) {
							updateUI("Bluetooth is not available!");
							changeButtonImages(2, 0);
						} else {
							HomeActivity.this.connectServer();
						}
					} else {
						changeButtonImages(2, 0);
						HomeActivity.this.disconnectServer();
					}
				}
				return true;
			}
		});

		// Shows the pressed image on ACTION_DOWN and opens the controller only on ACTION_UP.
		mBtnPlayConfig.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View pView, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					changeButtonImages(3, 1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					changeButtonImages(3, 0);
					HomeActivity.this.openController();
				}
				return true;
			}
		});

		// No client exists yet, so these calls also set the config image rather than the play
		// image.
		changeButtonImages(1, 0);
		changeButtonImages(2, 0);

		showHintDialog(-1);

		// Both runnables run on the main thread; setMeasures fills the Buttons screen sizes that
		// adjustScreen and showScreen read.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setMeasures();
			}
		}, 200);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CreateProfilesTask createprofile = new CreateProfilesTask();
				createprofile.execute();
			}
		}, 100);
	}

	/**
	 * Stores screen and bar sizes in Buttons, derives grid cell sizes, and gives the text field a
	 * ninth of the usable height. Example: height 600, status bar 24 on top, action bar 56 gives
	 * actH 520 and a field height of 57.
	 */
	private void setMeasures() {
		Buttons.ivScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
		Buttons.ivScreenHeight = this.getResources().getDisplayMetrics().heightPixels;
		Buttons.actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			Buttons.actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
					.getDisplayMetrics());
		}
		Buttons.statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			Buttons.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// A nonzero visible-frame top means the status bar takes space at the top of the window.
		Buttons.isStatusBarOnTop = (rect.top == 0) ? false : true;

		int actH = Buttons.ivScreenHeight - ((Buttons.isStatusBarOnTop) ? Buttons.statusBarHeight : 0)
				- Buttons.actionBarHeight;

		// Each column gives up its left and right margins, and the rest is split evenly. With 4
		// columns, margins of 5 and 5 and width 1024: (1024 - 40) / 4 = 246. Integer division
		// drops the remainder.
		Buttons.GCW = (Buttons.ivScreenWidth - (Buttons.cfgrdColumnCount * (Buttons.GCRM + Buttons.GCLM)))
				/ Buttons.cfgrdColumnCount;
		Buttons.GCH = (actH - (Buttons.cfgrdRowCount * (Buttons.GCTM + Buttons.GCBM))) / Buttons.cfgrdRowCount;

		int ah = actH / 9;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ah);
		mEdtMsgtosrvr.setLayoutParams(lp);
		adjustScreen();
	}

	/**
	 * Scales sizes laid out for a 1024x600 screen by width and height ratios. On 1280x800 with the
	 * status bar on top, wr is 1.25 and hr 1.333: play 186x52, config 232x69 because it is scaled
	 * twice, connect buttons 140x149.
	 */
	private void adjustScreen() {
		int stdW = 1024, stdH = 600;// default
		int playW = 149, playH = 39;// default
		int cnctBtnW = 112, cnctBtnH = 112;// default

		float wr = (float) Buttons.ivScreenWidth / stdW;
		float hr = (float) (Buttons.ivScreenHeight + ((Buttons.isStatusBarOnTop) ? 0 : Buttons.statusBarHeight))
				/ stdH;

		playW = (int) (playW * wr);
		playH = (int) (playH * hr);

		int btncfgW = (int) (playW * wr);
		int btncfgH = (int) (playH * hr);

		cnctBtnW = (int) (cnctBtnW * wr);

		cnctBtnH = (int) (cnctBtnH * hr);

		// The same 0.4 width fraction is used by showScreen to center the base, so the two must
		// match.
		int baseW = (int) (Buttons.ivScreenWidth * 0.4f);
		LinearLayout.LayoutParams baseParam = (LinearLayout.LayoutParams) ivHomeBase.getLayoutParams();
		baseParam.width = baseW;
		baseParam.height = LayoutParams.WRAP_CONTENT;
		ivHomeBase.setLayoutParams(baseParam);

		LinearLayout.LayoutParams playParam = (LinearLayout.LayoutParams) mBtnPlayConfig.getLayoutParams();
		// The config size applies when no client exists and the play size otherwise; it is only
		// re-evaluated when adjustScreen runs.
		boolean isSrvrAvlbl = ((ivMsgAndClient == null) && (ivMsgBTAndClient == null)) ? false : true;
		if (!isSrvrAvlbl) {
			playParam.width = btncfgW;
			playParam.height = btncfgH;
		} else {
			playParam.width = playW;
			playParam.height = playH;
		}
		mBtnPlayConfig.setLayoutParams(playParam);

		LinearLayout.LayoutParams wifiParam = (LinearLayout.LayoutParams) mBtnWifiConnect.getLayoutParams();
		wifiParam.width = cnctBtnW;
		wifiParam.height = cnctBtnH;
		mBtnWifiConnect.setLayoutParams(wifiParam);

		LinearLayout.LayoutParams btParam = (LinearLayout.LayoutParams) mBtnBTConnect.getLayoutParams();
		btParam.width = cnctBtnW;
		btParam.height = cnctBtnH;
		mBtnBTConnect.setLayoutParams(btParam);

	}

	/**
	 * Can be called from any thread; the inner post is on the main-thread handler, after layout
	 * has given the base a height.
	 */
	public void showScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This runs 100 ms after the post, so the base already has a measured
						// height. A 1024-pixel-wide screen gives baseW 409 and a left pad of 307.
						// 70% of the spare height goes above the base.
						int baseW = (int) (Buttons.ivScreenWidth * 0.4f);
						int baseH = ivHomeBase.getHeight();
						int padL = (int) ((Buttons.ivScreenWidth - baseW) * 0.5f);
						int padT = (int) ((Buttons.ivScreenHeight - baseH) * 0.7f);
						ivHomeLayout.setPadding(padL, padT, 0, 0);
						ivHomeBase.setVisibility(View.VISIBLE);
						// GONE rather than INVISIBLE, so the loading view takes no space and the
						// padding places the base alone.
						ivHomeLdng.setVisibility(View.GONE);
					}
				}, 100);
			}
		});
	}

	/**
	 * -1 joins all three hints into one HTML message through the html1line and html3lines format
	 * strings. Any other value picks by ivLastMode; PLAY and unlisted modes leave msg null, and no
	 * dialog is shown. A new dialog replaces mAlertDialog on each call.
	 */
	public void showHintDialog(int which) {
		String msg = null;
		if (which == -1) {
			// initial dialog shows all hints
			msg = getResources().getString(R.string.html1line, getResources().getString(R.string.btnSlctnMsg));
			msg += getResources().getString(R.string.html1line, getResources().getString(R.string.arngMsg));
			msg += getResources().getString(R.string.html3lines, getResources().getString(R.string.cstmEdtMsg1),
					getResources().getString(R.string.cstmEdtMsg2), getResources().getString(R.string.cstmEdtMsg3));
		} else {
			switch (ivLastMode) {
			case KS:
				msg = getResources().getString(R.string.html1line, getResources().getString(R.string.btnSlctnMsg));
				break;

			case CKS:
				msg = getResources().getString(R.string.html3lines, getResources().getString(R.string.cstmEdtMsg1),
						getResources().getString(R.string.cstmEdtMsg2), getResources().getString(R.string.cstmEdtMsg3));
				break;

			case PA:
			case CKA:
				msg = getResources().getString(R.string.html1line, getResources().getString(R.string.arngMsg));
				break;

			}
		}

		if (msg != null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton(R.string.oklbl, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the text field, which also removes the 'h' that opened the hint.
					mEdtMsgtosrvr.setText("");
				}
			});

			mAlertDialog = alertDialogBuilder.create();
			mAlertDialog.setTitle(getResources().getString(R.string.infolbl));
			mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			mAlertDialog.setMessage(Html.fromHtml(msg));
			mAlertDialog.show();
		}
	}

	/**
	 * Refuses to open while no profile name is loaded, as after a failed profile task. The mode
	 * goes as an ordinal, and the result returns under REQUESTCODE_OPEN_LAYOUT. It returns true on
	 * both paths.
	 */
	private boolean openController() {
		if (Buttons.mCurProfileName == null) {
			profileCreateStatus("Clear Data and restart the application");
			return true;
		}
		Intent intent = new Intent(this, ControllerLayoutActivity.class);
		intent.putExtra("MODE", ivLastMode.ordinal());
		startActivityForResult(intent, REQUESTCODE_OPEN_LAYOUT);

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only when the activity is finishing: it drops the static button lists and terminates the
		// client of the current type, where any type other than 1 takes the Bluetooth branch.
		if (this.isFinishing()) {
			Buttons.cvMyButtons = null;
			Buttons.cvMySlctdButtons = null;

			if (ivCnctType == 1) {
				if (ivMsgAndClient != null) {
					ivMsgAndClient.terminate();
				}
			} else {
				if (ivMsgBTAndClient != null) {
					ivMsgBTAndClient.terminate();
				}
			}
		}
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		// Reclaims the status target after returning from the controller screen.
		HomeActivity.mCurActivity = this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {

		switch (pRequestCode) {
		case REQUESTCODE_BLUETOOTH_ENABLE:
			if (pResultCode == RESULT_OK) {
				showBluetoothList();
			} else {
				String msg = "Bluetooth Not Enabled.";
				updateUI(msg);
				// initBTClient will not run on this path, so nothing else hides the spinner.
				setProgressBarIndeterminateVisibility(false);
			}
			break;
		case REQUESTCODE_BLUETOOTH_CONNECT:
			// Only pData is checked, not the result code; backing out of the picker gives null
			// data.
			if (pData != null) {
				mServerMACAddress = pData.getExtras().getString(BluetoothListDevicesActivity.EXTRA_DEVICE_ADDRESS);
				mEdtMsgtosrvr.setText(mServerMACAddress);
				initBTClient();
			} else {
				String msg = "No Server Connected.";
				updateUI(msg);
				setProgressBarIndeterminateVisibility(false);
			}
			break;

		case REQUESTCODE_OPEN_LAYOUT:
			if (pResultCode == RESULT_OK) {
				String rtndRslt = pData.getStringExtra("todo");
				if ("disconnect".equalsIgnoreCase(rtndRslt)) {
					disconnectServer();
				}
			}
			// The title is refreshed whatever the result code, falling back to "Default" when no
			// profile name is set.
			String profileName = (Buttons.mCurProfileName == null) ? "Default" : Buttons.mCurProfileName;
			setTitle(getResources().getString(gsm.android.libs.sockets.R.string.app_name) + " -- " + profileName);
			break;
		}

		super.onActivityResult(pRequestCode, pResultCode, pData);
	}

	/**
	 * btn 1 is Wi-Fi, 2 Bluetooth and 3 play/config; img 0 is normal and any other value pressed.
	 * Every call first resets the play/config image from client presence, then btn 3 may override
	 * it. Example: (1, 1) with no client sets wifi_p and btnconfig.
	 */
	public static void changeButtonImages(int btn, int img) {
		if (btn == 1) {
			if (img == 0) {
				mBtnWifiConnect.setBackgroundResource(R.drawable.wifi);
			} else {
				mBtnWifiConnect.setBackgroundResource(R.drawable.wifi_p);
			}
		}
		if (btn == 2) {
			if (img == 0) {
				mBtnBTConnect.setBackgroundResource(R.drawable.bt);
			} else {
				mBtnBTConnect.setBackgroundResource(R.drawable.bt_p);
			}
		}

		boolean isSrvrAvlbl = ((ivMsgAndClient == null) && (ivMsgBTAndClient == null)) ? false : true;

		if (!isSrvrAvlbl) {
			mBtnPlayConfig.setBackgroundResource(R.drawable.btnconfig);
		} else {
			mBtnPlayConfig.setBackgroundResource(R.drawable.play);
		}

		if (btn == 3) {
			if (img == 0) {
				if (!isSrvrAvlbl) {
					mBtnPlayConfig.setBackgroundResource(R.drawable.btnconfig);
				} else {
					mBtnPlayConfig.setBackgroundResource(R.drawable.play);
				}
			} else {
				if (!isSrvrAvlbl) {
					mBtnPlayConfig.setBackgroundResource(R.drawable.btnconfig_p);
				} else {
					mBtnPlayConfig.setBackgroundResource(R.drawable.play_p);
				}
			}
		}
	}

	/**
	 * connectServer calls run() directly on the main thread; it only starts ConnectTask, so the
	 * socket work happens off that thread. The catch covers only starting the task.
	 */
	protected Runnable connectToWifiServer = new Runnable() {

		@Override
		public void run() {
			try {
				ConnectTask cnctTask = new ConnectTask();
				cnctTask.execute();

			} catch (Exception e) {
				String errmsg = "Error while Connecting to Server: ";
				updateUI(errmsg);
				Log.e(mLogTag, errmsg + e.getMessage());
			}
		}
	};

	protected class ConnectTask extends AsyncTask<Void, Void, Void> {
		protected ConnectTask() {
		}

		@Override
		protected Void doInBackground(Void... message) {
			connectWifiServer();
			return null;
		}

		@Override
		protected void onPostExecute(Void justEyeCandy) {
			super.onPostExecute(justEyeCandy);

		}

	}

	/**
	 * Runs on the AsyncTask thread, so the spinner is switched through runOnUiThread. Success is
	 * reported later by the listener's onStarted; finally hides the spinner once start returns or
	 * fails.
	 */
	private void connectWifiServer() {
		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(true);
				}
			});
			ivMsgAndClient = new MessageAndroidClient(this, mSrvrIP, mSrvrPort, new MyWifiSCListener());
			ivMsgAndClient.getConnection().start();

		} catch (Exception e) {
			String errmsg = "Failed to Connecting the Server. Check the IP";
			// updateUI posts to handler, which was created on the main thread with this activity,
			// so it is callable from this worker thread.
			updateUI(errmsg);
			Log.e(mLogTag, errmsg + e.getMessage());
		} finally {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(false);
				}
			});
		}
	}

	/**
	 * Runs on the main thread from a tap. If the adapter is enabled, an empty field opens the
	 * device picker; otherwise the trimmed text is used as the MAC address. A disabled adapter
	 * triggers the system enable request, which continues in onActivityResult.
	 */
	private void connectBTServer() {
		try {
			if (mBluetoothAdapter.isEnabled()) {
				String macaddr = mEdtMsgtosrvr.getText().toString().trim();
				if (macaddr.equals("")) {
					showBluetoothList();
				} else {
					mServerMACAddress = macaddr;
					initBTClient();
				}
			} else {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUESTCODE_BLUETOOTH_ENABLE);
			}
		} catch (Exception e) {
			String errmsg = "Failed to Connecting the Server. Check the IP";
			updateUI(errmsg);
			Log.e(mLogTag, errmsg + e.getMessage());
		}

	}

	/**
	 * Called on the main thread from connectBTServer or onActivityResult. On failure it clears the
	 * MAC address and the field, so the next Bluetooth tap opens the device picker instead of
	 * retrying.
	 */
	private void initBTClient() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(true);
				}
			});
			ivMsgBTAndClient = new MessageBTAndroidClient(this, mBluetoothAdapter, mServerMACAddress, mSrvrUUID,
					new MyBTSCListener());
			ivMsgBTAndClient.getConnection().start();
		} catch (Exception e) {
			String errmsg = "No server running";
			updateUI(errmsg);
			mServerMACAddress = "";
			mEdtMsgtosrvr.setText("");
			Log.e(mLogTag, errmsg + e.getMessage());
		} finally {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(false);
				}
			});
		}
	}

	/**
	 * Terminates only the connection matching ivCnctType; the listener's onTerminated then nulls
	 * the client and posts the status.
	 */
	protected void disconnectServer() {
		if (ivCnctType == 1) {
			if (ivMsgAndClient != null) {
				ivMsgAndClient.getConnection().terminate();
			}
		}

		if (ivCnctType == 2) {
			if (ivMsgBTAndClient != null) {
				ivMsgBTAndClient.getConnection().terminate();
			}
		}
	}

	protected void connectServer() {
		try {
			mTxtMsgFromsrvr.setText("");

			if (ivCnctType == 1) {
				boolean isIP = mEdtMsgtosrvr.getText().toString().contains(".");
				if (isIP) {
					String[] str = mEdtMsgtosrvr.getText().toString().split(":");

					try {
						mSrvrIP = str[0];

						if (str.length >= 2)
							mSrvrPort = Integer.parseInt(str[1]);

					} catch (Exception ex) {
						// Server IP and Port Undefined
					}
					connectToWifiServer.run();
				} else {
					String msg = "Enter Server's IP address";
					updateUI(msg);
				}
			} else {
				connectBTServer();
			}
		} catch (Exception e) {
			String msg = e.getMessage();
			updateUI(msg);
		}
	}

	private void showBluetoothList() {
		Intent intent = new Intent(this, BluetoothListDevicesActivity.class);
		startActivityForResult(intent, REQUESTCODE_BLUETOOTH_CONNECT);
	}

	/**
	 * Runs on the UI thread. While connected it locks the text field and disables the other
	 * transport's button; a disabled view gets no touch-listener calls, so ivCnctType cannot be
	 * switched mid-connection. When disconnected it clears the field and re-enables both buttons.
	 */
	private static Runnable stsRnbl = new Runnable() {

		public void run() {
			Toast.makeText(mCurActivity, mStsMsg, Toast.LENGTH_SHORT).show();
			mTxtMsgFromsrvr.setText(mStsMsg);

			cvIsSrvrCntcd = ((ivMsgAndClient == null) && (ivMsgBTAndClient == null)) ? false : true;

			mEdtMsgtosrvr.setEnabled(!cvIsSrvrCntcd);
			if (!cvIsSrvrCntcd) {
				mEdtMsgtosrvr.setText("");
				mBtnBTConnect.setEnabled(true);
				mBtnWifiConnect.setEnabled(true);

				changeButtonImages(1, 0);
				changeButtonImages(2, 0);
			} else {
				if (ivCnctType == 1) {
					changeButtonImages(ivCnctType, 1);
					mBtnBTConnect.setEnabled(false);
				} else if (ivCnctType == 2) {
					changeButtonImages(ivCnctType, 1);
					mBtnWifiConnect.setEnabled(false);
				}
			}

			if (mCurActivity instanceof ControllerLayoutActivity)
				((ControllerLayoutActivity) mCurActivity).showStatus();

		}

	};

	/**
	 * onTerminated nulls ivMsgAndClient before calling updateUI, so stsRnbl sees the disconnected
	 * state; swapping the two lines would show the link as still up.
	 */
	class MyWifiSCListener implements SocketServerConnector.ISocketConnectionServerConnectorListener {

		public MyWifiSCListener() {
		}

		@Override
		public void onStarted(final ServerConnector<SocketConnection> pServerConnector) {

			String msg = "Connected to the Server. "
					+ pServerConnector.getConnection().getSocket().getInetAddress().getHostAddress();

			updateUI(msg);
		}

		@Override
		public void onTerminated(final ServerConnector<SocketConnection> pServerConnector) {
			String msg = "Disconnected from Server."
					+ pServerConnector.getConnection().getSocket().getInetAddress().getHostAddress();
			ivMsgAndClient = null;
			updateUI(msg);

		}
	}

	/**
	 * Same order as the Wi-Fi listener: ivMsgBTAndClient is nulled before the status is posted.
	 */
	class MyBTSCListener implements BTServerConnector.IBTServerConnectorListener {

		public MyBTSCListener() {
		}

		@Override
		public void onStarted(final ServerConnector<BTConnection> pConnector) {

			String msg = "Connected to server."
					+ pConnector.getConnection().getBluetoothSocket().getRemoteDevice().getAddress();
			updateUI(msg);
		}

		@Override
		public void onTerminated(final ServerConnector<BTConnection> pConnector) {
			String msg = "Disconnected from Server..."
					+ pConnector.getConnection().getBluetoothSocket().getRemoteDevice().getAddress();
			ivMsgBTAndClient = null;
			updateUI(msg);
		}
	}

	/**
	 * Static and callable from any thread. The toast is always posted; a front
	 * ControllerLayoutActivity is asked to refresh its status, otherwise the message goes to
	 * stsRnbl, which toasts it again and updates the home views.
	 */
	public static void showStatus(final String msg) {
		// Handlers call this on the connection's thread, and a Toast needs the UI thread.
		mCurActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mCurActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
		if (mCurActivity instanceof ControllerLayoutActivity)
			((ControllerLayoutActivity) mCurActivity).showStatus();
		else {
			mStsMsg = msg;
			mCurActivity.runOnUiThread(stsRnbl);
		}
	}

	/**
	 * Callable from any thread, because handler is bound to the main looper.
	 */
	public void updateUI(String msg) {
		mStsMsg = msg;
		handler.post(stsRnbl);
	}

	/**
	 * Used to lock the buttons while profiles load and to release them afterwards, on success or
	 * failure.
	 */
	public void enableAll() {
		mBtnWifiConnect.setEnabled(true);
		mBtnBTConnect.setEnabled(true);
		mBtnPlayConfig.setEnabled(true);
	}

	public void disableAll() {
		mBtnWifiConnect.setEnabled(false);
		mBtnBTConnect.setEnabled(false);
		mBtnPlayConfig.setEnabled(false);
	}

	/**
	 * Called on the CreateProfilesTask thread. The UI changes are posted, and Buttons.init runs on
	 * the calling thread; the catch rethrows any exception unchanged to the task.
	 */
	public void createProfiles() throws Exception {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setProgressBarIndeterminateVisibility(true);
					setTitle(getTitle() + " Loading....");
					disableAll();
				}
			});
			Buttons.init(this);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * On success it restores the title, enables the buttons and reveals the screen. On failure
	 * only profileCreateStatus runs, so showScreen is never called and the loading text stays in
	 * place.
	 */
	protected class CreateProfilesTask extends AsyncTask<Void, Void, Void> {
		protected CreateProfilesTask() {
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				createProfiles();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setTitle(gsm.android.libs.sockets.R.string.app_name);
						enableAll();
						showScreen();
						setProgressBarIndeterminateVisibility(false);
					}
				});
			} catch (Exception e) {
				profileCreateStatus("Clear Data and restart the application");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
		}

	}

	/**
	 * Safe to call from a worker thread: it stops the spinner, restores the title, re-enables the
	 * buttons and toasts the message on the UI thread.
	 */
	public void profileCreateStatus(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarIndeterminateVisibility(false);
				setTitle(gsm.android.libs.sockets.R.string.app_name);
				enableAll();
				Toast.makeText(HomeActivity.mCurActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}
}
