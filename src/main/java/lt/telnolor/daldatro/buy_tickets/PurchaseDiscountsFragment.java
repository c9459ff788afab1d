/*
 * Runs the discount step of a ticket purchase. It lists the discounts of the order held in the
 * PurchaseModel, lets the user pick a ticket count per discount, and applies or removes a discount
 * through the model. buildGui reads the order's tickets and discounts, sums the tickets already on
 * active discounts into the shared field count, builds the list adapter and wires the row buttons.
 * After a successful apply or remove, updateUI re-reads the order from the model, then refreshes
 * the totals bar and rebuilds the list. When the timer runs out, the screen steps back and cancels
 * the ticket search.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount;
import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse.Tickets.Ticket;
import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseDiscountApplyListener;
import lt.telnolor.daldatro.interfaces.IPurchaseDiscountRemoveListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.requests.PurchaseDiscountApplyRequest;
import lt.telnolor.daldatro.requests.PurchaseDiscountRemoveRequest;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.ActionSlideExpandableListView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.SlideExpandableListAdapter;
import lt.telnolor.daldatro.utils.MySharedPrefManager;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

/**
 * The listener interfaces this class implements only dismiss the progress dialog; the apply and
 * remove requests sent from buildGui pass their own anonymous listeners instead.
 */
public class PurchaseDiscountsFragment extends PurchaseBaseFragment implements IPurchaseDiscountRemoveListener, IPurchaseDiscountApplyListener, View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = PurchaseDiscountsFragment.class.getSimpleName();
    /**
     * Set only through the constructor; every refresh reads the current order response from this
     * model, not from the response passed to the callbacks.
     */
    private PurchaseModel mPurchaseModel;
    /**
     * Sum of getActiveTickets over all discounts of the order, recomputed by buildGui and
     * updateList; the plus button uses it to cap a row's count.
     */
    protected int count;
    protected Animation.AnimationListener callback;

    public PurchaseDiscountsFragment(PurchaseModel purchaseModel) {
        mPurchaseModel = purchaseModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_tickets_discounts, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildGui looks its views up through getActivity().findViewById, so it must run once the
        // activity and this fragment's layout exist; the timer is then started from the order's
        // timestamp.
        buildGui();
        updateTimer(mPurchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getTimeStamp());
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        setupKeyboardListener(R.id.container);
        setHeaderStep(R.string.step_3);


        LocaleTextView discount_text = (LocaleTextView) getActivity().findViewById(R.id.discount_text);
        TextView discount_text_value = (TextView) getActivity().findViewById(R.id.discount_text_value);
        TextView discount_text_end = (TextView) getActivity().findViewById(R.id.discount_text_end);
        discount_text.setTypeface(TFLoader.getOswaldRegular());
        discount_text_value.setTypeface(TFLoader.getOswaldRegular());
        discount_text_end.setTypeface(TFLoader.getOswaldRegular());
        discount_text.setLocaleText(R.string.purchase_discount_text);

        TextView discount_title_bar_text = (TextView) getActivity().findViewById(R.id.discount_title_bar_text);
        TextView discount_title_bar_price_text = (TextView) getActivity().findViewById(R.id.discount_title_bar_price_text);
        discount_title_bar_text.setText(Utils.getString(getActivity(), R.string.discount_title_bar_text));
        discount_title_bar_price_text.setText(Utils.getString(getActivity(), R.string.discount_title_bar_price_text));
        MultiCurrencyTextView discount_title_bar_value = (MultiCurrencyTextView) getActivity().findViewById(R.id.discount_title_bar_value);
        MultiCurrencyTextView discount_title_bar_price_value = (MultiCurrencyTextView) getActivity().findViewById(R.id.discount_title_bar_price_value);
        discount_title_bar_text.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        discount_title_bar_price_text.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        discount_title_bar_value.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskLightBold());
        discount_title_bar_value.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskLightBold());
        discount_title_bar_price_value.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskLightBold());
        discount_title_bar_price_value.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskLightBold());

        final List<Ticket> tickets = mPurchaseModel.getPurchaseOrderCreatedResponse().getTickets();
        List<OrderDiscount> discounts = mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts();

        // Example: discounts with 1 and 2 active tickets give count 3; with 5 tickets in the order
        // the text is formatted with 3 and then 5.
        count = 0;
        for(OrderDiscount d : discounts) {
            count += d.getActiveTickets();
        }

        discount_text_value.setText(String.format(Utils.getString(getActivity(),R.string.purchase_discount_text_value), count, tickets.size()));
        // More than one ticket selects purchase_discount_text_end; one or zero tickets selects
        // purchase_discount_text_end_plural.
        if(tickets.size() > 1){
            discount_text_end.setText(Utils.getString(getActivity(), R.string.purchase_discount_text_end));
        }else {
            discount_text_end.setText(Utils.getString(getActivity(), R.string.purchase_discount_text_end_plural));
        }

        // The adapter gets the discounts, the total ticket count and the user's loyalty clubs; the
        // list uses it wrapped in a SlideExpandableListAdapter.
        DiscountArrayAdapter adapter = new DiscountArrayAdapter(getActivity(), R.layout.buy_discount_row_item, discounts, tickets.size(), app.getUserInfoClubs());
        updateToolbar();

        final ActionSlideExpandableListView list = (ActionSlideExpandableListView) getActivity().findViewById(R.id.discount_list);
        list.setAdapter(new SlideExpandableListAdapter(adapter,false));
        // Any touch on the list hides the soft keyboard. Returning false leaves the event to the
        // list, so scrolling and row clicks still work. The getActivity check skips this when the
        // fragment is detached.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        // Receives the row view, the pressed button and the row position, for the four button ids
        // passed after the listener.
        list.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

            @Override
            public void onClick(View listView, View buttonview, int position) {
                switch (buttonview.getId()) {
                    case R.id.plusBtn:
                        TextView quantityValue = (TextView) listView.findViewById(R.id.discount_quantity_value);
                        // The current count is read back from the row's text, so that text must
                        // always hold a plain integer.
                        Integer value = Integer.valueOf(quantityValue.getText().toString());
                        // Plus stops below maxTix minus count, and count includes tickets already
                        // on active discounts. Example: maxTix 4 and count 1 allow raising the
                        // value to at most 3.
                        if (value < mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getMaxTix() - count) {
                            value++;
                            quantityValue.setText(value.toString());
                        }
                        break;

                    case R.id.minusBtn:
                        TextView quantityValue_2 = (TextView) listView.findViewById(R.id.discount_quantity_value);
                        Integer value_2 = Integer.valueOf(quantityValue_2.getText().toString());
                        // Minus never goes below the discount's minTix.
                        if (value_2 > mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getMinTix()) {
                            value_2--;
                            quantityValue_2.setText(value_2.toString());
                        }
                        break;

                    case R.id.confirm_discount:

                        // A discount with a positive loyalty club id needs the user to be in that
                        // club; otherwise a dialog is shown and nothing is sent.
                        if(mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getLoyaltyClubID() > 0
                                && !clubRegistered(mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getLoyaltyClubID())) {
                            // user not registered to required club
                            showDialog(Utils.getString(getActivity(), R.string.purchase_no_club_found));
                            return;
                        }

                        // discount apply
                        EditText discountCodeText = (EditText) listView.findViewById(R.id.discount_code_edit);

                        String id = mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getDiscountID();
                        // The code is saved under the discount id before the empty check below, so
                        // an empty field is stored too.
                        MySharedPrefManager.getInstance().saveDiscount(id, discountCodeText.getText().toString());

                        String discountCardNumber = "";

                        // A visible but empty code field ends the click with no request and no
                        // message. A hidden field sends an empty card number.
                        if(discountCodeText.getVisibility() == View.VISIBLE && discountCodeText.getText().toString().length() == 0){
                            return;
                        }else if(discountCodeText.getVisibility() == View.VISIBLE){
                            discountCardNumber = discountCodeText.getText().toString();
                        }

                        // Every path of the callbacks dismisses this dialog, except
                        // onRequestExceptionFail, which passes the message to the base class.
                        showProgressDialog();
                        TextView quantityValue_3 = (TextView) listView.findViewById(R.id.discount_quantity_value);
                        Integer value_3 = Integer.valueOf(quantityValue_3.getText().toString());
                        PurchaseDiscountApplyRequest request3 = new PurchaseDiscountApplyRequest();
                        request3.DiscountID = String.valueOf(id);
                        request3.TicketCount = value_3.toString();
                        request3.DiscountCardNo = discountCardNumber;

                        // ServiceID is set only for a positive service id; for zero or less the
                        // request keeps its own default.
                        int serviceId = mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getServiceID();

                        if(serviceId > 0) {
                            request3.ServiceID = String.valueOf(serviceId);
                        }

                        mPurchaseModel.applyDiscount(request3, new IPurchaseDiscountApplyListener() {
                            @Override
                            public void onPurchaseDiscountApplyLoaded(PurchaseCreateOrderResponse res) {
                                dismissProgressDialog();
                                // The response argument is ignored; updateUI rebuilds from the
                                // model and reopens the row at this position.
                                updateUI(position);
                            }

                            @Override
                            public void onPurchaseDiscountApplyError(String str) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onRequestExceptionFail(String str){
                                PurchaseDiscountsFragment.super.onRequestExceptionFail(str);
                            }
                        });

                        break;
                    case R.id.remove_discount:

                        // Removal sends only the discount id, with no club or code checks.
                        showProgressDialog();
                        PurchaseDiscountRemoveRequest request2 = new PurchaseDiscountRemoveRequest();
                        request2.DiscountID = String.valueOf(mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts().get(position).getDiscountID());
                        mPurchaseModel.removeDiscount(request2, new IPurchaseDiscountRemoveListener() {
                            @Override
                            public void onPurchaseDiscountRemoveLoaded(PurchaseCreateOrderResponse res) {
                                dismissProgressDialog();
                                updateUI(position);
                            }

                            @Override
                            public void onPurchaseDiscountRemoveError(String str) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onRequestExceptionFail(String str){
                                PurchaseDiscountsFragment.super.onRequestExceptionFail(str);
                            }
                        });
                        break;
                }
            }
        },R.id.minusBtn,R.id.plusBtn,R.id.confirm_discount,R.id.remove_discount);

        CustomGradientButton buyButton = (CustomGradientButton) getActivity().findViewById(R.id.continue_title_btn);
        buyButton.setTypeface(TFLoader.getOswaldRegular());
        // Clicks on the continue button reach onClick, which steps back.
        buyButton.setOnClickListener(this);
    }

    private void updateButtons() {
    }

    /**
     * Sums the discount of every ticket for the first field, with one decimal, and shows the
     * reservation price plus that sum in the second, with two decimals. Example: discounts 1.5 and
     * 2.0 give 3.5; with a reservation price of 20 the second field gets 23.5, shown as 23.50.
     */
    private void updateToolbar() {
        MultiCurrencyTextView discount_title_bar_value = (MultiCurrencyTextView) getActivity().findViewById(R.id.discount_title_bar_value);
        float sum = 0f;
        for (Ticket t : mPurchaseModel.getPurchaseOrderCreatedResponse().getTickets()) {
            sum += t.getDiscount();
        }

        discount_title_bar_value.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder().setDecimalFormat("%.1f").forceDecimalFormat(true));
        discount_title_bar_value.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().setDecimalFormat("%.1f").forceDecimalFormat(true));
        discount_title_bar_value.setPrice(String.valueOf(sum));

        MultiCurrencyTextView discount_title_bar_price_value = (MultiCurrencyTextView) getActivity().findViewById(R.id.discount_title_bar_price_value);
        discount_title_bar_price_value.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
        discount_title_bar_price_value.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
        discount_title_bar_price_value.setPrice(String.valueOf(mPurchaseModel.getPurchaseOrderCreatedResponse().getResInfo().getReservationPrice() + sum));
    }

    /**
     * Refreshes the totals before the list, both from the model's current order.
     */
    private void updateUI(int position) {
        updateToolbar();
        updateList(position);
        updateButtons();
    }

    /**
     * Recomputes count and the summary text as buildGui does, then sets a new adapter rather than
     * updating the old one. The position is given to setFirtOpen on the new adapter.
     */
    private void updateList(int position) {
        final List<Ticket> tickets = mPurchaseModel.getPurchaseOrderCreatedResponse().getTickets();
        List<OrderDiscount> discounts = mPurchaseModel.getPurchaseOrderCreatedResponse().getDiscounts();

        count = 0;
        for(OrderDiscount discount:discounts) {
            count += discount.getActiveTickets();
        }

        TextView discount_text_value = (TextView) getActivity().findViewById(R.id.discount_text_value);
        discount_text_value.setText(String.format(Utils.getString(getActivity(),R.string.purchase_discount_text_value), count, tickets.size()));

        DiscountArrayAdapter adapter = new DiscountArrayAdapter(getActivity(), R.layout.buy_discount_row_item, discounts, tickets.size(), app.getUserInfoClubs());
        SlideExpandableListAdapter SlideExpandableListAdapter = new SlideExpandableListAdapter(adapter,false);
        SlideExpandableListAdapter.setFirtOpen(position);
        ActionSlideExpandableListView list = (ActionSlideExpandableListView) getActivity().findViewById(R.id.discount_list);
        list.setAdapter(SlideExpandableListAdapter);
        // Forces the rows on screen to redraw from the new adapter.
        list.invalidateViews();
    }

    /**
     * Interface callbacks that only close the progress dialog; unlike the anonymous listeners in
     * buildGui, they do not refresh the screen.
     */
    @Override
    public void onPurchaseDiscountRemoveLoaded(PurchaseCreateOrderResponse res) {
        dismissProgressDialog();
    }

    @Override
    public void onPurchaseDiscountRemoveError(String str) {
        dismissProgressDialog();
    }

    @Override
    public void onPurchaseDiscountApplyLoaded(PurchaseCreateOrderResponse res) {
        dismissProgressDialog();
    }

    @Override
    public void onPurchaseDiscountApplyError(String str) {
        dismissProgressDialog();
    }

    @Override
    public void onTimerFinished() {
        super.onTimerFinished();
        // Steps back twice, then cancels the ticket search: the order screen passed on the way
        // is built from the order, which the cancel clears. The host activity must be a
        // MainActivity or the cast fails.
        ((MainActivity)getActivity()).goBack();
        ((MainActivity)getActivity()).goBack();
        mPurchaseModel.cancelFindTickets();
    }

    /**
     * Linear scan of the user's loyalty clubs by id; an empty club list gives false.
     */
    private boolean clubRegistered(int clubId) {

        for(UserInfoResponse.LoyaltyClub club : app.getUserInfoClubs()) {
            if(club.getLoyaltyClubID() == clubId){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled; it steps back out of this screen.
        switch (v.getId()) {
            case R.id.continue_title_btn:
                // continue btn
                goBack();
                break;
        }
    }
}
