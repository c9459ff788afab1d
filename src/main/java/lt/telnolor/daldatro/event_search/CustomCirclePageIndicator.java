/*
 * Draws a rounded track across the padded width and a slider whose width is the track width
 * divided by the page count. It is placed at (current page + scroll offset) slider widths from the
 * left. setViewPager registers the view as the pager's listener; the scroll callbacks update the
 * page and offset, redraw, and pass each event on to the optional second listener.
 */
package lt.telnolor.daldatro.event_search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page indicator of a ViewPager: a track across the view with a slider, one page wide, that
 * follows the pager's scroll. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class CustomCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private int mSliderHeight;
    private boolean mSliderLayedOut;

    public CustomCirclePageIndicator(Context context) {
        this(context, null);
    }

    public CustomCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB colours: the track is translucent black and the slider opaque grey.
        mTrackPaint.setColor(0x33000000);
        mSliderPaint.setColor(0xFF555555);
        // The default slider height is 3 dp in pixels; at density 2.0 that is 6 px.
        mSliderHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setSliderHeight(int height) {
        mSliderHeight = height;
        // The wrap-content height depends on the slider height, so layout is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * True once the slider has been drawn with a width and at least one page.
     */
    public boolean isSliderLayedOut() {
        return mSliderLayedOut;
    }

    public void setViewPager(ViewPager view) {
        // The old pager is unhooked first, so it no longer moves this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // view must be non-null; the starting page is read from it at once.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Throws IllegalStateException when no ViewPager has been set.
     */
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Page and offset are set directly, so the slider moves at once without waiting for pager
        // callbacks.
        mCurrentPage = item;
        mPageOffset = 0;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    private int getPageCount() {
        // With no pager or adapter, the count is 0 and onDraw draws nothing.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // An exact height is used as given; otherwise the height is the slider height plus
        // vertical padding. The width is always the spec's size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = mSliderHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count == 0 || width <= 0) {
            return;
        }
        // The slider is centred vertically in the padded area. For a height of 20, no padding and
        // a slider of 6: top = (20 - 6) / 2 = 7.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mSliderHeight) / 2f;
        float radius = mSliderHeight / 2f;
        float left = getPaddingLeft();
        canvas.drawRoundRect(left, top, left + width, top + mSliderHeight, radius, radius, mTrackPaint);
        // For a width of 300 and 3 pages, the slider is 100 wide. At page 1 with an offset of 0.5
        // it starts 150 from the left padding.
        float sliderWidth = width / count;
        float sliderLeft = left + (mCurrentPage + mPageOffset) * sliderWidth;
        canvas.drawRoundRect(sliderLeft, top, sliderLeft + sliderWidth, top + mSliderHeight, radius, radius, mSliderPaint);
        // The flag is set only after a draw with pages and a positive width, and it is never
        // cleared.
        mSliderLayedOut = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the page on the left and positionOffset runs from 0 to 1
        // towards the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // A settled selection clears any partial offset, so the slider sits exactly on the page.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
