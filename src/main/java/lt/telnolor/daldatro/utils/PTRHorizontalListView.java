/*
 * Lays every view of a ListAdapter side by side in one horizontal LinearLayout and rebuilds the
 * whole row whenever the adapter reports a change. A ProgressBar footer is appended only after
 * both initPTR and setShowFooter(true). Each scroll updates the linked SeekProgressBar with a 0 to
 * 100 value. When the footer is at least half in view and no refresh is running, the scroll sets
 * mRefreshing and calls onRefresh. No further onRefresh comes until onRefreshComplete clears the
 * flag. Item clicks go to an AdapterView.OnItemClickListener with a null parent view.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * Horizontal list of an adapter's views with a "load more" footer at its end: scrolling the footer
 * into view calls OnRefreshListener.onRefresh once, until onRefreshComplete. A linked
 * SeekProgressBar shows how far the list is scrolled.
 */
public class PTRHorizontalListView extends HorizontalScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The only direct child of the scroll view; adapter views and the footer all live here, so
	 * removing its children empties the list.
	 */
	private final LinearLayout mContainer;
	private ListAdapter mAdapter;
	private OnRefreshListener mOnRefreshListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private SeekProgressBar mSeekbar;
	private View mFooter;
	private boolean mShowFooter;
	/**
	 * Set when the footer triggers a refresh and cleared only by onRefreshComplete; while it is
	 * true, further scrolling past the footer calls nothing.
	 */
	private boolean mRefreshing;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public PTRHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The adapter must not be null here, since the observer is registered on it before the
		// first populate.
		mAdapter.registerDataSetObserver(mObserver);
		populate();
	}

	/**
	 * Creates the "load more" footer shown at the end while setShowFooter(true).
	 */
	public void initPTR() {
		if (mFooter == null) {
			mFooter = new ProgressBar(getContext());
			populate();
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setShowFooter(boolean showFooter) {
		mShowFooter = showFooter;
		populate();
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * The bar follows the scroll position from then on; itemsPerScreen is how many items one
	 * adapter view holds.
	 */
	public void setSeekbar(SeekProgressBar seekbar, int itemsPerScreen) {
		mSeekbar = seekbar;
		updateSeekbar();
	}

	public void setFirstSelection() {
		setSelection(0);
	}

	/**
	 * Scrolls so that the adapter view at position starts the visible part.
	 */
	public void setSelection(final int position) {
		// Posted so the scroll runs after pending layout, when child positions are known. A
		// position with no child, or a list that is still empty, scrolls to 0.
		post(new Runnable() {
			@Override
			public void run() {
				View child = mContainer.getChildAt(position);
				scrollTo(child != null ? child.getLeft() : 0, 0);
			}
		});
	}

	private void populate() {
		// Every populate discards all views and asks the adapter for fresh ones with a null
		// convertView, so no view is reused between rebuilds.
		mContainer.removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				final int position = i;
				final View view = mAdapter.getView(i, null, mContainer);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(null, view, position, mAdapter.getItemId(position));
						}
					}
				});
				mContainer.addView(view);
			}
		}
		// The footer is added after the last adapter view, so it always sits at the right end;
		// without initPTR it stays null and is never shown.
		if (mFooter != null && mShowFooter) {
			mContainer.addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateSeekbar();
		// Example: a view 400 wide with the footer at left 1000 and width 60 triggers once the
		// scroll x reaches 630, when half the footer is visible.
		if (mFooter != null && mShowFooter && !mRefreshing && mFooter.getParent() == mContainer
				&& l + getWidth() >= mFooter.getLeft() + mFooter.getWidth() / 2) {
			mRefreshing = true;
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh();
			}
		}
	}

	private void updateSeekbar() {
		if (mSeekbar == null) {
			return;
		}
		// range is how far the content can scroll. Example: container 1200 and view 400 give range
		// 800, so scroll x 200 gives progress 25 in integer math. Content that fits gives range 0
		// or less and progress 0.
		int range = mContainer.getWidth() - getWidth();
		mSeekbar.setProgress(range > 0 ? getScrollX() * 100 / range : 0);
	}
}
