// Stand-in for android-wheel's WheelView (kankan.wheel.widget), written from the calls this
// project makes; no registry serves that library.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * A vertical picker. The current item sits in the middle, its neighbours above and below it. The
 * current item changes by dragging or flinging (the wheel then settles on the nearest item), by
 * setCurrentItem and by scroll. Changing listeners hear every item passed; scrolling listeners
 * hear when a movement starts and when it has settled.
 */
public class WheelView extends ViewGroup {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int FRAME_DELAY = 10;
    private static final int JUSTIFY_DURATION = 200;
    private static final int SHADOW_COLOR = 0xAA000000;

    private AbstractWheelAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic;
    /** Index of the item shown by the first child view. */
    private int mFirstItem;
    /** Pixels the items are moved down from their resting place. */
    private int mScrollingOffset;
    private int mRowHeight;
    private int mItemWidth;
    private int mItemHeight;
    /** Share (percent) of an item height cut from the top and the bottom item. */
    private int mOffsetPercent;

    private Drawable mCenterDrawable;
    private boolean mCenterDrawableVisible = true;
    private boolean mShadowsVisible = true;
    private int mShadowPaddingLeft;
    private int mShadowPaddingRight;
    private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{SHADOW_COLOR, 0});
    private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{SHADOW_COLOR, 0});

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private Scroller mScroller;
    private int mLastScrollY;
    private boolean mScrolling;
    private boolean mDragging;
    private float mDownY;
    private float mLastTouchY;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        setWillNotDraw(false);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        mAdapter = adapter;
        invalidateWheel(true);
    }

    public AbstractWheelAdapter getViewAdapter() {
        return mAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index out of range is wrapped on a cyclic wheel and ignored on any other. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        mScrollingOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChanged(old, index);
        }
        rebuildItems();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        invalidateWheel(false);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidateWheel(false);
    }

    /** Fixed size of every item view; 0 keeps the size the item views ask for. */
    public void setItemParams(int width, int height) {
        mItemWidth = width;
        mItemHeight = height;
        requestLayout();
    }

    public void setOffsetPercent(int percent) {
        mOffsetPercent = percent;
        requestLayout();
    }

    public void setInterpolator(Interpolator interpolator) {
        mScroller.forceFinished(true);
        mScroller = new Scroller(getContext(), interpolator);
    }

    /** A drawable over the current item, e.g. a selection frame. */
    public void setCenterDrawable(int resId) {
        mCenterDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setCenterDrawableVisible(boolean visible) {
        mCenterDrawableVisible = visible;
        invalidate();
    }

    public void setShadowsVisible(boolean visible) {
        mShadowsVisible = visible;
        invalidate();
    }

    public void setShadowPaddingLeft(int padding) {
        mShadowPaddingLeft = padding;
        invalidate();
    }

    public void setShadowPaddingRight(int padding) {
        mShadowPaddingRight = padding;
        invalidate();
    }

    /** Asks the adapter for the item views again; with clearCaches no old view is reused. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            removeAllViews();
        }
        rebuildItems();
        requestLayout();
    }

    /** Moves the wheel by itemsToScroll items (negative: backwards) over time milliseconds. */
    public void scroll(int itemsToScroll, int time) {
        stopAnimation();
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, -itemsToScroll * getRowHeight(), time);
        startScrolling();
        scheduleStep();
    }

    /** Stops any movement at once on the current item. */
    public void stopScrolling() {
        stopAnimation();
        if (mDragging) {
            return;
        }
        // In the library stopScrolling only force-finishes its scroller and does not itself zero
        // the offset or tell scrolling listeners. This stub does both at once.
        mScrollingOffset = 0;
        positionItems();
        finishScrolling();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getRowHeight() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        if (mRowHeight == 0 && getHeight() > 0) {
            return getHeight() / mVisibleItems;
        }
        return mRowHeight;
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void stopAnimation() {
        mScroller.forceFinished(true);
        mHandler.removeCallbacks(mStep);
    }

    private void scheduleStep() {
        mHandler.removeCallbacks(mStep);
        mHandler.postDelayed(mStep, FRAME_DELAY);
    }

    /** One frame of a scroll, fling or justification. */
    private void step() {
        boolean more = mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        int delta = y - mLastScrollY;
        mLastScrollY = y;
        if (delta != 0) {
            doScroll(delta);
        }
        if (!mScrolling) {
            // a listener stopped the wheel
            return;
        }
        if (more && !mScroller.isFinished()) {
            scheduleStep();
        } else {
            justify();
        }
    }

    /** Brings the nearest item to rest in the middle, then tells the wheel has settled. */
    private void justify() {
        if (mScrollingOffset == 0) {
            finishScrolling();
            return;
        }
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
        scheduleStep();
    }

    /** Moves the items by delta pixels (positive: down), changing the current item on the way. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int h = getRowHeight();
        if (count == 0 || h == 0) {
            return;
        }
        mScrollingOffset += delta;
        boolean changed = false;
        // a listener that calls stopScrolling sets the offset to 0, which ends this loop
        while (mScrollingOffset > h / 2 || mScrollingOffset < -h / 2) {
            int direction = mScrollingOffset > 0 ? -1 : 1;
            int next = mCurrentItem + direction;
            if (mCyclic) {
                next = (next + count) % count;
            } else if (next < 0 || next >= count) {
                // no item beyond the first and the last one
                mScrollingOffset = -direction * (h / 2);
                mScroller.forceFinished(true);
                break;
            }
            mScrollingOffset += direction * h;
            int old = mCurrentItem;
            mCurrentItem = next;
            changed = true;
            // The library sets the current item once per scroll step and tells listeners only the
            // old and new item, even when one step passes several. This stub tells each item in
            // turn, e.g. 2→3 then 3→4.
            notifyChanged(old, next);
        }
        if (changed) {
            rebuildItems();
        } else {
            positionItems();
        }
    }

    /** Makes the child views: the current item and enough neighbours to fill the wheel. */
    private void rebuildItems() {
        int count = getItemsCount();
        int half = mVisibleItems / 2 + 1;
        int first = mCurrentItem - half;
        int last = mCurrentItem + half;
        if (!mCyclic) {
            first = Math.max(first, 0);
            last = Math.min(last, count - 1);
        }
        mFirstItem = first;
        int slot = 0;
        if (count > 0) {
            for (int i = first; i <= last; i++, slot++) {
                View old = slot < getChildCount() ? getChildAt(slot) : null;
                View view = mAdapter.getItem(((i % count) + count) % count, old, this);
                if (view != old) {
                    if (old != null) {
                        removeViewAt(slot);
                    }
                    // The library keeps item views in an internal layout that it draws itself, not
                    // as children of the wheel. Here they are real child views, placed by
                    // positionItems.
                    addView(view, slot);
                }
            }
        }
        while (getChildCount() > slot) {
            removeViewAt(slot);
        }
        if (getWidth() > 0) {
            measureRows(getWidth() - getPaddingLeft() - getPaddingRight());
        }
        positionItems();
    }

    private void measureRows(int innerWidth) {
        int widthSpec;
        if (mItemWidth > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY);
        } else if (innerWidth > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int heightSpec;
            if (mItemHeight > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
            } else if (lp != null && lp.height >= 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthSpec, heightSpec);
        }
        if (mItemHeight > 0) {
            mRowHeight = mItemHeight;
        } else if (getChildCount() > 0) {
            mRowHeight = getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = getPaddingLeft() + getPaddingRight();
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measureRows(0);
            int widest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                widest = Math.max(widest, getChildAt(i).getMeasuredWidth());
            }
            width = resolveSize(Math.max(widest + padding, getSuggestedMinimumWidth()), widthMeasureSpec);
        }
        measureRows(width - padding);
        int height = mRowHeight * mVisibleItems - 2 * mRowHeight * mOffsetPercent / 100
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionItems();
    }

    private void positionItems() {
        int h = getRowHeight();
        int centerTop = (getHeight() - h) / 2;
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int left = getPaddingLeft() + (inner - w) / 2;
            int top = centerTop + (mFirstItem + i - mCurrentItem) * h + mScrollingOffset;
            child.layout(left, top, left + w, top + h);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int h = getRowHeight();
        int centerTop = (getHeight() - h) / 2;
        if (mCenterDrawable != null && mCenterDrawableVisible) {
            mCenterDrawable.setBounds(0, centerTop, getWidth(), centerTop + h);
            mCenterDrawable.draw(canvas);
        }
        if (mShadowsVisible) {
            int right = getWidth() - mShadowPaddingRight;
            mTopShadow.setBounds(mShadowPaddingLeft, 0, right, centerTop);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(mShadowPaddingLeft, centerTop + h, right, getHeight());
            mBottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the item views take no touches; the wheel moves them
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownY = event.getY();
                mLastTouchY = mDownY;
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastTouchY = event.getY();
                    startScrolling();
                }
                if (mDragging) {
                    int delta = (int) (event.getY() - mLastTouchY);
                    mLastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                boolean wasDragging = mDragging;
                mDragging = false;
                if (wasDragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > mMinFlingVelocity) {
                    mLastScrollY = 0;
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    scheduleStep();
                } else if (wasDragging || mScrolling) {
                    justify();
                }
                break;
        }
        return true;
    }
}
