/*
 * Supplies one ViewPager page per show, each showing the show's month, day of month, weekday and
 * city. instantiateItem inflates the page, fills its date fields from the parsed start time,
 * styles the text and adds the page to the pager. The page itself is returned as the key that
 * isViewFromObject and destroyItem work with.
 */
package lt.telnolor.daldatro.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class EventShowViewPagerAdapter extends PagerAdapter {

	ArrayList<EventInfoResponse.ShowInfo> shows;
	Activity activity;
	ViewPager pager;
	
	public EventShowViewPagerAdapter(Activity activity, ArrayList<EventInfoResponse.ShowInfo> showList, ViewPager pager) {
		super();
		this.shows = showList;
		this.activity = activity;
		this.pager = pager;
	}
	
	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, so identity comparison matches a view to the object returned
		// by instantiateItem.
		return view == (LinearLayout)object;
	}
	
	/**
	 * Removes the same page view that instantiateItem added.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout showlinearLayout = (LinearLayout) inflater.inflate(R.layout.show_list_item_unselected, null);
		
		TextView monthTextView = (TextView) showlinearLayout.findViewById(R.id.monthTextView);
		TextView monthDayTextView = (TextView) showlinearLayout.findViewById(R.id.monthDayTextView);
		TextView weekDayTextView = (TextView) showlinearLayout.findViewById(R.id.weekDayTextView);
		TextView cityTextView = (TextView) showlinearLayout.findViewById(R.id.cityTextView);
		
		try {

			// months is indexed by Calendar.MONTH, which counts from 0, so the array must start
			// with January.
			String[] months = activity.getResources().getStringArray(R.array.month_verbal);
			String[] weekDays = activity.getResources().getStringArray(R.array.week_verbal);
            // A start time that fails to parse skips all three date fields, which keep their
            // layout text, while the city below is still set.
            Date date = Utils.getDateFromString(shows.get(position).getStartTime());
            
			// Calendar.getInstance uses the device's default time zone, so the day shown is the
			// local one.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
			
			monthTextView.setText(months[month]);
			monthDayTextView.setText(String.valueOf(day));
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekDays must start with
			// Sunday; a Wednesday gives 4 and index 3.
			weekDayTextView.setText(weekDays[weekDay - 1]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cityTextView.setText(shows.get(position).getCity().toUpperCase());
		
		
		View endDivider = showlinearLayout.findViewById(R.id.endDivider);
		// Only the last page shows the end divider.
		if (position == shows.size() - 1) {
			// last
			endDivider.setVisibility(View.VISIBLE);
			
		} else {
			endDivider.setVisibility(View.GONE);
		}
		
		
		
		// Vertical gradient from the start to the end color over the text-size height of the day
		// number, clamped to the end colors outside it; set as the paint shader, it fills the
		// digits.
		LinearGradient textShader = new LinearGradient(0, 0, 0, monthDayTextView.getTextSize(), new int[] {
				activity.getResources().getColor(R.color.buy_red_gradient_price_start),
				activity.getResources().getColor(R.color.buy_red_gradient_price_end) }, new float[] { 0, 1 },
				Shader.TileMode.CLAMP);
		
		monthDayTextView.getPaint().setShader(textShader);
		
		Typeface lineTypeface = TFLoader.getOswaldRegular();
		monthTextView.setTypeface(TFLoader.getOswaldBold());
		monthDayTextView.setTypeface(TFLoader.getNovecentowideBold());
		weekDayTextView.setTypeface(lineTypeface);
		cityTextView.setTypeface(lineTypeface);
		
		((ViewPager) container).addView(showlinearLayout, 0);
		// The page was added at index 0 of the pager and is returned as its own key.
		return showlinearLayout;
	}
}
