/*
 * Sets up a paged search screen with four tab buttons and a refresh arrow that turns as a refresh
 * moves through its states. buildGui looks up the ViewPager and the four buttons in the activity's
 * layout and gives the buttons a shared font. After that, subclasses call fitTabWidths to size the
 * tabs by title width and the activate methods to mark one tab selected and swap the header and
 * logo views. They call setState to turn the arrow for pull, release and refresh. The rotations
 * are built once in the constructor and reused on every state change. buildGui has to run before
 * the tab methods, since they use the button fields it fills.
 */
package lt.telnolor.daldatro.event_search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.ui.widgets.LocaleButton;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class PagerListFragment extends SimpleBaseFragment {

    /**
     * States of the refresh indicator handled by setState; each one starts a different arrow
     * rotation.
     */
    public static enum State {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    private final static String TAG = PagerListFragment.class.getSimpleName();
    protected int pageNumber = 1;
    /**
     * Starts in PULL_TO_REFRESH; setState overwrites it before animating, so it holds the last
     * requested state even when no view is passed.
     */
    protected State state = State.PULL_TO_REFRESH;
    protected ViewPager eventPager;
    protected EventGridPagerAdapter eventPagerAdapter;
    protected int resultColumns = 2;
    protected int resultRows;
    protected LocaleButton btn1;
    protected LocaleButton btn2;
    protected LocaleButton btn3;
    protected LocaleButton btn4;

    /**
     * Scales the half-width left after side margins into item height; see getRatioHeight.
     */
    public static final float RATIO = 0.54f;

    /**
     * Margins in density-independent units; getRatioHeight multiplies them by the screen density
     * to get pixels.
     */
    public static final int ITEM_MARGIN_WIDTH = 20;

    public static final int ITEM_MARGIN_HEIGHT = 51;

    protected static final int ROTATE_ARROW_ANIMATION_DURATION = 250;

    protected static final int ROLL_ARROW_ANIMATION_DURATION = 800;

    protected static final double RATIO_OFFSET = 0.15;

    /**
     * Turns the arrow from 0 to -180 degrees about its centre; the constructor sets its timing.
     */
    protected RotateAnimation flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                                                                  0.5f);

    protected RotateAnimation rollAnimation;

    protected RotateAnimation reverseFlipAnimation;
    protected RotateAnimation flipAnimationInstant;

    public PagerListFragment() {
        super();
        // Linear timing over 250 ms, with fill-after so the arrow stays at -180 degrees when the
        // turn ends instead of snapping back.
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        flipAnimation.setFillAfter(true);

        // A full turn repeated without end, restarting from 0 each cycle; it keeps running until
        // clearAnimation is called on the view, which setState does before every new state.
        rollAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rollAnimation.setInterpolator(new LinearInterpolator());
        rollAnimation.setDuration(ROLL_ARROW_ANIMATION_DURATION);
        rollAnimation.setFillBefore(true);
        rollAnimation.setFillAfter(true);
        rollAnimation.setRepeatCount(Animation.INFINITE);
        rollAnimation.setRepeatMode(Animation.RESTART);

        // Zero duration makes the arrow jump straight to -180 degrees and hold there.
        flipAnimationInstant = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimationInstant.setInterpolator(new LinearInterpolator());
        flipAnimationInstant.setDuration(0);
        flipAnimationInstant.setFillAfter(true);

        // The reverse of flipAnimation, turning from -180 back to 0 over the same 250 ms.
        reverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(ROTATE_ARROW_ANIMATION_DURATION);
        reverseFlipAnimation.setFillAfter(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Views are looked up in the activity's hierarchy, since loadContentView supplies no view
        // of this fragment's own.
        eventPager = (ViewPager) getActivity().findViewById(R.id.event_pager);
        // Keeps two pages on each side of the current one alive, so nearby pages are not rebuilt
        // while swiping.
        eventPager.setOffscreenPageLimit(2);
        btn1 = (LocaleButton) getActivity().findViewById(R.id.button_tab_1);
        btn2 = (LocaleButton) getActivity().findViewById(R.id.button_tab_2);
        btn3 = (LocaleButton) getActivity().findViewById(R.id.button_tab_3);
        btn4 = (LocaleButton) getActivity().findViewById(R.id.button_tab_4);

        // One loaded typeface, given normal style and applied to each tab button.
        Typeface oswaldRegular = TFLoader.getOswaldRegular();
        btn1.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));
        btn2.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));
        btn3.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));
        btn4.setTypeface(Typeface.create(oswaldRegular, Typeface.NORMAL));

    }

    /**
     * Switches refresh icon state and animates it.
     *
     * @param state   new state
     * @param element rotated element
     */
    protected void setState(State state, View element) {
        Log.d(TAG, "State was " + this.state.name());
        // The state is stored before any animation, so a null element still changes the state and
        // only the visual part is skipped.
        this.state = state;
        Log.d(TAG, "State set" + this.state.name());
        switch(state) {
            case PULL_TO_REFRESH:
                if(element != null) {
                    // Clearing first stops whatever is running, including the endless roll, so the
                    // new rotation starts from its own start angle.
                    element.clearAnimation();
                    // PULL_TO_REFRESH turns the arrow to -180 degrees and holds it there.
                    element.startAnimation(flipAnimation);
                }
                break;

            case RELEASE_TO_REFRESH:
                if(element != null) {
                    element.clearAnimation();
                    // RELEASE_TO_REFRESH turns the arrow back from -180 to 0.
                    element.startAnimation(reverseFlipAnimation);
                }
                break;

            case REFRESHING:
                if(element != null) {
                    element.clearAnimation();
                    // REFRESHING spins the arrow until the next setState clears it.
                    element.startAnimation(rollAnimation);
                }

                break;

            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see lt.telnolor.daldatro.general.SimpleBaseFragment#loadContentView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Empty
        return null;
    }

    /**
     * Splits the tab row among the four buttons in proportion to the width of their titles.
     * Nothing changes unless all four titles are non-null and longer than one character.
     */
    protected void fitTabWidths(CharSequence title_1, CharSequence title_2, CharSequence title_3, CharSequence title_4) {

        if(title_1 != null && title_1.length() > 1 && title_2 != null && title_2.length() > 1 && title_3 != null && title_3.length() > 1 &&
                title_4 != null && title_4.length() > 1) {
            // All four titles are measured with the first button's paint, so the widths share one
            // text size and typeface.
            float btn1measure = btn1.getPaint().measureText(title_1.toString());
            float btn2measure = btn1.getPaint().measureText(title_2.toString());
            float btn3measure = btn1.getPaint().measureText(title_3.toString());
            float btn4measure = btn1.getPaint().measureText(title_4.toString());

            LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.ll_tabs);
            // The weight sum equals the total text width, so each button gets its own width over
            // that total; titles 100, 50, 50 and 100 px wide get 1/3, 1/6, 1/6 and 1/3 of the
            // space left after margins.
            linearLayout.setWeightSum(btn1measure + btn2measure + btn3measure + btn4measure);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, btn1measure);
            int searchBtnsMarginBetween = getActivity().getResources().getDimensionPixelSize(R.dimen.search_buttons_margin_between);
            // The outer buttons get the full margin on their inner side, and the middle two get a
            // half margin on the sides facing each other, so the gap between buttons two and three
            // is made of two halves.
            params1.setMargins(0, 0, searchBtnsMarginBetween, 0);
            btn1.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, btn2measure);
            int searchBtnsMarginBetweenHalf = getActivity().getResources().getDimensionPixelSize(R.dimen.search_buttons_margin_between_half);
            params2.setMargins(0, 0, searchBtnsMarginBetweenHalf, 0);
            btn2.setLayoutParams(params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, btn3measure);
            params3.setMargins(searchBtnsMarginBetweenHalf, 0, 0, 0);
            btn3.setLayoutParams(params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, btn4measure);
            params4.setMargins(searchBtnsMarginBetween, 0, 0, 0);
            btn4.setLayoutParams(params4);
        }
    }

    /**
     * Marks only the first tab selected and shows menuHeader in place of menuLogo, both fields
     * inherited from SimpleBaseFragment.
     */
    protected void activateFirstButton() {
        btn1.setSelected(true);
        btn2.setSelected(false);
        btn3.setSelected(false);
        btn4.setSelected(false);
        menuLogo.setVisibility(View.INVISIBLE);
        menuHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Same as activateFirstButton, but for the second tab.
     */
    protected void activateSecantButton() {
        btn1.setSelected(false);
        btn2.setSelected(true);
        btn3.setSelected(false);
        btn4.setSelected(false);
        menuLogo.setVisibility(View.INVISIBLE);
        menuHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Same as activateFirstButton, but for the third tab.
     */
    protected void activateThirdButton() {
        btn1.setSelected(false);
        btn2.setSelected(false);
        btn3.setSelected(true);
        btn4.setSelected(false);
        menuLogo.setVisibility(View.INVISIBLE);
        menuHeader.setVisibility(View.VISIBLE);
    }

    /**
     * The fourth tab is the only one that shows the logo and hides the header.
     */
    protected void activateFourthButton() {
        btn1.setSelected(false);
        btn2.setSelected(false);
        btn3.setSelected(false);
        btn4.setSelected(true);
        menuLogo.setVisibility(View.VISIBLE);
        menuHeader.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns a height in pixels: the vertical margin plus half of (screen width minus the
     * horizontal margin), times RATIO. With width 1080 and density 3: 51*3=153, (1080-60)/2=510,
     * 510*0.54=275.4, so the total is 428.4, cut to 428.
     */
    public static int getRatioHeight(int screenWidth, float density) {
        return (int) (ITEM_MARGIN_HEIGHT * density + (screenWidth - (ITEM_MARGIN_WIDTH * density)) / 2 * RATIO);
    }

}
