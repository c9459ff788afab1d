/*
 * Shows the order summary tab for one reservation: its tickets in a sliding expandable list, a
 * header with the reservation id, a price footer, a status title, and either a pay-until date with
 * a continue button or a set of link buttons. The reservation comes from the parent
 * MyEventTicketsFragment when none has been set. The continue button starts resuming the order's
 * confirmation through a new PurchaseModel, with this fragment as its listener. On success the
 * same model is handed to a payment list screen; on error the progress spinner is dismissed.
 * buildGui runs from onActivityCreated because it needs both the activity and this fragment's
 * view.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import lt.telnolor.daldatro.adapters.MyEventTicketsInfoAdapter;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentListFragment;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.ActionSlideExpandableListView;
import lt.telnolor.daldatro.ui.widgets.SlidingExpandableList.SlideExpandableListAdapter;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.widget.reservation.MyEventsTicketsPagerAdapter;
import lt.daldatro.app.R;

public class MyEventOrderInfoTabFragment extends BaseFragment implements IPurchaseConfirmOrderListener {


    /**
     * Parent controller, either given through setTabsController or looked up from the parent
     * fragment the first time getTabsController is called.
     */
    private MyEventTicketsFragment tabsController;
    private MyEventsTicketsPagerAdapter myTicketsAdapter;
    private ViewPager myTicketsPager;

    private ReservationEntity entity;
    /**
     * Lets the anonymous click listener register this fragment as the purchase listener, since
     * inside that listener `this` is the listener itself.
     */
    private MyEventOrderInfoTabFragment thisIs;
    private ReservationEntity.UserPurchaseStatus userPurchaseStatus;
    /**
     * Replaced on every continue click; the confirm callbacks read it to reach the running
     * request.
     */
    private PurchaseModel purchaseModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        thisIs = this;
        buildGui();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_event_order_info_tab_fragment, container, false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void buildGui() {

        // The reservation is pulled from the parent only when it was not set already, so the
        // parent fragment must be a MyEventTicketsFragment.
        if (entity == null)
            entity = getTabsController().getEntity();


        MyEventTicketsInfoAdapter adapter = new MyEventTicketsInfoAdapter(getActivity(), R.layout.tickets_info_row, entity.getTickets());

        final SlideExpandableListAdapter expAdapter = new SlideExpandableListAdapter(
                adapter,
                true);

        // The list is looked up in the activity's whole view hierarchy, while the other views come
        // from this fragment's own view.
        ActionSlideExpandableListView list = (ActionSlideExpandableListView) getActivity().findViewById(R.id.ticket_list);
        list.setAdapter(expAdapter);

        TextView orderInfoText = (TextView) getView().findViewById(R.id.order_info_text);
        orderInfoText.setTypeface(TFLoader.getAkzidenzGroteskLightBold());

        orderInfoText.bringToFront();

        // The header string takes the reservation id as its format argument.
        String s = String.format(Utils.getString(getActivity(), R.string.mine_ticket_order_info_header_title), entity.getReservationId());
        orderInfoText.setText(s);

        MultiCurrencyTextView eventFooter = (MultiCurrencyTextView) getView().findViewById(R.id.event_footer);

        // The footer currency comes from the first ticket only; with a null or empty ticket list
        // the footer keeps its default currency.
        if (entity.getTickets() != null && entity.getTickets().size() > 0) {
            TicketEntity entitytemp = entity.getTickets().get(0);
            eventFooter.setEurPrice(entitytemp.getCurrency());
        }

        eventFooter.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskLightBold());
        eventFooter.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskLightBold());
        // Both amounts always get two decimals, so a price of 12.5 is shown as 12.50.
        eventFooter.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));
        eventFooter.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true));

        eventFooter.setPrice(String.valueOf(entity.getResPrice()));

        TextView footer = (TextView) getView().findViewById(R.id.event_footer_caption);
        footer.setTypeface(TFLoader.getAkzidenzGroteskRoman());

        TextView statusSubjectText = (TextView) getView().findViewById(R.id.status_subject_text);
        // The status enum is mapped to a localized title and shown in upper case.
        statusSubjectText.setText(statusTitleByStatusId(entity.getStatusId(), getActivity()).toUpperCase());
        statusSubjectText.setTypeface(TFLoader.getOswaldRegular());

        TextView statusDateText = (TextView) getView().findViewById(R.id.status_date);
        CustomGradientButton b = (CustomGradientButton) getView().findViewById(R.id.continue_title_btn);

        statusDateText.setTypeface(TFLoader.getOswaldRegular());
        b.setTypeface(TFLoader.getOswaldRegular());

        // Only a canBePaid value of exactly 1 shows the pay-until date and the continue button;
        // any other value hides both.
        if (entity.getCanBePaid() == 1) {
            String date = String.format(Utils.getString(getActivity(), R.string.mine_ticket_order_info_status_waiting_pay_till), entity.getExpireDateString());
            statusDateText.setText(date);
            statusDateText.setVisibility(View.VISIBLE);
            b.setVisibility(View.VISIBLE);


        } else {
            statusDateText.setVisibility(View.GONE);
            b.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, so it only fires once the
        // button is visible.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (entity != null && entity.getReservationId() != null) {

                    try {
                        // The reservation id is stored as a string; a non-numeric id throws here,
                        // the exception is only printed, and no request or progress dialog starts.
                        int id = Integer.parseInt(entity.getReservationId());
                        purchaseModel = new PurchaseModel();
                        // The listener is registered before the request starts so the confirm
                        // callbacks reach this fragment.
                        purchaseModel.setPurchaseConfirmOrderListener(thisIs);
                        purchaseModel.resumePurchaseConfirmOrder(id);
                        showProgressDialog(purchaseModel.getResumePurchaseConfirmOrderAsync());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        // Runs after the canBePaid branch and overrides it: a reservation waiting for payment with
        // delivery type 0 shows the date but always hides the continue button, even when canBePaid
        // is 1.
        if (entity.getStatusId() == ReservationEntity.UserPurchaseStatus.UserPurchaseStatusWaitingForPayment && entity.getDeliveryTypeId() == 0) {
            String date = String.format(Utils.getString(getActivity(), R.string.mine_ticket_order_info_status_waiting_pay_till), entity.getExpireDateString());
            statusDateText.setText(date);
            statusDateText.setVisibility(View.VISIBLE);
            b.setVisibility(View.GONE);

            final LinearLayout statusContainer = (LinearLayout) getView().findViewById(R.id.status_container);

            // One button is appended to the status container for each link; a null link list adds
            // none.
            if (entity.getLinks() != null) {
                for (final ReservationEntity.LinkEntity link : entity.getLinks()) {
                    createLinkButton(link, statusContainer);
                }

            }
        }
    }

    /**
     * Inflates without attaching so the layout params of the container are applied, then adds the
     * view by hand; the returned view is the inner button, not the inflated row.
     */
    private View createLinkButton(final ReservationEntity.LinkEntity link, ViewGroup vg) {
        View linkView = LayoutInflater.from(getActivity()).inflate(R.layout.link_button, vg, false);

        CustomGradientButton linkButton = (CustomGradientButton) linkView.findViewById(R.id.link_button);
        linkButton.setTypeface(TFLoader.getOswaldRegular());
        linkButton.setText(link.getCaption());
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link's URL is opened with ACTION_VIEW by whichever app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
                startActivity(i);
            }
        });

        vg.addView(linkView);
        return linkButton;
    }

    /**
     * Returns null for any status not listed in the switch.
     */
    public String statusTitleByStatusId(ReservationEntity.UserPurchaseStatus statusId, final Context context) {
        switch (statusId) {
            case UserPurchaseStatusReturning:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusReturning));
            case UserPurchaseStatusReturned:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusReturned));
            case UserPurchaseStatusPastShow:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusPastShow));
            case UserPurchaseStatusExpiredReservation:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusExpiredReservation));
            case UserPurchaseStatusWaitingForPayment:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusWaitingForPayment));
            case UserPurchaseStatusReserved:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusReserved));
            case UserPurchaseStatusPaid:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusPaid));
            case UserPurchaseStatusTicketsAtBoxOffice:
                return (Utils.getString(context, R.string.mine_ticket_order_info_status_UserPurchaseStatusTicketsAtBoxOffice));
        }
        return null;
    }


    /**
     * Caches the parent fragment on first use so later calls skip the lookup.
     */
    public MyEventTicketsFragment getTabsController() {
        if (tabsController == null)
            tabsController = (MyEventTicketsFragment) getParentFragment();

        return tabsController;
    }

    public void setTabsController(MyEventTicketsFragment tabsController) {
        this.tabsController = tabsController;
    }

    @Override
    public void orderConfirmLoaded(PurchaseConfirmOrderResponse res) {
        // The response itself is not read; the payment list gets the same PurchaseModel that ran
        // the request.
        pushFragment(new PurchasePaymentListFragment(this.purchaseModel), "confirmOrderTag", true);
    }

    @Override
    public void orderConfirmError(String err) {
        // Only dismisses the spinner when a model and its async task exist, as shown by the
        // continue click.
        if (this.purchaseModel != null) {
            if (this.purchaseModel.getResumePurchaseConfirmOrderAsync() != null) {
                dismissSpinner(this.purchaseModel.getResumePurchaseConfirmOrderAsync());
            }
        }
    }

}
