/*
 * Shows a dialog anchored to the top with a share button and a close button. A share tap looks up
 * the fragment registered under the given TAG, passes it SHARE_ID as an OnCloseListDialogListener
 * selection, and dismisses. The close button only dismisses. TAG is held in a field set through
 * newInstance, and no arguments bundle is written.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.share.widget.ShareButton;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class DaldatroShareDialogFragment extends DialogFragment {

    /**
     * Same value as DaldatroListDialogFragment.SHARE_ID, so one listener can handle a share from
     * either dialog.
     */
    public static final int SHARE_ID = 87456;
    protected static final String BUNDLE_FB_SHARE = "BUNDLE_FB_SHARE";

    /**
     * The tag of the fragment that handles the share, looked up on each tap.
     */
    private final String TAG;

    protected LayoutInflater layoutInflater;

    /**
     * Closes whenever the host pauses, like the list dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }


    /**
     * Sets no arguments, so TAG is the only state.
     */
    public static DaldatroShareDialogFragment newInstance(String TAG) {
        DaldatroShareDialogFragment mList = new DaldatroShareDialogFragment(TAG);
        return mList;
    }

    protected DaldatroShareDialogFragment(String TAG) {
        this.TAG = TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        // Get an inflater for inflating the views of the dialog
        layoutInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().getAttributes().windowAnimations = R.style.ShareDialogAnimation;
        // Anchored at the top with its own animation, unlike the list dialog, which rises from the
        // bottom.
        getDialog().getWindow().setGravity(Gravity.TOP);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.cell_bg_show);

        View view = inflater.inflate(R.layout.daldatro_share_dialog, null);

        ShareButton shareView = (ShareButton) view.findViewById(R.id.share_button);

        shareView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Looked up at tap time, so the target fragment must
                                             // then be in the same fragment manager under TAG. If
                                             // it is missing, only a message is printed, and the
                                             // dialog still closes.
                                             OnCloseListDialogListener mListener = (OnCloseListDialogListener) getFragmentManager().findFragmentByTag(TAG);
                                             if (mListener != null)
                                                 mListener.onDialogListSelection(SHARE_ID);
                                             else
                                                 Utils.print("No listener found");
                                             dismiss();
                                         }
                                     }
        );

        TextView closeBtn = (TextView) view.findViewById(R.id.close_btn);
        closeBtn.setTypeface(TFLoader.getOswaldRegular());
        // Closes without calling any listener.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeBtn.setVisibility(View.VISIBLE);

        return view;
    }

}
