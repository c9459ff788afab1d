package lt.telnolor.daldatro.ui.widgets.SlidingExpandableList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.WeakHashMap;

import lt.daldatro.app.R;

/**
 * Wraps a ListAdapter whose rows have a toggle view and an expandable part: a click on the toggle
 * shows or hides the expandable part, one row open at a time. With fackOnItemClickListener a click
 * anywhere on the row toggles it too, and the toggle shows openIconImageResId while closed and
 * closeIconImageResId while open (on its R.id.toggle_button child if it has one); without it the
 * wrapped adapter keeps its own toggle icons and clickable state.
 */
public abstract class AbstractSlideExpandableListAdapter extends WrapperListAdapterImpl {

	private final boolean fackOnItemClickListener;
	private int openPosition = -1;
	private View openView;
	private View openToggle;
	private final WeakHashMap<View, Integer> viewPositions = new WeakHashMap<View, Integer>();

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped, boolean fackOnItemClickListener) {
		super(wrapped);
		this.fackOnItemClickListener = fackOnItemClickListener;
	}

	public abstract View getExpandToggleButton(View parent);

	public abstract View getExpandableView(View parent);

	protected int openIconImageResId() {
		return R.drawable.expand_bt;
	}

	protected int closeIconImageResId() {
		return R.drawable.minus_hide;
	}

	/**
	 * Opens the row at position when it is next shown.
	 */
	public void setFirtOpen(int position) {
		openPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = wrapped.getView(position, convertView, parent);
		enableFor(view, position);
		return view;
	}

	private void enableFor(View row, final int position) {
		final View toggle = getExpandToggleButton(row);
		final View target = getExpandableView(row);
		viewPositions.put(target, position);
		if (position == openPosition) {
			openView = target;
			openToggle = toggle;
		}
		show(toggle, target, position == openPosition);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean open = target.getVisibility() != View.VISIBLE;
				if (open && openView != null && openView != target) {
					Integer shownPosition = viewPositions.get(openView);
					if (shownPosition != null && shownPosition == openPosition) {
						show(openToggle, openView, false);
					}
				}
				openPosition = open ? position : -1;
				openView = open ? target : null;
				openToggle = open ? toggle : null;
				show(toggle, target, open);
			}
		};
		boolean clickable = toggle.isClickable();
		toggle.setOnClickListener(listener);
		if (fackOnItemClickListener) {
			row.setOnClickListener(listener);
		} else {
			toggle.setClickable(clickable);
		}
	}

	private void show(View toggle, View target, boolean open) {
		target.setVisibility(open ? View.VISIBLE : View.GONE);
		setIcon(toggle, open);
	}

	private void setIcon(View toggle, boolean open) {
		if (!fackOnItemClickListener || toggle == null) {
			return;
		}
		View icon = toggle.findViewById(R.id.toggle_button);
		(icon != null ? icon : toggle).setBackgroundResource(open ? closeIconImageResId() : openIconImageResId());
	}
}
