/*
 * Builds a popup window holding share buttons and forwards their taps to an OnShareClickListener.
 * The caller constructs it with a context and an optional listener, then calls createSharePopup to
 * get a PopupWindow to show itself. close and isShowing act on the most recently created window
 * and do nothing harmful before the first createSharePopup call. The email and share buttons reach
 * the listener through onClick, while the close button dismisses the window.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class DaldatroSharePopup
        implements View.OnClickListener
{
    private static final String TAG = "DaldatroSharePopup";

    public static final int SHARE_ID = 87456;

    private Context mContext;
    private OnShareClickListener mListener;
    private PopupWindow mPopupWindow;

    public DaldatroSharePopup(Context context, OnShareClickListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    /**
     * Each call builds a new window and replaces mPopupWindow, so close and isShowing only track
     * the latest one; width comes from the caller in pixels, and height wraps the inflated layout.
     */
    public PopupWindow createSharePopup(int width)
    {
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.share_popup_bg));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.daldatro_share_dialog, null);
        Button emailShareButton = (Button) popupView.findViewById(R.id.share_email);

        emailShareButton.setOnClickListener(this);
        ((View) popupView.findViewById(R.id.share_button)).setOnClickListener(this);
        ((TextView) popupView.findViewById(R.id.close_btn)).setTypeface(TFLoader.getOswaldRegular());

        // The close button gets its own listener here, so its taps dismiss the window directly
        // rather than going through onClick.
        popupView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                close();
            }
        });


        mPopupWindow.setContentView(popupView);

        return mPopupWindow;
    }

    public void close()
    {
        // The window is null until createSharePopup has run, so close is a no-op before then.
        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing()
    {
        return (mPopupWindow != null && mPopupWindow.isShowing());
    }

    /**
     * Dispatches by view id; any other id is ignored, and with a null listener the email and share
     * taps do nothing.
     */
    public void onClick(View view)
    {
        if (view.getId() == R.id.close_btn)
        {
            close();
        }
        else if (view.getId() == R.id.share_email)
        {
            if (mListener != null)
            {
                mListener.onEmailShareClick();
            }
        }
        else if (view.getId() == R.id.share_button)
        {
            if (mListener != null)
            {
                mListener.onFbShareClick();
            }
        }
    }

    /**
     * Implemented by the caller to react to the two share choices; neither method gets the popup
     * or the view.
     */
    public static interface OnShareClickListener
    {
        public void onEmailShareClick();
        public void onFbShareClick();
    }


}
