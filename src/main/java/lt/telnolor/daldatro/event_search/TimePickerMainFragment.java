/*
 * Shows a date picker with a text field that echoes the chosen date, keeps picks within optional
 * lower and upper limits and passes each resulting date to a registered listener. The host sets
 * the starting date string, title resource, limits and listener through the setters before the
 * activity is created, because buildGui reads them at that point. The date string, title and both
 * limits are saved in onSaveInstanceState and read back in onCreateView after the fragment is
 * recreated. Each change from the widget goes through onDateChanged, which clamps the date,
 * updates the text and notifies the listener.
 */
package lt.telnolor.daldatro.event_search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.ui.widgets.TimePickerWidget;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class TimePickerMainFragment extends BaseFragment implements View.OnClickListener, TimePickerWidget.TimePickerChangeListener {

    /**
     * Callback for the host; it is called with the date after clamping to the limits.
     */
    public static interface OnDateChangedListener {

        public void onDateChanged(Date date);
    }

    private OnDateChangedListener mDateChangedListener;

    /**
     * Bundle keys for the values saved across recreation.
     */
    private static final String KEY_TITLE = "title"; //$NON-NLS-1$

    private static final String KEY_MIN_DATE = "min_date"; //$NON-NLS-1$ //Min date

    private static final String KEY_MAX_DATE = "max_date"; //$NON-NLS-1$ //Max date

    private static final String KEY_TIME = "time"; //$NON-NLS-1$

    protected String timeForFragment;

    protected TextView textView;

    private TimePickerWidget timePickerWidget;

    /**
     * String resource id of the title; 0, the default, means no title, and buildGui then skips
     * setTitle.
     */
    private int mTitle;

    private Date mMinDate;

    private Date mMaxDate;

    public TimePickerMainFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores what onSaveInstanceState stored; with no saved state, the values given through
        // the setters are kept.
        if(savedInstanceState != null) {
            timeForFragment = savedInstanceState.getString(KEY_TIME);
            mMinDate = (Date) savedInstanceState.getSerializable(KEY_MIN_DATE);
            mMaxDate = (Date) savedInstanceState.getSerializable(KEY_MAX_DATE);
            mTitle = savedInstanceState.getInt(KEY_TITLE);
        }

        //Create root view
        final View rootView = inflater.inflate(R.layout.event_search_time_fragment, container, false);

        return rootView;
    }

    // Here we create fragment main content
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, so building waits until the activity has been
        // created.
        buildGui();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(KEY_MAX_DATE, mMaxDate);
        savedInstanceState.putSerializable(KEY_MIN_DATE , mMinDate);
        savedInstanceState.putString(KEY_TIME, timeForFragment);
        savedInstanceState.putInt(KEY_TITLE, mTitle);
    }

    @Override
    protected void buildGui() {

        super.buildGui();

        textView = (TextView) getActivity().findViewById(R.id.edit_time);
        textView.setText(timeForFragment);
        textView.setTypeface(TFLoader.getAkzidenzGroteskRoman());

        if(mTitle > 0) {
            setTitle(mTitle, true);
        }

        Calendar calendar = Calendar.getInstance();
        // timeForFragment is expected in yyyy-MM-dd form, and it sets the picker's starting date.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
        Date date = null;

        try {
            date = dt.parse(timeForFragment);
        } catch(ParseException e) {
            e.printStackTrace();
        }

        calendar.setTime(date);

        timePickerWidget = (TimePickerWidget) getActivity().findViewById(R.id.time_picker);
        // Registering this fragment routes the widget's date changes through onDateChanged.
        timePickerWidget.setTimePickerChangeListener(this);
        timePickerWidget.setDate(calendar.getTime());

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Set title resource
     * @param title new title to be set 
     */
    public void setTitleRes(int title) {
        mTitle = title;
    }

    @Override
    public void onDateChanged(TimePickerWidget view, Date date) {
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTime(date);

        // A pick earlier than mMinDate is set back to that limit on the widget; with no limit, the
        // check is skipped.
        if(mMinDate != null) {
            Calendar min = Calendar.getInstance();
            min.setTime(mMinDate);
            if(min.after(tmpCal)) {
                view.setDate(min.getTime());
            }
        }
        // In the same way, a pick later than mMaxDate is pulled back to that limit.
        if(mMaxDate != null) {
            Calendar max = Calendar.getInstance();
            max.setTime(mMaxDate);
            if(max.before(tmpCal)) {
                view.setDate(max.getTime());
            }
        }

        // The date is read back from the widget rather than taken from the argument, so the text
        // and the listener both get the clamped value.
        Date pickedDate = view.getDate();
        textView.setText(Utils.getShortDateFromDate(pickedDate));

        if(mDateChangedListener != null) {
            mDateChangedListener.onDateChanged(pickedDate);
        }
    }

    /**
     * Either limit may be null to leave that side open; the limits are checked on each later
     * onDateChanged call.
     */
    public void setMinDate(Date lowerDate) {
        mMinDate = lowerDate;
    }

    public void setMaxDate(Date upperDate) {
        mMaxDate = upperDate;
    }

    public void setTimeForFragment(String timeForFragment) {
        this.timeForFragment = timeForFragment;
    }

    public void setDateChangedListener(OnDateChangedListener listener){
    	mDateChangedListener = listener;
    }
}
