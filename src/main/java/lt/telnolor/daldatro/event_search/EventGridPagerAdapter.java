/*
 * Splits a flat event list into pages of columns times rows and serves each page to a view pager
 * as an EventGridFragment, optionally followed by one load-more FooterFragment. addEvents does the
 * paging and can be called again to append more pages. getCount, getItem, getItemPosition and
 * getPageWidth all treat the footer as the single extra position after the last page. The footer
 * is created once by setShowLoadMore and reused, and its page is narrowed so it covers only part
 * of the screen.
 */
package lt.telnolor.daldatro.event_search;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseEvent;
import lt.telnolor.daldatro.event.EventFragment;
import lt.daldatro.app.R;

public class EventGridPagerAdapter extends FragmentStatePagerAdapter
{
	public static final int ITEM_MARGIN_WIDTH = 20;
	public static final float RATIO = 0.54f;
	
	private static final String TAG = "EventGridPagerAdapter";
	
	private static LayoutInflater inflater;	
	
	private ArrayList<BaseEvent> mEvents;
	private ArrayList<ArrayList<BaseEvent>> mPagedEvents;
	
	private EventFragment eventFrag;
	
	private float footerSize;

	private int columns;
	private int rows;
	/**
	 * Events per page, fixed at construction; addEvents splits each batch by it.
	 */
	private int mPageSize;
	private int ribbonId;
	private int screenWidth;
	private float density;
	private int ribbonColor;
	private boolean mShowLoadMore;
	private boolean showDate;
	private FooterFragment mLoadMoreFragment;


	public EventGridPagerAdapter(FragmentActivity context, ArrayList<BaseEvent> events, int ribbonId, boolean dateVisible, int ribbonColor,int columns, int rows, boolean enableLoadMore )
	{
		super(context.getSupportFragmentManager());
		this.mEvents = new ArrayList<BaseEvent>();
		this.ribbonId = ribbonId;	
		this.showDate = dateVisible;
		this.ribbonColor = ribbonColor;
			
		this.columns = columns;
		this.rows = rows;
		
		setShowLoadMore(enableLoadMore);
		mPageSize = columns * rows;
		mPagedEvents = new ArrayList<ArrayList<BaseEvent>>();
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		density = metrics.density;
		// Stored as the fraction of the screen width left over after footer_more_width, which
		// getPageWidth later subtracts from the footer page.
		setFooterSize((screenWidth - context.getResources().getDimension(
				R.dimen.footer_more_width))
				/ screenWidth);
		addEvents(events, ribbonId, ribbonColor, dateVisible);
	}
	
	/**
	 * Each call starts a fresh page, so a short final page from an earlier call is not topped up.
	 * With 6 per page, 14 events give pages of 6, 6 and 2, and a later call with 3 more adds a
	 * fourth page of 3. An empty list adds no page.
	 */
	public void addEvents(ArrayList<BaseEvent> events, int ribbonId, int ribbonColor, boolean dateVisible)
	{	
		
		ArrayList<BaseEvent> tmpEvents = new ArrayList<BaseEvent>(mPageSize);
		int currentPageSize = 0;
		int gridCounter = 0;
		
		for (BaseEvent event : events) 
		{
			mEvents.add(event);	
			if(currentPageSize < mPageSize){
				tmpEvents.add(event);
			}

			currentPageSize++;
			gridCounter++;
			
			// When gridCounter reaches the batch size, the last partial page is closed; without
			// this check the trailing events would never be added.
			if(currentPageSize == mPageSize || gridCounter == events.size())
			{
				mPagedEvents.add(tmpEvents);
				currentPageSize = 0;
				
				Log.v(TAG, "addpage: " + tmpEvents.size());
				tmpEvents = new ArrayList<BaseEvent>(mPageSize);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The footer is created only once and only while load-more is on; turning load-more off and on
	 * again reuses the same fragment.
	 */
	private void initLoadMoreFragment()
	{
		if (mShowLoadMore && mLoadMoreFragment == null)
		{
			mLoadMoreFragment = new FooterFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("footer", 1);
			mLoadMoreFragment.setArguments(bundle);
		}
	}

	@Override
	public int getCount()
	{
		return mShowLoadMore ? mPagedEvents.size() + 1 : mPagedEvents.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		Log.d(TAG, "getItem: " + position);
		// The footer sits at the index just past the last page; every other position builds a new
		// grid fragment for its page each time the pager asks.
		if(mShowLoadMore && position == mPagedEvents.size())
		{
			return mLoadMoreFragment;
		}
		else
		{
			EventGridFragment fragment = new EventGridFragment(mPagedEvents.get(position), columns, rows, ribbonId, ribbonColor, showDate);
			Log.d(TAG, "getItem end: " + position);
			return fragment;
		}
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// Grid pages keep their place on notifyDataSetChanged, while the footer returns
		// POSITION_NONE, so the pager drops it and calls getItem again, moving it behind newly
		// added pages.
		if (object.getClass() == EventGridFragment.class)
		{
			Log.d(TAG, "POSITION_UNCHANGED");
			return POSITION_UNCHANGED;
		}
		else
		{
			Log.d(TAG, "POSITION_NONE");
			return POSITION_NONE;
		}
	}

	@Override
	public float getPageWidth(int position)
	{
		// Only the footer page is narrowed: with a 1080 px screen and a 270 px footer dimension,
		// footerSize is 810 / 1080 = 0.75, so the page is 1 - 0.75 = 0.25 of the default width of
		// 1, which is 270 px.
		if (mShowLoadMore && position == getCount() - 1)
		{
			return super.getPageWidth(position) - getFooterSize();
		}
		else
		{
			return super.getPageWidth(position);
		}
	}

	public float getFooterSize()
	{
		return footerSize;
	}

	private void setFooterSize(float footerSize)
	{
		this.footerSize = footerSize;
	}

	public void setShowLoadMore(boolean mShowLoadMore)
	{
		this.mShowLoadMore = mShowLoadMore;
		initLoadMoreFragment();
		notifyDataSetChanged();
	}

	public boolean isShowLoadMore()
	{
		return mShowLoadMore;
	}

	/**
	 * setShowLoadMore creates the footer whenever it turns load-more on, so mLoadMoreFragment is
	 * set whenever this branch runs.
	 */
	public void resetLoadMore()
	{
		if (mShowLoadMore)
		{
			mLoadMoreFragment.resetSpinner();
		}
		notifyDataSetChanged();
	}

	public FooterFragment getLoadMoreFragment()
	{
		return mLoadMoreFragment;
	}
}
