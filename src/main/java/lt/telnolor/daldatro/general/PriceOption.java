/*
 * Builds a select option whose title is a format string filled with the option's value shown as a
 * price. A throwaway MultiCurrencyTextView with the default formatters produces the primary and
 * secondary price text, and the two are concatenated.
 */
package lt.telnolor.daldatro.general;

import android.content.Context;

import java.io.Serializable;

import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;

public class PriceOption extends SelectOption implements Serializable {

    public PriceOption(Context context, String value, String title) {
        super(value, title);

        MultiCurrencyTextView mOptionLabel = new MultiCurrencyTextView(context);
        mOptionLabel.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder());
        mOptionLabel.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder());

        String formattedPriceTitle = "";

        formattedPriceTitle = mOptionLabel.getPrimaryPriceDisplay(value, true);
        formattedPriceTitle += mOptionLabel.getSecondaryPriceDisplay(value, true);

        // The title must hold one format placeholder such as %s; the formatted result replaces the
        // title passed to super.
        this.title = String.format(title, formattedPriceTitle);
    }
}
