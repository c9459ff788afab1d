/*
 * Thin holder around one MotionEvent that forwards action, coordinate and pointer queries to it
 * unchanged. Instances come from wrap, since the constructor is protected.
 */
package lt.telnolor.daldatro.ui.widgets.TouchImage;

import android.view.MotionEvent;

/**
 * Gives TouchImageView the pointer calls it reads from a MotionEvent.
 */
public class WrapMotionEvent {
    protected final MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    /**
     * pointerIndex is a position among the event's current pointers, not a pointer id;
     * getPointerId maps it to the id that stays stable over a gesture.
     */
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public int getPointerCount() {
        return event.getPointerCount();
    }

    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
