/*
 * Handles only key events, returning false for others, and dispatches to the first resumed
 * activity; a call from the main thread returns true before delivery.
 */
package keyinjection;

import android.app.Activity;
import android.hardware.input.InputManagerGlobal;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the device's key injection, which Robolectric drops: Instrumentation.sendKeySync
 * ends in InputManagerGlobal.injectInputEvent. This shadow hands the key event to the resumed
 * activity's window on the main thread and, as the device does, waits until it was dispatched.
 * Registered in robolectric.properties.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowKeyInjectingInputManagerGlobal extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(final InputEvent pEvent, final int pMode) {
		if (!(pEvent instanceof KeyEvent)) {
			return false;
		}
		final CountDownLatch dispatched = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
					if (!resumed.isEmpty()) {
						resumed.iterator().next().dispatchKeyEvent((KeyEvent) pEvent);
					}
				} finally {
					dispatched.countDown();
				}
			}
		});
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return true;
		}
		try {
			return dispatched.await(5, TimeUnit.SECONDS);
		} catch (final InterruptedException e) {
			return false;
		}
	}
}
