/*
 * Keeps a TextView's text in step with the app's language. The text comes either from a string
 * resource, whose id is read from the text attribute or set later, or from one entry of a string
 * array. While the view is attached it listens on the application event bus, and each
 * LocaleChangeEvent reloads the text from the current resources.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.IntegerRes;

import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.tiketaapp.DaldatroApplication;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class LocaleTextView extends TextView {

    /**
     * 0 when the view is built from code, and -1 when the text attribute is absent or is not a
     * resource reference. Only positive ids are reloaded.
     */
    int resId;
    private boolean uppercase;

    /**
     * The array and index are used by update only while resId is not positive.
     */
    private int arrayResId;
    private int arrayItemNum;

    public LocaleTextView(Context context) {
        super(context);
    }

    public LocaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public LocaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        resId = arr.getResourceId(0, -1);
        arr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus errors on register or unregister are printed and do not stop the view from attaching
        // or detaching.
        try {
            DaldatroApplication.getBus().register(this);
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            DaldatroApplication.getBus().unregister(this);
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(LocaleChangeEvent event) {
        update();
    }

    public void update() {
        // A string resource takes precedence over an array entry. With resId set to a positive id
        // and an array also set, only the string is shown, and array entries are never uppercased.
        if (resId > 0) {
            String str = getContext().getString(resId);
            setText(uppercase ? str.toUpperCase() : str);
        } else if (arrayResId > 0) {
            String[] arr = getContext().getResources().getStringArray(arrayResId);
            // An index outside the array throws ArrayIndexOutOfBoundsException.
            String str = arr[arrayItemNum];
            setText(str);
        }
    }

    public void setUpperCase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    public void setResId(@IntegerRes int resId) {
        this.resId = resId;
    }

    public void setLocaleText(int resId) {
        this.resId = resId;
        setText(resId);
    }

    /**
     * resId is not cleared here, so a positive resId still wins on later updates.
     */
    public void setLocaleTextInArray(int arrResId, int index) {
        this.arrayResId = arrResId;
        this.arrayItemNum = index;
        String[] arr = getContext().getResources().getStringArray(arrResId);
        setText(arr[index]);
    }

}
