package lt.telnolor.daldatro.ui.widgets.SlidingExpandableList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SlideExpandableListView extends ListView {

	private static final String TAG = "SlideExpandableListView";

	public SlideExpandableListView(Context context) {
		super(context);
	}
	
	public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	/**
	 * Makes a tap on the row act like a tap on its toggle, running the same expand or collapse.
	 * The adapter returned by getAdapter must be, or wrap, a SlideExpandableListAdapter, or the cast throws.
	 * Every row must contain the toggle view.
	 */
	public void enableExpandOnItemClick() {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ListAdapter listAdapter = getAdapter();
				while (!(listAdapter instanceof SlideExpandableListAdapter) && listAdapter instanceof WrapperListAdapter) {
					listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
				}
				SlideExpandableListAdapter adapter = (SlideExpandableListAdapter) listAdapter;
				// A toggle that is not clickable is left alone.
				if (adapter.getExpandToggleButton(view).isClickable()) {
					adapter.getExpandToggleButton(view).performClick();
				}
			}
		});
	}
}
