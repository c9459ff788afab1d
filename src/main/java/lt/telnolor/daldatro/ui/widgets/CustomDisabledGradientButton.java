/*
 * Adds a disabled look and a flag that gates touch handling to the gradient button. The flag, the
 * disabled background and the disabled two-color text gradient come from the same styleable as the
 * parent. While the flag is false, the view shows the disabled shader and background and swallows
 * touches without pressing. setStateEnabled switches looks by posting the change to the view's
 * message queue and reuses the parent's normal look through setDefaultLook.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lt.daldatro.app.R;

public class CustomDisabledGradientButton extends CustomGradientButton {
    protected int resourceDisabled;
    private final static String TAG = CustomDisabledGradientButton.class.getSimpleName();
    protected LinearGradient textShaderDisabled;
    protected boolean mStateEnabled;

    /**
     * Built in code, none of the disabled fields are set: resourceDisabled stays 0,
     * textShaderDisabled null and mStateEnabled false.
     */
    public CustomDisabledGradientButton(Context context) {
        super(context);
    }

    public CustomDisabledGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(attrs);
    }

    public CustomDisabledGradientButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUi(attrs);
    }

    /**
     * The parent's setupUi is private, so this is a separate method that runs after the super
     * constructor has already set up the normal and pressed looks.
     */
    private void setupUi(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomGradientButton);


        resourceDisabled = a.getResourceId(10, getResources().getColor(android.R.color.transparent));

        textShaderDisabled = new LinearGradient(0, 0, 0, getTextSize(),
                new int[]{
                        a.getColor(11, getResources().getColor(android.R.color.transparent)),
                        a.getColor(12, getResources().getColor(android.R.color.transparent)),


                }, new float[]{0, 1}, Shader.TileMode.CLAMP);


        mStateEnabled = a.getBoolean(13, false);


        if(mStateEnabled){
            setDefaultLook();
        } else {
            getPaint().setShader(textShaderDisabled);
            setBackgroundResource(resourceDisabled);
        }
        // The parent constructor posts resetGraphics with a 200 ms delay, and it brings back the
        // normal background; at 210 ms this puts the disabled look back on top.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mStateEnabled){
                    getPaint().setShader(textShaderDisabled);
                    setBackgroundResource(resourceDisabled);
                }

            }
        }, 210);

        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Touches reach the parent's press handling only when enabled, and returning true in both
        // cases keeps the gesture here even when disabled.
        if (mStateEnabled) {
            super.onTouchEvent(motionEvent);
        }
        return true;
    }

    public boolean isStateDisabled() {
        return !mStateEnabled;
    }

    public void setStateEnabled(boolean mStateEnabled) {
        this.mStateEnabled = mStateEnabled;
        if(mStateEnabled)
            post(new Runnable() {
                @Override
                public void run() {
                    setDefaultLook();
                }
            });
        else
            post(new Runnable() {
                @Override
                public void run() {
                    getPaint().setShader(textShaderDisabled);
                    setBackgroundResource(resourceDisabled);
                }
            });


    }
}
