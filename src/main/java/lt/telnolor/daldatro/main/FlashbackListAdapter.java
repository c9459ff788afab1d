/*
 * Shows flashback images two per list row, alternating between two row layouts. getCount halves
 * the item count, rounding up, and getView maps row p to items 2p and 2p+1, inflating a fresh row
 * each time and putting each item's image into the matching image view. Images start as a
 * placeholder and are replaced when the shared ImageLoader delivers a bitmap. Touching an image
 * records its item index, which callers read through getModifiedClickedIndex.
 */
package lt.telnolor.daldatro.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.models.FlashbackEntity;
import lt.telnolor.daldatro.utils.FilledImageView;
import lt.daldatro.app.R;

public class FlashbackListAdapter extends ArrayAdapter<FlashbackEntity> {

    private Activity activity;
    private ArrayList<FlashbackEntity> flashbackList;

    /**
     * Holds the item index, not the row, of the last touched image; it is 0 until any image is
     * touched.
     */
    private int modifiedClickedIndex = 0;

    private ImageLoader imageLoader;

    public FlashbackListAdapter(Activity activity, ArrayList<FlashbackEntity> flashbackList) {
        // The layout passed to the base class is not used for rows, since getView inflates its
        // own.
        super(activity, R.layout.main_fragment, flashbackList);
        this.flashbackList = flashbackList;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        if (flashbackList.size() == 0)
            return 0;
        else
            return (int) Math.ceil(flashbackList.size() * 1.0 / 2.0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();

        // Odd rows use flashback_lw_1 (img_foto_1 and 2) and even rows use flashback_lw_2
        // (img_foto_3 and 4). convertView is ignored, so each call inflates a new row.
        int orientation = position % 2;
        final View rowView;

        if (orientation > 0) {
            rowView = inflater.inflate(R.layout.flashback_lw_1, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.flashback_lw_2, parent, false);
        }

        for (int i = 0; i < 2; i++) {
            // Row 2 covers items 4 and 5. When the count is odd, the size check skips the second
            // slot of the last row and leaves its image view untouched.
            final int pos = position + position + i;
            if (pos < flashbackList.size()) {

                FlashbackEntity item = flashbackList.get(pos);

                final ImageView imgPhoto;

                if (i == 0 && orientation > 0) {
                    imgPhoto = (FilledImageView) rowView.findViewById(R.id.img_foto_1);
                } else if (i == 1 && orientation > 0) {
                    imgPhoto = (FilledImageView) rowView.findViewById(R.id.img_foto_2);
                } else if (i == 0 && orientation <= 0) {
                    imgPhoto = (FilledImageView) rowView.findViewById(R.id.img_foto_3);
                } else if (i == 1 && orientation <= 0) {
                    imgPhoto = (FilledImageView) rowView.findViewById(R.id.img_foto_4);
                } else {
                    return null;
                }

                imgPhoto.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        // Returning false leaves the touch unconsumed, so the view's own click
                        // handling still runs after the index is stored.
                        modifiedClickedIndex = pos;
                        return false;
                    }
                });

                ViewTreeObserver vto = imgPhoto.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // After the first layout pass the listener removes itself, then asks the
                        // image for another layout and a redraw.
                        imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        imgPhoto.forceLayout();
                        imgPhoto.invalidate();
                    }
                });

                // The placeholder goes in first because the row can be shown before loading ends.
                // onLoadingStarted and onLoadingFailed set it again, and a completed non-null
                // bitmap replaces it.
                imgPhoto.setImageResource(R.drawable.ic_event_no_image);
                imageLoader.loadImage(item.getImg(), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            imgPhoto.setImageBitmap(loadedImage);
                            imgPhoto.invalidate();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imgPhoto.setImageResource(R.drawable.ic_event_no_image);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imgPhoto.setImageResource(R.drawable.ic_event_no_image);
                        super.onLoadingStarted(imageUri, view);
                    }
                });

            }

        }

        return rowView;
    }

    public int getModifiedClickedIndex() {
        return modifiedClickedIndex;
    }

    public ArrayList<FlashbackEntity> getFlashbackList() {
        return flashbackList;
    }

    /**
     * getCount and getView read this field, so the new list is used on their next calls.
     */
    public void setFlashbackList(ArrayList<FlashbackEntity> flashbackList) {
        this.flashbackList = flashbackList;
    }

}
