/*
 * Turns raw touch events on a view into press-feedback callbacks. downAction runs while the finger
 * is inside the view's bounds, upAction runs when it leaves or lifts, and pressedAction runs when
 * a touch that was inside ends inside. Subclasses override the three hooks, and isPressed carries
 * state from one event of a gesture to the next.
 */
package lt.telnolor.daldatro.general;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchHandler implements View.OnTouchListener {

    private boolean isPressed = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The bounds are in the view's own coordinates, matching event.getX and getY, so a finger
        // at (-5, 10) counts as outside.
        Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                downAction();
                isPressed = true;
            }


        } else if (MotionEvent.ACTION_UP == event.getAction()) {

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                upAction();
                if (isPressed) {
                    pressedAction();
                }

            } else {
                upAction();
            }


        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {

            if (rect.contains((int) event.getX(), (int) event.getY())) {
                downAction();

                isPressed = true;

            } else {
                upAction();
                isPressed = false;
            }

        } else {

            // Any other action, including a cancel, ends the press without firing pressedAction.
            upAction();
            isPressed = false;

        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void downAction() {
    }

    public void upAction() {
    }

    public void pressedAction() {
        Utils.print("Running pressedAction. Override this!");
    }
}
