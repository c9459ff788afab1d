/*
 * Draws its own single line of text centered in the view with a separate TextPaint. The text is
 * squeezed horizontally to fit the width and cut with three dots when even the narrowest scale is
 * too wide. The text comes from the raw text attribute or from setCustomText, and fitting is
 * redone in onSizeChanged, which setCustomText calls with the current size. adjustTextScale sets
 * charCount, mEllipsize, mTextBaseline and the paint's horizontal scale, and onDraw reads them
 * after TextView's own drawing.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicSizeTextView extends TextView {

    private static final String TAG = DynamicSizeTextView.class.getSimpleName();
    Paint mTextPaint;
    int mTextBaseline;
    int mViewWidth;
    int mViewHeight;
    private boolean mEllipsize;
    private int charCount;
    private String mDots;
    private int mDotWidth;
    /**
     * Separate from TextView's text: setText does not change it, and only parseAttrs and
     * setCustomText do.
     */
    String mText = "";

    public DynamicSizeTextView(Context context) {
        super(context);
        init();
    }

    public DynamicSizeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        parseAttrs(attributeSet);
        init();
    }

    public DynamicSizeTextView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        parseAttrs(attributeSet);
        init();
    }

    /**
     * Takes the raw string of any attribute named text, matched without regard to case; the last
     * match wins and no resource lookup is made.
     */
    private void parseAttrs(AttributeSet attributeSet) {
        for (int t = 0; t < attributeSet.getAttributeCount(); t++) {
            String attributeName = attributeSet.getAttributeName(t);
            if (attributeName.equalsIgnoreCase("text")) {
                mText = attributeSet.getAttributeValue(t);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mViewWidth = w;
        mViewHeight = h;
        adjustTextScale();
    }

    /**
     * The paint takes the TextView's text size once, at construction, and later size changes on
     * the TextView do not reach it.
     */
    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(getTextSize());
    }

    private void adjustTextScale() {
        int textWidth = 0;
        Rect bounds = new Rect();
        mTextPaint.setTextScaleX(1f);
        mEllipsize = false;
        // Fitting runs only for a positive width and non-empty text. Otherwise the text is drawn
        // whole and charCount keeps its previous value.
        if (mViewWidth > 0 && mText != null && !mText.equals("")) {
            mDots = "...";
            mTextPaint.getTextBounds(mDots, 0, mDots.length(), bounds);
            mDotWidth = bounds.right - bounds.left;
            // Width left for characters once both paddings and the dots are taken off.
            int addWidth = mViewWidth - getPaddingLeft() - getPaddingRight() - mDotWidth;

            charCount = 0;
            int sumWidth = 0;

            // count how many characters fit before the dots
            for (int t = 0; t < mText.length(); t++) {
                Rect charBounds = new Rect();
                mTextPaint.getTextBounds(mText, t, t + 1, charBounds);
                // Adds the tight bounds of each character in turn. charCount ends at the number of
                // characters whose running sum fits at the smallest scale, 70%.
                sumWidth = sumWidth + charBounds.right - charBounds.left;
                if (sumWidth * 0.7f > addWidth) {
                    break;
                }
                charCount++;
            }
            if (charCount == mText.length()) {
                mEllipsize = false;
            } else {
                mEllipsize = true;
            }
        }

        String start = mText.substring(0, mText.length());
        mTextPaint.getTextBounds(start, 0, start.length(), bounds);

        textWidth = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        // mTextBaseline is measured up from the bottom, and onDraw draws at y = height -
        // mTextBaseline. With height 100 and bounds top -30, bottom 6: h = 36, mTextBaseline = 6 +
        // 32 = 38 and y = 62, so the glyphs span 32 to 68, centered.
        mTextBaseline = bounds.bottom + (mViewHeight - h) / 2;

        // The scale is truncated to one decimal and floored at 0.7, and the dots' width is
        // subtracted even when no dots are drawn. For example, 180 px available over a 240 px text
        // gives 0.75, which is set as 0.7; a ratio of 1 or more, or 0 or less, leaves the scale at
        // 1.
        float textScale = ((float) (mViewWidth - getPaddingLeft() - getPaddingRight() - mDotWidth))
                / ((float) textWidth);
        if (textScale > 0 && textScale < 1) {
            if (textScale > 0.7f) {
                mTextPaint.setTextScaleX((int) (textScale * 10) / (float) 10);
            } else {
                mTextPaint.setTextScaleX((int) (7) / (float) 10);
            }
        }

    }

    public void setCustomText(CharSequence text) {
        mText = text.toString();
        // Re-runs sizing with the current size. Before layout the width is 0, so fitting waits for
        // the real onSizeChanged. A view already shown is drawn again with the new text.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Deprecated
    private void adjustTextSize() {

        if (mText != null && mText.length() > 0 && !mText.equals(""))
            return;
        mTextPaint.setTextSize(100);
        mTextPaint.setTextScaleX(1f);

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), bounds);
        int height = bounds.bottom - bounds.top;
        final float k = 0.7f;
        float textSize = (mViewHeight * k) / height * 100;
        mTextPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both branches center on x = width / 2 through the paint's CENTER alignment, without
        // regard to padding, and use the scale set in the last fitting pass.
        if (mEllipsize) {
            canvas.drawText(mText.substring(0, charCount) + mDots, mViewWidth / 2, mViewHeight - (mTextBaseline),
                    mTextPaint);
        } else {
            canvas.drawText(mText, mViewWidth / 2, mViewHeight - (mTextBaseline), mTextPaint);
        }
    }

    /**
     * Changes only the internal paint and does not rerun fitting, so widths measured with the old
     * typeface stay until the next size change or setCustomText.
     */
    public void setPaintTypeFace(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

}
