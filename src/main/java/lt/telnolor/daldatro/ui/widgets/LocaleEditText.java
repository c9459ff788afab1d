/*
 * Keeps an EditText's hint in step with the app's language. The hint's string resource id is
 * remembered, and while the view is attached to a window it listens on the application event bus
 * for LocaleChangeEvent and reloads that string from the current resources.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.IntegerRes;

import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.tiketaapp.DaldatroApplication;

import org.greenrobot.eventbus.Subscribe;

public class LocaleEditText extends EditText {

    /**
     * 0 when the view is built from code, and -1 when the hint attribute is absent or is not a
     * resource reference. Only positive ids are reloaded.
     */
    int resId;
    private boolean uppercase;

    public LocaleEditText(Context context) {
        super(context);
    }

    public LocaleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LocaleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        resId = arr.getResourceId(0, -1);
        arr.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so a detached view receives no locale events.
        DaldatroApplication.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DaldatroApplication.getBus().unregister(this);
    }

    @Subscribe
    public void onEvent(LocaleChangeEvent event) {
        update();
    }

    public void update() {
        if (resId > 0) {
            String str = getContext().getString(resId);
            // toUpperCase without an argument uses the device's default locale.
            setHint(uppercase ? str.toUpperCase() : str);
        }
    }

    public void setUpperCase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    /**
     * Stores the id without changing the shown hint, which follows on the next update.
     */
    public void setHintResId(@IntegerRes int resId) {
        this.resId = resId;
    }

    /**
     * Stores the id and shows the matching hint at once.
     */
    public void setLocaleHint(int resId) {
        this.resId = resId;
        setHint(resId);
    }

}
