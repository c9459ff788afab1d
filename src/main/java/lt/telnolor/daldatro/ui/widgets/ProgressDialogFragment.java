/*
 * Shows a frameless, cancelable dialog holding a spinner image that rotates without end. Both show
 * overloads record that the dialog is up and onDismiss clears that record, so isDialogShown
 * reports whether show has been called with no dismissal since. Cancelling the dialog notifies the
 * optional ProgressDialogListener.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lt.daldatro.app.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * One full turn takes 960 ms.
     */
    public static final int ROLL_ARROW_ANIMATION_DURATION = 960;

    private static final String TAG = "ProgressDialogFragment";

    private boolean dialogShown = false;
    private ProgressDialogListener mListener;

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment myProgressDialogFragment = new ProgressDialogFragment();
        return myProgressDialogFragment;
    }

    public ProgressDialogFragment() {
        // Cancelable, so the user can cancel the dialog, which reaches onCancel and the listener.
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, and theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog, container, false);

        final ImageView progress = (ImageView) view.findViewById(R.id.spinner);

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            // Rotates from 0 to 360 degrees around the image's centre (0.5 of its own width and
            // height) at constant speed, restarting after each turn for ever.
            final Animation rollAnimation = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rollAnimation.setInterpolator(new LinearInterpolator());
            rollAnimation.setDuration(ROLL_ARROW_ANIMATION_DURATION);
            rollAnimation.setFillBefore(true);
            rollAnimation.setFillAfter(true);
            rollAnimation.setRepeatCount(Animation.INFINITE);
            rollAnimation.setRepeatMode(Animation.RESTART);

            // Started through post, so the animation begins from the view's message queue once the
            // view is attached.
            progress.post(new Runnable() {
                @Override
                public void run() {
                    progress.startAnimation(rollAnimation);
                }
            });
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.v(TAG, "onCancel");
        if (mListener != null) {
            mListener.onProgressCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag is cleared before super, so it already reads false while the base class handles
        // the dismissal.
        dialogShown = false;
        super.onDismiss(dialog);
        Log.v(TAG, "onDismiss");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The flag is set before showing, in both show overloads.
        dialogShown = true;
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        dialogShown = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    public void setListener(ProgressDialogListener listener) {
        this.mListener = listener;
    }

    public static interface ProgressDialogListener {
        void onProgressCancel();
    }
}
