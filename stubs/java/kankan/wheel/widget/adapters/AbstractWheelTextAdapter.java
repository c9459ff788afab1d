// Stand-in for android-wheel's AbstractWheelTextAdapter (kankan.wheel.widget.adapters), written
// from the calls this project makes; no registry serves that library.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Item views inflated from a layout resource (a plain TextView when the resource is 0). When the
 * item view is a TextView it shows getItemText(index).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = itemResourceId != 0 ? inflater.inflate(itemResourceId, parent, false) : new TextView(context);
        }
        if (view instanceof TextView) {
            CharSequence text = getItemText(index);
            ((TextView) view).setText(text == null ? "" : text);
        }
        return view;
    }

    protected abstract CharSequence getItemText(int index);
}
