/*
 * Builds one swipeable promo page per event in the list that the callback returns, and sends taps
 * on each page back to that callback. instantiateItem inflates the page layout and fills in the
 * event's date, friend count, title and lowest price. It attaches press handlers to the "going",
 * "buy" and "more" images, which swap colours and pressed images while held and call the callback
 * when tapped. The promo image loads in the background through the shared ImageLoader. Because
 * getItemPosition always returns POSITION_NONE, every notifyDataSetChanged rebuilds every page
 * from the current data.
 */
package lt.telnolor.daldatro.main;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.IconPagerAdapter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import lt.telnolor.daldatro.general.OnTouchHandler;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.MainPagerListener;
import lt.telnolor.daldatro.models.PromoEventEntity;
import lt.telnolor.daldatro.ui.widgets.LocaleTextView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView.Type;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.FBManager;
import lt.daldatro.app.R;

public class MainPagerAdapter extends PagerAdapter implements IconPagerAdapter {
	
	private static final String TAG = MainPagerAdapter.class.getSimpleName();
	
	FragmentActivity activity;
	private MainPagerListener callback;
	private FBManager fbManager;
	private ImageLoader imageLoader;
	
	/**
	 * Keeps the activity for inflating layouts and reading colours, and the callback that supplies
	 * the event list and takes all click events.
	 */
	public MainPagerAdapter(final FragmentActivity activity, MainPagerListener callback, FBManager fbManager){
		this.activity = activity;
		this.callback = callback;
		imageLoader = ImageLoader.getInstance();
		this.fbManager = fbManager;
	}

	/**
	 * The size is read from the callback on every call, so the list must not change without a
	 * notifyDataSetChanged, or the pager and instantiateItem will disagree about positions.
	 */
	@Override
	public int getCount() {
		return callback.getData().size();
	}
	
	/**
	 * The key returned by instantiateItem is the page's root RelativeLayout itself, so a page
	 * matches its key only by identity.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == ((RelativeLayout) object);
	}
	
	/**
	 * Removes the same RelativeLayout that instantiateItem added and returned as the key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    ((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
	    LayoutInflater inflater = activity.getLayoutInflater();
	    // The entity is final so that the touch and click handlers below can read its ID and price
	    // when a tap happens later.
	    final PromoEventEntity entity = callback.getData().get(position);
	   
	    // Inflated without a parent, so it is not attached until the addView call at the end of
	    // this method.
	    final RelativeLayout promoView = (RelativeLayout) inflater.inflate(R.layout.promo_event_lw, null);
	    
	    LocaleTextView itemMonthVerbal = (LocaleTextView) promoView.findViewById(R.id.item_month_verbal);
		itemMonthVerbal.setTypeface(TFLoader.getOswaldBold());
		
		TextView itemMonthNumber = (TextView) promoView.findViewById(R.id.item_month_number);
		itemMonthNumber.setTypeface(TFLoader.getNovecentowideBold());
	    
	    // Shows the day of the month and a localized month name taken from the event's earliest
	    // start time.
	    try {
	    	Date eventDate = Utils.getDateFromString(entity.getMinStartTime());
			Calendar eventCalendar = Calendar.getInstance();
			eventCalendar.setTime(eventDate);
			// Calendar.MONTH counts from zero, so March gives 2, which is used directly as the
			// index into the month_verbal array.
			int month = eventCalendar.get(Calendar.MONTH);
			int day = eventCalendar.get(Calendar.DAY_OF_MONTH);
			
			itemMonthVerbal.setLocaleTextInArray(R.array.month_verbal, month);
			itemMonthNumber.setText(String.valueOf(day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
		FrameLayout goingContainer = (FrameLayout) promoView.findViewById(R.id.going_container);
		// INVISIBLE rather than GONE keeps the space of the friends block, so pages line up
		// whether the count is zero or not.
		if(entity.getFBCount() > 0){
			goingContainer.setVisibility(FrameLayout.VISIBLE);
		} else {
			goingContainer.setVisibility(FrameLayout.INVISIBLE);
		}
		final ImageView goingImg = (ImageView) promoView.findViewById(R.id.going_img);
		final TextView itemGoingConst = (TextView) promoView.findViewById(R.id.item_const_going);
		itemGoingConst.setTypeface(TFLoader.getOswaldRegular());
		final TextView itemGoingCount = (TextView) promoView.findViewById(R.id.item_const_going_count);
		itemGoingCount.setTypeface(TFLoader.getOswaldBold());
		itemGoingCount.setText(String.valueOf(entity.getFBCount()));
		final TextView itemGoingFriends = (TextView) promoView.findViewById(R.id.item_const_going_friends);
		itemGoingFriends.setTypeface(TFLoader.getOswaldRegular());
		// Puts the localized friends word, upper-cased, after a fixed prefix string.
		itemGoingFriends.setText(Utils.getString(activity, R.string.main_promo_friends) + 
								 Utils.getLocalizedFriendString(activity, entity.getFBCount()).toUpperCase());
		final TextView itemTitle = (TextView) promoView.findViewById(R.id.item_title);
		itemTitle.setTypeface(TFLoader.getOswaldRegular());
		itemTitle.setText(entity.getName().toUpperCase());
		// While the "going" image is held, downAction turns its three labels white and shows the
		// pressed image; upAction puts back the black and blue resting colours.
		goingImg.setOnTouchListener(new OnTouchHandler(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return super.onTouch(v, event);
			}
			
			@Override
			public void downAction() {
				super.downAction();
				itemGoingConst.setTextColor(activity.getResources().getColor(R.color.going_white));
				itemGoingCount.setTextColor(activity.getResources().getColor(R.color.going_white));
				itemGoingFriends.setTextColor(activity.getResources().getColor(R.color.going_white));
				goingImg.setImageResource(R.drawable.eina_pressed);
			}
			
			@Override
			public void upAction() {
				super.upAction();
				itemGoingConst.setTextColor(activity.getResources().getColor(R.color.going_black));
				itemGoingCount.setTextColor(activity.getResources().getColor(R.color.going_blue));
				itemGoingFriends.setTextColor(activity.getResources().getColor(R.color.going_black));
				goingImg.setImageResource(R.drawable.eina);
			}
			
			@Override
			public void pressedAction() {
				callback.onFriendsClicked(entity.getEventID());
			}
		});
		
		LinearLayout buyContainer = (LinearLayout) promoView.findViewById(R.id.buy_container);
		final MultiCurrencyTextView itemPrice = (MultiCurrencyTextView) promoView.findViewById(R.id.item_price);
		itemPrice.setPrice(entity.getMinPrice());
		itemPrice.setTypeface(Type.PRIMARY, TFLoader.getOswaldBold());
		itemPrice.setTypeface(Type.SECONDARY, TFLoader.getOswaldBold());
		itemPrice.setTextColor(Type.PRIMARY, activity.getResources().getColor(R.color.buy_red));
		itemPrice.setTextColor(Type.SECONDARY, activity.getResources().getColor(R.color.buy_secondary));
		itemPrice.setTextSize(Type.SECONDARY, 8);
		final TextView itemPriceConst = (TextView) promoView.findViewById(R.id.item_price_const);
		itemPriceConst.setTypeface(TFLoader.getOswaldLight());
		final TextView itemBuyConst = (TextView) promoView.findViewById(R.id.item_buy_const);
		itemBuyConst.setTypeface(TFLoader.getOswaldRegular());
		final ImageView buyImg = (ImageView) promoView.findViewById(R.id.buy_img);
		buyImg.setOnTouchListener(new OnTouchHandler(){
			@Override
			public void pressedAction() {
				super.pressedAction();
				// A lowest price that parses above zero, such as "12.50", opens buying; a price of
				// "0" opens the event details instead.
				if(Utils.parseFromStringToFloat(entity.getMinPrice()) > 0){
					callback.onBuyClicked(entity.getEventID());
				} else {
					callback.onEventClicked(entity.getEventID());
				}
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return super.onTouch(v, event);
			}
			
			@Override
			public void downAction() {
				super.downAction();
				itemPriceConst.setTextColor(activity.getResources().getColor(R.color.going_white));
				itemPrice.setTextColor(Type.PRIMARY, activity.getResources().getColor(R.color.going_white));
				itemPrice.setTextColor(Type.SECONDARY, activity.getResources().getColor(R.color.going_white));
				itemBuyConst.setTextColor(activity.getResources().getColor(R.color.going_white));
				buyImg.setImageResource(R.drawable.pirkti_bilietus_pressed);
			}
			
			@Override
			public void upAction() {
				super.upAction();
				// These resting colours must match the ones set on the price views above, or
				// releasing the button would change how the page looks before it was pressed.
				itemPriceConst.setTextColor(activity.getResources().getColor(R.color.buy_red));
				itemPrice.setTextColor(Type.PRIMARY, activity.getResources().getColor(R.color.buy_red));
				itemPrice.setTextColor(Type.SECONDARY, activity.getResources().getColor(R.color.buy_secondary));
				itemBuyConst.setTextColor(activity.getResources().getColor(R.color.going_black));
				buyImg.setImageResource(R.drawable.pirkti_bilietus);
			}
		});
		
		final ImageView moreImg = (ImageView) promoView.findViewById(R.id.more_img);
		final TextView moreText = (TextView) promoView.findViewById(R.id.more_text);
		moreText.setTypeface(TFLoader.getOswaldBold());
		// The "more" button works the other way round: its text turns black while pressed and goes
		// back to white on release. A tap opens the event details.
		moreImg.setOnTouchListener(new OnTouchHandler(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return super.onTouch(v, event);
			}
			
			@Override
			public void downAction() {
				super.downAction();
				moreImg.setImageResource(R.drawable.placiau_pressed);
				moreText.setTextColor(activity.getResources().getColor(R.color.going_black));
			}
			
			@Override
			public void upAction() {
				super.upAction();
				moreImg.setImageResource(R.drawable.placiau);
				moreText.setTextColor(activity.getResources().getColor(R.color.going_white));
			}
			
			@Override
			public void pressedAction() {
				callback.onEventClicked(entity.getEventID());
			}
		});
		
		// A tap anywhere else on the page also opens the event details.
		promoView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				callback.onEventClicked(entity.getEventID());
			}
		});
		
		final ImageView promoImg = (ImageView) promoView.findViewById(R.id.promo_img);
		// The placeholder is shown when loading starts and again if it fails, so a page never
		// shows an empty image or the bitmap from a recycled page.
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        if(loadedImage != null) {
		        	promoImg.setImageBitmap(loadedImage);
		        }
		    }
		    
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
		    	super.onLoadingStarted(imageUri, view);
		    	promoImg.setImageResource(R.drawable.ic_event_no_image);
		    }
		    
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    	super.onLoadingFailed(imageUri, view, failReason);
		    	promoImg.setImageResource(R.drawable.ic_event_no_image);
		    }
		};
		// loadImage does not bind to a view, so the bitmap reaches promoImg only through the
		// listener above.
		imageLoader.loadImage(entity.getImg(), listener);
		Log.d(TAG, "load image: " + entity.getImg());
		((ViewPager) container).addView(promoView, 0);
	    
	    // The view that was just added to the pager is also the key object that isViewFromObject
	    // and destroyItem receive.
	    return promoView;
	}
	
	/**
	 * Every page uses the same two indicator icons, active and inactive, whatever its index.
	 */
	@Override
	public int getActiveIconResId(int index) {
		return R.drawable.puslapiavimas_active;
	}
	
	@Override
	public int getIconResId(int index) {
		return R.drawable.puslapiavimas;
	}
	
	/**
	 * POSITION_NONE marks every existing page as stale, so the pager destroys and re-creates all
	 * of them on each data change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
