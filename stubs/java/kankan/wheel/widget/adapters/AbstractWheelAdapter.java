// Stand-in for android-wheel's AbstractWheelAdapter (kankan.wheel.widget.adapters), written from
// the calls this project makes; no registry serves that library.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Gives a WheelView its items: how many there are and the view of each. */
public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    /** convertView, when not null, is an item view made earlier by this adapter to be reused. */
    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
