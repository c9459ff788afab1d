/*
 * Draws its text turned 45 degrees counterclockwise around the view's centre, then shifted along
 * the rotated vertical axis so that it sits inside a ribbon whose height comes from the
 * ribbon_height dimension.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import lt.daldatro.app.R;

public class RotatedView extends TextView {
    private final static String TAG = "RotatedView";

    public RotatedView(Context context) {
        super(context);
    }

    public RotatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(attrs);
    }

    public RotatedView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setupUi(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // save and restore keep the rotation and shift from affecting anything drawn after this
        // view.
        canvas.save();

        // Rotate around the center of the view
        canvas.rotate(-45, getWidth() / 2f, getHeight() / 2f);

        float rotatedTextTopMargin = getResources().getDimension(R.dimen.ribbon_height);
        // Shift text, so it will appear in center of ribbon
        float extra = (getTextSize() < rotatedTextTopMargin) ? getTextSize() / 2 + (rotatedTextTopMargin - getTextSize()) / 2 : rotatedTextTopMargin;
        // Because the shift is applied after the rotation, it moves the text up along the tilted
        // axis. With text size 20 px and ribbon 40 px, extra is 20/2 + (40-20)/2 = 20. When the
        // text is at least as tall as the ribbon, extra is the full ribbon height.
        canvas.translate(0, -extra);
        super.onDraw(canvas);

        canvas.restore();
    }

    private void setupUi(AttributeSet attrs) {

    }
}
