/*
 * Cover-scales its image like FillToSquareImageView, computing the matrix in setFrame from the
 * frame size and the drawable's intrinsic size. The larger of the two ratios is used and any
 * overflow is centred, so the frame is filled with no stretching. The two setters pick different
 * modes. setImageBitmap switches to MATRIX scaling and reruns setFrame with the current bounds, so
 * a new bitmap is fitted at once without a new layout pass. setImageResource switches to FIT_XY,
 * which stretches to the bounds and ignores the computed matrix. The layout, draw and measure
 * overrides only delegate to ImageView.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FilledImageView extends ImageView
{
    private Context context;

    public FilledImageView(Context context) {
        super(context);
        this.context = context;
    }

    public FilledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FilledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setImageResource(int resId) {
        setScaleType(ScaleType.FIT_XY);
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setScaleType(ScaleType.MATRIX);
        super.setImageBitmap(bm);

        // Reuses the current bounds only to recompute the matrix for the new drawable.
        setFrame(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        float maxWidth  = (float)(r-l);
        float maxHeight = (float)(b-t);
        if(this.getDrawable() != null) {
            float mLogoWidth = (float) getDrawable().getIntrinsicWidth();
            float mLogoHeight = (float) getDrawable().getIntrinsicHeight();
            // A 300x100 frame and a 100x100 drawable give max(3, 1) = 3, so the image shows
            // 300x300 and shifts up 100px.
            float scale = Math.max(maxWidth / mLogoWidth, maxHeight / mLogoHeight);
            Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale, 0f, 0f);
            float redundantXSpace = maxWidth - (scale * mLogoWidth);
            float redundantYSpace = maxHeight - (scale * mLogoHeight);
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
