/*
 * Shows gallery items as a grid built from list rows: each row holds columnCount tiles, so row p
 * shows list items p*columnCount up to p*columnCount+columnCount-1. getCount chooses between real
 * rows and one placeholder row and records the choice in doesAdapterHasFakeItem, which getView
 * reads, so getView relies on getCount having run for the current data. Each tile loads its
 * thumbnail asynchronously, shows its item's upload or delete status and reports delete and open
 * taps to the GalleryAdapterListener.
 */
package lt.telnolor.tiketaapp.widget.event;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.fragment.gallery.GalleryFragment;
import lt.telnolor.tiketaapp.model.gallery.GalleryItem;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

/**
 * As a LoadingStateListener it spins an optional header spinner while a network task is running.
 */
public class GalleryArrayAdapter extends ArrayAdapter<GalleryItem> implements LoadingStateListener {

    //region Private static fields

    private static final String TAG = "GalleryArrayAdapter";
    /**
     * Milliseconds for one full turn of the spinner animation.
     */
    private static final int ROLL_ARROW_ANIMATION_DURATION = 800;

    //endregion


    //region Private fields

    private boolean doesAdapterHasFakeItem = false;
    /**
     * These defaults for columnCount, itemWidth and itemMargin are overwritten by the constructor.
     */
    private int columnCount = 3;
    private ArrayList<GalleryItem> mList;
    private LayoutInflater inflater = null;
    private Animation mRollAnimation;
    private final FragmentActivity mActivity;
    private GalleryAdapterListener mAdapterListener;
    /**
     * With an empty or null list, DEFAULT shows no rows, MY_FLASHBACK shows one row with a share
     * button and READONLY shows one empty-state row.
     */
    public GalleryAdapterType mGalleryAdapterType = GalleryAdapterType.DEFAULT;
    private boolean mEditable;
    /**
     * Square tile size (width by width), used as pixel sizes in each tile's layout params.
     */
    private ImageSize peferredSize;
    private int itemWidth = 90;
    private int itemMargin = 10;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean mUsesHeaderSpinner;
    private ImageView mLoadingHeaderSpinner;
    private GalleryFragment.SectionAdapter mHeaderSection;

    //endregion


    //region Public static enums

    public static enum GalleryAdapterType {
        DEFAULT,
        MY_FLASHBACK,
        READONLY
    }

    //endregion


    //region Public static interfaces

    public static interface GalleryAdapterListener {

        /**
         * pos is the index in the item list, not the row position.
         */
        void onDeleteItemInGallery(GalleryArrayAdapter adapter, int pos);

        void onOpenFullscreenGallery(GalleryArrayAdapter adapter, int pos);

        /**
         * Only sent from the share button of the MY_FLASHBACK placeholder row.
         */
        void onShareEventsClicked(GalleryArrayAdapter adapter);
    }

    //endregion


    //region Constructor section

    public GalleryArrayAdapter(FragmentActivity activity, int columnCount, int itemWidth, int itemMargin) {
        this(activity, columnCount, itemWidth, itemMargin, GalleryAdapterType.DEFAULT);
    }

    public GalleryArrayAdapter(FragmentActivity activity, int columnCount, int itemWidth, int itemMargin, GalleryAdapterType type) {
        super(activity, R.layout.test_list_item2);

        mActivity = activity;
        inflater = activity.getLayoutInflater();
        this.columnCount = columnCount;
        mGalleryAdapterType = type;

        //roll arrow init
        mRollAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // A full 0 to 360 degree turn about the view's own centre at steady speed, restarting
        // without end. The one animation object is shared by every tile spinner and the header
        // spinner.
        mRollAnimation.setInterpolator(new LinearInterpolator());
        mRollAnimation.setDuration(ROLL_ARROW_ANIMATION_DURATION);
        mRollAnimation.setFillBefore(true);
        mRollAnimation.setFillAfter(true);
        mRollAnimation.setRepeatCount(Animation.INFINITE);
        mRollAnimation.setRepeatMode(Animation.RESTART);

        peferredSize = new ImageSize(itemWidth, itemWidth);
        this.itemMargin = itemMargin;
        this.itemWidth = itemWidth;
    }

    //endregion


    //region Public methods

    public void setmAdapterListener(GalleryAdapterListener mAdapterListener) {
        this.mAdapterListener = mAdapterListener;
    }

    @Override
    public int getCount() {
        // The flag is reset on every call, so a placeholder from an earlier empty state does not
        // outlive new data.
        doesAdapterHasFakeItem = false;

        if (mList != null) {
            // An empty list gives 0 rows in DEFAULT and 1 placeholder row in MY_FLASHBACK or
            // READONLY.
            if (mList.size() == 0) {
                //returns 1, because fake item will be inflated in getView method
                if (mGalleryAdapterType == GalleryAdapterType.MY_FLASHBACK ||
                        mGalleryAdapterType == GalleryAdapterType.READONLY) {
                    doesAdapterHasFakeItem = true;
                    return 1;
                }

                return 0;
            } else {
                double t = mList.size();
                double r = columnCount;
                // Rows are rounded up: 7 items in 3 columns give ceil(7/3) = 3 rows, with the last
                // row holding one visible tile and two hidden slots.
                int returnValue = (int) Math.ceil((t * 1d) / r);
                doesAdapterHasFakeItem = false;
                return returnValue;
            }
        } else {
            // A null list is handled the same way as an empty one.
            if (mGalleryAdapterType == GalleryAdapterType.MY_FLASHBACK ||
                    mGalleryAdapterType == GalleryAdapterType.READONLY) {
                doesAdapterHasFakeItem = true;
                //returns 1, because fake item will be inflated in getView method
                return 1;
            }
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rv;

        if (doesAdapterHasFakeItem) {
            if (mGalleryAdapterType == GalleryAdapterType.MY_FLASHBACK) {
                // The MY_FLASHBACK placeholder has a share button that reports to the listener.
                rv = inflater.inflate(R.layout.gallery_listview_footer, parent, false);

                TextView mShowAllView = (TextView) rv.findViewById(R.id.show_all_button);
                mShowAllView.setTypeface(TFLoader.getOswaldRegular());
                final String text = Utils.getString(mActivity, R.string.event_mode_gallery_share_flashback_button);
                mShowAllView.setText(text);
                mShowAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapterListener != null) {
                            mAdapterListener.onShareEventsClicked(GalleryArrayAdapter.this);
                        }
                    }
                });
            } else {
                // The READONLY placeholder row is inflated from the empty-state layout.
                rv = inflater.inflate(R.layout.gallery_listview_empty, parent, false);
            }

        } else {
            // A fresh row is inflated on every call. Tiles are appended with addView below, so
            // binding into a recycled row would add them after its old tiles.
            convertView = inflater.inflate(R.layout.test_list_item2, parent, false);
            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // The container's left margin plus each tile's top and right margin give equal gaps
            // around the tiles.
            params.setMargins(itemMargin, 0, 0, 0);

            for (int i = 0; i < columnCount; i++) {
                // Example: row 2 with 3 columns binds list items 6, 7 and 8.
                final int itemPos = columnCount * position + i;
                // Inflated with no parent, so the tile's size and margins are set explicitly on
                // item_container.
                final LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.gallery_gridview_item_dynamic, null);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(peferredSize.getWidth(), peferredSize.getHeight());
                params2.setMargins(0, itemMargin, itemMargin, 0);
                ((RelativeLayout) itemLayout.findViewById(R.id.item_container)).setLayoutParams(params2);

                // Slots past the end of the list are made INVISIBLE rather than GONE, so they keep
                // their space and the last row's tiles stay under the columns above.
                if (mList.size() > itemPos) {
                    itemLayout.setVisibility(View.VISIBLE);

                    final Button deleteButton = (Button) itemLayout.findViewById(R.id.delete_button);
                    final ImageView spinner = (ImageView) itemLayout.findViewById(R.id.spinner);
                    // The delete button shows only when setEditable(true) was called before this
                    // bind.
                    if (mEditable) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }

                    // itemPos is captured per tile, so the listener gets the list index of the
                    // tapped item.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAdapterListener != null) {
                                mAdapterListener.onDeleteItemInGallery(GalleryArrayAdapter.this, itemPos);
                            }
                        }
                    });

                    final ImageView mImageView = (ImageView) itemLayout.findViewById(R.id.image_view);
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mAdapterListener != null && mList != null) {
                                mAdapterListener.onOpenFullscreenGallery(GalleryArrayAdapter.this, itemPos);
                            }
                        }
                    });

                    String url = mList.get(itemPos).getThumbnailUri();
                    mList.get(itemPos).getUri();
                    Log.v(TAG, "load image: " + url);
                    url = Utils.modifyFilePathForUIL(url);

                    // The bitmap is set only when loading completes; a failed or cancelled load
                    // leaves the tile's image view as inflated. Each bind makes new tile views, so
                    // a late result lands on the tile it was requested for.
                    imageLoader.loadImage(url, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            mImageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    // setStatus runs after the click listeners are attached, because
                    // setOnClickListener makes a view clickable again and would undo the
                    // setClickable(false) for busy items.
                    GalleryItem.Status status = mList.get(itemPos).getStatus();
                    setStatus(itemLayout, status);
                } else {
                    itemLayout.setVisibility(View.INVISIBLE);
                }
                container.addView(itemLayout);
            }
            rv = convertView;
        }
        return rv;
    }

    //endregion


    //region Private methods

    private void setStatus(LinearLayout itemLayout, GalleryItem.Status status) {
        ImageView spinner = (ImageView) itemLayout.findViewById(R.id.spinner);
        ImageView uploadFailed = (ImageView) itemLayout.findViewById(R.id.upload_failed);
        View overlay = itemLayout.findViewById(R.id.overlay);
        Button delete = (Button) itemLayout.findViewById(R.id.delete_button);
        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.image_view);

        // UPLOADING and DELETING show the spinning indicator with the overlay and block taps. IDLE
        // clears everything and allows taps. FAILED shows the failure icon over the overlay and
        // allows taps again.
        switch (status) {
            case UPLOADING:
            case DELETING:
                spinner.setVisibility(View.VISIBLE);
                uploadFailed.setVisibility(View.GONE);
                spinner.startAnimation(mRollAnimation);
                overlay.setVisibility(View.VISIBLE);
                delete.setClickable(false);
                imageView.setClickable(false);
                break;
            case IDLE:
                spinner.clearAnimation();
                spinner.setVisibility(View.GONE);
                uploadFailed.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
                delete.setClickable(true);
                imageView.setClickable(true);
                break;
            case FAILED:
                spinner.clearAnimation();
                spinner.setVisibility(View.GONE);
                uploadFailed.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                delete.setClickable(true);
                imageView.setClickable(true);
                break;
        }
    }

    //endregion


    //region Public Getters & Setters

    public void setList(ArrayList<GalleryItem> list) {
        // The list is stored by reference, not copied, so later changes to it show once the
        // adapter's views are rebuilt.
        mList = list;
    }

    public ArrayList<GalleryItem> getList() {
        return mList;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /**
     * The header spinner is only animated when it is set here and setUsesHeaderSpinner(true) was
     * called.
     */
    public void setLoadingHeaderSpinner(ImageView loadingHeaderSpinner) {
        mLoadingHeaderSpinner = loadingHeaderSpinner;
    }

    public ImageView getLoadingHeaderSpinner() {
        return mLoadingHeaderSpinner;
    }

    public boolean isUsesHeaderSpinner() {
        return mUsesHeaderSpinner;
    }

    public void setUsesHeaderSpinner(boolean usesHeaderSpinner) {
        mUsesHeaderSpinner = usesHeaderSpinner;
    }

    public GalleryAdapterType getGalleryAdapterType() {
        return mGalleryAdapterType;
    }

    /**
     * Changing the type changes what getCount returns for an empty or null list.
     */
    public void setGalleryAdapterType(GalleryAdapterType galleryAdapterType) {
        mGalleryAdapterType = galleryAdapterType;
    }

    //endregion


    //region LoadingStateListener methods

    @Override
    public void onLoadStarted(NetworkAsyncTask task) {
        if (mUsesHeaderSpinner && mLoadingHeaderSpinner != null) {
            mLoadingHeaderSpinner.setVisibility(View.VISIBLE);
            mLoadingHeaderSpinner.startAnimation(mRollAnimation);
        }
    }

    @Override
    public void onLoadEnded(NetworkAsyncTask task) {
        if (mUsesHeaderSpinner && mLoadingHeaderSpinner != null) {
            mLoadingHeaderSpinner.clearAnimation();
            // INVISIBLE keeps the spinner's space, so the header does not shift when loading
            // stops.
            mLoadingHeaderSpinner.setVisibility(View.INVISIBLE);
        }
    }

    //endregion

}
