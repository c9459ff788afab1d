/*
 * Builds a configurable formatter for price strings. Instances come from startFormattingText, and
 * the setters return the builder for chaining, except setCurrencyCaption, which returns nothing.
 * format passes the price through Utils.replaceDecimalSeperator, then reformats it with
 * decimalFormat when one is set. After that it adds the prepend separator, the append separator
 * and the caption, in that order. For example, with decimalFormat "%.2f" and only the prepend
 * separator on, "12.5" becomes " / 12.50".
 */
package lt.telnolor.daldatro.utils;

import android.text.TextUtils;

import lt.telnolor.daldatro.general.Utils;

public class CurrencyFormatBuilder
{
    private boolean prependSeperatorFlag = false;
    /**
     * Both separators default to " / " but are added only when their turn flag is on.
     */
    private String prependSeperator = " / ";

    private boolean appendSeperatorFlag = false;
    private String appendSeperator = " / ";

    /**
     * The caption is added only when the flag is on and a caption string has been set.
     */
    private boolean addCurrencyCaption = false;
    private String currencyCaption = null;

    private String decimalFormat = null;
    /**
     * When false, whole numbers skip decimalFormat and print as plain integers.
     */
    private boolean forceDecimalFormat = false;

    public static CurrencyFormatBuilder startFormattingText() {
        return new CurrencyFormatBuilder();
    }

    private CurrencyFormatBuilder() {}

    public CurrencyFormatBuilder forceDecimalFormat(boolean forceDecimalFormat) {
        this.forceDecimalFormat = forceDecimalFormat;
        return this;
    }

    public CurrencyFormatBuilder turnPrependSeperator(boolean prependSeperatorFlag) {
        this.prependSeperatorFlag = prependSeperatorFlag;
        return this;
    }

    public CurrencyFormatBuilder setPrependSeperator(String prependSeperator) {
        this.prependSeperator = prependSeperator;
        return this;
    }

    public CurrencyFormatBuilder turnAppendSeperator(boolean appendSeperatorFlag) {
        this.appendSeperatorFlag = appendSeperatorFlag;
        return this;
    }

    public CurrencyFormatBuilder setAppendSeperator(String appendSeperator) {
        this.appendSeperator = appendSeperator;
        return this;
    }

    public CurrencyFormatBuilder turnCurrencyCaption(boolean addCurrencyCaption) {
        this.addCurrencyCaption = addCurrencyCaption;
        return this;
    }

    public CurrencyFormatBuilder setDecimalFormat(String decimalFormat) {
        this.decimalFormat = decimalFormat;
        return this;
    }

    public void setCurrencyCaption(String currencyCaption) {
        this.currencyCaption = currencyCaption;
    }

    public String format(String price) {
        // Null or empty input returns null rather than an empty string.
        if(TextUtils.isEmpty(price)) {
            return null;
        }

        String response = Utils.replaceDecimalSeperator(price);

        if(decimalFormat != null) {
            response = formatPrice(response, decimalFormat, forceDecimalFormat);
        }

        if(prependSeperatorFlag){
            response = prependSeperator + response;
        }

        if(appendSeperatorFlag) {
            response = response + appendSeperator;
        }

        if(addCurrencyCaption && currencyCaption != null) {
            response += currencyCaption;
        }

        return response;
    }

    /**
     * Commas become dots before parsing. "15" prints as "15" unless forced, and "12,5" with "%.2f"
     * gives "12.50", or "12,50" under a default locale that uses decimal commas. On a parse error,
     * or on any other exception such as a bad format pattern, the input comes back with its commas
     * already replaced.
     */
    private static String formatPrice(String val, String decimalFormatStr, boolean forceDecimalFormat)
    {
        if(decimalFormatStr == null)
            return val;

        try
        {
            if(val.contains(","))
                val = val.replace(",", ".");
            float value = Float.parseFloat(val);

            // Whole numbers are printed without decimals unless forced
            if(!forceDecimalFormat && value == (int) value)
                val = String.format("%d", (int) value);
            else
                val = String.format(decimalFormatStr, value);

            return val;
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return val;
    }
}
