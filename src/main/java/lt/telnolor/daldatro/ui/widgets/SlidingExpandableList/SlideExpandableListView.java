package lt.telnolor.daldatro.ui.widgets.SlidingExpandableList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
	 * The adapter returned by getAdapter must be a SlideExpandableListAdapter, or the cast throws.
	 * Every row must contain the toggle view.
	 */
	public void enableExpandOnItemClick() {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				SlideExpandableListAdapter adapter = (SlideExpandableListAdapter) getAdapter();
				// A toggle that is not clickable is left alone.
				if (adapter.getExpandToggleButton(view).isClickable()) {
					adapter.getExpandToggleButton(view).performClick();
				}
			}
		});
	}
}
