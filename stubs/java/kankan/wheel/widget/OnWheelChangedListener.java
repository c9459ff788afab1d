// Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel.widget), written from the
// calls this project makes; no registry serves that library.
package kankan.wheel.widget;

/** Told each time the wheel's current item changes, one item at a time. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
