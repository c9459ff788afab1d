package lt.telnolor.tiketaapp.model.game;

import android.content.SharedPreferences;

/**
 * Counts spins across sessions. After CHECK_INTERVAL spins the game asks for a captcha before the
 * next one; a correct answer resets the count.
 */
public class AntiFraudService {

    private static final String PLAY_COUNT_KEY = "GAME_PLAY_COUNT";
    private static final int CHECK_INTERVAL = 20;

    private SharedPreferences mPreferences;

    public AntiFraudService(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public boolean requiresCheck() {
        return mPreferences.getInt(PLAY_COUNT_KEY, 0) >= CHECK_INTERVAL;
    }

    public void increasePlayCount() {
        mPreferences.edit().putInt(PLAY_COUNT_KEY, mPreferences.getInt(PLAY_COUNT_KEY, 0) + 1).commit();
    }

    public void resetPlayCount() {
        mPreferences.edit().putInt(PLAY_COUNT_KEY, 0).commit();
    }
}
