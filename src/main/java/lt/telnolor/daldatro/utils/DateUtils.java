/*
 * Parses dates with a given SimpleDateFormat and returns null after printing the stack trace on a
 * ParseException. The Date overload formats and reparses, which drops any fields the pattern
 * lacks; with YYYY_MM_DD the time of day is lost.
 */
package lt.telnolor.daldatro.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    private static Locale locale = Locale.getDefault();

    /**
     * One shared instance built with the default locale at class load; SimpleDateFormat keeps
     * mutable state, so threads should not use it at the same time.
     */
    @NonNull public static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", locale);

    @Nullable
    public static Date parse(@NonNull String dateStr, @NonNull SimpleDateFormat simpleDateFormat) {
        try
        {
            return simpleDateFormat.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    public static Date parse(@NonNull Date date, @NonNull SimpleDateFormat simpleDateFormat) {
        try
        {
            String dateStr = simpleDateFormat.format(date);
            return simpleDateFormat.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
