/*
 * Shows one price in up to two currencies using two single-line TextViews. The primary view is
 * always present, while the secondary view stays hidden until it gets text. The currency pair
 * comes from a CurrencyService instance: setPrice converts the given price for each currency with
 * modifyPriceByCurrency and formats it with a per-view CurrencyFormatBuilder. Builders are created
 * lazily with two-decimal defaults and the currency's caption, or they can be replaced through
 * setTextFormatterByType. The styling setters pick their target view through Type, and NONE makes
 * them do nothing.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.CurrencyEntity;
import lt.telnolor.daldatro.models.CurrencyService;
import lt.telnolor.daldatro.utils.CurrencyFormatBuilder;
import lt.daldatro.app.R;

/**
 * A Wrapper view for displaying prices in different currencies.
 * Primary view is for main (default) currency, preferably EUR
 * Optional secondary view is for less significant currency, LTL for example.
 *
 */

public class MultiCurrencyTextView extends LinearLayout
{
    private TextView primaryView;
    private TextView secondaryView;
    private Context context;

    /**
     * Currency codes that setEurPrice compares its argument against.
     */
    private static String EUR_CURRENCY = "EUR";
    private static String LTL_CURRENCY = "LTL";

    private CurrencyFormatBuilder primaryTextFormatBuilder;
    private CurrencyFormatBuilder secondaryTextFormatBuilder;

    /**
     * May be replaced by setEurPrice. While it is null, setPrice and setTextFormatterByType return
     * without doing anything.
     */
    private CurrencyService currencyInfo;

    /**
     * Selects which inner view a setter targets, and NONE maps to no view.
     */
    public enum Type {PRIMARY, SECONDARY, NONE}

    public MultiCurrencyTextView(Context context)
    {
        this(context, null);
    }

    public MultiCurrencyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;

        this.currencyInfo = CurrencyService.getInstance(context.getApplicationContext());

        // Both views keep to one line and end with an ellipsis when the text is too long.
        primaryView = createTextView(context);
        primaryView.setSingleLine(true);
        primaryView.setEllipsize(TextUtils.TruncateAt.END);
        addView(primaryView);

        secondaryView = createTextView(context);
        secondaryView.setSingleLine(true);
        secondaryView.setEllipsize(TextUtils.TruncateAt.END);
        addView(secondaryView);
        secondaryView.setVisibility(GONE);

        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.MultiCurrencyTextView);

            // Sizes are read as integers and applied in sp. The defaults are 16 sp for the primary
            // view and 10 sp for the secondary view, with no extra line spacing.
            setTextSize(Type.PRIMARY, a.getInt(R.styleable.MultiCurrencyTextView_primaryTextSize, 16));
            setTextSize(Type.SECONDARY, a.getInt(R.styleable.MultiCurrencyTextView_secondaryTextSize, 10));

            setLineSpacing(Type.PRIMARY, a.getInt(R.styleable.MultiCurrencyTextView_primaryLineSpacing, 0));
            setLineSpacing(Type.SECONDARY, a.getInt(R.styleable.MultiCurrencyTextView_secondaryLineSpacing, 0));

            // Colours are read as resource references and default to black for both views.
            final int primaryTextColorResource = a.getResourceId(R.styleable.MultiCurrencyTextView_primaryTextColor, R.color.black);
            setTextColor(Type.PRIMARY, getResources().getColor(primaryTextColorResource));

            final int secondaryTextColorResource = a.getResourceId(R.styleable.MultiCurrencyTextView_secondaryTextColor, R.color.black);
            setTextColor(Type.SECONDARY, getResources().getColor(secondaryTextColorResource));
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            if (a != null)
                a.recycle();
        }
    }

    public void setEurPrice(String eurPrice) {
        if (eurPrice != null) {
            // isEur is true only for the exact string EUR. EUR gives true, while LTL and any other
            // code such as USD give false. A null argument leaves the current service in place.
            boolean isEur = !eurPrice.equals(LTL_CURRENCY) && eurPrice.equals(EUR_CURRENCY);
            this.currencyInfo = CurrencyService.getInstance(context.getApplicationContext(), isEur);
        }
    }

    private TextView createTextView(Context context)
    {
        TextView view = new TextView(context);
        return view;
    }


    /**
     * Puts plain text in the primary view and hides the secondary one. A null text keeps the
     * previous primary text but still changes visibility.
     */
    public void setSimpleText(String simpleText) {
        secondaryView.setVisibility(View.GONE);
        primaryView.setVisibility(View.VISIBLE);
        if (simpleText != null) {
            primaryView.setText(simpleText);
        }
    }

    /**
     * Display price in all currencies. An empty price leaves the views unchanged.
     */
    public void setPrice(String price)
    {
        if (this.currencyInfo == null) {
            return;
        }
        // Each view is updated on its own. A missing primary currency leaves the primary view's
        // old text, while a missing secondary currency hides the secondary view. An empty price
        // changes nothing.
        if (Utils.isNotEmpty(price)) {
            final String primaryPrice = getPrimaryPriceDisplay(price, false);
            if (primaryPrice != null) {
                displayPrice(primaryPrice, primaryView);
            }

            final String secondaryPrice = getSecondaryPriceDisplay(price, false);
            if (secondaryPrice != null) {
                displayPrice(secondaryPrice, secondaryView);
            } else {
                secondaryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * shouldReturnEmpty chooses between an empty string and null when the primary currency is
     * unknown. currencyInfo must be non-null, because it is dereferenced without a check.
     */
    public String getPrimaryPriceDisplay(String price, boolean shouldReturnEmpty) {
        CurrencyFormatBuilder formatter = getPrimaryTextFormatBuilder();
        final String primaryString = getPriceDisplay(price, currencyInfo.getPrimaryCurrency(), formatter);
        // null means the currency is unknown
        if (primaryString != null)
            return primaryString;
        else
            return shouldReturnEmpty ? "" : null;
    }

    public String getSecondaryPriceDisplay(String price, boolean shouldReturnEmpty) {
        CurrencyFormatBuilder formatter = getSecondaryTextFormatBuilder();
        final String secondaryPrice = getPriceDisplay(price, currencyInfo.getSecondaryCurrency(), formatter);
        if (secondaryPrice != null)
            return secondaryPrice;
        else
            return shouldReturnEmpty ? "" : null;
    }

    /**
     * Converts the price to the given currency and then formats it. It returns null only when
     * currencyCode is null.
     */
    protected String getPriceDisplay(String priceLTL, CurrencyEntity currencyCode, CurrencyFormatBuilder formatter) {
        if (currencyCode != null) {
            final String priceTranslated = CurrencyService.modifyPriceByCurrency(priceLTL, currencyCode);
            final String finalPrice = formatPriceWithFormatter(priceTranslated, formatter);
            return finalPrice;
        }
        return null;
    }

    private void displayPrice(String priceStr, TextView targetView) {
        targetView.setText(priceStr);
        targetView.setVisibility(View.VISIBLE);
    }

    /**
     * With a null formatter or an empty price, the price is returned unchanged, so an empty
     * conversion result stays empty.
     */
    protected String formatPriceWithFormatter(String price, CurrencyFormatBuilder formatter) {
        if (formatter != null && !TextUtils.isEmpty(price)) {
            price = formatter.format(price);
        }
        return price;
    }

    public TextView getViewByType(Type type) {
        switch (type) {
            case PRIMARY:
                return primaryView;
            case SECONDARY:
                return secondaryView;
            default:
                return null;
        }
    }

    /**
     * The formatter gets the caption of the current currency for its slot before it is stored, and
     * NONE stores nothing. setCurrencyCaption changes the passed object itself, so the caller's
     * builder changes too.
     */
    public void setTextFormatterByType(Type type, CurrencyFormatBuilder formatter) {
        if (this.currencyInfo == null) {
            return;
        }
        switch (type) {
            case PRIMARY:
                primaryTextFormatBuilder = setCurrencyCaption(formatter, currencyInfo.getPrimaryCurrency());
                break;
            case SECONDARY:
                secondaryTextFormatBuilder = setCurrencyCaption(formatter, currencyInfo.getSecondaryCurrency());
                break;
        }
    }

    private CurrencyFormatBuilder setCurrencyCaption(CurrencyFormatBuilder formatter, CurrencyEntity currency) {
        if (formatter != null && currency != null)
            formatter.setCurrencyCaption(currency.getCaption());
        return formatter;
    }

    public void setTypeface(MultiCurrencyTextView.Type type, Typeface typeface) {
        final TextView textView = getViewByType(type);
        if (textView == null) {
            return;
        }
        textView.setTypeface(typeface);
    }

    public void setTextColor(MultiCurrencyTextView.Type type, int textColor) {
        final TextView textView = getViewByType(type);
        if (textView == null) {
            return;
        }
        textView.setTextColor(textColor);
    }

    public void setTextSize(MultiCurrencyTextView.Type type, int textSize) {
        final TextView textView = getViewByType(type);
        if (textView == null) {
            return;
        }
        // The size is taken as scaled pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setLineSpacing(MultiCurrencyTextView.Type type, int lineSpacingExtra) {
        final TextView textView = getViewByType(type);
        if (textView == null) {
            return;
        }
        // A multiplier of 1 keeps normal spacing, and the extra value adds that many pixels
        // between lines.
        textView.setLineSpacing(lineSpacingExtra, 1);
    }

    /**
     * Set margin parameters.
     * Pass 0 if don't need to apply margin
     */
    public void setMargin(MultiCurrencyTextView.Type type, int leftDp, int topDp, int rightDp, int bottomDp) {
        final TextView textView = getViewByType(type);
        if (textView == null) {
            return;
        }
        // Margins are written into the view's existing LinearLayout.LayoutParams, which addView in
        // the constructor supplied. A zero skips the dp conversion, so (8, 0, 8, 0) converts only
        // the left and right values.
        LinearLayout.LayoutParams params = (LayoutParams) textView.getLayoutParams();
        int leftPx = leftDp == 0? 0 : Utils.DpToPx(context, leftDp);
        int topPx = topDp == 0? 0 : Utils.DpToPx(context, topDp);
        int rightPx = rightDp == 0? 0 : Utils.DpToPx(context, rightDp);
        int bottomPx = bottomDp == 0? 0 : Utils.DpToPx(context, bottomDp);

        params.setMargins(leftPx, topPx, rightPx, bottomPx);
    }

    // Internal

    private CurrencyFormatBuilder getPrimaryTextFormatBuilder() {
        // The builder is made on first use with the default format and the primary currency's
        // caption when one is known. Later calls reuse the same builder.
        if (primaryTextFormatBuilder == null) {
            primaryTextFormatBuilder = getDefaultPrimaryFormatBuilder();
            if (currencyInfo != null && currencyInfo.getPrimaryCurrency() != null)
                primaryTextFormatBuilder.setCurrencyCaption(currencyInfo.getPrimaryCurrency().getCaption());
        }
        return primaryTextFormatBuilder;
    }

    private CurrencyFormatBuilder getSecondaryTextFormatBuilder() {
        if (secondaryTextFormatBuilder == null) {
            secondaryTextFormatBuilder = getDefaultSecondaryFormatBuilder();
            if (currencyInfo != null && currencyInfo.getSecondaryCurrency() != null)
                secondaryTextFormatBuilder.setCurrencyCaption(currencyInfo.getSecondaryCurrency().getCaption());
        }
        return secondaryTextFormatBuilder;
    }

    /**
     * Two decimal places with the currency caption turned on. The %.2f pattern turns 12.5 into
     * 12.50.
     */
    public static CurrencyFormatBuilder getDefaultPrimaryFormatBuilder()  {
        return CurrencyFormatBuilder.startFormattingText().setDecimalFormat("%.2f").turnCurrencyCaption(true);
    }

    public static CurrencyFormatBuilder getDefaultSecondaryFormatBuilder()  {
        // Same as the primary default, with the prepend-separator option also turned on.
        return CurrencyFormatBuilder.startFormattingText().setDecimalFormat("%.2f").turnCurrencyCaption(true).turnPrependSeperator(true);
    }

}
