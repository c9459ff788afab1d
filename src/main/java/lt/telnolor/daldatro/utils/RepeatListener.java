/*
 * A single Runnable on a main-looper Handler reschedules itself before each click, so repeats
 * continue only while touchedView is set and enabled. Both a press and a release remove any
 * pending run first, so a new press never leaves two repeat chains running.
 */
package lt.telnolor.daldatro.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Hold-to-repeat touch listener: clicks on touch down, again after initialInterval and then every
 * normalInterval ms while held and enabled. With image resources, an ImageView shows pressedRes
 * while held; on release it gets its image back, or disabledRes if it was disabled meanwhile.
 */
public class RepeatListener implements View.OnTouchListener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int initialInterval;
	private final int normalInterval;
	private final int pressedRes;
	private final int disabledRes;
	private final View.OnClickListener clickListener;

	private View touchedView;
	private Drawable releasedImage;

	private final Runnable handlerRunnable = new Runnable() {
		@Override
		public void run() {
			// The next run is posted before the click. If the click disables the view, that run
			// finds it disabled and stops. With initialInterval 500 and normalInterval 100, clicks
			// fall at 0, 500, 600 and 700 ms and so on.
			if (touchedView != null && touchedView.isEnabled()) {
				handler.postDelayed(this, normalInterval);
				clickListener.onClick(touchedView);
			}
		}
	};

	public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
		this(initialInterval, normalInterval, 0, 0, clickListener);
	}

	public RepeatListener(int initialInterval, int normalInterval, int pressedRes, int disabledRes,
			View.OnClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.pressedRes = pressedRes;
		this.disabledRes = disabledRes;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(handlerRunnable);
				touchedView = view;
				touchedView.setPressed(true);
				if (pressedRes != 0 && view instanceof ImageView) {
					// The current image is saved on each press so the release can restore it; this
					// happens only when pressedRes is nonzero and the view is an ImageView.
					releasedImage = ((ImageView) view).getDrawable();
					((ImageView) view).setImageResource(pressedRes);
				}
				handler.postDelayed(handlerRunnable, initialInterval);
				clickListener.onClick(view);
				// Consuming the down is what makes the matching UP or CANCEL arrive at this
				// listener.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(handlerRunnable);
				if (touchedView != null) {
					touchedView.setPressed(false);
					if (pressedRes != 0 && touchedView instanceof ImageView) {
						if (touchedView.isEnabled()) {
							((ImageView) touchedView).setImageDrawable(releasedImage);
						} else {
							((ImageView) touchedView).setImageResource(disabledRes);
						}
					}
					touchedView = null;
				}
				return true;
		}
		// Other actions such as moves are not consumed, and they do not stop the repeat.
		return false;
	}
}
