/*
 * Shows the first purchase step for one event: a list of its shows, optionally narrowed by city,
 * from which the user picks one. The static displayPurhcaseShowSearch loads the event by id and
 * pushes a fragment built from it. Once the activity exists, buildGui drops shows by status into
 * main, adds a header (a city picker or a plain title) and binds the list. A click starts a
 * purchase request through a new PurchaseModel. When that succeeds, user info is fetched first if
 * a user id is known, and then PurchaseTicketSearchFragment is pushed with the same model.
 */
package lt.telnolor.daldatro.buy_tickets;

import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedList;

import lt.telnolor.daldatro.adapters.ShowArrayAdapter;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.DataForPurchase;
import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.data.EventInfoResponse.ShowInfo;
import lt.telnolor.daldatro.data.PurchaseShowInfoResponse;
import lt.telnolor.daldatro.data.UserInfoResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IPurchaseShowInfoListener;
import lt.telnolor.daldatro.interfaces.IUserInfoListener;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.requests.PurchaseShowInfoRequest;
import lt.telnolor.daldatro.ui.widgets.DaldatroListDialogFragment;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.model.event.EventModel;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

/**
 * Implements the purchase-model callbacks, the city list dialog callback, click handling for the
 * city field and the back button, and the user-info callbacks.
 */
public class PurchaseShowSearchFragment extends PurchaseBaseFragment implements
    IPurchaseShowInfoListener, OnCloseListDialogListener, View.OnClickListener, IUserInfoListener {
    
    private static final String TAG = "PurchaseShowSearchFragment";
    
    private PurchaseModel purchaseModel;
    
    /**
     * Shows left after the status filter in buildGui; onDialogListSelection filters this list
     * again by city instead of the full event data.
     */
    private ArrayList<ShowInfo> main;
    
    /**
     * Computed once in buildGui and passed to every adapter, including the ones built later by the
     * city filter.
     */
    private boolean displayShowName;
    
    /**
     * City choices for the dialog, with the "All" title at index 0. It is assigned only when
     * prepareFilter returns true, so it stays null when the city picker is not shown.
     */
    protected String[] sArray;
    
    /**
     * Id of the show to highlight; empty means nothing is preselected.
     */
    protected String selectedShowId = "";
    /**
     * Fixed at construction and copied into each PurchaseModel created on a click.
     */
    private final boolean startReservation;
    
    /**
     * Set only by the DataForPurchase constructor, and read throughout buildGui and the click
     * handler.
     */
    private EventInfoResponse eventEntity;
    
    /**
     * Leaves eventEntity unset and startReservation false.
     */
    public PurchaseShowSearchFragment() {
        startReservation = false;
    }
    
    public  PurchaseShowSearchFragment(DataForPurchase data) {
        this.eventEntity = data.getFinalEvent();
        this.startReservation = data.isStartReservation();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.purchase_show_selection, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When isFromInstance is true, the list is not built and the default fragment is pushed
        // instead.
        if (!isFromInstance) {
            // selectedShowId is used to pre-highlight the previously chosen show.
            selectedShowId = ((MainActivity)getActivity()).getShowId();
            buildGui();
        } else {
            pushDefaultFragment();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected void buildGui() {
        super.buildGui();
        setHeaderStep(R.string.step_1);
        
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        if (prepareFilter()) {
            addListViewHeader();
        } else {
            addTitleOnly();
        }
        
        // Statuses 1, 3 and 6 are excluded, for example statuses "2", "3", "5" keep the first and
        // third shows. Integer.parseInt throws on a non-numeric status.
        if (eventEntity.getShow() != null) {
            ArrayList<ShowInfo> activeShows = new ArrayList<ShowInfo>();
            for (ShowInfo show : eventEntity.getShow()) {
                int showState = Integer.parseInt(show.getStatus());
                if (showState != 1 && showState != 3 && showState != 6) {
                    activeShows.add(show);
                }
            }
            main = activeShows;
        } else {
            main = new ArrayList<ShowInfo>();
        }
        
        // Only the first remaining show is checked. If its name is non-null and differs from the
        // event name, show names are shown for every row.
        displayShowName = false;
        if (main != null && main.size() > 0) {
            if (main.get(0).getShowName() != null) {
                if (!eventEntity.getEvent().getName().equals(main.get(0).getShowName())) {
                    displayShowName = true;
                }
            }
        }
        
        final ShowArrayAdapter adapter = new ShowArrayAdapter(getActivity(), R.layout.show_item, main,
                displayShowName);
        if (Utils.isNotEmpty(selectedShowId)) {
            adapter.setSelected(selectedShowId);
        }
        ListView showList = (ListView) getActivity().findViewById(R.id.event_date_list);
        showList.setAdapter(adapter);
        
        // getItemAtPosition goes through the header-wrapping adapter, so the header offset is
        // handled. The header was added as not selectable, so it does not reach this handler.
        showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
                showProgressDialog();
                // Each click replaces purchaseModel, and the back button cancels only this latest
                // one. The listener is set before startPurchase so the result comes back to this
                // fragment.
                purchaseModel = new PurchaseModel();
                PurchaseShowInfoRequest request = new PurchaseShowInfoRequest();
                request.eventId = eventEntity.getEvent().getEID();
                request.showId = ((ShowInfo)parent.getItemAtPosition(position)).getSID();
                // The highlight is stored in the adapter, in selectedShowId for later city
                // filtering, and in the activity for the next time this screen is built.
                adapter.setSelected(request.showId);
                selectedShowId = request.showId;
                adapter.notifyDataSetChanged();
                ((MainActivity)getActivity()).setSelectedShow(request.showId);
                purchaseModel.setReservation(startReservation);
                purchaseModel.setPurchaseShowInfoListener(PurchaseShowSearchFragment.this);
                purchaseModel.startPurchase(request);
            }
        });
        
        setBlackTitle(eventEntity.getEvent().getName());
        
        menuButtonLeft.setOnClickListener(this);
        menuButtonLeft.setBackgroundResource(R.drawable.button_back_states);
        
    }
    
    @Override
    public void purchaseShowInfoLoaded(PurchaseShowInfoResponse result) {
        // With a user id, User/Info is loaded and stored before moving on. The progress dialog
        // shown on click is dismissed in each branch.
        if(app.getUserId_2() != null){
            ApiRequestWrapper userInfoRequest = new ApiRequestWrapper();
            userInfoRequest.addParameter("UID", String.valueOf(app.getUserId_2()));
            NetworkAsyncTask userInfoRequestTask = new NetworkAsyncTask("User/Info",
                UserInfoResponse.class);
            userInfoRequestTask.setRequestListener(new NetworkAsyncTask.RequestListener() {
                
                @Override
                public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
                    // On failure, error handling goes to the base fragment and the user stays on
                    // the show list.
                    PurchaseShowSearchFragment.super.onRequestFail(task, error);
                    dismissProgressDialog();
                }
                
                @Override
                public void onRequestSuccess(NetworkAsyncTask task, BaseResponse result) {
                    UserInfoResponse userInfo = (UserInfoResponse)result;
                    app.setUserInfoDetailResponse(userInfo);
                    Log.d(LoginFragment.class.getSimpleName(), "user info loaded");
                    // Pushed only after the user info is saved, so the next step can read it from
                    // app.
                    pushFragment(new PurchaseTicketSearchFragment(purchaseModel), "buyTickets2TAG", true);
                    dismissProgressDialog();
                }
            });
            userInfoRequestTask.execute();
        } else {
            dismissProgressDialog();
            pushFragment(new PurchaseTicketSearchFragment(purchaseModel), "buyTickets2TAG", true);
        }
    }
    
    @Override
    public void purchaseShowInfoError() {
        // Only hides the progress dialog, and the list stays as it was.
        dismissProgressDialog();
    }
    
    @Override
    public void onDialogListSelection(int position) {
        // position indexes sArray, the same array the dialog was opened with.
        String selectedCityName = sArray[position];
        ((TextView) getActivity().findViewById(R.id.choose_city_value)).setText(selectedCityName);
        ListView lvEventDate = (ListView) getActivity().findViewById(R.id.event_date_list);
        final ShowArrayAdapter adapter;
        // Position 0 is the "All" entry, so it shows every listed show. Any other position
        // keeps only the shows whose city equals the chosen name.
        if (position > 0) {
            // Filtering uses main, but the city names come from all shows. A city whose shows were
            // all excluded by status therefore gives an empty list.
            ArrayList<ShowInfo> items = new ArrayList<ShowInfo>();
            
            for (ShowInfo showInfo : main) {
                if (showInfo.getCity().equals(selectedCityName)) {
                    items.add(showInfo);
                }
            }
            
            adapter = new ShowArrayAdapter(getActivity(), R.layout.show_item,
                items, displayShowName);
        } else {
            adapter = new ShowArrayAdapter(getActivity(), R.layout.show_item,
                main, displayShowName);
        }
        // Each choice sets a new adapter while the header stays attached to the ListView.
        // setSelected then restores the highlight of the last clicked show.
        lvEventDate.setAdapter(adapter);
        adapter.setSelected(selectedShowId);
    }
    
    /**
     * The header has a visible, clickable city field and a gradient title. It is used when
     * prepareFilter allows city filtering.
     */
    private void addListViewHeader() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ListView listView = (ListView) getActivity().findViewById(R.id.event_date_list);
        RelativeLayout rlHeader = (RelativeLayout) inflater.inflate(R.layout.buy_ticket_top_list_header, null);
        listView.addHeaderView(rlHeader, null, false);
        TextView tvHeader = (TextView) getActivity().findViewById(R.id.choose_city_title);
        tvHeader.setTypeface(TFLoader.getOswaldRegular());
        tvHeader.setText(Utils.getString(getActivity(), R.string.cities_title));
        
        TextView tvCity = (TextView) rlHeader.findViewById(R.id.choose_city_value);
        tvCity.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        tvCity.setVisibility(View.VISIBLE);
        tvCity.setOnClickListener(this);
        
        TextView tvChooseEventTitle = (TextView) rlHeader.findViewById(R.id.choose_event_title);
        
        // Vertical gradient from white at the top of the text to buy_ticket_list_title at one
        // text-size height. CLAMP keeps the end colour below that height.
        Shader shader = new LinearGradient(0, 0, 0, tvChooseEventTitle.getTextSize(), new int[] { getActivity()
                .getResources().getColor(android.R.color.white),
                getActivity().getResources().getColor(R.color.buy_ticket_list_title) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
        tvChooseEventTitle.getPaint().setShader(shader);
        tvChooseEventTitle.setTypeface(TFLoader.getOswaldRegular());
        tvChooseEventTitle.setText(Utils.getString(getActivity(), R.string.choose_show));
    }
    /**
     * Same header without the city picker. The club_new_member_rl view is hidden.
     */
    private void addTitleOnly(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ListView listView = (ListView) getActivity().findViewById(R.id.event_date_list);
        RelativeLayout rlHeader = (RelativeLayout) inflater.inflate(R.layout.buy_ticket_top_list_header, null);
        listView.addHeaderView(rlHeader, null, false);
        getActivity().findViewById(R.id.club_new_member_rl).setVisibility(View.GONE);
        TextView tvChooseEventTitle = (TextView) rlHeader.findViewById(R.id.choose_event_title);
        
        Shader shader = new LinearGradient(0, 0, 0, tvChooseEventTitle.getTextSize(), new int[] { getActivity()
                .getResources().getColor(android.R.color.white),
                getActivity().getResources().getColor(R.color.buy_ticket_list_title) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
        tvChooseEventTitle.getPaint().setShader(shader);
        tvChooseEventTitle.setTypeface(TFLoader.getOswaldRegular());
        tvChooseEventTitle.setText(Utils.getString(getActivity(), R.string.choose_show));
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * Builds "All" followed by distinct cities in order of first appearance, counting every show
     * including ones the status filter later drops. Returns false with no shows at all.
     */
    private boolean prepareFilter() {
        if (eventEntity.getShow() == null) {
            return false;
        }
        LinkedList<String> listTemp = new LinkedList<String>();
        String allTitle = addHeader();
        listTemp.add(allTitle);
        for (ShowInfo figures : eventEntity.getShow()) {
            if (!listTemp.contains(figures.getCity())) {
                listTemp.add(figures.getCity());
            }
        }
        
        // Due to basic additional title "All"
        boolean displayChoseCity = false;
        // Needs at least two distinct cities (size 3 with "All") and at least four shows. Example:
        // cities A, A, B, C give [All, A, B, C] with four shows, so the picker is shown. Cities A,
        // B, A give only three shows, so it is not.
        if (listTemp.size() >= 3 && eventEntity.getShow().size() >= 4) {
            displayChoseCity = true;
            sArray = listTemp.toArray(new String[listTemp.size()]);
        }
        return displayChoseCity;
    }
    
    private String addHeader() {
        return Utils.getString(getActivity(), R.string.all);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the list dialog with the city choices in sArray and this fragment's tag.
            case R.id.choose_city_value:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DaldatroListDialogFragment listDialogFragment = DaldatroListDialogFragment
                        .newInstance(sArray, getTag());
                listDialogFragment.show(fm, "DialogTAG");
                break;
                
            case R.id.menu_button: {
                ((MainActivity)getActivity()).goBack();
                // purchaseModel is null until a show has been clicked, so going back before any
                // click has nothing to cancel.
                if (purchaseModel != null) {
                    purchaseModel.cancelPurchase();
                }
            }
                break;
        }
    }
    
    /**
     * Same result as the success branch of purchaseShowInfoLoaded: hide progress, then push the
     * ticket step.
     */
    @Override
    public void userInfoLoaded(UserInfoResponse userInfoResponse) {
        dismissProgressDialog();
        pushFragment(new PurchaseTicketSearchFragment(purchaseModel), "buyTickets2TAG", true);
    }
    
    @Override
    public void userInfoError(String errorMessage) {
        dismissProgressDialog();
        showDialog(errorMessage);
    }
    
    /**
     * Loads the event by id. Loading state and failures are reported to parent, and on success the
     * search fragment is pushed from parent with false as the DataForPurchase flag.
     */
    public static void displayPurhcaseShowSearch(final BaseFragment parent, String eventId) { 
        EventModel eventModel = new EventModel();
        eventModel.setEventId(eventId);
        eventModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
            @Override
            public void onEntitySet(BaseEntityModel generatedEntity) {
                DataForPurchase data = new DataForPurchase(((EventModel) generatedEntity).getEntity(), false);
                PurchaseShowSearchFragment searchFragment = new PurchaseShowSearchFragment(data);
                parent.pushFragment(searchFragment, "buyTickets1TAG", true);
            }
        });
        
        eventModel.setFailureObserver(parent);
        eventModel.setLoadingStateListener(parent);
        eventModel.load();
    }
}
