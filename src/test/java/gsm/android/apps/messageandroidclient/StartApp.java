/*
 * Starts the app as the launcher would and records the home screen instead of asserting anything.
 * It resolves the launcher activity from the manifest, builds it with Robolectric in landscape
 * with native graphics, and idles the main looper until the home base view shows. It then prints
 * the visible view tree, showing text, hints and the image names of text-less buttons, and draws
 * the window into a PNG.
 */
package gsm.android.apps.messageandroidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test (surefire's patterns leave it out): runs the manifest's launcher activity
 * until the home screen shows, prints what it shows and writes target/home.png.
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Waits at most 200 rounds of 50 ms looper time and a 10 ms sleep, about 12 s; if home
		// never shows, whatever is on screen is still printed.
		for (int i = 0; i < 200 && HomeActivity.ivHomeBase.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		System.out.println("Title: " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		View root = activity.getWindow().getDecorView();
		// Native graphics mode is what gives real pixels; a decor view of width or height 0 would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/home.png");
	}

	private static void print(View pView, String pIndent) {
		// A hidden view ends the walk for its whole subtree.
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof Button && ((Button) pView).getText().length() == 0) {
			int image = shadowOf(pView.getBackground()).getCreatedFromResId();
			System.out.println(pIndent + "Button [" + pView.getResources().getResourceEntryName(image) + "]");
		} else if (pView instanceof TextView) {
			TextView tv = (TextView) pView;
			System.out.println(pIndent + pView.getClass().getSimpleName() + " \"" + tv.getText() + "\""
					+ (tv.getHint() == null ? "" : " hint \"" + tv.getHint() + "\""));
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				print(((ViewGroup) pView).getChildAt(i), pIndent + "  ");
			}
		}
	}
}
