/*
 * Runs the three slot-machine reels. addWheel registers a WheelView per Wheel and installs a
 * change listener on it, mixWheel spins a wheel, and stopAll, randomizeAll and invalidate act on
 * all of them. stopAllDelayed stores target symbol IDs and sets mStop; change events then pick a
 * wheel not yet stopped at random, let it pass its target symbol several times, stop it with a
 * sound and move on. This repeats until all three rest and OnStopDelayedListener.onStop is called.
 * The stop state is shared by every listener, so wheels stop one after another.
 */
package lt.telnolor.tiketaapp.model.game;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import lt.telnolor.daldatro.adapters.SlotMachineAdapter;
import lt.daldatro.app.R;

public class WheelsController {

    /**
     * Number of times the chosen wheel passes its target symbol before it stops on the following
     * pass.
     */
    private static final int DEFAULT_CYCLES_TO_WAIT = 3;

    private int mCyclesToWait = DEFAULT_CYCLES_TO_WAIT;

    private OnWheelScrollListener mScrolledListener;

    private HashMap<Wheel, WheelView> mWheels = new HashMap<>();
    /**
     * Index 0 to 2 of the wheel being brought to rest, or null while none is chosen.
     */
    private Integer mStopWheelId;
    /**
     * Indices of wheels already stopped in the current run; cleared once all three are in it.
     */
    private ArrayList<Integer> mStopList = new ArrayList<>();
    /**
     * Target symbol IDs indexed by wheel index, the same index getById takes.
     */
    private Integer[] mSymbols;
    /**
     * Asks the next change event on any wheel to choose the next wheel to stop.
     */
    private boolean mStop;
    private Context mContext;
    private OnStopDelayedListener mOnStopDelayedListener;
    private MediaPlayer mStopFirst;
    private MediaPlayer mStopSecond;

    public WheelsController(OnWheelScrollListener scrolledListener, Context context) {
        mScrolledListener = scrolledListener;
        mContext = context;

        initSounds();
    }

    /**
     * Existing players are released first, so a repeated call leaves no old ones behind.
     * MediaPlayer.create returns null when the sound cannot be prepared, hence the null checks
     * here and before each start.
     */
    public void initSounds() {
        releaseSounds();
        mStopFirst = MediaPlayer.create(mContext, R.raw.first_stop);
        if (mStopFirst != null) {
            mStopFirst.setLooping(false);
        }
        mStopSecond = MediaPlayer.create(mContext, R.raw.second_stop);
        if (mStopSecond != null) {
            mStopSecond.setLooping(false);
        }
    }

    public void releaseSounds() {
        if (mStopFirst != null) {
            mStopFirst.release();
            mStopFirst = null;
        }
        if (mStopSecond != null) {
            mStopSecond.release();
            mStopSecond = null;
        }
    }

    public void setScrolledListener(OnWheelScrollListener scrolledListener) {
        mScrolledListener = scrolledListener;
    }

    public enum Wheel {
        FIRST,
        SECOND,
        THIRD;

        /**
         * Index 0 is FIRST, 1 SECOND and 2 THIRD, matching the indices used with mSymbols; any
         * other value gives null.
         */
        public static Wheel getById(int i) {
            switch (i) {
                case 0:
                    return FIRST;
                case 1:
                    return SECOND;
                case 2:
                    return THIRD;
                default:
                    return null;

            }
        }

        /**
         * Maps the three slot view IDs to wheels; any other ID gives null.
         */
        public static Wheel getByResId(int id) {
            switch (id) {
                case R.id.slot_1:
                    return FIRST;
                case R.id.slot_2:
                    return SECOND;
                case R.id.slot_3:
                    return THIRD;
                default:
                    return null;

            }
        }


    }

    /**
     * Draws from 0 to 2 and retries until the value is not excluded. This ends only while fewer
     * than three indices are excluded, which holds because mStopList is cleared when it reaches
     * three.
     */
    private int getRandomWheelId(ArrayList<Integer> exceptions) {
        Random random = new Random();
        int rand = random.nextInt(3);
        if (exceptions.contains(rand)) {
            return getRandomWheelId(exceptions);
        }
        return rand;
    }

    public void addWheel(final Wheel wheel, WheelView wheelView) {
        // Only the third wheel reports scroll events to the external listener.
        if (wheel == Wheel.THIRD) {
            wheelView.addScrollingListener(mScrolledListener);
        }
        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                SlotMachineAdapter adapter = (SlotMachineAdapter) wheelView.getViewAdapter();
                // pick a random wheel not yet stopped
                if (mStop) {
                    mStopWheelId = getRandomWheelId(mStopList);
                    mStop = false;
                }
                // stop the chosen wheel on its target symbol after the remaining cycles have passed
                if (mStopWheelId != null) {
                    if (wheel == Wheel.getById(mStopWheelId)) {

                        // newValue is the new current item; the target is the adapter position of
                        // this wheel's symbol ID.
                        if (newValue == adapter.getPositionById(mSymbols[mStopWheelId])) {

                            // mCyclesToWait is shared by all wheels and reset after each stop.
                            // With the default of 3 the target is passed three times (3 to 2, 2 to
                            // 1, 1 to 0), and the wheel stops on the fourth pass.
                            if (mCyclesToWait == 0) {

                                // The list still holds only earlier stops: sizes 0 and 1 mean the
                                // first or second stop and play first_stop, and size 2 means the
                                // last stop and plays second_stop.
                                if (mStopList.size() < 2) {
                                    stopAllSounds();
                                    if (mStopFirst != null) {
                                        mStopFirst.start();
                                    }
                                } else {
                                    stopAllSounds();
                                    if (mStopSecond != null) {
                                        mStopSecond.start();
                                    }
                                }

                                wheelView.stopScrolling();
                                mStopList.add(mStopWheelId);
                                mStopWheelId = null;
                                // The next change event on any wheel then picks the next wheel to
                                // stop.
                                mStop = true;
                                mCyclesToWait = DEFAULT_CYCLES_TO_WAIT;
                                // After the third stop the state is reset so a new run can begin,
                                // and the listener given to stopAllDelayed is told.
                                if (mStopList.size() == 3) {
                                    mStopList.clear();
                                    mStop = false;
                                    mStopWheelId = null;

                                    if (mOnStopDelayedListener != null) {
                                        mOnStopDelayedListener.onStop();
                                    }
                                }
                            } else {
                                mCyclesToWait--;
                            }

                        }
                    }
                }
            }

        });
        mWheels.put(wheel, wheelView);
    }

    /**
     * A player caught mid-playback is stopped, released and replaced by a fresh one, so the
     * following start plays from the beginning.
     */
    private void stopAllSounds() {
        if(mStopFirst != null && mStopFirst.isPlaying()) {
            mStopFirst.stop();
            mStopFirst.release();
            mStopFirst = MediaPlayer.create(mContext, R.raw.first_stop);
        }

        if(mStopSecond != null && mStopSecond.isPlaying()) {
            mStopSecond.stop();
            mStopSecond.release();
            mStopSecond = MediaPlayer.create(mContext, R.raw.second_stop);
        }
    }


    public void removeAll() {
        mWheels.clear();
    }


    public WheelView getWheel(Wheel wheel) {
        if (mWheels == null) {
            return null;
        }
        return mWheels.get(wheel);
    }

    public HashMap<Wheel, WheelView> getWheels() {
        return mWheels;
    }

    /**
     * Scrolls by whole turns of the adapter: with 10 items and 5 cycles the wheel moves 50 items
     * over the given duration.
     */
    public void mixWheel(Wheel wheel, int cycles, int duration) {
        WheelView view = getWheel(wheel);
        if (view != null) {

            view.scroll(view.getViewAdapter().getItemsCount() * cycles, duration);
        }
    }

    /**
     * Stops every wheel at once, with no target symbols, no sounds and no stop listener.
     */
    public void stopAll() {

        for (WheelView wheelView : mWheels.values()) {
            wheelView.stopScrolling();
        }

    }

    /**
     * Only arms the delayed stop; the wheels come to rest later through change events, so they
     * must still be scrolling for it to finish. Throws unless exactly three symbol IDs are given.
     */
    public void stopAllDelayed(Integer[] symbols, OnStopDelayedListener onStopDelayedListener) {
        if (symbols.length != 3) {
            throw new IllegalArgumentException("Symbols array size should be 3");
        }
        mOnStopDelayedListener = onStopDelayedListener;
        mSymbols = symbols;
        mStop = true;
    }

    /**
     * Shuffles each wheel's adapter and redraws the wheel so the new order shows.
     */
    public void randomizeAll() {

        for (WheelView wheelView : mWheels.values()) {
            SlotMachineAdapter adapter = (SlotMachineAdapter) wheelView.getViewAdapter();
            adapter.shuffleArray();
            wheelView.invalidateWheel(true);
        }


    }

    public void invalidate() {

        for (WheelView wheelView : mWheels.values()) {
            wheelView.invalidateWheel(true);
        }

    }

    public interface OnStopDelayedListener {
        public void onStop();
    }

}
