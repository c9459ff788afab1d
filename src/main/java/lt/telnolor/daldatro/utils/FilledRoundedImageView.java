/*
 * Draws a FilledImageView image with its corners cut to the shape of four mask bitmaps. setup
 * decodes the masks from resources when the view is constructed. onDraw opens an offscreen layer
 * the size of the view and draws the image into it. dispatchDraw, which View.draw calls after
 * onDraw, then paints each mask into its corner with DST_IN. That keeps the image's pixels only
 * where the mask is opaque, scaled by the mask's alpha. Pixels outside the four mask rectangles
 * are left untouched.
 */
package lt.telnolor.daldatro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import lt.daldatro.app.R;

public class FilledRoundedImageView extends FilledImageView
{
    /**
     * Separate from the parent's private field; each constructor sets it before setup, which needs
     * it to load resources.
     */
    private Context context;

    public FilledRoundedImageView(Context context) {
        super(context);
        this.context = context;

        setup();
    }

    public FilledRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setup();
    }

    public FilledRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setup();
    }

    private Bitmap mask_left;
    private Bitmap mask_left_b;
    private Bitmap mask_right;
    private Bitmap mask_right_b;

    private void setup() {
        mask_left    = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_photo_frame_filter_left);
        mask_right   = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_photo_frame_filter_right);
        mask_left_b  = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_photo_frame_filter_left_b);
        mask_right_b = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_photo_frame_filter_right_b);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawing into a separate layer limits the DST_IN masking to this view's own pixels, not
        // whatever lies beneath.
        canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
    }

    private Paint mPaint;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.DST_IN) );

        // Corner masks cut the rounded frame out of the drawn image
        canvas.drawBitmap(mask_left, 0, 0, mPaint);
        // Right and bottom masks are offset by their own size so they sit flush with the view's
        // right and bottom edges.
        canvas.drawBitmap(mask_right, this.getWidth() - mask_right.getWidth(), 0, mPaint);

        canvas.drawBitmap(mask_left_b, 0, this.getHeight() - mask_left_b.getHeight(), mPaint);
        canvas.drawBitmap(mask_right_b, this.getWidth() - mask_right_b.getWidth(), this.getHeight() - mask_right_b.getHeight(), mPaint);

        mPaint.setXfermode(null);

        super.dispatchDraw(canvas);
    }
}
