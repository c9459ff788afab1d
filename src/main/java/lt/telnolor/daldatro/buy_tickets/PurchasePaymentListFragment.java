/*
 * Lets the user pick a payment method for a reservation and starts the payment. buildGui fills a
 * sectioned AmazingListView from the confirm-order response held by purchaseModel, under a header
 * that states the transfer fee range. Each tap updates the total as the reservation price plus the
 * chosen method's transfer fee. The continue button sends a PurchaseConfirmPaymentRequest through
 * purchaseModel, which answers through paymentConfirmLoaded or paymentConfirmError; a successful
 * answer opens a web page, a link list or an in-app purchase. Backing out asks for confirmation
 * and then cancels the reservation, and a countdown started from the reservation timestamp clears
 * the back stack when it runs out.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse.Payments;
import lt.telnolor.daldatro.data.PurchasePaymentConfirmResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchasePaymentConfirmListener;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.requests.PurchaseConfirmPaymentRequest;
import lt.telnolor.daldatro.ui.widgets.HeaderList.AmazingAdapter;
import lt.telnolor.daldatro.ui.widgets.HeaderList.AmazingListView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.inapp.InAppManager;
import lt.daldatro.app.R;

/**
 * Serves as the click listener for the continue button, as the payment-confirm listener registered
 * on purchaseModel, and as the InAppManager listener; all three roles share purchaseModel and
 * inAppManager.
 */
public class PurchasePaymentListFragment extends PurchaseBaseFragment implements View.OnClickListener, IPurchasePaymentConfirmListener, InAppManager.InAppListener {
    
    private static final String TAG = "PurchasePaymentListFragment";
    
    /**
     * Holds the reservation and its confirm-order response, and every price, payment list and
     * request below reads from it; it is null after the no-argument constructor, so only the
     * one-argument constructor gives buildGui what it needs.
     */
    private PurchaseModel purchaseModel;
    /**
     * Total-sum footer field. It is assigned in buildGui after the item-click listener is
     * installed, which works because the listener only runs on later taps.
     */
    private MultiCurrencyTextView mSumValue;
    /**
     * Created only when a payment answer carries both a nonce and an in-app code, so it stays null
     * until then and every use checks for null.
     */
    private InAppManager inAppManager;

    private int selected = -1;

    /**
     * One ImageLoader instance, shared by every row of every instance of this fragment, loads the
     * payment logos.
     */
    private static ImageLoader imageLoader = ImageLoader.getInstance();

    public PurchasePaymentListFragment() {
    }

    public PurchasePaymentListFragment(PurchaseModel purchaseModel) {
        this.purchaseModel = purchaseModel;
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purchase_payment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When isFromInstance is set, the screen is not rebuilt from purchaseModel and the default
        // fragment is pushed instead. Otherwise the countdown starts from the reservation
        // timestamp in the response.
        if (!isFromInstance) {
            buildGui();
            updateTimer(purchaseModel.getPurchaseConfirmOrderResponse().getResInfo().getTimeStamp());
        } else {
            pushDefaultFragment();
        }
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        setHeaderStep(R.string.step_4);

        AmazingListView payment_list = (AmazingListView) getActivity().findViewById(R.id.payment_list);
        payment_list.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_composer_header, payment_list, false));
        // The warning header takes list position 0, which is why the click listener subtracts one
        // to get an adapter position.
        payment_list.addHeaderView(buildTransactionWarningView());

        final SectionComposerAdapter adapter = new SectionComposerAdapter();
        payment_list.setAdapter(adapter);

        payment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
                // Shift by one for the transaction warning header view
                int selected2 = position - 1;

                // A tap on the header gives -1, which clears the selection, and getItem(-1) then
                // returns null, so the total falls back to the bare reservation price.
                adapter.setSelected(selected2);
                adapter.notifyDataSetChanged();

                final float total_price = purchaseModel.getPurchaseConfirmOrderResponse().getResInfo().getReservationPrice();
                PurchaseConfirmOrderResponse.Payments.Payment item = adapter.getItem(selected2);

                if (item != null) {
                    // Example: a reservation price of 20.00 and a method with a transfer fee of
                    // 0.35 show a total of 20.35.
                    float totalTransaction = total_price + item.getPriceTransfer();
                    mSumValue.setPrice(String.valueOf(totalTransaction));
                } else {
                    mSumValue.setPrice(String.valueOf(total_price));
                }

            }
        });

        TextView footerText = (TextView) getActivity().findViewById(R.id.total_sum_text);
        mSumValue = (MultiCurrencyTextView) getActivity().findViewById(R.id.total_sum_value);

        footerText.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        mSumValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRomanBold());
        mSumValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRomanBold());

        footerText.setText(Utils.getString(getActivity(), R.string.purchase_ticket_total_sum));
        // Both currency lines are forced to two decimals, so a price string such as 20.0 is shown
        // as 20.00.
        mSumValue.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
        mSumValue.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
        
        // Before any tap, the total is the reservation price alone.
        mSumValue.setPrice(String.valueOf(purchaseModel.getPurchaseConfirmOrderResponse().getResInfo().getReservationPrice()));

        TextView continueButton = (TextView) getActivity().findViewById(R.id.continue_title_btn);
        continueButton.setOnClickListener(this);
        continueButton.setTypeface(TFLoader.getOswaldRegular());
    }

    private View buildTransactionWarningView() {
        LayoutInflater lInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because it is handed to addHeaderView, which attaches it to
        // the list.
        View v = lInflater.inflate(R.layout.header_transaction_warning, null, false);

        TextView text = (TextView) v.findViewById(R.id.transaction_warning);
        text.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        
        // The minimum and maximum transfer prices fill the two placeholders of the warning string,
        // formatted with the device's configured locale.
        float minTransfer = purchaseModel.getPurchaseConfirmOrderResponse().getMinTransferPrice();
        float maxTransfer = purchaseModel.getPurchaseConfirmOrderResponse().getMaxTransferPrice();

        ((TextView) v.findViewById(R.id.transaction_warning)).setText(String.format(getResources().getConfiguration().locale, getString(R.string.transaction_warning), minTransfer, maxTransfer));

        return v;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; continue_title_btn is the only id this class registers itself.
        switch (v.getId()) {

        case R.id.menu_button: {
            goBack();
            break;
        }
        // Opens the discounts screen on the same model and adds it to the back stack under
        // buyTicketsDiscounts.
        case R.id.discount_apply: {
            PurchaseDiscountsFragment fragment = new PurchaseDiscountsFragment(purchaseModel);
            pushFragment(fragment, "buyTicketsDiscounts", true);
            break;
        }
        case R.id.continue_title_btn: {
            AmazingListView payment_list = (AmazingListView) getActivity().findViewById(R.id.payment_list);
            SectionComposerAdapter adapter = (SectionComposerAdapter) payment_list.getAdapter();

            // A selection of -1 means no payment row has been tapped, or the warning header was
            // tapped last, so the user is asked to pick a method instead.
            if (adapter.getSelected() >= 0) {
                // The progress dialog stays up until paymentConfirmLoaded or paymentConfirmError
                // dismisses it.
                showProgressDialog();
                
                PurchaseConfirmOrderResponse.Payments.Payment item = adapter.getItem(adapter.getSelected());
                
                PurchaseConfirmPaymentRequest paymentRequest = new PurchaseConfirmPaymentRequest();
                // The request names the reservation, the chosen payment and that payment's type
                // id.
                paymentRequest.ReservationID = purchaseModel.getPurchaseConfirmOrderResponse().getResInfo().getReservationID();
                paymentRequest.PaymentID = item.getID();
                paymentRequest.PaymentTypeID = item.getPType();
                
                // The listener is registered before confirmPayment so the answer is delivered to
                // this fragment.
                purchaseModel.setPurchasePaymentConfirmListener(this);
                purchaseModel.confirmPayment(paymentRequest);
                
            } else {
                showDialog(getResources().getString(R.string.purchase_please_select_payment_method));
            }

            break;
        }
        }
    }

    @Override
    public void paymentConfirmLoaded(PurchasePaymentConfirmResponse response) {
        dismissProgressDialog();
        // On a failed status only the progress dialog closes. A successful answer is routed by the
        // first field present: a service link opens a web view, otherwise a link list opens the
        // link screen, otherwise a nonce plus an in-app code starts an in-app purchase. If none is
        // present, nothing further happens.
        if (response.getPstatusSuccess()) {

            if (response.getServiceLink() != null) {

                ((MainActivity) getActivity()).pushFragment(new PurchasePaymentWebViewFragment(response.getServiceLink()), "confirmPaymentWebTag", true);

            } else if (response.getLinks() != null) {

                ((MainActivity) getActivity()).pushFragment(new PurchasePaymentLinkFragment(response.getLinks(), response.getInfo()), "confirmPaymentLinkTag", true);

            } else if (Utils.isNotEmpty(response.getNonce()) && Utils.isNotEmpty(response.getInAppCode())) {

                // Any earlier in-app helper is destroyed first, so only one stays alive when a
                // second answer arrives.
                if (inAppManager != null) {
                    inAppManager.destroyInAppHelper();
                }
                inAppManager = new InAppManager(getActivity());
                inAppManager.setInAppKey(response.getInAppCode());
                inAppManager.setInAppNounce(response.getNonce());

                // This fragment is both the loading-state target and the result listener, and
                // loadInApp starts the purchase with the key and nonce set above.
                inAppManager.setLoadingState(this);
                inAppManager.setListener(this);
                inAppManager.loadInApp();

            }
        }
    }

    @Override
    public void paymentConfirmError(String errorText) {
        // The progress dialog shown in onClick is dismissed before the server's error text
        // appears.
        dismissProgressDialog();
        showDialog(errorText);
    }

    /**
     * Rows are payments and sections are payment types. Positions here exclude the warning header,
     * and selected holds the adapter position of the chosen row.
     */
    class SectionComposerAdapter extends AmazingAdapter {

        private int selected = -1;

        /**
         * Field initializers run before the constructor body, so the payment list and payment
         * types are already read from purchaseModel when grouping starts.
         */
        protected final PurchaseConfirmOrderResponse purchaseConfirmOrderResponse = purchaseModel.getPurchaseConfirmOrderResponse();
        protected final ArrayList<Payments.Payment> paymentList = purchaseConfirmOrderResponse.getPayments().getPaymentList();
        protected final ArrayList<Payments.PaymentTypes.PaymentType> paymentTypes = purchaseConfirmOrderResponse.getPayments().getPaymentTypes();

        List<Pair<Payments.PaymentTypes.PaymentType, List<Payments.Payment>>> all;

        SectionComposerAdapter() {
            super();

            // Get list of payment types
            List<Payments.PaymentTypes.PaymentType> list = new ArrayList<Payments.PaymentTypes.PaymentType>();
            // Types are kept in the order they first appear in paymentList, and contains skips
            // repeats. A payment whose type id matches no entry of paymentTypes gets no section
            // and is never shown. Example: payments of types 3, 1, 3 give sections [3, 1].
            for (int i = 0; i < paymentList.size(); i++) {
                int paymentTypeId = paymentList.get(i).getPType();
                for (int j = 0; j < paymentTypes.size(); j++) {
                    if (paymentTypeId == paymentTypes.get(j).getPaymentTypeID()) {
                        if (!list.contains(paymentTypes.get(j)))
                            list.add(paymentTypes.get(j));
                    }
                }
            }

            // Get ordered list with payment type and list of correspondign payments
            all = new ArrayList<Pair<Payments.PaymentTypes.PaymentType, List<Payments.Payment>>>();
            // Each section keeps its payments in paymentList order. Continuing the example,
            // section 3 holds the first and third payments at flat positions 0 and 1, and section
            // 1 holds the second payment at position 2.
            for (int i = 0; i < list.size(); i++) {
                Payments.PaymentTypes.PaymentType paymentType = list.get(i);
                final int paymentTypeID = paymentType.getPaymentTypeID();

                List<Payments.Payment> payments = new ArrayList<PurchaseConfirmOrderResponse.Payments.Payment>();
                for (int j = 0; j < paymentList.size(); j++) {
                    if (paymentList.get(j).getPType() == paymentTypeID) {
                        payments.add(paymentList.get(j));
                    }
                }
                Pair<Payments.PaymentTypes.PaymentType, List<Payments.Payment>> pair = new Pair<Payments.PaymentTypes.PaymentType, List<Payments.Payment>>(paymentType, payments);
                all.add(pair);
            }

            all.size();

        }

        @Override
        public int getCount() {
            // The row count is the sum of the section sizes; the header view is not counted.
            int res = 0;
            for (int i = 0; i < all.size(); i++) {
                res += all.get(i).second.size();
            }
            return res;
        }

        @Override
        public Payments.Payment getItem(int position) {
            // Walks the sections with c as the flat position of each section's first row. Example
            // with sizes [2, 3]: position 3 misses [0, 2), falls in [2, 5), and returns the second
            // payment of section 1. Negative or out-of-range positions return null.
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return all.get(i).second.get(position - c);
                }
                c += all.get(i).second.size();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPinnedHeaderState(int position) {
            return 0;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
        }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            // The header text shows its section's payment type name only when displaySectionHeader
            // is true; otherwise GONE removes it from the layout.
            if (displaySectionHeader) {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so the title and image are cleared before
            // each bind; without this, a row could keep the text or logo of an earlier payment.
            View res = convertView;
            if (res == null)
                res = getActivity().getLayoutInflater().inflate(R.layout.item_composer, null);

            TextView lSection = (TextView) res.findViewById(R.id.payment_title);

            ImageView imageView = (ImageView) res.findViewById(R.id.payment_image);

            // Set the title
            PurchaseConfirmOrderResponse.Payments.Payment paymentItem = getItem(position);
            lSection.setText(null);

            imageView.setImageResource(android.R.color.transparent);

            String url = paymentItem.getLogo();

            // A row shows either the logo, loaded by imageLoader, or the payment name when there
            // is no logo URL. Below that, the fee columns show the response's maximum transfer
            // price, the payment's discount as a whole percent and its final transfer fee, with
            // two decimals in the device locale.
            if (url != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                imageLoader.displayImage(url, imageView);
            } else {
                lSection.setText(paymentItem.getName());
            }
            
            
            ((TextView) res.findViewById(R.id.textViewFee)).setText(String.format(getResources().getConfiguration().locale, "%.2f%s", purchaseModel.getPurchaseConfirmOrderResponse().getMaxTransferPrice(), " €"));
            ((TextView) res.findViewById(R.id.textViewFeeDiscount)).setText(String.format(getResources().getConfiguration().locale, "%d%s", paymentItem.getDiscount(), "%"));
            ((TextView) res.findViewById(R.id.textViewFinalFee)).setText(String.format(getResources().getConfiguration().locale, "%.2f%s", paymentItem.getPriceTransfer(), " €"));
            
            
            
            ViewGroup bank_container = (ViewGroup) res.findViewById(R.id.bank_container);

            // Only the row whose position equals selected shows the fee breakdown, the check mark,
            // the selected background and an extra bottom margin. Every other row resets these,
            // which recycled views need, and requestLayout applies the changed margin.
            if (this.selected == position) {
                res.findViewById(R.id.transaction_fee_container).setVisibility(View.VISIBLE);
                res.findViewById(R.id.payment_selected).setVisibility(View.VISIBLE);
                bank_container.setBackgroundResource(R.drawable.bank_item_bg_selected);
                ((LinearLayout.LayoutParams) bank_container.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.purchase_bank_margin_bottom);
                bank_container.requestLayout();
            } else {
                res.findViewById(R.id.transaction_fee_container).setVisibility(View.GONE);
                res.findViewById(R.id.payment_selected).setVisibility(View.INVISIBLE);
                bank_container.setBackgroundResource(R.drawable.bank_item_bg_not_selected);
                ((LinearLayout.LayoutParams) bank_container.getLayoutParams()).bottomMargin = 0;
                bank_container.requestLayout();
            }

            return res;
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped to the first or last one. With sizes [2, 3],
            // section 1 returns position 2; an empty adapter clamps to -1, skips the loop and
            // returns 0.
            if (section < 0)
                section = 0;
            if (section >= all.size())
                section = all.size() - 1;
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += all.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Uses the same walk as getItem but returns the section index. With sizes [2, 3],
            // position 3 gives section 1, and a position past the end gives -1.
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return i;
                }
                c += all.get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            // Section titles are the payment type names in section order, so getSections()[i]
            // labels section i.
            String[] res = new String[all.size()];
            for (int i = 0; i < all.size(); i++) {
                res[i] = all.get(i).first.getName();
            }
            return res;
        }

        /**
         * Stores an adapter position only; rows redraw after notifyDataSetChanged, which the
         * item-click listener calls right after this.
         */
        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return this.selected;
        }

    }

    @Override
    public void onTimerFinished() {
        super.onTimerFinished();
        // A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack when the
        // reservation time runs out.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void goBack() {
        // END_PAYMENT_CONFIRM_DIALOG_BACK tags this release-confirmation dialog for dialogConfirmed.
        showDialogConfirm(Utils.getString(getActivity(), R.string.purchase_confirm_payment_release_body), Utils.getString(getActivity(), R.string.purchase_confirm_payment_release_title), END_PAYMENT_CONFIRM_DIALOG_BACK);
    }

    @Override
    public void dialogConfirmed(final int code) {
        // Only the release-confirmation dialog from goBack acts here. The reservation is
        // cancelled, then the back stack is popped to the buyTickets2TAG entry, which stays on the
        // stack because the flags are 0.
        super.dialogConfirmed();
        if (code == END_PAYMENT_CONFIRM_DIALOG_BACK) {
            PurchaseTicketsInfoFragment.cancelReservation(purchaseModel, this);
            getFragmentManager().popBackStackImmediate("buyTickets2TAG", 0);
        }

    }

    @Override
    public void popPurchaseOut() {
        // The timer is stopped first so it cannot fire after this screen leaves. Then the whole
        // back stack is cleared and the main screen is pushed.
        stopTimer();
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ((MainActivity) getActivity()).pushFragment(new MainFragment(), "mainTag");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Activity results are passed to the in-app manager, if one was created, so the in-app
        // purchase flow can finish.
        if (inAppManager != null){
            inAppManager.onActivityResult(requestCode, resultCode, data);
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The in-app helper is released together with the fragment.
        if(inAppManager != null){
            inAppManager.destroyInAppHelper();
        }
    }

}
