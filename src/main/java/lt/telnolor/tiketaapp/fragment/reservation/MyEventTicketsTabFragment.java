/*
 * Shows a reservation's tickets in a pager with a circle page indicator, sized so each page holds
 * whole ticket rows. The ticket data comes from a Serializable ITicketsListener in the fragment
 * arguments, and the pager adapter calls back here for QR clicks and send requests. Sending opens
 * a list dialog (one ticket or the whole reservation), then an email dialog, which can ask for the
 * phonebook; that step needs READ_CONTACTS and is handed to the parent fragment. A picked
 * contact's addresses either fill the email dialog directly or appear in a second list dialog that
 * shares onDialogListSelection, told apart by the static PICK_EMAIL_LIST flag. The chosen email is
 * posted to the send endpoint, and the email dialog closes on success.
 */
package lt.telnolor.tiketaapp.fragment.reservation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.event_search.CustomCirclePageIndicator;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.daldatro.ui.widgets.DaldatroListDialogFragment;
import lt.telnolor.tiketaapp.dialog.reservation.MyEventEmailDialog;
import lt.telnolor.tiketaapp.dialog.reservation.MyEventQrDialog;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.widget.reservation.MyEventsTicketsPagerAdapter;
import lt.daldatro.app.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MyEventTicketsTabFragment extends SimpleBaseFragment
        implements  MyEventsTicketsPagerAdapter.IMyEventTicketsListener,
                    MyEventQrDialog.IQrDialogListener,
                    OnCloseListDialogListener,
                    MyEventEmailDialog.IEmailDialogListener {

    public interface ITicketTabFragmentListener {
		public void openPhonebook();
	}

    /**
     * Static, so it is shared by all instances of this class. It is true only while the email
     * picker list is showing, and it is cleared when an email is picked or the email dialog
     * closes.
     */
    public static boolean PICK_EMAIL_LIST = false;
    /**
     * Bundle key under which the open email dialog is saved and later restored.
     */
    private static final String BUNDLE_EMAIL_DIALOG_LINK = "BUNDLE_EMAIL_DIALOG_LINK";
    /**
     * Addresses shown in the picker list; a selection index is read straight from this list.
     */
    private ArrayList<String> emailList;

    /**
     * Read from the arguments with getSerializable, so implementations must be Serializable.
     */
    public static abstract interface ITicketsListener {
        public String getReservationId();
        public String getsId();
        public boolean allowViewTickets();
        public ArrayList<TicketEntity> getTickets();
    }

    private ITicketsListener entity;
    private MyEventsTicketsPagerAdapter myTicketsAdapter;

    /**
     * Created once, from the tickets present at the first QR click, and reused for later clicks.
     */
    private MyEventQrDialog dialog;

    private MyEventEmailDialog emailDialog;
    /**
     * Remembers which ticket asked to be sent, because the send mode is chosen later in
     * onDialogListSelection.
     */
    private String ticketId;



    private ViewPager myTicketsPager;
    private CustomCirclePageIndicator mIndicator;
    private TextView noTicketsText;

    private static final String TAG = "MyEventTicketsTabFragment";


    public MyEventTicketsTabFragment() {
        super();
        // Matches loadContentView, which inflates with attachToRoot set to true.
        mContentViewAttachedToRoot = true;
        mReuseRootView = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps a reference to an added email dialog so onActivityCreated can restore it after
        // recreation.
        if (emailDialog != null && emailDialog.isAdded()) {
            getFragmentManager().putFragment(outState, BUNDLE_EMAIL_DIALOG_LINK, emailDialog);
        }
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // An email dialog that is already set is kept rather than replaced by the saved one.
            if (emailDialog == null) {
                emailDialog = (MyEventEmailDialog) getFragmentManager().getFragment(savedInstanceState, BUNDLE_EMAIL_DIALOG_LINK);
            }
        }

        buildGui();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "loadContentView");

        // With attachToRoot true, inflate returns the container rather than the inflated layout.
        View v = inflater.inflate(R.layout.my_event_ticket_tab_fragment, container, true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @SuppressLint("NewApi")
    @Override
    protected void buildGui() {

        // Without arguments the source stays null, and the callbacks below then return early or
        // return null/false.
        if( getArguments() != null)
            entity = (MyEventTicketsTabFragment.ITicketsListener)getArguments().getSerializable("ITicketsListenerKEY");


        myTicketsPager = (ViewPager) getView().findViewById(R.id.my_events_pager);
        // Starts at full height so the first layout measures all the room available;
        // updateLineCount then shrinks the pager to whole rows.
        myTicketsPager.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (myTicketsPager != null) {
                myTicketsAdapter = new MyEventsTicketsPagerAdapter(getActivity(), this);
            myTicketsPager.setAdapter(myTicketsAdapter);

            // Runs on every layout pass until updateLineCount succeeds, then removes itself; the
            // older remove method is used below API 16.
            myTicketsPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (updateLineCount(myTicketsPager.getMeasuredHeight())) {
                        if (Build.VERSION.SDK_INT < 16) {
                            myTicketsPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            myTicketsPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
                mIndicator = (CustomCirclePageIndicator) getView().findViewById(R.id.indicator);
                noTicketsText = (TextView) getView().findViewById(R.id.pager_no_items_text);
            // Called once before the indicator is bound so the empty state shows at once, and
            // again after binding.
            updateIndicatorVisibility();
            // Binds the indicator to the pager on each layout and keeps listening until the
            // indicator reports that its slider is laid out.
            mIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mIndicator.setViewPager(myTicketsPager);

                    updateIndicatorVisibility();

                    mIndicator.invalidate();
                    if (mIndicator.isSliderLayedOut()) {
                        if (Build.VERSION.SDK_INT < 16) {
                            mIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }

                }
            });
        }
    }

    /**
     * Works out how many ticket rows fit into the pager height and resizes the pager to fit them.
     * @param measuredHeight - measured height of myTicketsPager
     * @return true if the line count was set, false if it could not be computed yet
     */
    private boolean updateLineCount(double measuredHeight) {
        if( getActivity() != null && measuredHeight > 0 && myTicketsAdapter != null ) {
            Log.d(TAG, "updateLineCount: "+measuredHeight);
            int lineCount = 0;
            double itemHeight = getResources().getDimension(R.dimen.ticket_item_height);
            double itemPadding = getResources().getDimension(R.dimen.ticket_item_padding);

            // space reserved below the rows for the page indicator
            double scroll_indicator_space_size = getResources().getDimension( R.dimen.ticket_item_indicator_space );
            // Example: a height of 1000 px, 100 px of indicator space and rows of 80 + 10 px give
            // floor(900 / 90) = 10 rows, and the pager is then set to 10 × 90 = 900 px.
            lineCount = (int)Math.floor((measuredHeight - scroll_indicator_space_size)/(itemHeight+itemPadding));
            myTicketsAdapter.setLineCount(lineCount);
            myTicketsPager.getLayoutParams().height = (int) (lineCount*(itemHeight+itemPadding));
            return true;
        } else {
            return false;
        }
    }

    private void updateIndicatorVisibility() {
        // The indicator is shown only with more than one page; INVISIBLE keeps its space in the
        // layout. With no pages the pager is hidden and the no-tickets text is shown.
        if( myTicketsAdapter.getCount() > 1) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }

        if( myTicketsAdapter.getCount() > 0) {
            noTicketsText.setVisibility(View.GONE);
            myTicketsPager.setVisibility(View.VISIBLE);
        } else {

            noTicketsText.setVisibility(View.VISIBLE);
            myTicketsPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void qrImageClicked(int selection) {

        // With no dialog yet and no ticket source, the click is ignored.
        if( dialog == null  ) {
            if( entity == null )
                return;
            dialog = MyEventQrDialog.newInstance( entity.getTickets(), this );
        }

        // A visible dialog is dismissed first so it is not shown twice.
        if( dialog.isVisible())
            dialog.dismiss();

        dialog.setSelection(selection);
        dialog.show(getFragmentManager(), "mineQrDialog");

    }

    @Override
    public void sendTicketDialog(String id) {

        ticketId = id;

        final String[] vars = new String[]{
                MyEventTicketsTabFragment.this.getResources().getString(R.string.mine_ticket_email_dialog_option_1),
                MyEventTicketsTabFragment.this.getResources().getString(R.string.mine_ticket_email_dialog_option_2)
        };

        final FragmentManager fMan = (FragmentManager) getActivity().getSupportFragmentManager();
        // Option 0 sends the single ticket stored in ticketId; option 1 sends the whole
        // reservation. The choice comes back through onDialogListSelection.
        final DaldatroListDialogFragment dlgFrag = DaldatroListDialogFragment.newInstance(vars, new int[] {0,0}, this, true, false);
        dlgFrag.show(fMan, "DialogTAG");

    }

    @Override
    public boolean allowViewTickets() {
        if( entity != null )
            return entity.allowViewTickets();
        return false;
    }



    @Override
    public ArrayList<TicketEntity> getTickets() {

        if( entity == null || entity.getTickets() == null )
            return null;

        return entity.getTickets();

    }

    @Override
    public void onDialogListSelection(int selection) {

        // The same callback serves the send-mode list and the email picker; with the flag set, the
        // index selects an address, and the list and flag are reset.
        if (PICK_EMAIL_LIST) {
            emailDialog.setEmailInDialog(emailList.get(selection));
            emailList.clear();
            PICK_EMAIL_LIST = false;
            return;
        }

        // Any selection other than 0 or 1 leaves emailDialog null, so no dialog is shown.
        emailDialog = null;

        switch (selection) {
            case 0:
                emailDialog = MyEventEmailDialog.newInstance(ticketId, this);
                break;
            case 1:
                // The whole-reservation mode reads the reservation id and sId from the ticket
                // source.
                emailDialog = MyEventEmailDialog.newInstance(entity.getReservationId(), entity.getsId(), this);
                break;
        }

        if (emailDialog != null) {

            if (emailDialog.isVisible())
                emailDialog.dismiss();

            emailDialog.show(getFragmentManager(), "mineEmailDialog");
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)     {

        if (resultCode == Activity.RESULT_OK) {
            // Only results with request code 1 and RESULT_OK are read, as a contact URI whose
            // email addresses are looked up.
            if (requestCode == 1) {
                Uri contactUri = data.getData();

                handleEmail(getContactEmails(contactUri));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleEmail (ArrayList<String> emailList) {

            // The email field is cleared first, so a failed lookup or a contact with no addresses
            // leaves it empty. One address fills the field directly, and several open the picker.
            emailDialog.setEmailInDialog("");
            if (emailList == null) {
                return;
            }
            if (emailList.size() == 1) {
                emailDialog.setEmailInDialog(emailList.get(0));
            } else if (emailList.size() > 1) {

                pickEmailDialog(emailList);
            }

    }

    /**
     * Queries the contact URI, then the email table once per contact id, and collects every
     * address, duplicates included. For example, a contact with two addresses gives a list of two,
     * which opens the picker. Any exception is printed and null is returned.
     */
    public ArrayList<String> getContactEmails(Uri contactUri) {

        try {

            ContentResolver cr = getActivity().getContentResolver();
            Cursor cur = cr.query(contactUri, null, null, null, null);
            ArrayList<String> emails = new ArrayList<String>();

            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                Cursor svCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (svCur.moveToNext()) {
                    String email = svCur.getString(svCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    emails.add(email);
                }

                svCur.close();
                }

            cur.close();
            return emails;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    @Override
    public void openPhonebook() {
        // The generated dispatcher checks READ_CONTACTS and calls openPhonebookActual once it is
        // granted.
        MyEventTicketsTabFragmentPermissionsDispatcher.openPhonebookActualWithPermissionCheck(this);

    }

    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    public void openPhonebookActual() {

        // Does nothing unless the parent fragment implements ITicketTabFragmentListener.
        if (getParentFragment() == null || !(getParentFragment() instanceof ITicketTabFragmentListener)) {
            return;
        }

        ((ITicketTabFragmentListener) getParentFragment()).openPhonebook();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results to the dispatcher so it can run the pending phonebook
        // call.
        MyEventTicketsTabFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void pickEmailDialog(ArrayList<String> emailList) {

        // The list and the flag are set before the dialog shows, so the selection is read as an
        // address pick. The int array has one zero for each address.
        this.emailList = emailList;
        PICK_EMAIL_LIST = true;
        String[] emailListArray = emailList.toArray(new String[emailList.size()]);
        FragmentManager fMan = (FragmentManager) getActivity().getSupportFragmentManager();
        final DaldatroListDialogFragment dlgFrag = DaldatroListDialogFragment.newInstance(emailListArray, new int[emailList.size()], this, true, false);
        dlgFrag.show(fMan, "DialogTAG");

    }

    @Override
    public void emailDialogClosed() {
        // Resets the picker state so the next list selection is read as a send-mode choice.
        PICK_EMAIL_LIST = false;
        if (this.emailList != null) {
            this.emailList.clear();
        }
    }

    @Override
    public void emailDialogSendTickets(String reservationId, String sId, String email) {

        // The whole-reservation send passes ReservationID and SID. The single-ticket send below
        // passes only TicketID.
        NetworkAsyncTask sendTask = new NetworkAsyncTask("PurchaseHistory/Tickets/Send");
        sendTask.addParameter("Email", email);
        sendTask.addParameter("ReservationID", reservationId);
        sendTask.addParameter("SID", sId);

        sendTask.setRequestListener(this);
        sendTask.setLoadingStateListener(this);
        sendTask.execute();
    }

    @Override
    public void emailDialogSendTicket(String ticketId, String email) {
        NetworkAsyncTask sendTask = new NetworkAsyncTask("PurchaseHistory/Tickets/Send");
        sendTask.addParameter("Email", email);
        sendTask.addParameter("TicketID", ticketId);
        sendTask.setRequestListener(this);
        sendTask.setLoadingStateListener(this);
        sendTask.execute();
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask from, BaseResponse response) {
        super.onRequestSuccess(from, response);
        // Only success closes the email dialog.
        emailDialog.dismiss();
    }



}
