// Stand-in for android-wheel's OnWheelScrollListener (kankan.wheel.widget), written from the
// calls this project makes; no registry serves that library.
package kankan.wheel.widget;

/** Told when the wheel starts moving (drag, fling or scroll) and when it has settled on an item. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
