/*
 * Plays the game's start, win and stake-change sounds, each through its own non-looping
 * MediaPlayer created in the constructor. A play method that finds its player still playing stops
 * and releases it and builds a fresh one from the same raw resource. A repeated call therefore
 * starts the sound over instead of leaving the current playback running. release frees all three
 * players.
 */
package lt.telnolor.tiketaapp.model.game;

import android.content.Context;
import android.media.MediaPlayer;

import lt.daldatro.app.R;

public class SoundsController {

    private MediaPlayer mWinPlayer;
    private MediaPlayer mGameStartPlayer;
    private MediaPlayer mPlusMinusPlayer;
    private Context mContext;

    public SoundsController(Context context) {
        mContext = context;
        mPlusMinusPlayer = MediaPlayer.create(context, R.raw.plus_minus_sound);
        mPlusMinusPlayer.setLooping(false);
        mWinPlayer = MediaPlayer.create(context, R.raw.win_sound);
        mWinPlayer.setLooping(false);
        mGameStartPlayer = MediaPlayer.create(context, R.raw.start);
        mGameStartPlayer.setLooping(false);
    }

    public void playGameStartSound() {
        if (mGameStartPlayer.isPlaying()) {
            destroySound(mGameStartPlayer);
            mGameStartPlayer = createSound(R.raw.start);
        }
        mGameStartPlayer.start();
    }

    public void playWinSound() {
        if (mWinPlayer.isPlaying()) {
            destroySound(mWinPlayer);
            mWinPlayer = createSound(R.raw.win_sound);
        }
        mWinPlayer.start();
    }

    public void playStakeChangeSound() {
        if (mPlusMinusPlayer.isPlaying()) {
            destroySound(mPlusMinusPlayer);
            mPlusMinusPlayer = createSound(R.raw.plus_minus_sound);
        }
        mPlusMinusPlayer.start();
    }

    /**
     * Frees the three players when the game screen is destroyed; the play methods cannot be used
     * after it.
     */
    public void release() {
        mPlusMinusPlayer.release();
        mWinPlayer.release();
        mGameStartPlayer.release();
    }

    /**
     * Replacement players get the same non-looping setting as the ones made in the constructor.
     */
    private MediaPlayer createSound(int id) {
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, id);
        mediaPlayer.setLooping(false);
        return mediaPlayer;
    }

    /**
     * Stops before releasing; the caller drops the released player and stores the new one in its
     * field.
     */
    private void destroySound(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
        mediaPlayer.release();
    }

}
