// Stand-in for the SlidingMenu library's SlidingMenu view (com.slidingmenu.lib), written from the
// calls this project makes; no registry serves that library.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu view lying behind the content view. Opening slides the content to the right until only
 * the behind offset of it is left on screen; closing slides it back. While the menu is open a touch
 * on the visible strip of content closes it; with sliding enabled the content can also be dragged.
 */
public class SlidingMenu extends FrameLayout {

    private static final int ANIMATION_DURATION = 250;
    /** A closed menu can be dragged open only from this strip at its edge (dp). */
    private static final int EDGE_MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mContent;
    private OnOpenListener mOpenListener;
    private OnCloseListener mCloseListener;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private boolean mSlidingEnabled = true;
    private boolean mShowing;
    private final int mTouchSlop;
    private final float mEdgeMargin;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mDragStartTranslation;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeMargin = EDGE_MARGIN_DP * context.getResources().getDisplayMetrics().density;
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        mContent = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mContent.removeAllViews();
        mContent.addView(view);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public FrameLayout getContentFrame() {
        return mContent;
    }

    public FrameLayout getMenuFrame() {
        return mBehind;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /** The part of the content, in pixels, that stays on screen beside an open menu. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        mBehind.requestLayout();
        if (mShowing) {
            mContent.setTranslationX(openTranslation());
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isBehindShowing() {
        return mShowing;
    }

    public void toggle() {
        settle(!mShowing);
    }

    private float openTranslation() {
        return Math.max(getWidth() - mBehindOffset, 0);
    }

    /** Slides the content to the open or closed place and tells the listener of a changed state. */
    private void settle(final boolean open) {
        mContent.animate().cancel();
        mBehind.setVisibility(View.VISIBLE);
        mContent.animate().translationX(open ? openTranslation() : 0).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!mShowing) {
                            mBehind.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        if (open != mShowing) {
            mShowing = open;
            if (open && mOpenListener != null) {
                mOpenListener.onOpen();
            } else if (!open && mCloseListener != null) {
                mCloseListener.onClose();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mTracking = mShowing ? ev.getX() >= mContent.getTranslationX() : mSlidingEnabled && ev.getX() <= mEdgeMargin;
                // a touch on the content beside an open menu belongs to the menu
                return mShowing && mTracking;
            case MotionEvent.ACTION_MOVE:
                return mTracking && startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDrag(ev)) {
                    float x = mDragStartTranslation + ev.getX() - mDownX;
                    mContent.setTranslationX(Math.max(0, Math.min(x, openTranslation())));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                mTracking = false;
                if (mDragging) {
                    // The library also settles by fling velocity, so a quick swipe past a short
                    // distance opens or closes the menu before half way. This stub goes by
                    // position alone: with an open translation of 600 it settles open only past
                    // 300.
                    settle(mContent.getTranslationX() > openTranslation() / 2);
                } else if (mShowing) {
                    settle(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                settle(mShowing);
                break;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mDownX = ev.getX();
            mContent.animate().cancel();
            mDragStartTranslation = mContent.getTranslationX();
            mBehind.setVisibility(View.VISIBLE);
        }
        return mDragging;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) mContent.getTranslationX();
        if (left > 0 && mShadowDrawable != null && mShadowWidth > 0) {
            mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
