/*
 * Turns a text view into a button whose label is painted with a vertical two-color gradient shader
 * and whose background, and optionally its top compound drawable, swap between a normal and a
 * pressed resource. setupUi reads colors and resource ids from the CustomGradientButton styleable,
 * builds both shaders and saves the padding; it is skipped in the layout editor. onTouchEvent puts
 * on the pressed look at ACTION_DOWN and goes back to the normal look on ACTION_UP or once the
 * finger leaves the visible area. Subclasses reuse the normal look through setDefaultLook.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import lt.daldatro.app.R;

public class CustomGradientButton extends LocaleTextView {

    private final static String TAG = CustomGradientButton.class.getSimpleName();
    private int resourcePressed;
    private int resourceNormal;

    private LinearGradient textShaderNormal, textShaderPressed;
    /**
     * Visible part of the view, captured at ACTION_DOWN and tested on each move.
     */
    private Rect rect = new Rect();
    /**
     * True once the finger has left the rectangle during the current gesture.
     */
    private boolean moving;
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private int resourceTopDrawablePressed;
    private int resourceTopDrawableNormal;

    public CustomGradientButton(Context context) {
        super(context);
        //Object constructed using code, no need to do anything
        Log.d(TAG, "CustomGradientButton. Object constructed " + this);
    }

    public CustomGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Object constructed by system from XML layout definition
        if (!isInEditMode()) {
            Log.d(TAG, "CustomGradientButton. Object constructed " + this);
            setupUi(attrs);
        }

    }

    public CustomGradientButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //Object constructed by system from XML layout definition
        if (!isInEditMode()) {
            Log.d(TAG, "CustomGradientButton. Object constructed " + this);
            setupUi(attrs);
        }
    }

    private void setupUi(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomGradientButton);

        resourceNormal = a.getResourceId(0, getResources().getColor(
                android.R.color.transparent));
        resourcePressed = a.getResourceId(1, getResources().getColor(
                android.R.color.transparent));

        resourceTopDrawableNormal = a.getResourceId(6, 0);
        resourceTopDrawablePressed = a.getResourceId(7, 0);

        // The gradient runs down from y = 0 to y = the text size, and CLAMP holds the end colors
        // beyond that band; with a 48 px text size, every pixel at y of 48 or more gets the second
        // color.
        textShaderNormal = new LinearGradient(0, 0, 0, getTextSize(), new int[]{a.getColor(2, getResources().getColor(
                android.R.color.transparent)), a.getColor(3, getResources().getColor(
                android.R.color.transparent)), }, new float[]{0, 1}, Shader.TileMode.CLAMP);
        textShaderPressed = new LinearGradient(0, 0, 0, getTextSize(), new int[]{a.getColor(4, getResources().getColor(
                android.R.color.transparent)), a.getColor(5, getResources().getColor(
                android.R.color.transparent)), }, new float[]{0, 1}, Shader.TileMode.CLAMP);

        a.recycle();

        (getPaint()).setShader(textShaderNormal);
        rect = new Rect();
        // A background drawable with its own padding, such as a nine-patch, replaces the view's
        // padding when set, so these values are saved once and put back after each background swap
        // in resetGraphics and onTouchEvent.
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        // setupUi sets only the text shader, so the normal background, top drawable and padding
        // are first applied here, 200 ms after construction.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetGraphics();

            }
        }, 200);
    }

    /**
     * Restores the whole normal look and lets ancestors intercept touches again.
     */
    public void resetGraphics(){
        getPaint().setShader(textShaderNormal);
        setBackgroundResource(resourceNormal);
        if (resourceTopDrawableNormal != 0)
            setCompoundDrawablesWithIntrinsicBounds(0, resourceTopDrawableNormal,
                    0, 0);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        getParent().requestDisallowInterceptTouchEvent(!true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The superclass sees every event, even on a disabled view, before the enabled check; a
        // disabled view then returns false and keeps whatever look it has.
        super.onTouchEvent(motionEvent);
        int action = motionEvent.getAction();
        if (!isEnabled()) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moving = false;
                // Stored in the view's own coordinates, the same frame as getX and getY of later
                // move events.
                getLocalVisibleRect(rect);
                getPaint().setShader(textShaderPressed);
                setBackgroundResource(resourcePressed);
                if (resourceTopDrawablePressed != 0)
                    setCompoundDrawablesWithIntrinsicBounds(0, resourceTopDrawablePressed,
                            0, 0);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                // Asks ancestors not to intercept the rest of the gesture, so a scrolling parent
                // does not take the touch while the button looks pressed; the move and up branches
                // hand it back.
                getParent().requestDisallowInterceptTouchEvent(!false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The normal look is restored at most once per gesture: after the finger first
                // leaves the rectangle, moving stays true until the next down or up, and coming
                // back inside does not restore the pressed look.
                if (!moving) {
                    if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        Log.v("Button", "ACTION_MOVE()");
                        getPaint().setShader(textShaderNormal);
                        setBackgroundResource(resourceNormal);
                        if (resourceTopDrawableNormal != 0)
                            setCompoundDrawablesWithIntrinsicBounds(0, resourceTopDrawableNormal,
                                    0, 0);
                        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        getParent().requestDisallowInterceptTouchEvent(false);
                        moving = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moving = false;
                getPaint().setShader(textShaderNormal);
                setBackgroundResource(resourceNormal);
                if (resourceTopDrawableNormal != 0)
                    setCompoundDrawablesWithIntrinsicBounds(0, resourceTopDrawableNormal,
                            0, 0);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }
        // Consuming the event keeps the following move and up events of the gesture coming to this
        // view.
        return true;
    }


    /**
     * A null argument keeps that shader. The normal shader is applied at once, even in the middle
     * of a press.
     */
    public void setGradients(LinearGradient normal, LinearGradient pressed) {
        if (normal != null)
            textShaderNormal = normal;
        if (pressed != null)
            textShaderPressed = pressed;
        getPaint().setShader(textShaderNormal);
    }

    /**
     * Sets only the shader and background; unlike resetGraphics it does not touch the top drawable
     * or reapply the saved padding.
     */
    protected void setDefaultLook(){
        getPaint().setShader(textShaderNormal);
        setBackgroundResource(resourceNormal);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
