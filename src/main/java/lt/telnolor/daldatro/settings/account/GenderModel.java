/*
 * Maps the numeric gender code to localized labels: 1 is male, 2 is female, and 0 or any other
 * code has no label and gives null. It also builds the two picker options with the current code
 * preselected.
 */
package lt.telnolor.daldatro.settings.account;

import android.content.Context;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.SelectOption;
import lt.daldatro.app.R;

public class GenderModel {
    /**
     * Option values are the codes as strings, so a chosen option's value parses back to 1 or 2. A
     * code of 0 preselects neither option.
     */
    public static ArrayList<SelectOption> genderSelectOptions(Context context, int genderIndex) {
        ArrayList<SelectOption> options = new ArrayList<>();
        options.add(new SelectOption(String.valueOf(1), context.getString(R.string.settings_gender_male), genderIndex == 1));
        options.add(new SelectOption(String.valueOf(2), context.getString(R.string.settings_gender_female), genderIndex == 2));
        return options;
    }

    public static String genderFromInt(Context context, int gender) {
        switch (gender) {
            case 0:
                return null;

            case 1:
                return context.getString(R.string.settings_gender_male);

            case 2:
                return context.getString(R.string.settings_gender_female);

            default:
                return null;
        }
    }
}
