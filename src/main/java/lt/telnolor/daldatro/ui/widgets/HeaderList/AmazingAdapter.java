package lt.telnolor.daldatro.ui.widgets.HeaderList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of an AmazingListView: rows come from getAmazingView, and the first row of each section
 * is told to show its section header. The pinned header state of a position is one of the
 * PINNED_HEADER_* values.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		bindSectionHeader(res, position, position == getPositionForSection(getSectionForPosition(position)));
		return res;
	}

	/**
	 * How the pinned header looks while position is the first visible row.
	 */
	public abstract int getPinnedHeaderState(int position);

	/**
	 * Fills the pinned header for the row at position; alpha is 0-255.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * Asks for the given page of more rows. No page beyond the first is announced to this adapter
	 * yet, so the list never asks.
	 */
	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);
}
