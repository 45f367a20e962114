/*
 * A ScrollView that can be told to stop scrolling, so that touches go to its child views instead.
 */
package gsm.android.apps.messageandroidclient;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be turned off, so that dragging keys does not scroll it.
 */
public class MyScrollView extends ScrollView {

	private boolean ivIsScrollable = true;

	public MyScrollView(Context pContext) {
		super(pContext);
	}

	public void setEnableScrolling(boolean pIsScrollable) {
		ivIsScrollable = pIsScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When scrolling is off, touches are neither consumed nor intercepted, and the
		// ScrollView's own handling is never called because && stops early.
		return ivIsScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ivIsScrollable && super.onInterceptTouchEvent(ev);
	}
}
