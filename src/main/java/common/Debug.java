/*
 * Sends log lines of the messaging code to the Android log under one shared tag.
 */
package common;

import android.util.Log;

/**
 * Logging of the messaging library and its clients.
 */
public class Debug {
	// ===========================================================
	// Final Fields
	// ===========================================================

	public static final String TAG = "GamepadSockets";

	// ===========================================================
	// Methods
	// ===========================================================

	public static void v(final String pMessage) {
		Log.v(TAG, pMessage);
	}

	public static void d(final String pMessage) {
		Log.d(TAG, pMessage);
	}

	public static void e(final Throwable pThrowable) {
		// String.valueOf turns a null exception message into the text "null", and the stack trace
		// is logged with it.
		Log.e(TAG, String.valueOf(pThrowable.getMessage()), pThrowable);
	}
}
