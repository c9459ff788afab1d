/*
 * Text view whose typeface can be set in XML through a customFont integer attribute. The code is
 * mapped to a Font constant and the typeface is loaded through the shared FontManager cache;
 * changeFont can also be called later.
 */
package lt.telnolor.tiketaapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import lt.daldatro.app.R;

/**
 * Cia viskas uzsetinam xml dokumente, jo fonta uzkraunam per {@link FontManager}
 */
public class AppTextView extends AppCompatTextView {

    //region Constructor section

    public AppTextView(Context context) {
        super(context);
        init(null);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    //endregion


    //region Protected & Private section

    private void init(AttributeSet attrs) {
        // Views built in code pass null attributes, so the default typeface is kept.
        if (attrs != null) {
            TypedArray array = null;
            Font font = null;
            try {
                array = getContext().obtainStyledAttributes(attrs, R.styleable.AppTextView);
                array.getInt(R.styleable.AppTextView_customFont, -1);
                int fontValInt = array.getInt(R.styleable.AppTextView_customFont, -1);
                // -1 marks an absent attribute; an unknown code makes parseByValue return null,
                // which changeFont ignores.
                if (fontValInt != -1) {
                    font = Font.parseByValue(fontValInt);
                }
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }
            changeFont(font);
        }
    }

    //endregion


    //region Public section

    public void changeFont(Font font) {
        // In the layout editor preview the lookup is skipped and the default typeface stays.
        if (this.isInEditMode()) {
            return;
        }

        // Needs FontManager.init to have run first, as getInstance only returns what init stored.
        if (font != null) {
            Typeface tf = FontManager.getInstance().getFont(font.name);
            setTypeface(tf);
        }
    }

    //endregion

}
