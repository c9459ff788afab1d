/*
 * Shows the payment links of a confirmed purchase with an optional info text, both given through
 * the constructor. Tapping a link opens its URL with an ACTION_VIEW intent. The continue button,
 * and a confirmed back press, both clear the whole back stack and open MyEventsFragment. Back
 * never leaves directly; it asks for confirmation first. With isFromInstance set, the screen is
 * not built and pushDefaultFragment runs instead.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.PurchasePaymentConfirmResponse.Links.Link;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.daldatro.app.R;

public class PurchasePaymentLinkFragment extends PurchaseBaseFragment implements View.OnClickListener {

    private static final String TAG = PurchasePaymentLinkFragment.class.getSimpleName();
    /**
     * Null when the no-argument constructor is used; LinkAdapter then reports no rows.
     */
    private ArrayList<Link> links;
    /**
     * Null hides the info view; otherwise it is shown with this text.
     */
    private String infoText;

    public PurchasePaymentLinkFragment(ArrayList<Link> links, String info) {
        this.links = links;
        infoText = info;
    }

    public PurchasePaymentLinkFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.purchase_payment_link_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // isFromInstance comes from the base class and chooses between building this screen and
        // pushing the default fragment.
        if (!isFromInstance) {
            buildGui();
        } else {
            pushDefaultFragment();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        ListView paymentList = (ListView) getActivity().findViewById(R.id.payment_list);

        // Rows do not pass focus to their children, so taps reach the item click listener below.
        paymentList.setItemsCanFocus(false);
        paymentList.setAdapter(new LinkAdapter(getActivity().getBaseContext(), R.layout.purchase_links_item_layout, links));
        paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition returns LinkAdapter.getItem, which is a Link for every row
                // shown.
                Link item = (Link) adapterView.getItemAtPosition(i);
                Log.d(TAG, "open url: " + item.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
                startActivity(intent);
            }
        });
        setTitle(R.string.purchase_payment_information_header, true);

        TextView buyButton = (TextView) getActivity().findViewById(R.id.continue_title_btn);
        buyButton.setOnClickListener(this);
        buyButton.setText(Utils.getString(getActivity(), R.string.purchase_go_to_my_show));
        buyButton.setTypeface(TFLoader.getOswaldRegular());

        TextView info = (TextView) getActivity().findViewById(R.id.info_text);
        if (infoText != null) {
            info.setVisibility(View.VISIBLE);
            info.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
            info.setText(infoText);
        } else {
            info.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each Link to one row, showing its caption; the row layout id comes from the caller.
     */
    private class LinkAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;
        private final ArrayList<Link> links;
        private final int itemLayoutId;

        private LinkAdapter(Context context, int itemLayoutId, ArrayList<Link> values) {
            this.context = context;
            this.itemLayoutId = itemLayoutId;
            this.links = values;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is never asked for a row.
            return links != null ? links.size() : 0;
        }

        @Override
        public Link getItem(int position) {
            return links != null ? links.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a row view when the list passes one, otherwise inflates a new one from
            // itemLayoutId.
            convertView = (convertView == null) ? inflater.inflate(itemLayoutId, parent, false) : convertView;

            TextView linkButton = (TextView) convertView.findViewById(R.id.link_button);
            linkButton.setTypeface(TFLoader.getOswaldRegular());
            linkButton.setText(links.get(position).getCaption());

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is the value of AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle
            // these rows.
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // The ids are the row positions, and they stay stable while the list is unchanged.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_title_btn:
                // A null name pops the whole back stack inclusively
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // After the stack is cleared, the events screen is pushed under the tag "mineTag",
                // as dialogConfirmed also does.
                pushFragment(new MyEventsFragment(), "mineTag");
                break;
        }
    }

    /**
     * Back does not leave this screen; it asks for confirmation under
     * END_PAYMENT_CONFIRM_DIALOG_BACK.
     */
    @Override
    public void goBack() {
        showDialogConfirm(
                Utils.getString(getActivity(), R.string.purchase_payment_waiting_body),
                Utils.getString(getActivity(), R.string.purchase_payment_waiting_title),
                END_PAYMENT_CONFIRM_DIALOG_BACK
        );
    }

    @Override
    public void dialogConfirmed(int id) {
        super.dialogConfirmed();
        // Only END_PAYMENT_CONFIRM_DIALOG_BACK, raised by goBack, clears the stack and opens the
        // events screen.
        if (id == END_PAYMENT_CONFIRM_DIALOG_BACK) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            pushFragment(new MyEventsFragment(), "mineTag");
        }
    }
}
