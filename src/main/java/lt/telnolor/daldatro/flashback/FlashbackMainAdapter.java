/*
 * Lays out flashbacks in a list where each list row is a strip of up to three cells, each with an
 * image, a title and a like bubble. Row counts and entity indexes are computed from ROWS_PER_LIST,
 * which is used as the number of cells per row. Touch listeners on each cell record which entity
 * was touched and whether the touch was on the like bubble or elsewhere. The item click listener
 * then reads that shared state and forwards it to FlashbackMainAdapterListener as onLikeClicked or
 * onItemClicked. Images load asynchronously through ImageLoader, sized to one third of the screen
 * width.
 */
package lt.telnolor.daldatro.flashback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.FlashbackEntity;
import lt.daldatro.app.R;

public class FlashbackMainAdapter extends ArrayAdapter<FlashbackEntity> {
	
	private static final String TAG = "FlashbackMainAdapter";
	
	public static final int ITEMS_PER_LIST = 9;
	/**
	 * Used as the number of cells in each list row, and also as the divisor of the screen width
	 * for the cell size.
	 */
	public static final int ROWS_PER_LIST = 3;
	
	/**
	 * Entity index of the last touched cell. Touch listeners write it before the row's item click
	 * reads it.
	 */
	private int itemClickedInList = 0;

	/**
	 * getCount and getView read this field, so setFlashbackList changes what is shown even though
	 * the superclass keeps the list given to the constructor.
	 */
	private ArrayList<FlashbackEntity> flashbackList;
	private Activity activity;
	
	private Typeface oswaldRegular;
	private Typeface oswaldBold;
	
	private ImageLoader imageLoader;
	private ImageSize peferredSize;
	
	public interface FlashbackMainAdapterListener {
		void onItemClicked(int i);
		void onLikeClicked(int i);
	}
	private FlashbackMainAdapterListener mListener;
	
	public enum ClickType {
		LIKE_CLICK,
		IMAGE_CLICK
	}
	/**
	 * Defaults to an image click, so an item click with no recorded like touch opens the item.
	 */
	private ClickType clickType = ClickType.IMAGE_CLICK;
	
	public FlashbackMainAdapter(Activity activity, ArrayList<FlashbackEntity> flashbackList) {
		super(activity, R.layout.main_fragment, flashbackList);
		this.flashbackList = flashbackList;
		this.activity = activity;
		oswaldRegular = Typeface.createFromAsset(this.activity.getAssets(), "OswaldRegular.ttf");
		oswaldBold = Typeface.createFromAsset(this.activity.getAssets(), "OswaldBold.ttf");
		imageLoader = ImageLoader.getInstance();
		// The cell edge is floor(screenWidth / 3): a screen 1080 pixels wide gives 360 by 360.
		double peferredSizeD = Math
				.floor(((double) Utils.getScreenWidth(this.activity))
						/ ((double) ROWS_PER_LIST));
		peferredSize = new ImageSize(((int) peferredSizeD), ((int) peferredSizeD));
	};
	
	@Override
	public int getCount() {
		if(flashbackList.size() == 0) {
			return 0;
		} else {
			// Rows are ceil(size / 3) plus one extra. For example, 7 entities give ceil(2.33) = 3,
			// so 4 rows; the extra row's indexes 9 to 11 are past the end, so it renders as an
			// empty layout.
			double rowCount = 1.0 * ((double) flashbackList.size()) / ((double) ROWS_PER_LIST);
			rowCount = Math.ceil(rowCount) + 1;
			return (int) rowCount;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is built on every call and convertView is not reused, so each image callback
		// below writes only to views owned by this row.
		LinearLayout lw = new LinearLayout(activity);
	    lw.setOrientation(LinearLayout.VERTICAL);
	    lw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		for(int i = 0; i < ROWS_PER_LIST; i++) {
		
			View forLinWrapper = activity.getLayoutInflater().inflate(R.layout.flashback_lw_3, parent, false);
		
			final ImageView flashbackImg = (ImageView) forLinWrapper.findViewById(R.id.img_foto_1);
			final TextView title = (TextView) forLinWrapper.findViewById(R.id.title_1);
			final TextView likeCount = (TextView) forLinWrapper.findViewById(R.id.like_count1);
			final TextView flashbackLiked = (TextView) forLinWrapper.findViewById(R.id.liked_text_1);
			final View likeView = forLinWrapper.findViewById(R.id.like1);//like bubble
			final View likeOuterContainer = forLinWrapper.findViewById(R.id.like1_outer_container);//container for like bubble
			final View belowLikeContainer = forLinWrapper.findViewById(R.id.below_like_container);//container to detect region for Touch listening except Like Container
			final FrameLayout imgContainer = (FrameLayout) forLinWrapper.findViewById(R.id.img_container_1);//container for image view
			
			// Once both views have a width, this picks the bubble background by whether the bubble
			// fills its container (and then drops the text padding). It removes itself afterwards
			// so that it runs only once.
			likeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override @SuppressLint("NewApi")
				public void onGlobalLayout() {
					if(likeView.getWidth() > 0 && likeOuterContainer.getWidth() > 0) {
						if(likeView.getWidth() >= likeOuterContainer.getWidth()) {
							likeView.setBackgroundResource(R.drawable.like_bg2_unc);
							flashbackLiked.setPadding(0, 0, 0, 0);
						} else {
							likeView.setBackgroundResource(R.drawable.like_bg2);
						}
						// Below Jelly Bean the older removeGlobalOnLayoutListener is used, because
						// removeOnGlobalLayoutListener is not available there.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							likeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							likeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
			
			// The bubble's outer container is as wide as one cell.
			likeOuterContainer.setLayoutParams(new FrameLayout.LayoutParams(peferredSize.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			
			View shadowLeft =(View) forLinWrapper.findViewById(R.id.shadow_left);
			shadowLeft.bringToFront();
		
			// The entity index is row times three plus the cell: row 2, cell 1 gives 7.
			final int itemPos = position * ROWS_PER_LIST + i;
		
			// Cells past the end of the list are not added, so the last row may hold fewer than
			// three.
			if(itemPos < flashbackList.size()) {
				final FlashbackEntity flashbackEntity = flashbackList.get(itemPos);
				imgContainer.setVisibility(View.VISIBLE);
				
				View.OnTouchListener eventTouchLike = new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
						itemClickedInList = itemPos;
						clickType = ClickType.LIKE_CLICK;
						// Returning false leaves the event to the list, so the list's item click
						// fires after the index and type have been recorded.
						return false;
					}
				};
				
				View.OnTouchListener eventTouchImg = new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent motionEvent) {
						clickType = ClickType.IMAGE_CLICK;
						itemClickedInList = itemPos;
						return false;
					}
				};
				
				likeView.setOnTouchListener(eventTouchLike);
				// The bubble stays non-clickable so that it does not consume the tap, and the
				// row's item click handles it instead.
				likeView.setClickable(false);
				
				// A touch anywhere outside the bubble marks an image click.
				belowLikeContainer.setOnTouchListener(eventTouchImg);
				
				flashbackLiked.setTypeface(oswaldBold);
				flashbackLiked.setVisibility(flashbackEntity.isUserLiked() ? View.VISIBLE : View.GONE);
				
				title.setVisibility(View.VISIBLE);
				
				likeCount.setTypeface(oswaldBold);
				likeCount.setText(String.valueOf(flashbackEntity.getFbLikes()));
				title.setTypeface(oswaldRegular);
				title.setText(flashbackEntity.getName());
				
				// The placeholder is shown when loading starts and stays on failure; a loaded
				// bitmap replaces it.
				imageLoader.loadImage(flashbackEntity.getImg(), peferredSize, new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(loadedImage != null) {
							flashbackImg.setImageBitmap(loadedImage);
							flashbackImg.invalidate();
						}
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						flashbackImg.setImageResource(R.drawable.ic_event_no_image);
						super.onLoadingFailed(imageUri, view, failReason);
					}
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						flashbackImg.setImageResource(R.drawable.ic_event_no_image);
						super.onLoadingStarted(imageUri, view);
					}
				});
				lw.addView(forLinWrapper);
			}
		}
		
		return lw;
	}

	public int getItemClickedInList() {
		return itemClickedInList;
	}

	public int getItemPositionInList(int positionInList) {
		// Maps an entity index to its list row by flooring index / 3 and clamping at 0: index 7
		// gives row 2.
		int itempos = (int) Math.floor( ((double) positionInList) / ((double) ROWS_PER_LIST) );
		if(itempos < 0) itempos = 0;
		return itempos;
	}
	
	void setListener(FlashbackMainAdapterListener listener) {
		this.mListener = listener;
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (FlashbackMainAdapter.this.mListener != null) {
				// Relies on the touch listener for this tap having run first, so the click goes to
				// the cell that was touched last.
				switch (clickType) {
				case IMAGE_CLICK:
					FlashbackMainAdapter.this.mListener.onItemClicked(itemClickedInList);
					break;
				case LIKE_CLICK:
					FlashbackMainAdapter.this.mListener.onLikeClicked(itemClickedInList);
					break;
				}
			}
		}
	};
	
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}


	public void setFlashbackList(ArrayList<FlashbackEntity> flashbackList) {
		this.flashbackList = flashbackList;
	}
	
	
}
