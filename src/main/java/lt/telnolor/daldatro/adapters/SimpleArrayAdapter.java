/*
 * Shows a fixed string array as a single-choice list in which any row whose text equals the
 * current selection shows a check mark. The entries live in the adapter's own array, so getCount
 * and getItem are overridden to read it instead of ArrayAdapter's internal list. Selection is
 * matched by text, not by position.
 */
package lt.telnolor.daldatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class SimpleArrayAdapter<T> extends ArrayAdapter<String> {

	private static final String TAG = "SimpleArrayAdapter";

	private Context context;
	private int layoutResourceId;
	private String[] data;

	/**
	 * Holds the selected text rather than an index; null means no row is checked.
	 */
	private String mCurrentPosition;

	public SimpleArrayAdapter(Context context,
			int selectedListItemLayout, String[] data,
			String currentPosition) {

		// The layout id is passed up, but getView inflates it itself.
		super(context, selectedListItemLayout);

		this.context = context;
		layoutResourceId = selectedListItemLayout;
		this.data = data;
		mCurrentPosition = currentPosition;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Inflating against parent without attaching keeps the layout params from the XML.
			itemView = inflater.inflate(layoutResourceId, parent, false);
		}

		TextView text = (TextView) itemView.findViewById(R.id.text1);
		text.setText(data[position]);
		text.setTypeface(TFLoader.getAkzidenzGroteskRoman());
		ImageView checked = (ImageView) itemView.findViewById(R.id.item_checked);
		
		// Matching is by equality, so duplicate strings in data are all checked. Other rows hide
		// the mark that a recycled view may still show.
		if (mCurrentPosition != null && mCurrentPosition.equals(data[position])) {
			checked.setVisibility(View.VISIBLE);
		} else {
			if(checked.getVisibility() == View.VISIBLE)
				checked.setVisibility(View.INVISIBLE);
		}
		
		return itemView;
	}

	/**
	 * Sets current selection
	 * 
	 * @param selectionText
	 *            Set array element which text is to be selected
	 */
	public void setCurrent(String selectionText) {
		// A null argument selects the first entry, or keeps the previous selection when the array
		// is empty.
		if (selectionText != null) {
			mCurrentPosition = selectionText;
		} else {
			if (getCount() > 0) {
				mCurrentPosition = data[0];
			}
		}
	}

	@Override
	public String getItem(int index) {
		return data[index];
	}

}
