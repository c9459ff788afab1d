package lt.telnolor.tiketaapp.model.game;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Local bet state of the slot machine: the player's points, the stake of the next spin and the
 * line count. Changes are reported as "stake", "points" and "line" with Integer values.
 */
public class BetsModel implements Serializable {

    private static final long serialVersionUID = -3086385113542151279L;
    private static final int MIN_LINES = 1;
    private static final int MAX_LINES = 3;

    private int mStake;
    private int mPoints;
    private int mStep;
    private int mMinStake;
    private int mMaxStake = Integer.MAX_VALUE;
    private int mLine = MIN_LINES;

    /**
     * Listeners are not saved with the model; the owner adds itself again after a restore.
     */
    private transient PropertyChangeSupport mChangeSupport;

    public BetsModel(int stake, int points, int step) {
        mStake = stake;
        mPoints = points;
        mStep = step;
        mMinStake = step;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(listener);
    }

    public int getPoints() {
        return mPoints;
    }

    public int getStake() {
        return mStake;
    }

    public int getLineValue() {
        return mLine;
    }

    public boolean isMinusBtnEnabled() {
        return mStake - mStep >= mMinStake;
    }

    public boolean isPlusBtnEnabled() {
        return mStake + mStep <= mMaxStake && mStake + mStep <= mPoints;
    }

    public boolean isBetPossible() {
        return mStake > 0 && mStake <= mPoints;
    }

    public boolean isMinBetPossible() {
        return mPoints >= mMinStake;
    }

    public void minusPoints(int points) {
        setPoints(mPoints - points);
    }

    public void setPoints(int points) {
        int old = mPoints;
        mPoints = points;
        getChangeSupport().firePropertyChange("points", Integer.valueOf(old), Integer.valueOf(points));
    }

    /**
     * Sets the points loaded from the server and brings the stake into the allowed range.
     */
    public void initPoints(int points) {
        setPoints(points);
        fitStake(true);
    }

    public void setStake(int stake) {
        int old = mStake;
        mStake = stake;
        getChangeSupport().firePropertyChange("stake", Integer.valueOf(old), Integer.valueOf(stake));
    }

    public void setStep(int step) {
        mStep = step;
    }

    public void setMinStake(int minStake) {
        mMinStake = minStake;
        fitStake(false);
    }

    public void setMaxStake(int maxStake) {
        mMaxStake = maxStake;
        fitStake(false);
    }

    public void minusStake() {
        if (isMinusBtnEnabled()) {
            setStake(mStake - mStep);
        }
    }

    public void plusStake() {
        if (isPlusBtnEnabled()) {
            setStake(mStake + mStep);
        }
    }

    public void addLine() {
        if (mLine < MAX_LINES) {
            setLine(mLine + 1);
        }
    }

    public void delLine() {
        if (mLine > MIN_LINES) {
            setLine(mLine - 1);
        }
    }

    private void setLine(int line) {
        int old = mLine;
        mLine = line;
        getChangeSupport().firePropertyChange("line", Integer.valueOf(old), Integer.valueOf(line));
    }

    /**
     * Keeps the stake within the stake limits and, when asked, within the points; never below
     * the minimum stake.
     */
    private void fitStake(boolean toPoints) {
        int stake = Math.min(mStake, mMaxStake);
        if (toPoints) {
            stake = Math.min(stake, mPoints);
        }
        stake = Math.max(stake, mMinStake);
        setStake(stake);
    }

    private PropertyChangeSupport getChangeSupport() {
        if (mChangeSupport == null) {
            mChangeSupport = new PropertyChangeSupport(this);
        }
        return mChangeSupport;
    }
}
