/*
 * Keeps a button's text in the current language. While the button is attached, it is registered on
 * the application's EventBus, and each LocaleChangeEvent calls update, which reloads the text from
 * a listener or from a string resource id. The id comes from the android:text attribute,
 * setLocaleText or setResId.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.IntegerRes;

import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.tiketaapp.DaldatroApplication;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class LocaleButton extends Button {

    private boolean uppercase;
    private OnLocaleChangedValueListener onLocaleChangedValueListener;
    int resId;

    public LocaleButton(Context context) {
        super(context);
    }

    public LocaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LocaleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.text});
        // Gets the string resource id behind android:text; a literal text or a missing attribute
        // gives -1, which update then skips.
        resId = a.getResourceId(0, -1);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Register and unregister pair with attach and detach, so a detached button gets no
            // events; an EventBusException, such as the one greenrobot throws on a second
            // register, is only printed.
            DaldatroApplication.getBus().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {


        super.onDetachedFromWindow();
        try {
            DaldatroApplication.getBus().unregister(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }

    }


    @Subscribe
    public void onEvent(LocaleChangeEvent event) {

        update();

    }

    /**
     * The listener wins over the resource id, and the uppercase flag applies only to the resource
     * string; with neither, the text is left as it is. Built in code, the button starts with resId
     * 0.
     */
    public void update() {


        if (onLocaleChangedValueListener != null) {
            setText(onLocaleChangedValueListener.getTextOnLocaleChanged());
        } else if (resId > 0) {
            String setString = getContext().getString(resId);
            setText(uppercase ? setString.toUpperCase() : setString);
        }
    }

    public void setUpperCase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    /**
     * Only changes the id read by the next update; the shown text stays until then.
     */
    public void setResId(@IntegerRes int resId) {
        this.resId = resId;
    }

    /**
     * Sets the text straight from the id without the uppercase flag, which only update applies.
     */
    public void setLocaleText(int resId) {

        this.resId = resId;
        setText(resId);
    }


    public void setOnLocaleChangedValueListener(
            final OnLocaleChangedValueListener onLocaleChangedValueListener) {
        this.onLocaleChangedValueListener = onLocaleChangedValueListener;

    }

    public static interface OnLocaleChangedValueListener {
        public CharSequence getTextOnLocaleChanged();
    }

}
