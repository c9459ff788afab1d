/*
 * Measures and lays out the pinned header itself, because it is not one of the list's children.
 * After each dispatchDraw it asks the adapter for the header state of the first visible adapter
 * row. Then it places the header, fully shown or shifted up and faded, and draws it over the rows.
 */
package lt.telnolor.daldatro.ui.widgets.HeaderList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView of an AmazingAdapter with an optional pinned section header drawn over its top.
 * getAdapter returns the AmazingAdapter itself, also when header views were added.
 */
public class AmazingListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private AmazingAdapter mAdapter;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// Fading edges are turned off once a pinned header covers the top.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter must be an AmazingAdapter; any other ListAdapter throws ClassCastException
		// here.
		mAdapter = (AmazingAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public AmazingAdapter getAdapter() {
		// Returns the stored adapter rather than the wrapper ListView makes when header views are
		// present.
		return mAdapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so the list measures it with its own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// The header starts at the list's top-left corner.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
	}

	/**
	 * Sets up the pinned header for the first visible adapter row.
	 */
	private void configureHeaderView(int position) {
		// position is negative while list header views are still visible, and there is no header
		// to pin then.
		if (mHeaderView == null || mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			mHeaderViewVisible = false;
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
			case AmazingAdapter.PINNED_HEADER_VISIBLE:
				mAdapter.configurePinnedHeader(mHeaderView, position, 255);
				// The layout is redone only when the header has moved, not on every frame.
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
				break;
			case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
				View firstView = getChildAt(0);
				int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
				// When the first row's bottom rises above the header height, the header moves up
				// by the gap. With a header 40 high and a bottom at 30: y = -10 and alpha = 255 *
				// 30 / 40 = 191. At a bottom of 40 or more, y = 0 and alpha is 255.
				int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
				int alpha = mHeaderViewHeight > 0 ? 255 * (mHeaderViewHeight + y) / mHeaderViewHeight : 255;
				mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
				break;
			default:
				mHeaderViewVisible = false;
				break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Subtracting the header view count turns the first visible list position into an adapter
		// index.
		configureHeaderView(getFirstVisiblePosition() - getHeaderViewsCount());
		if (mHeaderViewVisible) {
			// Drawn after the children, so the header covers the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
