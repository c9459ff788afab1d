/*
 * Lays reservations out in a ViewPager, several to a page, and narrows them by tab through an
 * Android Filter. The constructor keeps the caller's list as the source and starts the shown list
 * as a copy of all of it. The filter rebuilds the shown list from the source, records the chosen
 * tab and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the pager
 * then rebuilds its pages. getCount and instantiateItem both split the shown list into pages of
 * lineCount rows, and setLineCount can raise that size. Each row forwards taps to the listener,
 * and the share button reads the tab set by the last published filter result.
 */
package lt.telnolor.tiketaapp.widget.reservation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment.EventTab;
import lt.daldatro.app.R;

/**
 * 
 * This pager adapter serves "My events" tabs
 * 
 */

public class MyEventsPagerAdapter extends PagerAdapter implements Filterable {

    /*
     * adapter reference used by the inner filter class
     */
    private MyEventsPagerAdapter thisIs = this;
    /**
     * Source list as passed to the constructor, held by reference, so each filter run copies
     * whatever the caller's list holds at that moment; the adapter itself never changes it.
     */
    ArrayList<ReservationEntity> reservationList;
    /**
     * Filtered items shown by the pager
     */
    private ArrayList<ReservationEntity> fitems;

    /** Number of items that can be filled without scrolling */
    private int lineCount = DEFAULT_ITEMS_PER_PAGE;

    FragmentActivity activity;
    public ImageLoader loader;
    private LayoutInflater inflater;
    /**
     * Receives row taps and the itemsFiltered call; every use checks for null, so the adapter also
     * works without a listener.
     */
    private IMyEventsButtonsListener mListener;

    private Filter filter;

    /**
     * Read only by getEventTab; page building and tap handling use tabSelected instead.
     */
    private EventTab eventTab;
    /**
     * Overwritten for each row built, so it refers to the share button of the most recently
     * inflated row.
     */
    private CustomGradientButton shareButton;

    /**
     * Tab from the last published filter result, tabUnknown until then; it picks the share button
     * label and decides what a share tap does.
     */
    private EventTab tabSelected;
    /**
     * Set to the current time at the start of each filter run and compared with each reservation's
     * end time.
     */
    private Date nowDate;

    /**
     * Smallest accepted lineCount, and also its starting value.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 2;

    /**
     * 
     * Constructor that accepts activity instance, events list and listener
     * 
     * 
     */

    public MyEventsPagerAdapter(FragmentActivity activity, 
            ArrayList<ReservationEntity> events, IMyEventsButtonsListener listener) {
        // Only read here and by the filter, which builds new lists, so the source list keeps its
        // contents while the shown list changes.
        this.reservationList = events;
        this.fitems = new ArrayList<ReservationEntity>(reservationList);
        this.activity = activity;
        this.loader = ImageLoader.getInstance();
        // Each adapter keeps an inflater from its own activity.
        inflater =
                        (LayoutInflater) activity
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListener = listener;
        tabSelected = EventTab.tabUnknown;
    }

    /**
     * 
     * Use this method to let adapter know how many lines are fit into screen.
     * It will notify itself about change if this value is different than
     * previous.
     * 
     * lineCount shall be at least DEFAULT_ITEMS_PER_PAGE
     * 
     * @param lineCount number of lines that fit into the screen
     */
    public void setLineCount(int lineCount) {
        // Values below DEFAULT_ITEMS_PER_PAGE and repeats are ignored, so the pager refreshes only
        // on a real change: from the start value 2, a call with 1 or 2 does nothing, while 4
        // refreshes once.
        if (lineCount >= DEFAULT_ITEMS_PER_PAGE && lineCount != this.lineCount) {
            this.lineCount = lineCount;
            notifyDataSetChanged();
        }
    }

    /** Return real number of items that can be fill without scrolling */
    private int itemThatCanBeFilledCount() {
        // Page size used both to count pages and to pick the rows of each page.
        return lineCount;
    }

    @Override
    public int getCount() {
        if (fitems.size() == 0) return 0;
        // Full pages come from integer division, and one more page is added when a remainder is
        // left. For example, 5 items at 2 per page give 5 / 2 = 2 full pages with remainder 1, so
        // 3 pages, while 4 items give exactly 2.
        int mul = (int) Math.ceil(fitems.size() / itemThatCanBeFilledCount());
        return (fitems.size() % itemThatCanBeFilledCount() > 0) ? mul + 1 : mul;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page's LinearLayout itself, so a view matches
        // only its own key.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Builds one page as a vertical LinearLayout holding up to lineCount rows, adds it to the
     * pager and returns it as the page's key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // get needed bundle of items
        // inflate needed amount of items and add it to LinearLayout
        // return LinearLayout

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < itemThatCanBeFilledCount(); i++) {
            // Rows are taken in order from the shown list: with lineCount 2, page 1 holds items 2
            // and 3. Positions past the end are skipped, so the last page can hold fewer rows.
            final int itemPos = itemThatCanBeFilledCount() * position + i;
            if (itemPos < fitems.size()) {
            	final ReservationEntity entity = fitems.get(itemPos);
                // here we get single item and inflate it to layout...

                LinearLayout row =
                                (LinearLayout) inflater.inflate(
                                                R.layout.my_events_item_lw, null);

                // The order of this array fixes the indices used below for fonts and text.
                LocaleTextView[] views = {
                                (LocaleTextView) row .findViewById(R.id.event_title),
                                (LocaleTextView) row .findViewById(R.id.event_month),
                                (LocaleTextView) row .findViewById(R.id.event_month_day),
                                (LocaleTextView) row .findViewById(R.id.event_month_week_day),
                                (LocaleTextView) row .findViewById(R.id.event_time),
                                (LocaleTextView) row .findViewById(R.id.event_city),
                                (LocaleTextView) row .findViewById(R.id.event_status),
                                (LocaleTextView) row .findViewById(R.id.event_ticket_count) 
                };
                
                views[0].setTypeface(TFLoader.getOswaldLight()); 
                views[1].setTypeface(TFLoader.getOswaldBold()); 
                views[2].setTypeface(TFLoader.getNovecentowideBold());
                views[3].setTypeface(TFLoader.getOswaldRegular());
                views[4].setTypeface(TFLoader.getOswaldBold());
                views[5].setTypeface(TFLoader.getOswaldRegular());
                views[6].setTypeface(TFLoader.getNovecentowideBold());
                views[7].setTypeface(TFLoader.getNovecentowideBold());
                
				int month = 1;
				String monthDayStr = "";
				int monthDayOfWeekNumber = 1;
				String timeString = "";
                // Without a start time the date fields keep these defaults: month index 1, weekday
                // index 1, and empty day and time text.
                if (entity.getStartTime() != null) {
					Date date = entity.getStartTime();
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// The fields are read after the zone is set, so month, day and weekday are
					// those in the Europe/Vilnius zone rather than the device zone.
					cal.setTimeZone(TimeZone.getTimeZone("Europe/Vilnius"));
					// Calendar.MONTH is zero-based and is used directly as the index into
					// R.array.month_verbal.
					month = cal.get(Calendar.MONTH);
					monthDayStr = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one
					// gives an index from 0 to 6 into R.array.week_verbal.
					monthDayOfWeekNumber = cal.get(Calendar.DAY_OF_WEEK) - 1;
		            
		            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	                // Formats the time in the same zone as the date fields, so both describe the
	                // same local moment.
	                timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Vilnius"));
	                timeString = timeFormat.format(date);
				}
                if(entity.getEventName() != null)
                	views[0].setText(entity.getEventName().toUpperCase());
                else 
                	views[0].setText(null);
                
                views[1].setLocaleTextInArray(R.array.month_verbal, month);
				views[2].setText(monthDayStr);
				views[3].setLocaleTextInArray(R.array.week_verbal, monthDayOfWeekNumber);
				views[4].setText(timeString);
				if(entity.getCity() != null)
					views[5].setText(entity.getCity().toUpperCase());
				else
					views[5].setText(null);
				String statusText = statusTitleByStatusId(entity.getStatusId(), activity);
				// When the status has no title, the status view keeps whatever text the layout
				// gave it.
				if(statusText != null)
					views[6].setText(statusText.toUpperCase());
				views[7].setText(String.valueOf(entity.getTicketCount()));
				views[7].bringToFront();

				final ImageView qrCode = (ImageView) row.findViewById(R.id.qr_code_image);
				View viewTicketsContainer = row.findViewById(R.id.tickets_container);
				// The entity is captured per row, so each tap reports the reservation shown in
				// that row.
				viewTicketsContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.ticketClicked(entity);
					}
				});
				qrCode.setImageResource(determineTicketImage(entity.getQrState()));
				ImageButton mapButton = (ImageButton) row.findViewById(R.id.button_map);
				// Shown only when both coordinates are strictly positive; INVISIBLE keeps the
				// button's space in the row, and the tap handler below is attached either way.
				if (entity.getLongitude() > 0 && entity.getLatitude() > 0)
					mapButton.setVisibility(View.VISIBLE);
				else
					mapButton.setVisibility(View.INVISIBLE);
				mapButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.mapButtonClicked(entity.getLatitude(), entity.getLongitude());
					}
				});
				
				shareButton = (CustomGradientButton) row.findViewById(R.id.share_button);
				// The label is chosen from tabSelected when the page is built, so a page built
				// before any filter result shows the second label.
				if (tabSelected == EventTab.tabBeen) {
					shareButton.setLocaleText(R.string.mine_lw_button_1_1);
				} else {
					shareButton.setLocaleText(R.string.mine_lw_button_1_2);
				}
				shareButton.setTypeface(TFLoader.getOswaldRegular());
				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							switch (tabSelected) {
							case tabBeen:
								mListener.shareButtonClicked(entity.getsId(), (CustomGradientButton) v);
								break;
							case tabWillBe:
								mListener.galleryButtonClicked(entity.getsId(), entity.getEventName());
								break;
							case tabUnknown:
								break;
							}
					}
				});
				// Shown only when the reservation has a non-empty event URL; GONE also removes its
				// space from the row.
				if (!TextUtils.isEmpty(entity.getEventUrl())) {
					shareButton.setVisibility(View.VISIBLE);
				} else {
					shareButton.setVisibility(View.GONE);
				}
				
				LinearLayout textContainer = (LinearLayout) row.findViewById(R.id.container);
				textContainer.setClickable(true);
				textContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.containerClicked(String.valueOf(entity.geteId()));
					}
				});
                // add row to linearLayout
                linearLayout.addView(row);
            }
        }
        // load in to page
        ((ViewPager) container).addView(linearLayout, 0);
        return linearLayout;
    }

    /*
     * Forces all pages to be recreated on notifyDataSetChanged
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Maps a purchase status to its localized title; null, or a status without a case here, gives
     * null, which leaves the status view untouched.
     */
    public String statusTitleByStatusId(
    		ReservationEntity.UserPurchaseStatus statusId, Context context) {
		if (statusId == null) {
			return null;
		}
		switch (statusId) {
		case UserPurchaseStatusTicketsAtBoxOffice:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusTicketsAtBoxOffice);
		case UserPurchaseStatusReserved:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusReserved);
		case UserPurchaseStatusWaitingForPayment:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusWaitingForPayment);
		case UserPurchaseStatusPaid:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusPaid);
		case UserPurchaseStatusPastShow:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusPastShow);
		case UserPurchaseStatusExpiredReservation:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusExpiredReservation);
		case UserPurchaseStatusReturning:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusReturning);
		case UserPurchaseStatusReturned:
			return Utils.getString(context, R.string.mine_ticket_my_events_status_UserPurchaseStatusReturned);
		default:
			return null;
		}
	}
    
    /*
     * ///////////////////////////////////////////////////////////// Inner Filter
     * class
     * ///////////////////////////////////////////////////////////
     */

    /**
     * <p>
     * Filters reservations by the selected tab
     * 
     */
    private class TabFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Taken once per run so every reservation is compared with the same moment; Filter
            // runs this method on a worker thread.
            nowDate = new Date();

            EventTab tabSelected = tabForConstraint(constraint);
			switch (tabSelected) {
			// tabBeen keeps reservations whose end time is after now; each reservation needs a
			// non-null end time for this comparison.
			case tabBeen:
				ArrayList<ReservationEntity> reminderCopy = new ArrayList<ReservationEntity>(reservationList);
				ArrayList<ReservationEntity> filteredEvents = new ArrayList<ReservationEntity>();

				for (int i = 0, l = reminderCopy.size(); i < l; i++) {
					ReservationEntity entity = reminderCopy.get(i);
					if (entity.getEndTime().after(nowDate))
						filteredEvents.add(entity);
				}

				results.values = filteredEvents;
				results.count = filteredEvents.size();
				break;
			// tabWillBe keeps reservations whose end time is before now, so an end time exactly
			// equal to now falls in neither tab.
			case tabWillBe:
				ArrayList<ReservationEntity> reminderCopy1 = new ArrayList<ReservationEntity>(reservationList);
				ArrayList<ReservationEntity> filteredEvents1 = new ArrayList<ReservationEntity>();

				for (int i = 0, l = reminderCopy1.size(); i < l; i++) {
					ReservationEntity entity = reminderCopy1.get(i);
					if (entity.getEndTime().before(nowDate))
						filteredEvents1.add(entity);
				}

				results.values = filteredEvents1;
				results.count = filteredEvents1.size();
				break;
			// tabUnknown passes a copy of the whole source list.
			case tabUnknown:
				ArrayList<ReservationEntity> reminderCopy2 = new ArrayList<ReservationEntity>(reservationList);
				results.values = reminderCopy2;
				results.count = reminderCopy2.size();
				break;
			}
            return results;
        }

        /**
         * Maps the constraint text to a tab. "1" gives tabWillBe and "2" gives tabBeen. Null,
         * empty text, any other number, or text that is not a number gives tabUnknown.
         */
        private EventTab tabForConstraint(CharSequence constraint) {
            EventTab tabSelected = EventTab.tabUnknown;
            try {
	            if (constraint == null || constraint.length() == 0) {
	            	tabSelected = EventTab.tabUnknown;
	            } else if (Integer.parseInt(constraint.toString()) == 1) {
	            	tabSelected = EventTab.tabWillBe;
	            } else if (Integer.parseInt(constraint.toString()) == 2) {
	            	tabSelected = EventTab.tabBeen;
	            }
            } catch (NumberFormatException ex) {
            	ex.printStackTrace();
            	tabSelected = EventTab.tabUnknown;
            }
            return tabSelected;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                        FilterResults results) {
            // Parses the constraint again here on the UI thread, so the tab and the shown list
            // switch together before the pages are rebuilt.
            tabSelected = tabForConstraint(constraint);
            // Replaces the shown list with the list built by performFiltering; the source list is
            // not touched.
            fitems = (ArrayList<ReservationEntity>) results.values;
            thisIs.notifyDataSetChanged();
            if (mListener != null) {
				mListener.itemsFiltered();
			}
        }

    }
   
    public interface IMyEventsPagerAdapter {
        public void itemsFiltered();
    }

	@Override
	public Filter getFilter() {
		// A single filter is created on first request and reused for every later call.
		if (filter == null) {
			filter = new TabFilter();
		}
		return filter;
	}

	public EventTab getEventTab() {
		return eventTab;
	}

	/**
	 * Stores the tab and rebuilds every page, although page content depends on tabSelected rather
	 * than on this value.
	 */
	public void setEventTab(EventTab eventTab) {
		this.eventTab = eventTab;
		notifyDataSetChanged();
	}
	
	/**
	 * Maps the ticket QR state to its image resource
	 * @param argState QR state of the reservation
	 * @return drawable resource id
	 */
	private int determineTicketImage(int argState){
		
		// State 0 and any unlisted state both map to qr_waiting_2.
		switch (argState) {
		case 0:
			return R.drawable.qr_waiting_2;
		case 1:
			return R.drawable.qr_waiting;
		case 2:
			return R.drawable.qr_1;
		case 3:
			return R.drawable.qr_3;
		default:
			return R.drawable.qr_waiting_2;
		}
	}
	
	/**
	 * Callbacks for row taps, plus itemsFiltered, which the filter calls after each published
	 * result.
	 */
	public interface IMyEventsButtonsListener {
		void galleryButtonClicked(String sId, String eventName);
		void shareButtonClicked(String sId, CustomGradientButton button);
		void ticketClicked(ReservationEntity entity);
		void mapButtonClicked(float latitude, float longitude);
		void containerClicked(String eId);
		void itemsFiltered();
	}
}
