/*
 * Shows an event's photos and videos as a scrolling list of rows, each holding a fixed number of
 * square thumbnails sized to fit the screen width. The event comes from the constructor or, after
 * recreation, from the saved state bundle. buildGui then works out the column count and cell size
 * and passes them, with the photo and video lists, to the inner adapter. The adapter puts photos
 * and then videos into one list, turns each row into a run of consecutive indexes, loads
 * thumbnails asynchronously and opens the full-screen gallery at the tapped index. A scroll
 * position held by app is applied once on resume and then cleared.
 */
package lt.telnolor.daldatro.event;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.flashback.GalleryFullscreenFragment;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.daldatro.app.R;

public class EventGalleryFragment extends BaseFragment {

	/**
	 * Bundle key under which onSaveInstanceState stores the serialized event, so onActivityCreated
	 * can read it back when the fragment is recreated through the no-argument constructor.
	 */
	private static final String BUNDLE_EVENT_GALLERY_FRAGMENT_EVENT_INFO = "BUNDLE_EVENT_GALLERY_FRAGMENT_EVENT_INFO";
	
	private ImageView daldatroHeaderLogo;
	private TextView eventNameTextView;
	private EventGalleryAdapter mGalleryAdapter;
	private GridView galleryGridView;
	private ListView mListView;
	private Button shareButton;

	/**
	 * Event whose media and name are shown; buildGui and the adapter's click listener both read
	 * it.
	 */
	private EventInfoResponse eventInfo;
	
	/**
	 * Used when the framework recreates the fragment; eventInfo then stays null until
	 * onActivityCreated restores it from the saved state.
	 */
	public EventGalleryFragment(){
		
	}
	
	public EventGalleryFragment(EventInfoResponse eventInfo){
		super();
		this.eventInfo = eventInfo;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null event is written, so a bundle without the key leads onActivityCreated to
		// push the default fragment.
		if(eventInfo != null){
			outState.putSerializable(BUNDLE_EVENT_GALLERY_FRAGMENT_EVENT_INFO, eventInfo);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the field is refilled from the bundle; if it is still null there is
		// nothing to show, so the default fragment is pushed and the GUI is not built.
		if(savedInstanceState != null){
			if(eventInfo == null){
				eventInfo = (EventInfoResponse)savedInstanceState.getSerializable(BUNDLE_EVENT_GALLERY_FRAGMENT_EVENT_INFO);
			}
			if(eventInfo == null){
				pushDefaultFragment();
				return;
			}
		}
		buildGui();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_gallery_fragment, container, false);
	}
	
	@Override
	protected void buildGui() {
		super.buildGui();
		// The header logo, share button and title are looked up in the activity's view hierarchy,
		// not in this fragment's own view.
		daldatroHeaderLogo = (ImageView)getActivity().findViewById(R.id.daldatro_header_logo);
		shareButton = (Button)getActivity().findViewById(R.id.navigate_button_right);
		shareButton.setBackgroundResource(R.drawable.share_button);
		eventNameTextView = (TextView)getActivity().findViewById(R.id.event_title_text);
		TextView eventTextView = (TextView)getActivity().findViewById(R.id.event_title_text);
		eventTextView.bringToFront();
		
		double itemWidth = (double) this.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
		double itemMargin = (double) this.getResources().getDimensionPixelSize(R.dimen.gallery_item_padding);
		double screenWidth = (double) Utils.getScreenWidth(this.getActivity());

		// Columns are the whole number of item-plus-margin slots that fit across the screen, and
		// each cell takes an equal share of the width less one margin; a 1080 px screen with 300
		// px items and a 20 px margin gives floor(1080/320) = 3 columns and floor(1080/3) - 20 =
		// 340 px cells.
		double columnCount = Math.floor(screenWidth / (itemWidth + itemMargin));
		double itemSize = Math.floor(screenWidth / columnCount);
		itemSize = itemSize - itemMargin;

		mListView = (ListView) getActivity().findViewById(R.id.list_view);
		mGalleryAdapter = new EventGalleryAdapter(this.getActivity(), (int)columnCount,
				(int)itemSize, (int)itemMargin, eventInfo.getEvent().getFoto(), eventInfo.getEvent().getVideo());
		mListView.setAdapter(mGalleryAdapter);
		
		daldatroHeaderLogo.setVisibility(View.VISIBLE);
		eventNameTextView.setVisibility(View.VISIBLE);
		this.setBlackTitle(eventInfo.getEvent().getName());
	}
	
	@Override
	public void onResume() {
		// A position saved in app is applied once and then reset to -1, so later resumes leave the
		// list where it is; mListView is still null if buildGui never ran.
		if(app.getGalleryScrollPosition() != -1 && mListView != null){
			mListView.setSelection(app.getGalleryScrollPosition());
			app.setGalleryScrollPosition(-1);
		}
		super.onResume();
	}
	
	/**
	 * Adapter whose positions are rows, not media items: with columnCount c, row p shows the flat
	 * indexes p*c to p*c+c-1.
	 */
	public class EventGalleryAdapter extends BaseAdapter{

		/**
		 * These defaults are replaced by the constructor arguments.
		 */
		private int columnCount = 3;
		private ImageSize peferredSize;
		private int itemMargin = 10;
		private LayoutInflater inflater = null;
		private ArrayList<EventInfoResponse.Foto> photos;
		private ArrayList<EventInfoResponse.Video> videos;
		private ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Photos followed by videos in one list; its indexes are passed to the full-screen
		 * gallery, so each video's index is offset by the number of photos.
		 */
		private ArrayList<Object> mList;
		
		public EventGalleryAdapter(FragmentActivity activity, int columnCount,
				int itemSize, int itemMargin, ArrayList<EventInfoResponse.Foto> photos, ArrayList<EventInfoResponse.Video> videos) {
			this.columnCount = columnCount;
			this.photos = photos;
			this.videos = videos;

			mList = new ArrayList<Object>();
			if (photos != null) {
				mList.addAll(photos);
			}
			if (videos != null) {
				mList.addAll(videos);
			}
			
			inflater = LayoutInflater.from(activity);
			this.itemMargin = itemMargin;
			// Thumbnails are requested and laid out as itemSize by itemSize squares.
			peferredSize = new ImageSize(itemSize, itemSize);
		}

		@Override
		public int getCount() {
			if (mList != null) {
				// Row count, rounded up so a partial last row is included; 7 items in 3 columns
				// give ceil(7/3) = 3 rows, the last holding one item and two empty cells.
				return (int) Math.ceil((mList.size() * 1.0) / (columnCount * 1.0));
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {

			// Rebuilds the photos-then-videos order on every call and returns the element at
			// position in that flat order.
			ArrayList<Object> list = new ArrayList<Object>();
			if(photos != null){
				list.addAll(photos);
			}
			if(videos != null){
				list.addAll(videos);
			}
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and filled with columnCount cells added left
			// to right.
			View view = inflater.inflate(R.layout.test_list_item2, parent,
					false);
			LinearLayout container = ((LinearLayout) view
					.findViewById(R.id.container));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container
					.getLayoutParams();
			// The row gets a left margin and each cell a top and right margin of itemMargin, so
			// neighbouring cells are one margin apart.
			params.setMargins(this.itemMargin, 0, 0, 0);

			for (int i = 0; i < columnCount; ++i) {
				// Flat index of this cell; with 3 columns, row 2 covers indexes 6, 7 and 8.
				final int itemPos = columnCount * position + i;
				LinearLayout itemContainer = (LinearLayout) inflater.inflate(
						R.layout.gallery_gridview_item_dynamic, null);
				LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(
						peferredSize.getWidth(), peferredSize.getHeight());
				relParams.setMargins(0, this.itemMargin, this.itemMargin, 0);
				((RelativeLayout) itemContainer
						.findViewById(R.id.item_container))
						.setLayoutParams(relParams);
				// In a filled cell the delete button, spinner, upload-failed icon and overlay are
				// hidden, leaving only the thumbnail and, for videos, the video icon.
				if (mList.size() > itemPos) {
					itemContainer.setVisibility(View.VISIBLE);
					((Button) itemContainer.findViewById(R.id.delete_button))
							.setVisibility(View.GONE);
					((ImageView) itemContainer.findViewById(R.id.spinner))
							.setVisibility(View.GONE);
					((ImageView) itemContainer.findViewById(R.id.upload_failed))
							.setVisibility(View.GONE);
					ImageView videoIcon = (ImageView) itemContainer
							.findViewById(R.id.videoIcon);
					videoIcon.setVisibility(View.INVISIBLE);
					itemContainer.findViewById(R.id.overlay).setVisibility(
							View.GONE);
					final ImageView imageView = (ImageView) itemContainer
							.findViewById(R.id.image_view);
					// A tap opens the full-screen gallery over the whole flat list, starting at
					// this cell's index.
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pushFragment(new GalleryFullscreenFragment(mList, itemPos, eventInfo.getEvent().getName()), "flashTagGallery", true);
						}
					});
					if (mList.get(itemPos) instanceof EventInfoResponse.Foto) {

						videoIcon.setVisibility(View.INVISIBLE);
						// loadImage fetches asynchronously at the preferred size; the listener
						// sets the bitmap on this cell's ImageView only when one was produced, so
						// a failed load leaves the image empty.
						imageLoader.loadImage(((EventInfoResponse.Foto) mList
								.get(itemPos)).getFotoUrl(), peferredSize,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										if (loadedImage != null) {
											imageView
													.setImageBitmap(loadedImage);
										}
									}
								});
					} else if(mList.get(itemPos) instanceof EventInfoResponse.Video){
						// Videos show the video icon over their thumbnail, which is loaded the
						// same way as a photo.
						videoIcon.setVisibility(View.VISIBLE);
						imageLoader.loadImage(((EventInfoResponse.Video) mList
								.get(itemPos)).getThumbnailUrl(),
								peferredSize, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										if (loadedImage != null) {
											imageView
													.setImageBitmap(loadedImage);
										}
									}
								});
					}
				} else {
					// Cells past the end of mList become INVISIBLE rather than GONE, so they still
					// take their width and the cells before them keep their column positions.
					itemContainer.setVisibility(View.INVISIBLE);
				}

				container.addView(itemContainer);
			}
			return view;
		}
	}
}
