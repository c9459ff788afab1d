/*
 * Shows a list of uppercase button rows anchored to the bottom, optionally with a title, a close
 * button and a share footer, and reports the tapped row position to an OnCloseListDialogListener.
 * Labels and colour codes travel in the arguments bundle, which onCreate reads back. The close and
 * title flags, the listener and TAG live only in fields set by the constructors. A selection goes
 * to the listener passed in or, when none was passed, to the fragment registered under TAG, found
 * at tap time. A selection, the close button or the host pausing dismisses the dialog.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.share.widget.ShareButton;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class DaldatroListDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Reported for the share footer instead of a row position, so it must stay above any list
     * length. DaldatroShareDialogFragment uses the same value.
     */
    public static final int SHARE_ID = 87456;
    /**
     * Argument keys; newInstance writes only the list, colour list and share flag.
     */
    protected static final String BUNDLE_LIST_DIALOG_LIST = "list";
    protected static final String BUNDLE_LIST_DIALOG_COLOR_LIST = "colorList";
    protected static final String BUNDLE_LIST_DIALOG_SHOW_CLOSE = "BUNDLE_LIST_DIALOG_";
    protected static final String BUNDLE_LIST_DIALOG_SHOW_TITLE = "BUNDLE_LIST_DIALOG_SHOW_TITLE";
    protected static final String BUNDLE_LIST_DIALOG_SHOW_LISTENER = "BUNDLE_LIST_DIALOG_SHOW_LISTENER";
    protected static final String BUNDLE_FB_SHARE = "BUNDLE_FB_SHARE";

    /**
     * The tag of the fragment that receives selections when no listener object is held, not this
     * dialog's own tag.
     */
    private final String TAG;

    private OnCloseListDialogListener mListener;

    protected LayoutInflater layoutInflater;
    private boolean showClose;
    private boolean showTitle = true;
    /**
     * One code per row: 1 selects the blue button and any other value the default one; null shows
     * every row in the default style.
     */
    int[] buttonColors;
    String[] mDataForFragment;

    @Override
    public void onPause() {
        // The dialog closes whenever its host pauses, for example when the app goes to the
        // background.
        super.onPause();
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static DaldatroListDialogFragment newInstance() {
        // No list and no share footer; TAG is this class's name.
        return newInstance(null, DaldatroListDialogFragment.class.getName(), false);
    }

    public static DaldatroListDialogFragment newInstance(String[] dataList, String TAG) {
        return newInstance(dataList, TAG, false);
    }

    /**
     * The share flag is not put in the bundle, so getBoolean reads false and no share footer is
     * shown.
     */
    public static DaldatroListDialogFragment newInstance(String[] dataList, String TAG, boolean showClose) {
        DaldatroListDialogFragment mList = new DaldatroListDialogFragment(dataList, TAG, showClose);
        Bundle bundle = new Bundle();
        bundle.putStringArray(BUNDLE_LIST_DIALOG_LIST, dataList);
        mList.setArguments(bundle);
        return mList;
    }

    /**
     * The only overload that stores the share flag; TAG is still kept in a field only.
     */
    public static DaldatroListDialogFragment newInstance(String[] dataList, int[] colors, String TAG, boolean showCLose, boolean showTitle, boolean showFacebook) {
        DaldatroListDialogFragment mList = new DaldatroListDialogFragment(dataList, colors, TAG, showCLose, showTitle);
        Bundle bundle = new Bundle();
        bundle.putStringArray(BUNDLE_LIST_DIALOG_LIST, dataList);
        bundle.putIntArray(BUNDLE_LIST_DIALOG_COLOR_LIST, colors);
        bundle.putBoolean(BUNDLE_FB_SHARE, showFacebook);
        mList.setArguments(bundle);
        return mList;
    }

    /**
     * Selections go straight to the given listener, so no TAG lookup is needed.
     */
    public static DaldatroListDialogFragment newInstance(String[] dataList, int[] colors,
                                                       OnCloseListDialogListener listener,
                                                       boolean showClose, boolean showTitle) {
        DaldatroListDialogFragment mList = new DaldatroListDialogFragment(dataList, colors, listener, showClose, showTitle);
        Bundle bundle = new Bundle();
        bundle.putStringArray(BUNDLE_LIST_DIALOG_LIST, dataList);
        bundle.putIntArray(BUNDLE_LIST_DIALOG_COLOR_LIST, colors);
        mList.setArguments(bundle);
        return mList;
    }

    /**
     * Used when the system re-creates the fragment: showClose is then false, showTitle true, and
     * no listener is held.
     */
    public DaldatroListDialogFragment() {
        TAG = getTag();
    }

    protected DaldatroListDialogFragment(String[] dataForFragment, String TAG, boolean showClose) {
        mDataForFragment = dataForFragment;
        this.TAG = TAG;
        this.showClose = showClose;
    }

    protected DaldatroListDialogFragment(String[] dataForFragment, int[] colors, String TAG, boolean showClose, boolean showTitle) {
        mDataForFragment = dataForFragment;
        buttonColors = colors;
        this.TAG = TAG;
        this.showClose = showClose;
        this.showTitle = showTitle;
    }

    protected DaldatroListDialogFragment(String[] dataForFragment, int[] colors,
                                       OnCloseListDialogListener listener,
                                       boolean showClose, boolean showTitle) {
        TAG = getTag();
        mDataForFragment = dataForFragment;
        buttonColors = colors;
        mListener = listener;
        this.showClose = showClose;
        this.showTitle = showTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These overwrite the constructor values with the copies in the arguments, which are what
        // survive re-creation. Every newInstance sets arguments, so getArguments is non-null for
        // instances made through them.
        mDataForFragment = getArguments().getStringArray(BUNDLE_LIST_DIALOG_LIST);
        buttonColors = getArguments().getIntArray(BUNDLE_LIST_DIALOG_COLOR_LIST);

        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        // Get an inflater for inflating the views of the dialog
        layoutInflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Slides in with DialogAnimation from the bottom and spans the full width.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.cell_bg_show);
        final String[] data = getData();

        View view = inflater.inflate(R.layout.daldatro_list_dialog, null);
        ListView mListView = view.findViewById(R.id.list_selection);

        boolean showFacebook = getArguments().getBoolean(BUNDLE_FB_SHARE);

        // The share footer reports SHARE_ID along the same route as a row tap, so the listener
        // tells the two apart by that value.
        if (showFacebook) {
            View shareButton = inflater.inflate(R.layout.widget_share_button, null);
            ShareButton btn = (ShareButton) shareButton.findViewById(R.id.share_button);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        OnCloseListDialogListener listener = (OnCloseListDialogListener) getFragmentManager().findFragmentByTag(TAG);
                        if (listener != null)
                            listener.onDialogListSelection(SHARE_ID);
                        else
                            Utils.print("No listener found");
                    } else {
                        mListener.onDialogListSelection(SHARE_ID);
                    }
                    dismiss();
                }
            });
            mListView.addFooterView(shareButton);
        }

        mListView.setItemsCanFocus(true);
        mListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public Object getItem(int position) {
                return data[position];
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; selection handling uses only the position.
                return 0;
            }

            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                // Rows are recycled. When colours are given, each call hides the unused button and
                // shows the chosen one, so a reused row never shows both.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.buy_tiket_select_item, null);
                }
                CustomMenuGradientButton item;
                if (buttonColors != null) {
                    // buttonColors needs at least as many entries as there are rows. Example:
                    // colours {0, 1} make row 0 default and row 1 blue.
                    if (buttonColors[pos] == 1) {
                        convertView.findViewById(R.id.buy_text_item).setVisibility(View.GONE);
                        item = (CustomMenuGradientButton) convertView.findViewById(R.id.buy_text_item_blue);
                    } else {
                        convertView.findViewById(R.id.buy_text_item_blue).setVisibility(View.GONE);
                        item = (CustomMenuGradientButton) convertView.findViewById(R.id.buy_text_item);
                    }
                } else {
                    item = (CustomMenuGradientButton) convertView.findViewById(R.id.buy_text_item);
                }
                item.setVisibility(View.VISIBLE);

                // Reads the field, which getData has already filled, so it holds the same array as
                // data. Uppercasing uses the default locale.
                item.setText(mDataForFragment[pos].toUpperCase());
                item.setTypeface(TFLoader.getOswaldRegular());

                return convertView;
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index from 0, so tapping the third row sends 2.
                if (mListener == null) {
                    OnCloseListDialogListener listener = (OnCloseListDialogListener) getFragmentManager().findFragmentByTag(TAG);
                    if (listener != null)
                        listener.onDialogListSelection(position);
                    else
                        Utils.print("No listener found");
                } else {
                    mListener.onDialogListSelection(position);
                }
                dismiss();
            }
        });

        // The title shows only when showClose and showTitle are both true; without showClose
        // neither the title nor the close button is made visible.
        if (showClose) {
            TextView title = (TextView) view.findViewById(R.id.purchase_list_title);
            title.setTypeface(TFLoader.getOswaldRegular());
            if (showTitle) {
                title.setVisibility(View.VISIBLE);
            }
            TextView closeBtn = (TextView) view.findViewById(R.id.close_btn);
            closeBtn.setTypeface(TFLoader.getOswaldRegular());
            closeBtn.setOnClickListener(this);
            closeBtn.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Falls back to the arguments while the field is still null.
     */
    private String[] getData() {
        if (mDataForFragment == null) {
            mDataForFragment = getArguments().getStringArray(BUNDLE_LIST_DIALOG_LIST);
        }
        return mDataForFragment;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
