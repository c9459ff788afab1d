/*
 * Paints a menu-style button by hand: onDraw draws a nine-patch background and an optional
 * right-hand icon for the current state, then lets TextView draw the label on top with that
 * state's gradient shader. Background and gradient colors are read from the CustomGradientButton
 * styleable at indices 0 to 5, as CustomGradientButton does, plus right-icon indices 8 and 9.
 * mState is the single switch for the look: drawableStateChanged sets it from isPressed and queues
 * a redraw, and onTouchEvent also sets it to pressed at ACTION_DOWN.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import lt.daldatro.app.R;

public class CustomMenuGradientButton extends TextView {
    private static final String TAG = CustomMenuGradientButton.class.getSimpleName();
    private int resourceNormal;
    private int resourcePressed;


    private LinearGradient textShaderNormal, textShaderPressed;

    protected Drawable drawableRightPressed;
    protected Drawable drawableRightNormal;
    private int resourceRightDrawableNormal;
    private int resourceRightDrawablePressed;
    private int paddingRight;

    /**
     * mState starts at 0, which is StateDefault, so a new view draws its normal look; only these
     * two values are ever assigned.
     */
    static final int StateDefault = 0;
    static final int StatePressed = 2;

    private int mState;

    protected Paint mPaint;

    protected Resources mResources;
    protected int wDrawable;

    /**
     * Built in code, only mResources is set: resource ids stay 0 and both shaders null, so onDraw
     * draws no background or icon and clears the paint shader.
     */
    public CustomMenuGradientButton(Context context) {
        super(context);
        mResources = getResources();
    }

    public CustomMenuGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(attrs);
    }

    public CustomMenuGradientButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(attrs);
    }


    private void setupUi(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomGradientButton);

        resourceNormal = a.getResourceId(0, getResources().getColor(
                android.R.color.transparent));
        resourcePressed = a.getResourceId(1, getResources().getColor(
                android.R.color.transparent));

        resourceRightDrawableNormal = a.getResourceId(8, 0);
        resourceRightDrawablePressed = a.getResourceId(9, 0);


        textShaderNormal = new LinearGradient(0, 0, 0, getTextSize(), new int[]{a.getColor(2, getResources().getColor(
                android.R.color.transparent)), a.getColor(3, getResources().getColor(
                android.R.color.transparent)),}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        textShaderPressed = new LinearGradient(0, 0, 0, getTextSize(), new int[]{a.getColor(4, getResources().getColor(
                android.R.color.transparent)), a.getColor(5, getResources().getColor(
                android.R.color.transparent)),}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        a.recycle();

        (getPaint()).setShader(textShaderNormal);


        // Marks the strip at the right edge where onDraw places the icon, whose left edge sits at
        // the width minus this padding.
        paddingRight = getPaddingRight();
        getPaddingLeft();
        mResources = getResources();

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = super.onTouchEvent(motionEvent);
        Log.v("Button", "event.getAction() "+motionEvent.getAction());
        switch (motionEvent.getAction()) {
            // Shows the pressed look as soon as the finger goes down, without waiting for the
            // view's pressed state, which the framework can set later inside a scrolling
            // container.
            case MotionEvent.ACTION_DOWN:
                mState = StatePressed;
                Log.v("Button", "DOWN()");


                invalidate();
                break;
        }
        // Returning the superclass result lets a clickable view receive the rest of the gesture.
        return handled;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Log.v("Button", "drawableStateChanged()"+isPressed());
        // A drawable-state change, such as the release of a press, is mapped back onto mState
        // here, and postInvalidate queues the redraw.
        if (isPressed()) {
            mState = StatePressed;
        } else mState = StateDefault;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.v("Button", "onDraw()");
        Drawable drawable;

        mPaint = getPaint();

        int widthDrawable, heightDrawable;

        // The paint shader is set for the state before super.onDraw, so the label's gradient
        // matches the background drawn beneath it.
        switch (mState) {
            case StateDefault:
                getPaint().setShader(textShaderNormal);
                // The background resource must be a nine-patch, since the cast throws for any
                // other drawable type; it is loaded on every draw and stretched over the whole
                // view.
                drawable = resourceNormal != 0 ? (NinePatchDrawable) mResources.getDrawable(resourceNormal) : null;

                if (drawable != null) {
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(canvas);
                }
                if (resourceRightDrawableNormal != 0) {
                    drawableRightNormal = mResources.getDrawable(resourceRightDrawableNormal);
                    widthDrawable = drawableRightNormal.getIntrinsicWidth();
                    heightDrawable = drawableRightNormal.getIntrinsicHeight();

                    if (drawableRightNormal != null) {
                        // The icon keeps its intrinsic size, starts at x = width - paddingRight
                        // and is centered vertically; for a 300x60 view, paddingRight 40 and a
                        // 24x24 icon, the bounds are (260, 18, 284, 42).
                        drawableRightNormal.setBounds((getWidth() - paddingRight), (getHeight() - heightDrawable) / 2, widthDrawable + (getWidth() - paddingRight), heightDrawable + (getHeight() - heightDrawable) / 2);
                        drawableRightNormal.draw(canvas);
                    }
                }

                break;
            case StatePressed:
                getPaint().setShader(textShaderPressed);
                drawable = resourcePressed != 0 ? (NinePatchDrawable) mResources.getDrawable(resourcePressed) : null;
                if (drawable != null) {
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                    drawable.draw(canvas);
                }
                if (resourceRightDrawablePressed != 0) {
                    drawableRightPressed = mResources.getDrawable(resourceRightDrawablePressed);
                    widthDrawable = drawableRightPressed.getIntrinsicWidth();
                    heightDrawable = drawableRightPressed.getIntrinsicHeight();

                    if (drawableRightPressed != null) {
                        drawableRightPressed.setBounds((getWidth() - paddingRight), (getHeight() - heightDrawable) / 2, widthDrawable + (getWidth() - paddingRight), heightDrawable + (getHeight() - heightDrawable) / 2);
                        drawableRightPressed.draw(canvas);
                    }

                }
                break;
        }
        // TextView draws last, so the label is painted over the background and icon.
        super.onDraw(canvas);
    }
}
