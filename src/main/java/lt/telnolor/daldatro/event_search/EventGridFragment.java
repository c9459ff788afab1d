/*
 * Shows one page of events as a table of rows by columns, each cell inflated from an item layout
 * and filled from a BaseEvent, with taps opening the event or its friends list. Events are placed
 * column by column, so getEvent maps a row and column to a list index, and cells past the end of
 * the list stay blank but keep their space. onCreateView builds the table row by row through
 * createTableRow, createTableCell and renderEventCell, using the shader and image loader set up in
 * onAttach. The event list and layout settings are saved to the instance bundle and read back in
 * onCreateView and onActivityCreated when the fragment is rebuilt.
 */
package lt.telnolor.daldatro.event_search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseEvent;
import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.image.CustomImageLoadingListener;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.RotatedView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.fragment.event.event.EventFriendsFragment;
import lt.daldatro.app.R;

public class EventGridFragment extends BaseFragment
{
	private static final String TAG = "EventGridFragment";
	
	protected ImageLoader loader;
	
	/**
	 * Collects each cell view as createTableRow builds it, so it must be non-null before
	 * onCreateView builds the table.
	 */
	private ArrayList<ViewGroup> mItems;
	private ArrayList<BaseEvent> mEvents;
	
	/**
	 * Vertical gradient painted over every title's text; it is built in onAttach, so
	 * renderEventCell depends on onAttach having run first.
	 */
	private Shader textShaderPressed;
	
	/**
	 * Grid shape and ribbon settings come from the constructor or, after the fragment is
	 * recreated, from the saved bundle; onSaveInstanceState writes all five back.
	 */
	private int columns;
	private int rows;
	private int ribbonBackground;
	private int ribbonColor;
	private boolean showDate;
		
	public static final int TABLE_MARGINS = 8;
	public static final  int TABLE_COLUMN_SEPARATOR_WIDTH = 5;
			
	private static final String BUNDLE_GRID_FRAGMENT_EVENTS = "BUNDLE_GRID_FRAGMENT_EVENTS";
	private static final String BUNDLE_GRID_FRAGMENT_COLS = "BUNDLE_GRID_FRAGMENT_COLS";
	private static final String BUNDLE_GRID_FRAGMENT_ROWS = "BUNDLE_GRID_FRAGMENT_ROWS";
	private static final String BUNDLE_GRID_FRAGMENT_RIBBONBACK = "BUNDLE_GRID_FRAGMENT_RIBBONBACK";
	private static final String BUNDLE_GRID_FRAGMENT_RIBBONCOLOR = "BUNDLE_GRID_FRAGMENT_RIBBONCOLOR";
	private static final String BUNDLE_GRID_FRAGMENT_DATE = "BUNDLE_GRID_FRAGMENT_DATE";
	
	/**
	 * The framework recreates fragments through this constructor, so every field then starts empty
	 * and is filled only from the saved bundle.
	 */
	public EventGridFragment() {}
	
	/**
	 * The passed list itself becomes mEvents, not a copy; its size only sets the starting capacity
	 * of mItems.
	 */
	public EventGridFragment(ArrayList<BaseEvent> events,  int columns, int rows, int ribbonBackground, int ribbonColor, boolean dateVisible)
	{
		super();
		mEvents = events;		
		
		this.rows  = rows;
		this.columns  = columns;
		this.ribbonBackground  = ribbonBackground;
		this.ribbonColor  = ribbonColor;			
		this.showDate  = dateVisible;
		
		mItems = new ArrayList<ViewGroup>(mEvents.size());
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	
		// The gradient runs top to bottom over one title text size in pixels and clamps beyond
		// that, so taller text keeps the end colour.
		textShaderPressed = new LinearGradient(0, 0, 0, getActivity().getResources().getDimensionPixelSize(R.dimen.search_item_title_text_size), new int[] { Color.WHITE , getActivity().getResources().getColor(R.color.white) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		
		loader = ImageLoader.getInstance();
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreateView");
		
		View v = inflater.inflate(R.layout.event_grid_item, container , false);
		
		final TableLayout mTableLayout = (TableLayout) v.findViewById(R.id.tableLayout);
		
		// The list and settings are taken from the bundle only when no list was handed in; if the
		// bundle holds no list either, every setting is left untouched here.
		if (savedInstanceState != null && mEvents == null)
		{
			mEvents = (ArrayList<BaseEvent>) savedInstanceState.getSerializable(BUNDLE_GRID_FRAGMENT_EVENTS);
			if (mEvents != null)
			{
				this.rows = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_ROWS);
				this.columns = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_COLS);
				this.ribbonBackground = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_RIBBONBACK);
				this.ribbonColor = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_RIBBONCOLOR);
				this.showDate = savedInstanceState.getBoolean(BUNDLE_GRID_FRAGMENT_DATE);
				if (mItems == null)
				{
					mItems = new ArrayList<ViewGroup>(mEvents.size());
				}
			}
		}
		
		// Each row is added with weight 1 and the sum is rows, so the rows share the table height
		// equally; for example, 3 rows get a third each.
		mTableLayout.setWeightSum(rows);
		for (int r = 0; r < rows; r++)
		{
			createTableRow(mTableLayout, r, columns);
		}
		
		return v;
	}

	/**
	 * Column-major order, where pos = row + rows * column: with 2 rows and 3 columns, row 1 column
	 * 2 gives 1 + 2 * 2 = 5. Any index at or past the list size returns null, which
	 * renderEventCell turns into a hidden cell.
	 */
	public BaseEvent getEvent(int row, int column)
	{
		int pos = row + rows * (column);
		if (pos >= mEvents.size()) { return null; }
		return mEvents.get(pos);
	}

	public void createTableRow(final TableLayout mTableLayout, int row, int columns)
	{
		final TableRow tr = new TableRow(getActivity());
		// Cell width is the screen width less one column gap between each pair of columns and the
		// table margin, split evenly with integer division; for example, gaps totalling 30 px and
		// a 24 px margin on a 1080 px screen with 3 columns give (1080 - 30 - 24) / 3 = 342 px.
		final int separatorMargins = Utils.DpToPx(getActivity(), TABLE_COLUMN_SEPARATOR_WIDTH) * (columns - 1) ;
		final int tableMargins = Utils.DpToPx(getActivity(), TABLE_MARGINS);
		final int width = (Utils.getScreenWidth(getActivity())-separatorMargins-tableMargins)/this.columns;
		
		for (int j = 0; j < columns; j++)
		{
			ViewGroup item = createTableCell(tr, width);
			renderEventCell(item, getEvent(row, j), ribbonBackground, ribbonColor, showDate);
			mItems.add(item);
			// The right margin forms the gap between columns; the last column gets none, which
			// matches the columns - 1 gaps taken out of the width.
			if (j != columns - 1)
			{
				((TableRow.LayoutParams)item.getLayoutParams()).setMargins(0 , 0 , Utils.DpToPx(getActivity(), TABLE_COLUMN_SEPARATOR_WIDTH) , 0);
			}
		}

		mTableLayout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public ViewGroup createTableCell(TableRow row, int width)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		ViewGroup eventItem = (ViewGroup) inflater.inflate(R.layout.event_search_item_lw, row, false);
		
		// The cell is added to the row before it is returned, which is why the caller can cast its
		// layout params to TableRow.LayoutParams to set margins.
		row.addView(eventItem, new TableRow.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		
		return eventItem;
	}

	public void renderEventCell(ViewGroup item, final BaseEvent event, int ribbonBackground, int ribbonColor, boolean dateVisible)
	{
		RelativeLayout eventLayout = (RelativeLayout) item.findViewById(R.id.event_item);
		
		// INVISIBLE rather than GONE keeps an empty slot, so a short last page keeps its grid
		// shape.
		if(event == null)
		{
			eventLayout.setVisibility(View.INVISIBLE);
			return;
		}
		else
		{
			eventLayout.setVisibility(View.VISIBLE);
		}
		
		Log.v(TAG, "render: " + event.getName());
		
		final TextView title = (TextView) item.findViewById(R.id.search_title_1);
		title.setTypeface(Typeface.create(TFLoader.getOswaldLight(), Typeface.NORMAL));
		title.getPaint().setShader(textShaderPressed);
		title.setText(event.getName());

		((TextView) item.findViewById(R.id.price_caption)).setTypeface(Typeface.create(TFLoader.getOswaldLight(), Typeface.NORMAL));
		
		final MultiCurrencyTextView price = (MultiCurrencyTextView) item.findViewById(R.id.search_price_1);
		price.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getOswaldBold());
		price.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getOswaldBold());
		price.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, 
				MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().turnPrependSeperator(false));
		price.setPrice(event.getMinPrice());
		
		final ImageView image = (ImageView) item.findViewById(R.id.image_event_1);
		// The size is a decode target passed to the loader, and the listener wraps the cell's
		// ImageView; loading is asynchronous, so the cell finishes rendering before the picture
		// arrives.
		final ImageSize imageSize = new ImageSize(150, 150);

		final CustomImageLoadingListener listener = new CustomImageLoadingListener(image);
		loader.loadImage(event.getImg(), imageSize, listener);
		
		final TextView like = (TextView) item.findViewById(R.id.like_1);
		
		
		// The like counter shows only for a positive count; at zero it is INVISIBLE, so it keeps
		// its space and still holds its click listener.
		if(event.getFBCount() > 0)
		{
			like.setText(Integer.toString(event.getFBCount()));
			like.setTypeface(Typeface.create(TFLoader.getNovecentowideBold(), Typeface.NORMAL));
		}
		else	
		{			
			like.setVisibility(View.INVISIBLE);
		}
		
		// Both listeners capture this cell's event, so each cell opens its own event id even
		// though all cells are built in one loop.
		eventLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				EventFragment.displayEvent(EventGridFragment.this, event.getEID());
			}
		});
		
		like.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				EventFriendsFragment.displayEventFriends(EventGridFragment.this, event.getEID());
			}
		});

		// Set discounts
		if (ribbonBackground > 0)
		{
			// Reached only for a positive ribbonBackground resource; ribbonColor is read as a
			// colour resource id, not a colour value.
			final ImageView ribbon = (ImageView ) item.findViewById(R.id.ribbon_1);
			ribbon.setBackgroundResource(ribbonBackground); 
			ribbon.setVisibility(View.VISIBLE);
			
			RotatedView discount = (RotatedView) item.findViewById(R.id.rotated_discount_1);
			discount.setTypeface(TFLoader.getNovecentowideDemiBold());	
			discount.setTextColor(getResources().getColor(ribbonColor));	
			
			// Only a null discount or exactly the string "0" hides both ribbon and text with GONE;
			// otherwise the text is a minus sign, the discount passed through
			// Utils.removePriceZero, then the discount symbol.
			if (event.getDiscount() != null && !event.getDiscount().equals("0"))
			{
				discount.setText("-" + Utils.removePriceZero(event.getDiscount()) + (event.getDiscountSymbol()));
				discount.setVisibility(View.VISIBLE);
				ribbon.setVisibility(View.VISIBLE);
			}
			else
			{
				discount.setVisibility(View.GONE);
				ribbon.setVisibility(View.GONE);
			}
			
		}
		
		// The date view is only ever made visible here; when dates are off or the start time is
		// null, it keeps whatever visibility the layout gives it.
		if(dateVisible && event.getStartTime() != null)
		{
			final TextView date = (TextView) item.findViewById(R.id.date_1);
			date.setVisibility(View.VISIBLE);
			date.setText(event.getStartTime());
			date.setTypeface(TFLoader.getOswaldRegular());
		}
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy " + mEvents);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The list is written only when present, while the five settings are always written, so a
		// bundle can carry settings without events.
		if (mEvents != null)
		{
			outState.putSerializable(BUNDLE_GRID_FRAGMENT_EVENTS, mEvents);
		}
		
		outState.putInt(BUNDLE_GRID_FRAGMENT_COLS, columns);
		outState.putInt(BUNDLE_GRID_FRAGMENT_ROWS, rows);
		outState.putInt(BUNDLE_GRID_FRAGMENT_RIBBONBACK, ribbonBackground);
		outState.putInt(BUNDLE_GRID_FRAGMENT_RIBBONCOLOR, ribbonColor);
		outState.putBoolean(BUNDLE_GRID_FRAGMENT_DATE, showDate);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the table is already built from the values read there;
		// this pass rereads the settings whenever a bundle exists, even if a list was handed in.
		if (savedInstanceState != null)
		{
			if (mEvents == null)
			{
				mEvents = (ArrayList<BaseEvent>) savedInstanceState.getSerializable(BUNDLE_GRID_FRAGMENT_EVENTS);
			}
			this.rows = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_ROWS);
			this.columns = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_COLS);
			this.ribbonBackground = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_RIBBONBACK);
			this.ribbonColor = savedInstanceState.getInt(BUNDLE_GRID_FRAGMENT_RIBBONCOLOR);
			this.showDate = savedInstanceState.getBoolean(BUNDLE_GRID_FRAGMENT_DATE);
			if (mItems == null && mEvents != null)
			{
				mItems = new ArrayList<ViewGroup>(mEvents.size());
			}
		}
		
		// With no list from either the constructor or the bundle there is nothing to show, so
		// control passes to pushDefaultFragment.
		if (mEvents == null)
		{
			pushDefaultFragment();
		}
	}
}
