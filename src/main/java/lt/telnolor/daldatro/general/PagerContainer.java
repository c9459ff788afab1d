/*
 * Hosts a ViewPager as its first child and forwards every touch on the container to it, so swipes
 * anywhere, including over the unclipped neighbouring pages, move the pager. Touch coordinates are
 * shifted so that the gesture's first point lands at the container's centre. A tap is an up event
 * less than 10 pixels horizontally from its down; a tap on a neighbouring page switches to that
 * page through calculateTouchPosition instead of being forwarded. Page selections are reported to
 * an optional EventFragment, and the container redraws while the pager scrolls.
 */
package lt.telnolor.daldatro.general;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import lt.telnolor.daldatro.event.EventFragment;

/**
 *
 * Edited PagerContainer to add Touch actions for mPager View.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Set in onFinishInflate and used by every touch and page method, so the container must be
	 * inflated with a ViewPager as its first child.
	 */
	private ViewPager mPager;

	boolean mNeedsRedraw = false;
	
	private Point mCenter = new Point();
	private Point mInitialTouch = new Point();
    int startX;
    int endX;

    private EventFragment parentFragment;


    public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		//Disable clipping of children so non-selected pages are visible
		setClipChildren(false);
	}
	
	@Override
	protected void onFinishInflate() {
		try {
			mPager = (ViewPager)getChildAt(0);
			mPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");	
		}
	}
	
	public ViewPager getViewPager() {	
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is the point that shifted touch events are moved to.
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){

            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                Log.e("PagerContainer X", String.valueOf((int) ev.getX()));
                Log.e("PagerContainer Y", String.valueOf((int) ev.getY()));
                mInitialTouch.x = (int) ev.getX();
                mInitialTouch.y = (int) ev.getY();
                break;

            case MotionEvent.ACTION_UP:

                endX = (int) ev.getX();
                int skirtumas = Math.abs(startX - endX);

                Log.d("START X", String.valueOf(startX));
                Log.d("END X", String.valueOf(endX));
                Log.d("SKIRTUMAS", String.valueOf(skirtumas));

                if(skirtumas < 10) {

                    if (calculateTouchPosition(startX)) { return true; }
                    else {
                        Log.d("SETTING PAGER POSITION TO CURRENT", String.valueOf(mPager.getCurrentItem()));
                        // Example: with the centre at (540, 300) and the down at (100, 300),
                        // events shift by (440, 0), so this up at (105, 300) reaches the pager at
                        // (545, 300).
                        ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
                        return mPager.dispatchTouchEvent(ev);

                    }
                }

                break;
        }

		ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
		return mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Neighbouring pages draw outside the pager's bounds, so the container itself must repaint
		// while the pager scrolls.
		if(mNeedsRedraw) invalidate();
	}

	@Override
	public void onPageSelected(int position) {
        Log.d("ON PAGE SELECTED", "CALLED");
        if(parentFragment != null) parentFragment.setShowData(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}

    public EventFragment getParentFragment() {
        return parentFragment;
    }

    public void setParentFragment(EventFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Maps a tap's x position to a page beside the current one and selects it, returning true only
     * when it changed the page.
     */
    public boolean calculateTouchPosition(int startX) {

        int position = -1;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPager.getLayoutParams();
        int mPagerLeft = layoutParams.leftMargin;
        int mPagerWidth = layoutParams.width;

        Log.d("PagerContainer mPager left margin: ", String.valueOf(mPagerLeft));
        Log.d("PagerContainer mPager width: ", String.valueOf(mPagerWidth));

        // Example with a left margin of 100, a width of 400 and current page 3: x 50 gives page 2,
        // x 550 gives 3 + 450 / 400 = 4, and x 950 gives 3 + 850 / 400 = 5. Taps left of the pager
        // always go back exactly one page.
        if (startX <= mPagerLeft) {
            position = mPager.getCurrentItem() - 1;
        } else if (startX >= (mPagerLeft + mPagerWidth)) {
            position = mPager.getCurrentItem() + ((startX - mPagerLeft) / mPagerWidth);
        }

        Log.d("PAGER TOUCH POSITION:", String.valueOf(position));
        // The bound is the pager adapter's page count. A tap inside the pager
        // leaves -1 and returns false.
        if(position > -1 && mPager.getAdapter() != null && position < mPager.getAdapter().getCount()) {
            mPager.setCurrentItem(position);
            return true;
        }
        return false;
    }
}
