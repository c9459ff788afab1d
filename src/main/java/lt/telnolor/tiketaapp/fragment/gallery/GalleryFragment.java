/*
 * Shows an event's photos in one ListView split into titled sections: the user's own photos and,
 * unless the gallery is read-only, a shared main gallery. Two EventGalleryModel instances load the
 * data, and their entity observers rebuild GalleryItem lists. Each list is handed to a
 * GalleryArrayAdapter, and SeparatedListAdapter flattens the sections with one header row each.
 * For the user's section, pending upload operations from MediaPublishOperationStorage are merged
 * with server photos, and photos in mDeletedItems are hidden. The call order matters: onCreate
 * builds the storage, onActivityCreated builds the adapters, onStart creates the models and fills
 * the lists, and onResume/onPause start and stop the main gallery's auto refresh.
 */
package lt.telnolor.tiketaapp.fragment.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.eventmode.EventModeFragment;
import lt.telnolor.daldatro.flashback.FlashbackFragmentChildren;
import lt.telnolor.daldatro.flashback.GalleryFullscreenFragment;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.entity.event.GalleryPhoto;
import lt.telnolor.tiketaapp.model.event.EventGalleryModel;
import lt.telnolor.tiketaapp.model.gallery.GalleryItem;
import lt.telnolor.tiketaapp.model.gallery.MediaPublishOperationStorage;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisher;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisherOperation;
import lt.telnolor.tiketaapp.model.gallery.MediaPublisherResultReceiver;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.network.NetworkErrorType;
import lt.telnolor.tiketaapp.widget.event.GalleryArrayAdapter;
import lt.daldatro.app.R;

/**
 * Adapter callbacks (open, delete, share) come in through GalleryAdapterListener, and media
 * service results through MediaPublisherResultReceiver.Receiver; fbManager and app are not
 * declared here, so they come from the superclass.
 */
public class GalleryFragment extends SimpleBaseFragment implements GalleryArrayAdapter.GalleryAdapterListener, MediaPublisherResultReceiver.Receiver{

    private static final String TAG = GalleryFragment.class.getSimpleName();
    /**
     * READONLY is chosen only when "argReadOnly" is 1; it drops the main section, the local upload
     * items and the show-all button.
     */
    private GalleryType mGalleryType=GalleryType.DEFAULT;
    private String showId;
    private String fbId;
    private ListView mListView;
    private SeparatedListAdapter mSplitAdapter;
    private View mEmptyContainer;
    private TextView mShowAllButton, mFacebookMergeButton;
    private String mEventTitle;
    private EventGalleryModel mMyGalleryModel, mMainGalleryModel;
    /**
     * mDeletedItems holds every item the user confirmed for deletion; refreshMyGalleryList hides
     * server photos whose id matches one, and only onRequestFail ever removes an entry.
     */
    private ArrayList<GalleryItem> mMyGalleryItemList, mMainGalleryItemList, mDeletedItems;
    private GalleryArrayAdapter mMyGalleryAdapter, mMainGalleryAdapter;
    /**
     * Kept across view recreation so loadContentView reuses one inflated hierarchy instead of
     * inflating a new one each time.
     */
    private View mOldView;
    private MediaPublishOperationStorage mPublisherStorage;

    /**
     * Set as the tag of the delete NetworkAsyncTask so onRequestSuccess can tell that request
     * apart from others sharing the same listener.
     */
    public static final int DELETE_TASK_TAG=667;
    public static final GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Argument keys are "showId", "FB_ID", "argEventName" and "argReadOnly"; a missing string
        // key leaves its field unchanged, which is null on first creation.
        if (getArguments() != null) {
            String showIdArg = getArguments().getString("showId");
            if(showIdArg != null)
                showId = showIdArg;
            String fbIdArg= getArguments().getString("FB_ID");
            if(fbIdArg!=null)
                fbId= fbIdArg;

            String titleArg = getArguments().getString("argEventName");
            if (titleArg != null) {
                mEventTitle = titleArg;
            }
            // getInt defaults to 0 when the key is absent, so any value except 1 gives DEFAULT.
            int type=getArguments().getInt("argReadOnly",0);
            if (type==1) {
                mGalleryType = GalleryType.READONLY;
            }else{
                mGalleryType=GalleryType.DEFAULT;
            }
        }
        // refreshMyGalleryList and the delete flow both use the storage and the deleted list.
        mPublisherStorage=new MediaPublishOperationStorage(getActivity());
        mDeletedItems=new ArrayList<GalleryItem>();
    }


    // --------------------------------------------
    // Init
    // --------------------------------------------
    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mOldView == null) {
            mOldView = inflater.inflate(R.layout.gallery_fragment, container, false);
        } else {
            // A reused view may still be attached to the old container, and returning it while it
            // has a parent would fail when the new container adds it, so it is detached first.
            if (mOldView.getParent() != null) {
                ((ViewGroup) mOldView.getParent()).removeView(mOldView);
            }
        }

        mListView = (ListView) mOldView.findViewById(R.id.list_view);

        // footer with the "show all" button
        if (mOldView.findViewById(R.id.show_all_button) == null) {
            // The footer is added only while the button cannot be found in mOldView, so a reused
            // view does not get a second footer.
            View footer = inflater.inflate(R.layout.gallery_listview_footer, null, false);
            mListView.addFooterView(footer, null, false);
        }

        mShowAllButton = (TextView) mOldView.findViewById(R.id.show_all_button);
        mShowAllButton.setTypeface(TFLoader.getOswaldRegular());

        // empty container
        mEmptyContainer = mOldView.findViewById(R.id.empty_view_container);
        mFacebookMergeButton= (TextView) mOldView.findViewById(R.id.facebook_merge);
        mFacebookMergeButton.setTypeface(TFLoader.getOswaldRegular());
        mFacebookMergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The merge button does nothing unless the parent fragment implements
                // IFacebookListener.
                if(getParentFragment()!=null && getParentFragment() instanceof BaseFragment.IFacebookListener){
                    ((BaseFragment.IFacebookListener) getParentFragment()).logFacebookAccount();
                }
            }
        });

        return mOldView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fbManager = new FBManager(this);
        double galleryItemWidth = getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
        double galleryItemPadding = getResources().getDimensionPixelSize(R.dimen.gallery_item_padding);
        double screenWidth = Utils.getScreenWidth(getActivity());
        // Columns and cell width come from the screen width, e.g. screen 1080, item 300, padding
        // 20: columns = floor(1080/320) = 3, width = floor(1080/3) = 360, and columnItemWidth =
        // 360 - 20 = 340.
        double columns = screenWidth / (galleryItemWidth + galleryItemPadding);
        columns = Math.floor(columns);
        double width = screenWidth / columns;
        width = Math.floor(width);


        mSplitAdapter = new SeparatedListAdapter(getActivity(), (int) galleryItemPadding);

        // my gallery
        int columnCount=(int) columns;
        int columnItemWidth=(int) (width - galleryItemPadding);
        mMyGalleryAdapter = new GalleryArrayAdapter(
                getActivity(),
                columnCount,
                columnItemWidth,
                (int) galleryItemPadding,
                GalleryArrayAdapter.GalleryAdapterType.MY_FLASHBACK);
        // In read-only mode only this section is added, so mMainGalleryAdapter stays null and the
        // list holds a single section.
        if(mGalleryType==GalleryType.READONLY)
            mMyGalleryAdapter.setGalleryAdapterType(GalleryArrayAdapter.GalleryAdapterType.READONLY);
        mMyGalleryAdapter.setUsesHeaderSpinner(false);
        mMyGalleryAdapter.setmAdapterListener(this);
        mMyGalleryAdapter.setEditable(true);
        // Sections are displayed in the order they are added, so the user's own photos always come
        // first.
        mSplitAdapter.addSection(Utils.getString(getActivity(), R.string.user_gallery_title), mMyGalleryAdapter);

        // main gallery
        if(mGalleryType!=GalleryType.READONLY) {
            mMainGalleryAdapter = new GalleryArrayAdapter(getActivity(), columnCount, columnItemWidth, (int) galleryItemPadding);
            mMainGalleryAdapter.setUsesHeaderSpinner(true);
            mMainGalleryAdapter.setmAdapterListener(this);
            mMainGalleryAdapter.setEditable(false);
            mSplitAdapter.addSection(Utils.getString(getActivity(), R.string.other_gallery_title), mMainGalleryAdapter);
        }

        mListView.setAdapter(mSplitAdapter);

        mShowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf needs showId to be a decimal integer string, otherwise it throws
                // NumberFormatException.
                pushFragment(new FlashbackFragmentChildren(Integer.valueOf(showId),mEventTitle), "flashTagDeep",true);
            }
        });

        // update button visibility
        handleItemChanges(mMyGalleryModel);


        // The title is set only when this fragment is shown on its own rather than nested in a
        // parent.
        if(getParentFragment()==null) {
            setTitle(mEventTitle);
        }

    }

    private void handleItemChanges(EventGalleryModel myGalleryModel) {
        // The merge button's visibility changes only in DEFAULT mode while the empty container is
        // showing; it is shown for the LOGIN_DALDATRO and NO_LOGIN login types and hidden for any
        // other.
        if(mGalleryType==GalleryType.DEFAULT && mEmptyContainer.getVisibility()==View.VISIBLE) {
            if (app.getUserLoginType() != lt.telnolor.daldatro.utils.Enum.UserLoginType.LOGIN_DALDATRO && app.getUserLoginType()!=lt.telnolor.daldatro.utils.Enum.UserLoginType.NO_LOGIN) {
                mFacebookMergeButton.setVisibility(View.GONE);
            } else {
                mFacebookMergeButton.setVisibility(View.VISIBLE);
            }
        }

        // Show-all appears only when the model's response holds at least one photo and the gallery
        // is not read-only; a null model, entity or gallery hides it.
        if (myGalleryModel != null && myGalleryModel.getEntity() != null && ((EventGalleryModel.GalleryResponse) myGalleryModel.getEntity()).getGallery() != null && ((EventGalleryModel.GalleryResponse) myGalleryModel.getEntity()).getGallery().size() > 0 && mGalleryType!=GalleryType.READONLY) {
            mShowAllButton.setVisibility(View.VISIBLE);
        } else {
            mShowAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // MY

        // model
        if (mMyGalleryModel == null) {
            mMyGalleryModel = new EventGalleryModel(EventGalleryModel.GalleryModelType.MY);
            mMyGalleryModel.setLoadingStateListener(this);
            mMyGalleryModel.setShowId(showId);
            mMyGalleryModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel entityModel) {
                    refreshMyGalleryList();
                }
            });
            mMyGalleryModel.setFailureObserver(this);
            mMyGalleryModel.load();
        }
        // The listener is assigned on every start, including when the model already existed from
        // an earlier start.
        mMyGalleryModel.setLoadingStateListener(this);

        // update list
        refreshMyGalleryList();


        // MAIN
        if(mGalleryType!=GalleryType.READONLY) {
            // model
            if (mMainGalleryModel == null) {
                mMainGalleryModel = new EventGalleryModel(EventGalleryModel.GalleryModelType.MAIN);
                mMainGalleryModel.setShowId(showId);
                // The main model reports its loading state to its adapter, not to this fragment,
                // and the adapter drives the header spinner set up by SectionAdapter.
                mMainGalleryModel.setLoadingStateListener(mMainGalleryAdapter);
                mMainGalleryModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                    @Override
                    public void onEntitySet(BaseEntityModel entityModel) {
                        refreshMainGalleryList();
                    }
                });
                mMainGalleryModel.loadWithAutoRefresh();
            }
            mMainGalleryModel.setLoadingStateListener(mMainGalleryAdapter);

            // main gallery list
            refreshMainGalleryList();
        }
    }

    /**
     * The field is always replaced with a new list, but the adapter and outer list are updated
     * only when the model has a gallery; otherwise the adapter keeps its previous items.
     */
    private void refreshMainGalleryList() {
        mMainGalleryItemList = new ArrayList<GalleryItem>();

        if (mMainGalleryModel != null && mMainGalleryModel.getEntity() != null && ((EventGalleryModel.GalleryResponse) mMainGalleryModel.getEntity()).getGallery() != null) {
            for (GalleryPhoto item : ((EventGalleryModel.GalleryResponse) mMainGalleryModel.getEntity()).getGallery()) {
                GalleryItem galleryItem = mapGalleryPhoto(item);
                mMainGalleryItemList.add(galleryItem);
            }

            // update list
            mMainGalleryAdapter.setList(mMainGalleryItemList);
            mSplitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list with local upload operations first (skipped in read-only mode), then server
     * photos. A server photo is dropped when an upload operation or a deleted item has the same
     * server id, e.g. operations with ids [A], server [A, B, C], deleted [C] gives [local A, B].
     */
    private void refreshMyGalleryList() {
        mMyGalleryItemList = new ArrayList<GalleryItem>();
        // The operations are fetched in every mode because they are also used below to filter
        // server photos.
        ArrayList<MediaPublisherOperation> uploadOperations = mPublisherStorage.getOperations(MediaPublisherOperation.Action.UPLOAD, showId);
        if(mGalleryType!=GalleryType.READONLY) {
            for (MediaPublisherOperation operation : uploadOperations) {
                GalleryItem mDefaultOperation = mapOperation(operation);
                mMyGalleryItemList.add(mDefaultOperation);
            }
        }

        if (mMyGalleryModel != null && mMyGalleryModel.getEntity() != null && ((EventGalleryModel.GalleryResponse) mMyGalleryModel.getEntity()).getGallery() != null) {
            ArrayList<GalleryItem> onlineGalleryItemList = new ArrayList<>(((EventGalleryModel.GalleryResponse) mMyGalleryModel.getEntity()).getGallery().size());
            Log.v(TAG, "mMyGalleryModel count: " + ((EventGalleryModel.GalleryResponse) mMyGalleryModel.getEntity()).getGallery().size());
            for (GalleryPhoto galleryPhoto : ((EventGalleryModel.GalleryResponse) mMyGalleryModel.getEntity()).getGallery()) {
                GalleryItem galleryItem = mapGalleryPhoto(galleryPhoto);
                boolean shouldAdd = true;
                // skip photos already shown as local uploads or deleted by the user
                for (MediaPublisherOperation uploadOperation : uploadOperations) {
                    if (uploadOperation.getServerPhotoId() != null  && uploadOperation.getServerPhotoId().equals(galleryItem.getServerPhotoId())) {
                        galleryItem.setLocalPath(uploadOperation.getLocalPath());
                        shouldAdd = false;
                        break;
                    }
                }
                for(GalleryItem deletedItem:mDeletedItems){
                    // A deleted item with a null server id never matches, so only server-backed
                    // deletions filter photos here.
                    if(deletedItem.getServerPhotoId()!=null && deletedItem.getServerPhotoId().equals(galleryItem.getServerPhotoId())){
                        shouldAdd=false;
                        break;
                    }
                }
                if (shouldAdd) {
                    onlineGalleryItemList.add(galleryItem);
                }
            }

            // add online gallery items
            mMyGalleryItemList.addAll(onlineGalleryItemList);
        }





        // update list
        mMyGalleryAdapter.setList(mMyGalleryItemList);

        // The ListView's adapter is mSplitAdapter, so that adapter has to be notified for the
        // section change to appear on screen.
        mSplitAdapter.notifyDataSetChanged();

        // button visibility
        handleItemChanges(mMyGalleryModel);
    }

    // --------------------------------------------
    // Auto refresh main gallery
    // --------------------------------------------
    @Override
    public void onResume() {
        // Paired with onPause, which stops auto refresh, so the main gallery is polled only while
        // this fragment is resumed; the null check covers read-only mode and the time before
        // onStart.
        if (mMainGalleryModel != null) {
            mMainGalleryModel.loadWithAutoRefresh();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mMainGalleryModel != null) {
            mMainGalleryModel.stopAutoRefresh();
        }
        super.onPause();
    }

    // --------------------------------------------
    // actions
    // --------------------------------------------
    public void refresh() {
        refreshMyGalleryList();
        mSplitAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOpenFullscreenGallery(GalleryArrayAdapter adapter, final int index) {
        // The adapter reference decides which list the index belongs to; each adapter was given
        // exactly that list through setList.
        if (adapter == mMyGalleryAdapter) {
            // check status and start service if necessary
            if (mMyGalleryItemList.get(index).getStatus() == GalleryItem.Status.FAILED) {
                String userId= UserInfo.sharedUserInfo().getUserId();
                Intent resumeIntent = MediaPublisher.createMediaResumeIntent(getActivity(), fbId, mMyGalleryItemList.get(index).getLocalPath(), showId,userId);
                MediaPublisherResultReceiver receiver = new MediaPublisherResultReceiver(new Handler());
                // The cast needs the parent fragment to be an EventModeFragment, which receives
                // the service result.
                receiver.setReceiver((EventModeFragment)getParentFragment());
                resumeIntent.putExtra(MediaPublisher.RECEIVER, receiver);
                getActivity().startService(resumeIntent);
            } else {
                pushFragment(new GalleryFullscreenFragment(mEventTitle,mMyGalleryItemList,index), "flashTagGallery",true);
            }
        } else if (adapter == mMainGalleryAdapter) {
            pushFragment(new GalleryFullscreenFragment(mEventTitle,mMainGalleryItemList,index), "flashTagGallery",true);
        }

    }

    @Override
    public void onDeleteItemInGallery(final GalleryArrayAdapter adapter, final int index) {
        // Deletion waits for confirmation; the item is then looked up by index in
        // mMyGalleryItemList.
        showDialogConfirm(getString(R.string.delete_photo_text), getString(R.string.delete_photo_title), new IDialogConfirmListener() {

            @Override
            public void dialogConfirmed(int requestCode) {

            }

            // Only this no-argument callback acts on confirmation; the overload with a request
            // code and dialogCanceled do nothing.
            @Override
            public void dialogConfirmed() {
                Log.d(TAG, "onDeleteItemInGallery");
                GalleryItem galleryItem=mMyGalleryItemList.get(index);
                // The item is recorded before any request so a refresh hides it right away;
                // onRequestFail drops the entry again if the request fails.
                mDeletedItems.add(galleryItem);
                // Server-backed items are deleted on the server, and the list is rebuilt in
                // onRequestSuccess when that request succeeds.
                if(galleryItem.getServerPhotoId()!=null) {
                    Log.d(TAG, "onDeleteItemInGallery: "+galleryItem.getThumbnailUri());
                    NetworkAsyncTask deleteTask = new NetworkAsyncTask("Flashback/Foto/Delete", BaseResponse.class);
                    deleteTask.setTag(DELETE_TASK_TAG);
                    deleteTask.addParameter("PhotoID", galleryItem.getServerPhotoId());
                    deleteTask.setLoadingStateListener(GalleryFragment.this);
                    deleteTask.setRequestListener(GalleryFragment.this);
                    deleteTask.execute();
                }
                // Local items lose their stored upload operation; only local items without a
                // server id refresh here, because there is no request to wait for.
                if(galleryItem.isLocal()) {
                    mPublisherStorage.removeOperationByLocalPath(galleryItem.getLocalPath(), showId);
                    if(galleryItem.getServerPhotoId()==null) {
                        refreshMyGalleryList();
                    }
                }

            }

            @Override
            public void dialogCanceled() {

            }
        }, 0);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle data) {
        // Only DELETE_RESULT_CODE is handled; any other code is ignored.
        if(resultCode==MediaPublisher.DELETE_RESULT_CODE){
            Log.d(TAG, "onReceiveResult: "+resultCode+"data: "+data);
            // The refresh reloads the upload operations from storage, and a MESSAGE string in the
            // bundle, when present, is shown in a dialog.
            refresh();
            if(data!=null) {
                String msg=data.getString(MediaPublisher.MESSAGE);
                if(msg!=null){
                    showDialog(msg);
                }
                Log.d(TAG, "reload GalleryFragment");
            }

        }
    }

    @Override
    public void onShareEventsClicked(GalleryArrayAdapter adapter) {
        Fragment parentFragment=getParentFragment();
        // Sharing opens the parent's photo selection dialog and does nothing when the parent is
        // not an EventModeFragment.
        if(parentFragment instanceof EventModeFragment) {
            ((EventModeFragment) parentFragment).showPhotoSelectionDialog();
        }

    }

    // helper methods
    public GalleryItem mapGalleryPhoto(GalleryPhoto obj) {
        // Server photos map to IDLE items with the create time in milliseconds; getCreateDate()
        // must not return null, since getTime() is called on it.
        GalleryItem aux = new GalleryItem(
                obj.getThumbnailUrl(),
                obj.getPhotoUrl(),
                obj.getCreateDate().getTime(),
                obj.getPhotoID(),
                GalleryItem.Status.IDLE);

        return aux;
    }

    public GalleryItem mapOperation(MediaPublisherOperation publisherOperation) {
        GalleryItem.Status status;
        // The operation status becomes the item status: STARTED turns into UPLOADING for uploads
        // and DELETING for any other action, ERROR_OCCURRED turns into FAILED (which makes a tap
        // retry), and every other status becomes IDLE.
        switch (publisherOperation.getStatus()) {
            case IDLE:
                status = GalleryItem.Status.IDLE;
                break;
            case STARTED:
                status = (publisherOperation.getAction() == MediaPublisherOperation.Action.UPLOAD) ? GalleryItem.Status.UPLOADING : GalleryItem.Status.DELETING;
                break;
            case COMPLETED:
                status = GalleryItem.Status.IDLE;
                break;
            case ERROR_OCCURRED:
                status = GalleryItem.Status.FAILED;
                break;
            default:
                status = GalleryItem.Status.IDLE;
                break;
        }
        // The local path serves as both thumbnail and full photo URI, and the item keeps the
        // operation's server id so refreshMyGalleryList can match it against server photos.
        GalleryItem localItem = new GalleryItem(
                publisherOperation.getLocalPath()
        ,publisherOperation.getLocalPath()
        ,publisherOperation.getCreateTime()
        ,publisherOperation.getServerPhotoId()
        ,status
        );
        localItem.setLocal(true);
        localItem.setLocalPath(publisherOperation.getLocalPath());
        return localItem;
    }

    // --------------------------------------------
    // Inner
    // --------------------------------------------

    public enum GalleryType{
        /**
         * READONLY is chosen in onCreate when "argReadOnly" is 1.
         */
        DEFAULT,READONLY
    }

    /**
     * Listview
     */
    private class SectionIndicator {
        /**
         * Read once from the adapter's isUsesHeaderSpinner in the constructor; neither a later
         * spinner setting nor setmSectionsAdapter changes it.
         */
        private boolean usingLoader = false;
        private String mSectionName;
        private Adapter mSectionsAdapter;

        public SectionIndicator(String sectionName, Adapter sectionAdapter) {
            mSectionName = sectionName;
            mSectionsAdapter = sectionAdapter;

            if (sectionAdapter instanceof GalleryArrayAdapter) {
                usingLoader = ((GalleryArrayAdapter) sectionAdapter).isUsesHeaderSpinner();
            }
        }

        public String getmSectionName() {
            return mSectionName;
        }

        public void setmSectionName(String mSectionName) {
            this.mSectionName = mSectionName;
        }

        public Adapter getmSectionsAdapter() {
            return mSectionsAdapter;
        }

        public void setmSectionsAdapter(ArrayAdapter mSectionsAdapter) {
            this.mSectionsAdapter = mSectionsAdapter;
        }

        public boolean isUsingLoader() {
            return usingLoader;
        }

    }

    /**
     * One SectionIndicator per section acts as a header item; the header's position matches the
     * section's index in SeparatedListAdapter because both are filled in the same order by
     * addSection.
     */
    public class SectionAdapter extends ArrayAdapter<SectionIndicator> {

        private int mResourceLayout;
        private Context mContext;
        private int mHeaderTextId;
        private int mHeaderLoaderId;

        public SectionAdapter(Context context, int resource, int headerTextViewId) {
            // This constructor leaves mHeaderLoaderId at 0, so only the four-argument one gives a
            // spinner view id.
            super(context, resource, headerTextViewId);
            mContext = context;
            mResourceLayout = resource;
            mHeaderTextId = headerTextViewId;
        }

        public SectionAdapter(Context context, int resource, int headerTextViewId, int headerLoaderId) {
            super(context, resource, headerTextViewId);
            mContext = context;
            mResourceLayout = resource;
            mHeaderTextId = headerTextViewId;
            mHeaderLoaderId = headerLoaderId;
        }

        private void addWithAdapter(String sectionName, Adapter sectionAdapter) {
            super.add(new SectionIndicator(sectionName, sectionAdapter));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new header view is inflated on every call and convertView is ignored, so header
            // rows are never recycled.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(mResourceLayout, parent, false);

            ((TextView) rootView.findViewById(mHeaderTextId)).setText(getItem(position).getmSectionName());
            ((TextView) rootView.findViewById(mHeaderTextId)).setTypeface(TFLoader.getOswaldRegular());

            // Each call points the section's GalleryArrayAdapter at the spinner in the newest
            // header view, or at null when the section doesn't use one.
            if (getItem(position).getmSectionsAdapter() instanceof GalleryArrayAdapter) {
                if (getItem(position).isUsingLoader()) {
                    ((GalleryArrayAdapter) getItem(position).getmSectionsAdapter()).setLoadingHeaderSpinner((ImageView) rootView.findViewById(mHeaderLoaderId));
                } else {
                    ((GalleryArrayAdapter) getItem(position).getmSectionsAdapter()).setLoadingHeaderSpinner(null);
                }
            }

            return rootView;
        }
    }

    /**
     * List
     */
    public class SeparatedListAdapter extends BaseAdapter {

        /**
         * A LinkedHashMap keeps sections in insertion order; entries are keyed by section title.
         */
        private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
        private final SectionAdapter headers;
        private static final int TYPE_SECTION_HEADER = 0;
        private final int headerPadding;

        public SeparatedListAdapter(Context context, int headerPadding) {
            // The header layout is given with its title view and refresh spinner ids, so headers
            // can show a loading spinner.
            headers = new SectionAdapter(context, R.layout.test_list_header, R.id.list_header_title, R.id.refresh_spinner);
            this.headerPadding = headerPadding;
        }

        public void addSection(String section, Adapter adapter) {
            headers.addWithAdapter(section, adapter);
            sections.put(section, adapter);
        }

        /**
         * Each section takes its item count plus one header row. Example with 5 user items and 3
         * main items (sizes 6 and 4): 0 is the user title, 3 is user item 2, 6 is the main title,
         * 8 is main item 1, and 10 or more returns null.
         */
        public Object getItem(int position) {
            for (Object section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) return section;
                if (position < size) return adapter.getItem(position - 1);

                // otherwise jump into the next section
                position -= size;
            }
            return null;
        }

        public int getCount() {
            // total together all sections, plus one for each section header
            int total = 0;
            // For the same example this gives 6 + 4 = 10 rows.
            for (Adapter adapter : this.sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        @Override
        public int getViewTypeCount() {
            // assume that headers count as one, then total all sections
            int total = 1;
            // Headers take one view type, and each section adds its own types on top, so recycled
            // views never mix between sections.
            for (Adapter adapter : this.sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are type 0, and item types are offset by 1 plus the type counts of
            // earlier sections; with one type per section, user items are 1 and main items 2. Past
            // the end it returns -1.
            int type = 1;
            for (Object section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) return TYPE_SECTION_HEADER;
                if (position < size) return type + adapter.getItemViewType(position - 1);


                // otherwise jump into the next section
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are not clickable.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // convertView is passed to both headers and sections; the ListView supplies one of
                // the matching view type, so each section recycles only its own views.
                if (position == 0) {
                    View header = headers.getView(sectionnum, convertView, parent);
                    // Headers get the same horizontal padding as the gallery cells so titles line
                    // up with the grid.
                    header.setPadding(headerPadding, 0, headerPadding, 0);
                    return header;
                }
                if (position < size) {
                    return adapter.getView(position - 1, convertView, parent);
                }

                // otherwise jump into the next section
                position -= size;
                sectionnum++;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The flattened position serves as the id, so ids are not stable across data changes.
            return position;
        }

    }



    @Override
    public void onRequestSuccess(NetworkAsyncTask request, BaseResponse response) {
        super.onRequestSuccess(request,response);
        // Only the delete task triggers a rebuild; the item stays in mDeletedItems, so it remains
        // hidden even if a model still returns it.
        if(request.getTag()==DELETE_TASK_TAG){
            refreshMyGalleryList();
        }
    }



    @Override
    public void onRequestFail(NetworkAsyncTask request, NetworkError error) {
        // A FACEBOOK error with code "4" only triggers a refresh, skipping the superclass handling
        // and keeping mDeletedItems as it is; getCode() must not be null for that type.
        if(error.getType()==NetworkErrorType.FACEBOOK && error.getCode().equals("4")){
            refreshMyGalleryList();
        }else {
            super.onRequestFail(request, error);
            // For any other failure the most recently recorded deletion is removed, whichever
            // request failed, so that item shows again on the next refresh.
            if(mDeletedItems!=null && mDeletedItems.size()>0){
                mDeletedItems.remove(mDeletedItems.size()-1);
            }
        }

    }
}
