/*
 * Shows one ReservationEntity in a FragmentTabHost with two tabs built in onCreateView; buildGui
 * sets the screen title from it once the activity exists. The reservation is kept in mEntity and
 * written to the saved state. onCreateView reads it back when the fragment is recreated without
 * it, so it is present before the tabs are added. Contact picking runs through this fragment:
 * openPhonebook starts the picker, and onActivityResult passes request code 1 back to whichever
 * tab is current.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.models.ReservationEntity;
import lt.telnolor.daldatro.ui.widgets.LocaleButton;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

/**
 * One reservation from My events, in two tabs: its tickets (MyEventTicketsTabFragment) and its
 * order info (MyEventOrderInfoTabFragment, which reads the reservation through getEntity()).
 */
public class MyEventTicketsFragment extends BaseFragment implements MyEventTicketsTabFragment.ITicketTabFragmentListener {

    private static final String TICKETS_TAB = "TICKETS_TAB";
    private static final String ORDER_INFO_TAB = "ORDER_INFO_TAB";

    private FragmentTabHost mTabHost;
    private ReservationEntity mEntity;

    public MyEventTicketsFragment() {
        super();
    }

    /**
     * An entity passed here survives recreation only through the saved state bundle, because a
     * recreated fragment is built with the empty constructor.
     */
    public MyEventTicketsFragment(ReservationEntity entity) {
        mEntity = entity;
    }

    public ReservationEntity getEntity() {
        return mEntity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mEntity != null) {
            outState.putSerializable("ENTITY_BUNDLE", mEntity);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores only when the field is empty, so an entity set through the constructor is not
        // replaced.
        if (savedInstanceState != null && mEntity == null) {
            mEntity = (ReservationEntity) savedInstanceState.getSerializable("ENTITY_BUNDLE");
        }

        View view = inflater.inflate(R.layout.event_mode_tabs_fragment, container, false);

        mTabHost = (FragmentTabHost) view.findViewById(R.id.fragment_tabs);
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        Bundle args = new Bundle();
        // Only the tickets tab receives the reservation as an argument. The order info tab gets
        // null arguments and reads it through getEntity.
        args.putSerializable("ITicketsListenerKEY", mEntity);
        args.putBoolean(SimpleBaseFragment.ARGUMENT_INNER_FRAGMENT, true);

        TabHost.TabSpec tickets = mTabHost.newTabSpec(TICKETS_TAB);
        // The margins are raw values passed to setMargins, so they are pixels. The outer side of
        // each tab gets 10 and the inner side 5.
        tickets.setIndicator(createTabIndicator(inflater, R.string.event_mode_tickets_title, 10, 5));
        mTabHost.addTab(tickets, MyEventTicketsTabFragment.class, args);

        TabHost.TabSpec orderInfo = mTabHost.newTabSpec(ORDER_INFO_TAB);
        orderInfo.setIndicator(createTabIndicator(inflater, R.string.purchase_payment_information_header, 5, 10));
        mTabHost.addTab(orderInfo, MyEventOrderInfoTabFragment.class, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildGui dereferences mEntity, so the reservation must be set or restored by this point.
        buildGui();
    }

    @Override
    protected void buildGui() {
        super.buildGui();
        setTitle(mEntity.getEventName());
    }

    private LinearLayout createTabIndicator(LayoutInflater inflater, int titleRes, int marginL, int marginR) {
        LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pars.setMargins(marginL, 0, marginR, 0);

        // Inflated with a null root, so the indicator's own layout params are not applied. The
        // button gets explicit params instead.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tab_indicator, null, false);
        LocaleButton tv = (LocaleButton) view.findViewById(R.id.tab_1);
        tv.setLocaleText(titleRes);
        tv.setLayoutParams(pars);
        tv.setTypeface(TFLoader.getOswaldRegular());
        return view;
    }

    // ITicketTabFragmentListener
    @Override
    public void openPhonebook() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 marks a contact pick; the tickets tab reads it.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The result goes to the tab that is current when it returns. If the user switched
            // tabs meanwhile, the other tab receives it.
            Fragment frg = getChildFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (frg != null) {
                frg.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
