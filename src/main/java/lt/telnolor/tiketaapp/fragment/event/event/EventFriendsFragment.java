/*
 * Shows the friends linked to an event or show, read from an EventFriendsModel. The model arrives
 * in one of two ways. The static displayEventFriends and displayShowFriends helpers load it first,
 * then push a new fragment that holds it. Otherwise onResume builds and loads it from the "showId"
 * argument, but only for login types other than LOGIN_DALDATRO and NO_LOGIN. The inner
 * FriendsAdapter takes its count and rows straight from the fragment's model, so calling
 * notifyDataSetChanged once the entity arrives is what refreshes the rows. handleItemChanges
 * switches between the list and the empty view.
 */
package lt.telnolor.tiketaapp.fragment.event.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.image.RoundedBitmapProcessor;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.entity.event.EventFriend;
import lt.telnolor.tiketaapp.model.event.EventFriendsModel;
import lt.daldatro.app.R;

public class EventFriendsFragment extends SimpleBaseFragment {

    /** The Constant TAG. */
    private final static String TAG = "EventFriendsFragment";
    
    /** The model. */
    private EventFriendsModel mModel;
    
    /** The show id. */
    private String showId;
    
    /** The m friends list adapter. */
    private ArrayAdapter mFriendsListAdapter;
    
    /** The m friends list view. */
    private ListView mFriendsListView;
    
    /** The m empty view container. */
    private View mEmptyViewContainer;
    
    /** The m facebook merge button. */
    private TextView mFacebookMergeButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without a "showId" the field stays null and is passed as is to
        // any model built in onResume.
        if (getArguments() != null) {
            String showId = getArguments().getString("showId");
            if (showId != null)
                this.showId = showId;

        }
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The title is set only when the fragment stands on its own, not when it is nested inside
        // another fragment.
        if (!isInnerFragment()) {
            setTitle(R.string.event_friends_title, true);
        }
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.event_friends, container, false);


        
        mEmptyViewContainer = rootView.findViewById(R.id.empty_view_container);
        
        mFriendsListView = (ListView) rootView.findViewById(R.id.event_friends_list);
        // The adapter is built here but attached to the list only in onResume, after the spacer
        // header.
        mFriendsListAdapter = new FriendsAdapter(getActivity(), R.layout.event_friends_item);
        
        mFacebookMergeButton = (TextView) rootView.findViewById(R.id.facebook_merge);
        mFacebookMergeButton.setTypeface(TFLoader.getOswaldRegular());
        mFacebookMergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless the parent fragment implements IFacebookListener.
                if (getParentFragment() != null && getParentFragment() instanceof BaseFragment.IFacebookListener)
                    ((BaseFragment.IFacebookListener)getParentFragment()).logFacebookAccount();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The views exist by now, so a model already handed in through setModel decides visibility
        // at once. With mModel still null the empty view shows until onEntitySet calls this again.
        handleItemChanges(mModel);
    }
    
    /**
     * Friends list adapter. 
     */
    protected class FriendsAdapter extends ArrayAdapter<EventFriend> {
        
        /** The context. */
        private Context context;
        
        /** The layout resource id. */
        private int layoutResourceId;
        
        /** The image loader. */
        private ImageLoader imageLoader = ImageLoader.getInstance();
        
        /** The options. */
        private DisplayImageOptions options;

        /**
         * Instantiates a new friends adapter.
         *
         * @param context the context
         * @param layoutResourceId the layout resource id
         */
        public FriendsAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);

            this.context = context;
            this.layoutResourceId = layoutResourceId;
            
            // The corner radius scales with screen density: 6 at density 2.0 gives a 12-pixel
            // radius.
            float densityMultiplier = getResources().getDisplayMetrics().density;
            float cornerRadius = 6.0f * densityMultiplier;
            
            // Images are cached in memory and on disc, and are rounded by the preprocessor.
            options = new DisplayImageOptions.Builder()
                          .cacheInMemory()
                          .cacheOnDisc()
                          .preProcessor(new RoundedBitmapProcessor(cornerRadius))
                          .build();
        }

        @Override
        public int getCount() {
            // Reports zero rows while the model, its entity or the friends list is null, which
            // keeps getItem from being called before data exists.
            if (getModel() != null
                    && getModel().getEntity() != null
                    && getModel().getEntity().getFriends() != null) {
                return getModel().getEntity().getFriends().size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A recycled row is reused and a new one is inflated only when none is given; the cast
            // needs the context to be an Activity.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
            }

            TextView tv = (TextView) row.findViewById(R.id.event_friend_item_name);
            // The name is built as "first last" and then upper-cased, so "Jon" and "Doe" become
            // "JON DOE"; a null part becomes "NULL" through string concatenation.
            tv.setText((getItem(position).getFirstName() + " "
                    + getItem(position).getLastName()).toUpperCase());
            tv.setTypeface(TFLoader.getOswaldRegular());

            ImageView iv = (ImageView) row.findViewById(R.id.user_photo);

            // The image loads asynchronously with the rounded, cached options built in the
            // constructor.
            imageLoader.displayImage(getItem(position).getImageUrl(), iv, options);

            return row;
        }

        @Override
        public EventFriend getItem(int position) {
            // There are no null checks here; the code relies on getCount returning zero until the
            // friends list exists.
            return (EventFriend) getModel().getEntity().getFriends().get(position);
        }

    }
    
    /**
     * Handle item changes.
     *
     * @param model the model
     */
    private void handleItemChanges(EventFriendsModel model) {
        // The list shows only when there is at least one friend; a null model, entity or list, or
        // an empty list, shows the empty view.
        if (model != null && model.getEntity() != null && model.getEntity().getFriends() != null && model.getEntity().getFriends().size() > 0) {
            mEmptyViewContainer.setVisibility(View.GONE);
            mFriendsListView.setVisibility(View.VISIBLE);
            
        } else {
            mEmptyViewContainer.setVisibility(View.VISIBLE);
            mFriendsListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Spacer header at the top of the list, added only once
        if (mFriendsListView.getHeaderViewsCount() == 0) {
            LinearLayout slidingContainer = new LinearLayout(getActivity());       
            // The 12 is raw pixels, not scaled by density.
            slidingContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 12));
            mFriendsListView.addHeaderView(slidingContainer);
        }
        
        // The header is added before the adapter is set, the order that older ListView versions
        // require.
        mFriendsListView.setAdapter(mFriendsListAdapter);
        
        // Daldatro and anonymous users get the merge button and no friends load. Every other login
        // type hides it and loads the model, once.
        if (app.getUserLoginType() == UserLoginType.LOGIN_DALDATRO || app.getUserLoginType() == UserLoginType.NO_LOGIN) {
            mFacebookMergeButton.setVisibility(View.VISIBLE);   
        } else {
            mFacebookMergeButton.setVisibility(View.GONE);
            
            // A model passed in through setModel is kept, and a model built on an earlier resume
            // is not reloaded.
            if (mModel == null) {
                mModel = new EventFriendsModel();
                // The fragment itself receives the loading-state and failure callbacks.
                mModel.setLoadingStateListener(this);
                mModel.setShowId(showId);
                
                mModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                    @Override
                    public void onEntitySet(BaseEntityModel entity) {
                        // Rows are refreshed first, then the list and empty view are switched for
                        // the new data.
                        mFriendsListAdapter.notifyDataSetChanged();
                        handleItemChanges(mModel);
                    }
                });                
                mModel.setFailureObserver(this);
                mModel.load();
            }
           
        }
    }
    

    /**
     * Typed as the base model; the adapter reads friends through this getter.
     */
    public BaseEntityModel<EventFriendsModel.FriendsResponse> getModel() {
        return mModel;
    }

    /**
     * Sets the model.
     *
     * @param model the new model
     */
    public void setModel(EventFriendsModel model) {
        // The display helpers call this with an already loaded model; because onResume builds a
        // model only when mModel is null, this skips the fragment's own load.
        this.mModel = model;
    }

    /**
     * Display event friends.
     *
     * @param parent the parent
     * @param id the id
     */
    public static void displayEventFriends(final BaseFragment parent, String id) {
        // Loads friends by event id before any fragment exists. On success it pushes a new
        // fragment holding the loaded model onto parent under "eventFriendsTag", and loading state
        // and failures are reported to parent. The pushed fragment gets no arguments, so its
        // showId stays null.
        EventFriendsModel model = new EventFriendsModel();
        model.setEventId(id);
        model.setEntityObserver(new BaseEntityModel.EntityObserver() {

            @Override
            public void onEntitySet(BaseEntityModel entity) {
                    EventFriendsFragment friendsFragment = new EventFriendsFragment();
                    friendsFragment.setModel((EventFriendsModel) entity);
                    parent.pushFragment(friendsFragment, "eventFriendsTag", true);
            }
        });
        model.setLoadingStateListener(parent);
        model.setFailureObserver(parent);
        model.load();
    }
    
    /**
     * Display show friends.
     *
     * @param parent the parent
     * @param id the id
     */
    public static void displayShowFriends(final BaseFragment parent, String id) {
        EventFriendsModel model = new EventFriendsModel();
        // Same flow as displayEventFriends, but the model is keyed by show id instead of event id.
        model.setShowId(id);
        model.setEntityObserver(new BaseEntityModel.EntityObserver() {

            @Override
            public void onEntitySet(BaseEntityModel entity) {
                    EventFriendsFragment friendsFragment = new EventFriendsFragment();
                    friendsFragment.setModel((EventFriendsModel) entity);
                    parent.pushFragment(friendsFragment, "eventFriendsTag", true);
            }
        });
        model.setLoadingStateListener(parent);
        model.setFailureObserver(parent);
        model.load();
    }
}
