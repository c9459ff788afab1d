/*
 * Scales its drawable to cover the view frame while keeping the aspect ratio, centring it so any
 * overflow is cropped equally on both sides. The matrix is built in setFrame whenever layout
 * assigns bounds, before super.setFrame stores them. For example, a 200x200 frame and a 400x300
 * drawable give scale max(0.5, 0.667) = 0.667. The drawable then shows at 267x200 and shifts
 * (200-267)/2 = -33px horizontally.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Requirements:
 * 1) Keep Aspect Ratio
 * 2) fill bound area
 */
public class FillToSquareImageView extends ImageView
{
    private Context context;

    public FillToSquareImageView(Context context) {
        super(context);
        this.context = context;
    }

    public FillToSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FillToSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        float frameWidth  = (float)(r-l);
        float frameHeight = (float)(b-t);
        if(this.getDrawable() != null) {
            float mLogoWidth = (float) getDrawable().getIntrinsicWidth();
            float mLogoHeight = (float) getDrawable().getIntrinsicHeight();
            float scale = Math.max(frameWidth / mLogoWidth, frameHeight / mLogoHeight);
            // The view's own image matrix is edited in place and then reapplied.
            Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale, 0f, 0f);
            float redundantXSpace = frameWidth - (scale * mLogoWidth);
            float redundantYSpace = frameHeight - (scale * mLogoHeight);
            redundantXSpace /= 2;
            redundantYSpace /= 2;

            matrix.postTranslate(redundantXSpace, redundantYSpace);
            setImageMatrix(matrix);
        }

        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
