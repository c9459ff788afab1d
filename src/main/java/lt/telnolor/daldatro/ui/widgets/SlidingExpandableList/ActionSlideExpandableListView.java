/*
 * List view that wraps whatever adapter is set, so chosen child views inside each row report their
 * taps to a single listener along with the row view and its position. setItemActionListener stores
 * the listener and the button ids. The ids are read when rows are bound, so set them before the
 * adapter fills the list. The listener is read at click time, so replacing it takes effect at
 * once.
 */
package lt.telnolor.daldatro.ui.widgets.SlidingExpandableList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class ActionSlideExpandableListView extends SlideExpandableListView {

    private int[] buttonIds = null;
    private OnActionClickListener listener;

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no ids passed, the varargs array is empty, so no buttons get wired.
     */
    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        this.listener = listener;
        this.buttonIds = buttonIds;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new WrapperListAdapterImpl(adapter) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Row views may be recycled convertViews, so the listeners are set again on every
                // bind; this replaces a stale position captured by an earlier binding.
                final View listView = wrapped.getView(position, convertView, parent);

                if (buttonIds != null && listView != null) {
                    for (int buttonId : buttonIds) {
                        View v = listView.findViewById(buttonId);
                        // Ids that are missing from this row's layout are skipped, so rows may
                        // carry only some of the buttons.
                        if (v != null){
                            ((View) listView.findViewById(buttonId)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onClick(listView, v, position);
                                    }
                                }
                            });
                        }
                    }
                }
                return listView;
            }
        });
    }

    public static interface OnActionClickListener {
        public void onClick(View item, View widget, int position);
    }
}
