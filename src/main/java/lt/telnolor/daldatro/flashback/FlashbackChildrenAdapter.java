/*
 * Turns a flat list of flashback photos into rows of three thumbnails for a list view. Row n shows
 * photos 3n to 3n+2, and getItemPositionInList maps a photo index back to its row. A touch on a
 * thumbnail stores that photo's index for getItemClickedInList. Thumbnails load asynchronously
 * through the shared ImageLoader, as squares one third of the screen width.
 */
package lt.telnolor.daldatro.flashback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.FlashbackPhotoEntity;
import lt.daldatro.app.R;

public class FlashbackChildrenAdapter extends ArrayAdapter<FlashbackPhotoEntity> {
	public static final int ITEMS_PER_LIST = 3;
	private int itemClickedInList = 0;
	
	private ArrayList<FlashbackPhotoEntity> flashbackList;
	private Activity activity;
	private ImageLoader imageLoader;
	private ImageSize peferredSize;
	
	public FlashbackChildrenAdapter(Activity context, ArrayList<FlashbackPhotoEntity> flashbackPhotoEntities) {
		super(context, R.layout.main_fragment, flashbackPhotoEntities);
		
		flashbackList = flashbackPhotoEntities;
		activity = context;
		imageLoader = ImageLoader.getInstance();
		// For a 1080 px wide screen, v is floor(1080/3.0) = 360, so images are requested at
		// 360x360.
		int v = (int) Math.floor(Utils.getScreenWidth(activity)/(double)ITEMS_PER_LIST);
		peferredSize = new ImageSize(v ,v);
	}
	
	@Override
	public int getCount() {
		if(flashbackList.size() == 0) return 0;
		// One row more than needed: 7 photos give ceil(7/3.0) + 1 = 4 rows. The last row covers
		// indexes 9 to 11 and shows only invisible cells.
		return (int) (Math.ceil(flashbackList.size() * 1.0 / ITEMS_PER_LIST) + 1);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on each call and convertView is not used, so a late image callback
		// touches only the views of the row it was started for.
		View view = inflater.inflate(R.layout.flashback_lw_4, parent, false);
	
		FrameLayout[] imgContainers = 
				{
					(FrameLayout) view.findViewById(R.id.img_container_1), 
					(FrameLayout) view.findViewById(R.id.img_container_2), 
					(FrameLayout) view.findViewById(R.id.img_container_3)
				};
		final ImageView[] flashbackImg = 
				{
					(ImageView) view.findViewById(R.id.img_foto_1),
					(ImageView) view.findViewById(R.id.img_foto_2),
					(ImageView) view.findViewById(R.id.img_foto_3)
				};		
	
		for(int i = 0; i < ITEMS_PER_LIST; i++){
			// Same as 3 * position + i: row 2, cell 1 maps to photo 7.
			final int itemPos = position + position + position + i; 
			if (itemPos < flashbackList.size() ) {
				imgContainers[i].setVisibility(View.VISIBLE);
				flashbackImg[i].setVisibility(View.VISIBLE);
				flashbackImg[i].setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the event unhandled, so normal click handling
						// still runs after the index is recorded.
						itemClickedInList  = itemPos;
						return false;
					}
				});
				FlashbackPhotoEntity e = flashbackList.get(itemPos);
				final int l = i;
				// The placeholder is shown when loading starts and when it fails. A loaded bitmap
				// replaces it, while a null bitmap leaves it in place.
				imageLoader.loadImage(e.getThumbnailUrl(), peferredSize , new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							flashbackImg[l].setImageBitmap(loadedImage);
							flashbackImg[l].invalidate();
					    }
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						flashbackImg[l].setImageResource(R.drawable.ic_event_no_image);
						super.onLoadingFailed(imageUri, view, failReason);
					}
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						flashbackImg[l].setImageResource(R.drawable.ic_event_no_image);
						super.onLoadingStarted(imageUri, view);
					}
				});
	        } else {
	        	// INVISIBLE rather than GONE keeps empty cells taking space, so thumbnails in a
	        	// short row keep their column positions.
	        	imgContainers[i].setVisibility(View.INVISIBLE);
	        	flashbackImg[i].setVisibility(View.INVISIBLE);
	        }
		}
		return view;
	}

	public int getItemPositionInList(int posInArray) {
		Utils.print("posInArray " + posInArray);
		int p = (int) Math.floor(posInArray/(double) ITEMS_PER_LIST);
		Utils.print("getItemPositionInList " + p);
		// Index 7 gives row 2; a negative index such as -1 floors to -1 and is clamped to row 0.
		return  p < 0 ? 0 : p ;
	}
	
	public int getItemClickedInList() {
		// 0 until a thumbnail has been touched; after that, the photo index of the last one
		// touched.
		return itemClickedInList;
	}
}
