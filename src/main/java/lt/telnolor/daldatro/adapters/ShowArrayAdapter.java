/*
 * Binds show dates (ShowInfo) to rows that show the start month, day, weekday and time, the city
 * and arena, and the minimum price. On every call, getView looks up each row's views and styles
 * them with fonts and vertical red gradients. The start time is parsed by Utils.getDateFromString
 * and split by a Calendar into parts, which are shown with month and weekday names from resource
 * arrays. The row whose SID matches the id passed to setSelected gets a highlighted background.
 * The displayShowName flag set at construction decides whether the show name, separator and footer
 * appear.
 */
package lt.telnolor.daldatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lt.telnolor.daldatro.data.EventInfoResponse.ShowInfo;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView.Type;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class ShowArrayAdapter extends BaseAdapter {
	private static final String TAG = "ShowArrayAdapter";

	/**
	 * Must be an Activity, since getView casts it to obtain a layout inflater.
	 */
	private Context context;
	/**
	 * Layout inflated for each new row; it must contain every view id that getView looks up.
	 */
	private int layoutResourceId;

	/**
	 * Kept as passed in; getCount, getItem and getView read it directly, so adapter positions map
	 * one-to-one onto this list.
	 */
	private ArrayList<ShowInfo> objects;

	/**
	 * Stays null until setSelected is called, and a null id matches no row.
	 */
	private String selectedId;
	
	private boolean displayShowName;
	
	public ShowArrayAdapter(Context context, int textViewResourceId,
			ArrayList<ShowInfo> objects,boolean displayShowName) {
		this.objects = objects;
		this.context = context;
		layoutResourceId = textViewResourceId;
		this.displayShowName = displayShowName;
	}


	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public ShowInfo getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// Item ids are simply the positions.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		// No holder is kept, so the lookups and styling below run for every row, new or recycled.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, null);
		}

		final LinearLayout showFirst = (LinearLayout) row.findViewById(R.id.show_name_container);
		View greyBottom = (View) row.findViewById(R.id.item_footer);
		TextView showName = (TextView) row.findViewById(R.id.show_name_text);
		TextView month = (TextView) row.findViewById(R.id.show_month);
		TextView day = (TextView) row.findViewById(R.id.show_day);
		TextView weekDay = (TextView) row.findViewById(R.id.show_day_of_week);
		TextView hour = (TextView) row.findViewById(R.id.show_hour);
		TextView place = (TextView) row.findViewById(R.id.show_place);
		LocaleTextView priceLabel = (LocaleTextView) row
				.findViewById(R.id.show_price_label);
		MultiCurrencyTextView priceValue = (MultiCurrencyTextView) row
				.findViewById(R.id.show_price_value);
		LinearLayout container = (LinearLayout) row.findViewById(R.id.show_row_item);

		showName.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
		month.setTypeface(TFLoader.getOswaldBold());
		day.setTypeface(TFLoader.getNovecentowideBold());
		weekDay.setTypeface(TFLoader.getOswaldRegular());
		hour.setTypeface(TFLoader.getOswaldBold());
		place.setTypeface(TFLoader.getOswaldRegular());
		priceLabel.setTypeface(TFLoader.getOswaldLight());
		priceValue.setTypeface(Type.PRIMARY, TFLoader.getOswaldBold());
		priceValue.setTypeface(Type.SECONDARY, TFLoader.getOswaldBold());

		// The gradient runs top to bottom over one text height of the day number and is clamped
		// beyond it. It is rebuilt on each bind because it depends on the current text size.
		Shader textGradient = new LinearGradient(0, 0, 0, day.getTextSize(),
				new int[] {
						context.getResources().getColor(
								R.color.buy_red_gradient_start),
						context.getResources().getColor(
								R.color.buy_red_gradient_end) }, new float[] {
						0, 1 }, Shader.TileMode.CLAMP);
		day.getPaint().setShader(textGradient);

		// The price label and the primary price value use the same price colours, each spread over
		// its own text height.
		Shader sPrimary = new LinearGradient(0,
				0,
				0,
				priceLabel.getTextSize(),
				new int[] {
						context.getResources().getColor(
								R.color.buy_red_gradient_price_start),
						context.getResources().getColor(
								R.color.buy_red_gradient_price_end) }, new float[] {
						0, 1 }, Shader.TileMode.CLAMP);
		priceLabel.getPaint().setShader(sPrimary);

		Shader priceShader = new LinearGradient(
				0,
				0,
				0,
				priceValue.getViewByType(Type.PRIMARY).getTextSize(),
				new int[] {
						context.getResources().getColor(
								R.color.buy_red_gradient_price_start),
						context.getResources().getColor(
								R.color.buy_red_gradient_price_end) }, new float[] {
						0, 1 }, Shader.TileMode.CLAMP);
		priceValue.getViewByType(Type.PRIMARY).getPaint()
				.setShader(priceShader);

		// On ParseException the month, day, weekday and hour views are cleared.
		String timeFormatted = null;
		try {
			String[] monthsVerbal = context.getResources().getStringArray(R.array.month_verbal_nominative);
			String[] weekVerbal = context.getResources().getStringArray(R.array.week_verbal);

			Date date = Utils.getDateFromString(objects.get(position).getStartTime());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is zero-based, so a January start shows element 0 of the month names.
			int monthInt = cal.get(Calendar.MONTH);
			int dayInt = cal.get(Calendar.DAY_OF_MONTH);
			int weekDayInt = cal.get(Calendar.DAY_OF_WEEK);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			timeFormatted = timeFormat.format(date);

			month.setText(monthsVerbal[monthInt]);
			day.setText(String.valueOf(dayInt));
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Sunday start uses
			// weekVerbal[0] and the array must begin with Sunday.
			weekDay.setText(weekVerbal[weekDayInt-1]);
			
		} catch (ParseException e) {
			e.printStackTrace();
			month.setText("");
			day.setText("");
			weekDay.setText("");
			hour.setText("");
		}
		
		// timeFormatted stays null when parsing failed, which leaves the hour cleared by the catch
		// block.
		if (timeFormatted != null) {
			hour.setText(timeFormatted);
		}

		String city;
		String arena;
		
		city = objects.get(position).getCity();
		arena = objects.get(position).getArena();
		
		// City "C" and arena "A" give "C,\nA". Arena alone gives "A", and neither gives "".
		if (Utils.isNotEmpty(city)) {
			if (Utils.isNotEmpty(arena)) {
				city = city + ",\n" + arena;
			}
		} else {
			if (Utils.isNotEmpty(arena)) {
				city = arena;
			} else {
				city = "";
			}
		}
		
		// The place text is upper-cased in the default locale.
		place.setText(city.toUpperCase());
		
		priceLabel.setLocaleText(R.string.main_promo_price_const);
		// The secondary price is formatted without a leading separator, while the primary uses the
		// default format.
		priceValue.setTextFormatterByType(Type.PRIMARY,
				MultiCurrencyTextView.getDefaultPrimaryFormatBuilder());
		priceValue
				.setTextFormatterByType(
						Type.SECONDARY,
						MultiCurrencyTextView.getDefaultSecondaryFormatBuilder()
								.turnPrependSeperator(false));
		priceValue.setPrice(objects.get(position).getMinPrice());

		// getSID must be non-null here or equals throws; a null selectedId never matches.
		if (objects.get(position).getSID().equals(selectedId)) {
			container.setBackgroundResource(R.drawable.cell_bg_show_selected);
		} else {
			container.setBackgroundResource(R.drawable.cell_bg_show_2);
		}
		
		ImageView seperator = (ImageView) row.findViewById(R.id.show_name_seperator);
		// The name, separator and footer are set in both branches because recycled rows keep their
		// old visibility.
		if (displayShowName) {
			greyBottom.setVisibility(View.VISIBLE);
			// show name
			showName.setText(objects.get(position).getShowName());
			showName.setVisibility(View.VISIBLE);
			seperator.setVisibility(View.VISIBLE);
			 
		} else {
			showName.setVisibility(View.GONE);
			greyBottom.setVisibility(View.GONE);
			seperator.setVisibility(View.GONE);
		}
		
		// Horizontal padding is twice the dimension and vertical padding is zero, which replaces
		// whatever padding the layout set.
		int padding = context.getResources().getDimensionPixelSize(R.dimen.list_show_item_padding);
		container.setPadding(2*padding, 0, 2*padding, 0);
		return row;
	}

	/**
	 * Affects only rows bound afterwards; the method does not refresh the list itself.
	 */
	public void setSelected(String selectedId) {
		this.selectedId = selectedId;
	}
}
