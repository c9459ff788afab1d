/*
 * Shows the load-more footer page of the event pager: an arrow and a prompt telling the user to
 * pull. When the fragment's activity is created and in resetSpinner, the prompt text is set and
 * the arrow is turned by a zero-length rotation that stays applied, so it appears flipped at once.
 * resetSpinner also swaps the spinner image back to the arrow after a page has loaded. Both look
 * the views up through the activity, not through this fragment's own view.
 */
package lt.telnolor.daldatro.event_search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lt.telnolor.daldatro.general.Utils;
import lt.daldatro.app.R;

public class FooterFragment extends Fragment {

    public  static final String ARG_OBJECT = "footer";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.event_more_footer, container, false);
        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView refreshArrow = (ImageView) getActivity().findViewById(R.id.refresh_arrow);
        if (refreshArrow != null) {
            // A duration of 0 with fill-after leaves the arrow turned 180 degrees
            // counter-clockwise about its centre without any visible animation.
            RotateAnimation rotate = new RotateAnimation(0, -180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(0);
            rotate.setFillAfter(true);
            refreshArrow.startAnimation(rotate);
            TextView refreshText = ((TextView) getActivity().findViewById(R.id.refresh_text));
            refreshText.setText(Utils.getString(getActivity(), R.string.flashback_pull_to_refresh));
        }
    }
    public void resetSpinner() {
        // Called on the adapter's fragment, which may no longer be attached; without an activity
        // there are no views to reset.
        if (getActivity() == null) {
            return;
        }
        ImageView refreshArrow = (ImageView) getActivity().findViewById(R.id.refresh_arrow);
        if (refreshArrow != null) {
            refreshArrow.setImageResource(R.drawable.arrow_right);
            TextView refreshText = ((TextView) getActivity().findViewById(R.id.refresh_text));
            refreshText.setText(Utils.getString(getActivity(), R.string.flashback_pull_to_refresh));
            RotateAnimation rotate = new RotateAnimation(0, -180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(0);
            rotate.setFillAfter(true);
            // Clearing first drops the rotation still applied, so the new one starts from the
            // unturned image.
            refreshArrow.clearAnimation();
            refreshArrow.startAnimation(rotate);
        }
    }
}
