/*
 * Base for purchase screens: it turns the menu's close button into a countdown and styles the step
 * header and event title. updateTimer takes an absolute deadline in System.currentTimeMillis
 * terms, stops any running countdown, stores the deadline and restarts. The runnable then redraws
 * minutes and seconds every half second until no more than a second remains. At that point it
 * stops, hides the button and calls onTimerFinished, which shows a time-out dialog. onDestroyView
 * also calls stopTimer, so no tick runs against a destroyed view.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import lt.telnolor.daldatro.data.PurchaseShowInfoResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.TimerListener;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class PurchaseBaseFragment extends BaseFragment implements TimerListener {
    protected static final int LOGIN_DIALOG = 1;
    protected static final int END_PURCHASE_DIALOG_BACK = 2;
    protected static final int END_PURCHASE_CONFIRM_DIALOG_BACK = 3;
    protected static final int TIME_ENDED = 4;
    protected static final int END_PAYMENT_CONFIRM_DIALOG_BACK = 5;
    protected static final int CONTINUE_OLD_TICKETS_BACK = 6;
    /**
     * True between startTimer and stopTimer; onSaveInstanceState halts ticks without clearing it.
     */
    protected boolean timerRunning;
    @SuppressWarnings("unused")
    private static final String TAG = PurchaseBaseFragment.class.getSimpleName();
    /**
     * Deadline as epoch milliseconds, set only through updateTimer.
     */
    private long timeLeftWithSystem;
    Handler timerHandler = new Handler();
    Runnable run = new Runnable() {

        @Override
        public void run() {
            long diff = timeLeftWithSystem - System.currentTimeMillis();

            // Ticks continue only while more than a second remains. For example, a diff of 125400
            // ms gives 125 s, shown as 2:05. Polling every 500 ms keeps the shown second within
            // half a second of the clock.
            if (diff > 1000) {
                int seconds = (int) (diff / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                menuButtonClose.setText(String.format("%d:%02d", minutes, seconds));
                timerHandler.postDelayed(this, 500);
            } else {
                stopTimer();
                onTimerFinished();
                menuButtonClose.setText(String.format("%d:%02d", 0, 0));
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Removes every pending tick, but unlike stopTimer it leaves timerRunning set and the
        // button visible.
        timerHandler.removeCallbacksAndMessages(null);
        super.onSaveInstanceState(outState);
    }

    /**
     * Styles the close button as the timer: white text on the red background, with horizontal
     * padding from dimens.
     */
    @Override
    protected void buildGui() {
        super.buildGui();
        menuButtonClose.setTypeface(TFLoader.getNovecentowideDemiBold());
        menuButtonClose.setBackgroundResource(R.drawable.top_bt_red);
        menuButtonClose.setTextColor(Color.parseColor("#FFFFFF"));
        int padding = getResources().getDimensionPixelSize(R.dimen.timer_button_padding);
        menuButtonClose.setPadding(padding, 0, padding, 0);
    }

    private void setTimeLeftStamp(long timeLeftTimeStamp) {
        this.timeLeftWithSystem = timeLeftTimeStamp;
    }

    public void stopTimer() {
        timerHandler.removeCallbacks(run);
        timerRunning = false;
        if (menuButtonClose != null) {
            if (menuButtonClose.getVisibility() == View.VISIBLE) {
                menuButtonClose.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void startTimer() {
        if (menuButtonClose != null) {
            if (menuButtonClose.getVisibility() != View.VISIBLE) {
                menuButtonClose.setVisibility(View.VISIBLE);
            }
        }
        timerRunning = true;
        // A zero delay draws the first value on the next loop pass rather than half a second
        // later.
        timerHandler.postDelayed(run, 0);
    }

    protected void setHeaderStep(int stepStringResId) {
        menuHeader = (LocaleTextView) getActivity().findViewById(R.id.menu_header_step);
        menuHeader.setVisibility(View.VISIBLE);
        // The step label is upper-cased in the default locale and shown at 30 dip.
        menuHeader.setText(Utils.getString(getActivity(), stepStringResId).toUpperCase());
        menuHeader.setTypeface(TFLoader.getNovecentowideDemiBold());
        menuHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        menuHeader.setBackgroundResource(R.drawable.steps);
        menuHeader.setPadding(getResources().getDimensionPixelSize(R.dimen.purchase_header_margin_sides), 0, getResources().getDimensionPixelSize(R.dimen.purchase_header_margin_sides), 0);
    }

    @Override
    public void onTimerFinished() {
        menuButtonClose.setVisibility(View.INVISIBLE);
        showDialog(Utils.getString(getActivity(), R.string.purchase_time_out_body), Utils.getString(getActivity(), R.string.purchase_time_out_title));
    }

    @Override
    public void updateTimer(long timeFromServerStamp) {
        // Stopping first removes any pending tick, so repeated updates never leave two posts of
        // the runnable rescheduling each other.
        stopTimer();
        setTimeLeftStamp(timeFromServerStamp);
        startTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
    }

    protected void setupTitle(PurchaseShowInfoResponse.Show show) {
        TextView textTitle = (TextView) getActivity().findViewById(R.id.event_title_text);
        textTitle.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        TextView textTitleAlt = (TextView) getActivity().findViewById(R.id.event_title_text_alt);
        textTitleAlt.setTypeface(TFLoader.getAkzidenzGroteskRoman());

        setBlackTitle(show.getShowCaption(), textTitle);

        String subTitle = show.getCityCaption();
        String arenaCaption = show.getArenaCaption();

        StringBuilder sb = new StringBuilder();

        // The subtitle is the verbal date followed by city and arena, each preceded by a comma and
        // space and skipped when empty. For example, an empty city with a non-empty arena gives
        // the date, a comma, then the arena.
        sb.append(Utils.getVerbalDateString(getActivity(), show.getDateTimeStart()).toString());

        if (Utils.isNotEmpty(subTitle)) {
            sb.append(", ");
            sb.append(subTitle);
            if (Utils.isNotEmpty(arenaCaption)) {
                sb.append(", ");
                sb.append(arenaCaption);
            }
        } else {
            if (Utils.isNotEmpty(arenaCaption)) {
                sb.append(", ");
                sb.append(arenaCaption);
            }
        }

        setBlackTitle(sb.toString(), textTitleAlt);
    }
}
