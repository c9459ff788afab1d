/*
 * Shows one event and its shows: price, date, title, friends going, discounts, gallery and info
 * links, a share popup and the buy, reserve or box-office actions. displayEvent loads an
 * EventModel and, once its entity arrives with an event, pushes a new fragment holding that model.
 * loadContentView takes the EventInfoResponse from the model or from saved state, and
 * onActivityCreated then builds the GUI. buildGui looks views up through the activity and calls
 * loadEventInfo, which wires the listeners and calls setShowData for the selected show;
 * setShowData fills the per-show fields and ends in statusOperations. currentShowPosition is the
 * shared index into the event's show list that the buy, reserve, discount, friends and email-share
 * actions read.
 */
package lt.telnolor.daldatro.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lt.telnolor.daldatro.buy_tickets.PurchaseShowSearchFragment;
import lt.telnolor.daldatro.data.DataForPurchase;
import lt.telnolor.daldatro.data.EventInfoResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.OnTouchHandler;
import lt.telnolor.daldatro.general.PagerContainer;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.ui.widgets.DaldatroSharePopup;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.FBManager;
import lt.telnolor.tiketaapp.fragment.event.event.EventDiscountFragment;
import lt.telnolor.tiketaapp.fragment.event.event.EventFriendsFragment;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.model.event.EventModel;
import lt.daldatro.app.R;

/**
 * Also listens to the share popup, turning its email and Facebook clicks into shares of the
 * current show or event.
 */
public class EventFragment extends SimpleBaseFragment implements DaldatroSharePopup.OnShareClickListener {

    private static final String TAG = EventFragment.class.getSimpleName();
    /**
     * Bundle keys under which the model, the event response and the discount list are saved and
     * read back.
     */
    private static final String BUNDLE_EVENT_FRAGMENT_MODEL = "BUNDLE_EVENT_FRAGMENT_MODEL";
    private static final String BUNDLE_EVENT_FRAGMENT_EVENT = "BUNDLE_EVENT_FRAGMENT_EVENT";
    private static final String BUNDLE_EVENT_FRAGMENT_DISCOUNTS = "BUNDLE_EVENT_FRAGMENT_DISCOUNTS";

    private LinearLayout buyReserveLayout;
    private LinearLayout buyReserveButtonsLayout;
    private LinearLayout boxOfficeButtonLayout;
    private LinearLayout statusLayout;
    private LinearLayout showsBackground;

    private Button reserveButton;
    private Button buyButton;
    private Button shareButton;
    private Button boxOfficeButton;

    private FrameLayout mainGoingLL;

    private ViewPager showPager;
    private PagerContainer pagerContainer;
    private CustomGradientButton eventInfoText;
    private TextView eventInfoTextDisabled;
    private TextView eventDiscountsDisabledText;
    private TextView eventDiscountsText;
    private CustomGradientButton eventGalleryText;
    private TextView eventGalleryDisabledText;
    private TextView statusTextView;
    private TextView dateTextView;
    private TextView eventNameTextView;
    private TextView itemConstGoing, itemConstGoingCount, itemConstGoingFriends;

    private ImageView goingImg;
    private ImageView eventPhotoImageView;

    private MultiCurrencyTextView priceTextView;

    /**
     * The loaded response that every view is filled from; on first creation it comes from mModel,
     * after re-creation from saved state.
     */
    private EventInfoResponse event;
    private EventModel mModel;
    /**
     * Discount list last shown by the discounts button or restored from saved state.
     */
    private ArrayList<EventInfoResponse.ShowInfo.Discount> mDiscounts;

    /**
     * Index into event.getShow() of the show on screen; it starts at the first show and is
     * reassigned only in setShowData.
     */
    private int currentShowPosition = 0;
    /**
     * Content view kept across view re-creation so the layout is inflated only once per fragment
     * instance.
     */
    private View mOldView;
    private RelativeLayout mainLayout;
    /**
     * Share popup, created anew each time it opens and closed on a second click or on pause.
     */
    private DaldatroSharePopup daldatroSharePopup;

    public static String getTrackedViewName() {
        return "event";
    }

    /**
     * Starts loading the event with the given id; the parent receives loading-state and failure
     * callbacks, and the new fragment is pushed only from the observer once the entity is set.
     */
    public static void displayEvent(final BaseFragment parent, final String eventId) {
        EventModel model = new EventModel();
        model.setEventId(eventId);
        model.setEntityObserver(new BaseEntityModel.EntityObserver() {
            @Override
            public void onEntitySet(BaseEntityModel entity) {
                EventFragment fragment = new EventFragment();
                EventModel model = (EventModel) entity;

                fragment.setModel(model);

                // A response without an event pushes nothing, so the user stays on the parent
                // fragment.
                if (model.getEntity().getEvent() != null)
                    parent.pushFragment(fragment, "eventTag", true);
            }
        });
        model.setLoadingStateListener(parent);
        model.setFailureObserver(parent);
        // Loading starts only after the observers are registered, so the result and any failure
        // reach them.
        model.load();
    }

    /**
     * Must be called before the view is created, because loadContentView reads the event from this
     * model.
     */
    public void setModel(EventModel model) {
        mModel = model;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Facebook manager is created here and used later by onFbShareClick.
        fbManager = new FBManager(EventFragment.this);
        buildGui();
        MainActivity activity = ((MainActivity)getActivity());
        if (activity == null)
            return;
        // Runs after buildGui, so a show selected while the views were filled is cleared;
        // setShowData and the buy and reserve clicks set it again.
        activity.setSelectedShow("");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are stored, so a missing model or event reads back as null and
        // makes loadContentView fall back to the default fragment.
        if (mModel != null)
            outState.putSerializable(BUNDLE_EVENT_FRAGMENT_MODEL, mModel);
        if (event != null)
            outState.putSerializable(BUNDLE_EVENT_FRAGMENT_EVENT, event);
        if (mDiscounts != null)
            outState.putSerializable(BUNDLE_EVENT_FRAGMENT_DISCOUNTS, mDiscounts);
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On re-creation the kept view is detached from its old parent first, because Android
        // refuses to add a view that already has one.
        if (mOldView == null)
            mOldView = inflater.inflate(R.layout.event_fragment, container, false);
        else {
            if (mOldView.getParent() != null)
                ((ViewGroup)mOldView.getParent()).removeView(mOldView);
        }

        if (mModel != null)
            event = mModel.getEntity();

        // Saved state, when present, replaces what the model gave, including the model itself.
        if (savedInstanceState != null) {
            mModel = (EventModel) savedInstanceState.getSerializable(BUNDLE_EVENT_FRAGMENT_MODEL);
            event = (EventInfoResponse) savedInstanceState.getSerializable(BUNDLE_EVENT_FRAGMENT_EVENT);
            mDiscounts = (ArrayList<EventInfoResponse.ShowInfo.Discount>) savedInstanceState.getSerializable(BUNDLE_EVENT_FRAGMENT_DISCOUNTS);

            if (event == null || mModel == null) {
                pushDefaultFragment();
            }
        }

        return mOldView;
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        int height;
        showDefaultFooter();

        // The photo height comes from availableScreenHeight, called with a larger argument when
        // the banner is shown than when it is hidden.
        if (bannerFits()) {
            Log.d(TAG, "banner fits");
            showBanner();
            height = availableScreenHeight(329);
        } else {
            hideBanner();
            height = availableScreenHeight(267);
        }

        FragmentActivity context = getActivity();
        // Every view below is found through the activity, so without one nothing can be set up.
        if (context == null)
            return;
        mainLayout = context.findViewById(R.id.mainLayout);
        mainGoingLL = context.findViewById(R.id.going_main_ll);
        eventPhotoImageView = context.findViewById(R.id.eventPhotoImageView);

        // The photo fills the width and takes the height computed above.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        eventPhotoImageView.setLayoutParams(layoutParams);

        goingImg = context.findViewById(R.id.going_img);
        ImageView headerLogo = context.findViewById(R.id.daldatro_header_logo);
        shareButton = context.findViewById(R.id.navigate_button_right);
        reserveButton = context.findViewById(R.id.reserveButton);
        buyButton = context.findViewById(R.id.buyButton);
        // The navigation bar's right button is reused as the share button with its own background.
        shareButton.setBackgroundResource(R.drawable.share_button);

        eventInfoText = context.findViewById(R.id.event_info_button);
        eventInfoTextDisabled = context.findViewById(R.id.event_info_button_disabled);

        eventDiscountsDisabledText = context.findViewById(R.id.event_discounts_button_disabled);
        // The disabled discounts label is never enabled; setShowData switches between it and the
        // active button.
        eventDiscountsDisabledText.setEnabled(false);
        eventDiscountsText = context.findViewById(R.id.event_discounts_button);
        eventGalleryText = context.findViewById(R.id.event_gallery_button);
        eventGalleryDisabledText = context.findViewById(R.id.event_gallery_disabled_button);
        TextView eventCommentsText = context.findViewById(R.id.event_comments_button);

        priceTextView = context.findViewById(R.id.priceTextView);
        dateTextView = context.findViewById(R.id.dateTextView);

        TextView priceTextViewPrefix = context.findViewById(R.id.priceTextViewPrefix);

        showsBackground = context.findViewById(R.id.showsBackground);

        pagerContainer = context.findViewById(R.id.pagerContainer);
        // The pager container gets this fragment as its parent, and the background strip behind
        // the pager takes the pager's height.
        pagerContainer.setParentFragment(this);
        showPager = pagerContainer.getViewPager();
        showsBackground.getLayoutParams().height = showPager.getLayoutParams().height;

        buyReserveLayout = context.findViewById(R.id.buyReserveLayout);
        buyReserveButtonsLayout = context.findViewById(R.id.buyReserveButtonsLayout);

        statusLayout = context.findViewById(R.id.statusLayout);
        boxOfficeButtonLayout = context.findViewById(R.id.boxOfficeButtonLayout);
        boxOfficeButton = context.findViewById(R.id.boxOfficeButton);
        statusTextView = context.findViewById(R.id.statusTextView);

        headerLogo.setVisibility(View.VISIBLE);

        eventInfoText.setTypeface(TFLoader.getNovecentowideDemiBold());
        eventInfoTextDisabled.setTypeface(TFLoader.getNovecentowideDemiBold());
        eventDiscountsText.setTypeface(TFLoader.getNovecentowideDemiBold());
        eventDiscountsDisabledText.setTypeface(TFLoader.getNovecentowideDemiBold());
        eventGalleryText.setTypeface(TFLoader.getNovecentowideDemiBold());
        eventCommentsText.setTypeface(TFLoader.getNovecentowideDemiBold());
        eventGalleryDisabledText.setTypeface(TFLoader.getNovecentowideDemiBold());

        reserveButton.setTypeface(oswaldLight);
        buyButton.setTypeface(oswaldRegular);
        boxOfficeButton.setTypeface(oswaldRegular);

        eventNameTextView = context.findViewById(R.id.event_title_text);
        dateTextView.setTypeface(oswaldRegular);
        priceTextViewPrefix.setTypeface(oswaldLight);

        // The price view has primary and secondary parts, each given its own typeface and colour.
        priceTextView.setTypeface(MultiCurrencyTextView.Type.PRIMARY, oswaldBold);
        priceTextView.setTypeface(MultiCurrencyTextView.Type.SECONDARY, oswaldBold);

        priceTextView.setTextColor(MultiCurrencyTextView.Type.PRIMARY, getResources().getColor(R.color.going_white));
        priceTextView.setTextColor(MultiCurrencyTextView.Type.SECONDARY, getResources().getColor(R.color.black));

        statusTextView.setTypeface(oswaldRegular);

        itemConstGoing = context.findViewById(R.id.item_const_going);
        itemConstGoing.setTypeface(oswaldRegular);
        itemConstGoingCount = context.findViewById(R.id.item_const_going_count);
        itemConstGoingCount.setTypeface(oswaldBold);
        itemConstGoingFriends = context.findViewById(R.id.item_const_going_friends);
        itemConstGoingFriends.setTypeface(oswaldRegular);

        // Pressing the friends picture switches the texts to white and the picture to its pressed
        // image; release restores them, and a completed press opens the friends list.
        goingImg.setOnTouchListener(new OnTouchHandler() {
            @Override
            public void pressedAction() {
                super.pressedAction();

                // The friends list is for the show currently selected in the pager.
                EventFriendsFragment.displayShowFriends(EventFragment.this, event.getShow().get(currentShowPosition).getSID());
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return super.onTouch(view, event);
            }

            @Override
            public void downAction() {
                super.downAction();

                itemConstGoing.setTextColor(getActivity().getResources().getColor(R.color.going_white));
                itemConstGoingCount.setTextColor(getActivity().getResources().getColor(R.color.going_white));
                itemConstGoingFriends.setTextColor(getActivity().getResources().getColor(R.color.going_white));
                goingImg.setImageResource(R.drawable.eina_draugai_pressed);
            }

            @Override
            public void upAction() {
                super.upAction();

                itemConstGoing.setTextColor(getActivity().getResources().getColor(R.color.going_black));
                itemConstGoingCount.setTextColor(getActivity().getResources().getColor(R.color.going_blue));;
                itemConstGoingFriends.setTextColor(getActivity().getResources().getColor(R.color.going_black));;
                goingImg.setImageResource(R.drawable.eina_draugai);
            }
        });

        // The views are filled only when a response with an event is present; otherwise they stay
        // as inflated.
        if (event != null && event.getEvent() != null) {
            loadEventInfo();
        }

        // Opens a fixed box-office web page through an ACTION_VIEW intent.
        boxOfficeButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.boxoffice.example/kasos"));
            startActivity(intent);
        });
    }

    /**
     * Fills the screen from event and wires the click handlers; the caller must ensure event and
     * event.getEvent() are not null.
     */
    private void loadEventInfo() {
        // The gallery is disabled only when the event has neither photos nor video.
        if (event.getEvent().getFoto() == null && event.getEvent().getVideo() == null) {
            eventGalleryText.setVisibility(View.GONE);
            eventGalleryDisabledText.setVisibility(View.VISIBLE);
        } else {
            eventGalleryText.setVisibility(View.VISIBLE);
            eventGalleryDisabledText.setVisibility(View.GONE);
        }
        app.getGaInfo().trackEvent(event.getEvent().getName());

        // The image loads asynchronously; only a non-null bitmap replaces the photo, so a failed
        // load leaves it unchanged.
        ImageLoader.getInstance().loadImage(event.getEvent().getImg(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    eventPhotoImageView.setImageBitmap(loadedImage);
                    eventPhotoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        });

        eventPhotoImageView.setVisibility(View.VISIBLE);

        eventNameTextView.setVisibility(View.VISIBLE);
        setBlackTitle(event.getEvent().getName(),eventNameTextView);
        // With a show list the per-show views and actions are set up; without one the else branch
        // hides them and shows the disabled variants.
        if (event.getShow() != null) {

            // An empty list skips setShowData, leaving price, date and status as inflated.
            if (event.getShow().size() > 0)
                setShowData(currentShowPosition);

            // The pager appears only for two or more shows; the offscreen limit equals the page
            // count, so every page stays built.
            if (event.getShow().size() > 1) {
                EventShowViewPagerAdapter adapter = new EventShowViewPagerAdapter(getActivity(), event.getShow(), showPager);
                showPager.setAdapter(adapter);
                showPager.setOffscreenPageLimit(adapter.getCount());
                showPager.setClipChildren(false);

                pagerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                pagerContainer.setVisibility(View.VISIBLE);
                showsBackground.setVisibility(View.VISIBLE);
                showPager.setCurrentItem(currentShowPosition);
            }

            // Effectively final copy captured by the lambdas: pushed fragments get the response
            // present now, while handlers that read the field see whatever it holds at click time.
            EventInfoResponse tempEvent = event;
            eventInfoText.setOnClickListener(v -> pushFragment(new EventInfoFragment(tempEvent), "eventInfoTag", true));
            eventGalleryText.setOnClickListener(v -> pushFragment(new EventGalleryFragment(tempEvent), "eventGalleryTag", true));

            // Buy and reserve both record the current show on the activity first and differ only
            // in the boolean passed to DataForPurchase, false for buy and true for reserve.
            buyButton.setOnClickListener(v -> {
                ((MainActivity)getActivity()).setSelectedShow(event.getShow().get(currentShowPosition).getSID());
                pushFragment(new PurchaseShowSearchFragment(new DataForPurchase(tempEvent, false)), "buyTickets1TAG", true);
            });

            reserveButton.setOnClickListener(v -> {
                if (event != null && event.getShow() != null && event.getShow().get(currentShowPosition) != null) {
                    ((MainActivity)getActivity()).setSelectedShow(event.getShow().get(currentShowPosition).getSID());
                    pushFragment(new PurchaseShowSearchFragment(new DataForPurchase(tempEvent, true)), "buyTickets1TAG", true);
                }
            });

            eventDiscountsText.setEnabled(true);
            // The list is pushed only when it is non-null; the title falls back to an empty string
            // when no event is set.
            eventDiscountsText.setOnClickListener(v -> {
                // Discounts are taken from the show selected at the time of each click; a list
                // restored from saved state is used only when no event is set.
                if (event != null)
                    mDiscounts = event.getShow().get(currentShowPosition).getDiscounts();

                if (mDiscounts != null) {
                    EventDiscountFragment fragment = new EventDiscountFragment();
                    fragment.setEventTitle(event != null ? event.getEvent().getName() : "");
                    fragment.setDiscounts(mDiscounts);
                    pushFragment(fragment, "TAG_EVENT_DISCOUNT", true);
                }
            });


            // TextUtils.isEmpty is true for null or an empty URL, which hides sharing; otherwise
            // each click opens the popup or closes it if it is already showing.
            if (TextUtils.isEmpty(event.getEvent().getEventUrl()))
            {
                shareButton.setVisibility(View.GONE);
            }
            else
            {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(v -> {
                    if (daldatroSharePopup != null && daldatroSharePopup.isShowing())
                    {
                        daldatroSharePopup.close();
                    }
                    else
                    {
                        createSearchDropDown();
                    }
                });
            }


        } else {
            // No show list: the pager, friends row, buying, sharing, info and discounts are hidden
            // or switched to their disabled variants.
            showPager.setVisibility(View.GONE);
            mainGoingLL.setVisibility(View.GONE);
            eventDiscountsDisabledText.setVisibility(View.VISIBLE);
            eventDiscountsText.setVisibility(View.GONE);
            eventGalleryText.setVisibility(View.GONE);
            eventGalleryDisabledText.setVisibility(View.VISIBLE);
            buyReserveLayout.setVisibility(View.GONE);
            buyReserveButtonsLayout.setVisibility(View.GONE);
            boxOfficeButtonLayout.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            eventInfoText.setVisibility(View.GONE);
            eventInfoTextDisabled.setVisibility(View.VISIBLE);
        }

        // The main layout is revealed only after its content is filled.
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and shows the share popup under the header; it returns without showing when the
     * activity or root view is gone.
     */
    public void createSearchDropDown() {
        daldatroSharePopup = new DaldatroSharePopup(getActivity(), this);

        FragmentActivity context = getActivity();
        if (context == null)
            return;
        // Converts 70 dp and 16 dp to pixels: at density 2.0 that is a 140 px offset from the top
        // and 32 px taken off the width, so a 1080 px wide root view gives a 1048 px popup.
        float density = context.getResources().getDisplayMetrics().density;
        int verticalBottomPadding = (int) (density * 70);
        int horizontalPadding = (int) (density * 16);

        View rootView = getView();
        if (rootView == null)
            return;
        int width = rootView.getWidth();
        int popupWidth = width - horizontalPadding;

        // The popup is centred horizontally at the top, anchored to the share button's window and
        // lowered by the offset.
        daldatroSharePopup.createSharePopup(popupWidth)
                .showAtLocation(shareButton, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, verticalBottomPadding);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause keeps the popup from outliving the fragment's time on screen.
        if (daldatroSharePopup != null && daldatroSharePopup.isShowing()) {
            daldatroSharePopup.close();
        }
    }

    @Override
    public void onEmailShareClick() {
        // Email share is tied to the current show's SID, while the Facebook share below uses the
        // event name and URL.
        shareEventOnEmail(event.getShow().get(currentShowPosition).getSID(), "1");
    }

    @Override
    public void onFbShareClick() {
        fbManager.share(event.getEvent().getName(), event.getEvent().getEventUrl(), null);
    }

    /**
     * Makes position the current show and refreshes everything that depends on it; position must
     * be a valid index into the show list.
     */
    public void setShowData(int position) {
        currentShowPosition = position;
        ((MainActivity)getActivity()).setSelectedShow(event.getShow().get(currentShowPosition).getSID());
        // The price shown is the show's minimum price.
        priceTextView.setPrice(event.getShow().get(position).getMinPrice());

        // The friends row appears only when the count is above zero; its text is the promo prefix
        // followed by the localized, upper-cased friend word for that count.
        if (event.getShow().get(position).getFBCount() > 0) {
            itemConstGoingCount.setText(String.valueOf(event.getShow().get(position).getFBCount()));
            itemConstGoingFriends.setText(Utils.getString(getActivity(), R.string.main_promo_friends) +
                    Utils.getLocalizedFriendString(getActivity(), event.getShow().get(position).getFBCount()).toUpperCase());
            mainGoingLL.setVisibility(View.VISIBLE);
        } else
            mainGoingLL.setVisibility(View.GONE);


        // A null or empty discount list shows the disabled label instead of the button.
        if (event.getShow().get(position).getDiscounts() == null || event.getShow().get(position).getDiscounts().size() <= 0) {
            eventDiscountsDisabledText.setVisibility(View.VISIBLE);
            eventDiscountsText.setVisibility(View.GONE);
        } else {
            eventDiscountsDisabledText.setVisibility(View.GONE);
            eventDiscountsText.setVisibility(View.VISIBLE);
        }
        try {
            // Calendar.MONTH is zero-based, so it indexes the month array directly: a start of 14
            // March at 19:30 gives month 2 and day 14, so the text reads months[2] + " 14 D.
            // 19:30".
            String[] months = getActivity().getResources().getStringArray(R.array.month_verbal);
            Date date = Utils.getDateFromString(event.getShow().get(position).getStartTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            String dateString = months[month] + " " + String.valueOf(day);
            String timeString = new SimpleDateFormat("HH:mm").format(date);
            dateTextView.setText(dateString + " D. " + timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Title and status are updated last, from the same show.
        setBlackTitle(getEventName(position),eventNameTextView);
        // The status must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        statusOperations(Integer.parseInt(event.getShow().get(position).getStatus()));
    }

    /**
     * Joins the event and show names unless the show name is null or equal to the event name; for
     * example "Concert" and "Encore" give "Concert Encore", while "Concert" and "Concert" give
     * "Concert".
     */
    public String getEventName(int position) {
        String eventName;
        if (event.getShow().get(position).getShowName() == null || event.getEvent().getName().equals(event.getShow().get(position).getShowName()))
            eventName = event.getEvent().getName();
        else
            eventName = event.getEvent().getName() + " " + event.getShow().get(position).getShowName();

        return eventName;
    }

    /**
     * Codes 0, 2, 4 and 5 show the buy and reserve buttons with the upper-cased label on the buy
     * button; 1, 3 and 6 show only the status label; 7 shows the status label with the box-office
     * button; any other code leaves visibility unchanged.
     */
    private void statusOperations(int statusValue) {
        if (statusValue == 0 || statusValue == 2 || statusValue == 4 || statusValue == 5) {
            buyReserveLayout.setVisibility(View.VISIBLE);
            buyReserveButtonsLayout.setVisibility(View.VISIBLE);
            boxOfficeButtonLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            buyButton.setText(event.getShow().get(currentShowPosition).getStatusLabel().toUpperCase());
        } else if (statusValue == 1 || statusValue == 3 || statusValue == 6) {
            buyReserveLayout.setVisibility(View.GONE);
            buyReserveButtonsLayout.setVisibility(View.GONE);
            boxOfficeButtonLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusTextView.setText(event.getShow().get(currentShowPosition).getStatusLabel().toUpperCase());
        } else if (statusValue == 7) {
            buyReserveLayout.setVisibility(View.GONE);
            buyReserveButtonsLayout.setVisibility(View.GONE);
            boxOfficeButtonLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusTextView.setText(event.getShow().get(currentShowPosition).getStatusLabel().toUpperCase());
        }
    }

    @Override
    public void dialogCanceled() {

    }

    /**
     * Confirming opens login through pushFragment; cancelling does nothing.
     */
    @Override
    public void dialogConfirmed() {
        ((MainActivity)getActivity()).pushFragment(new LoginFragment(), "loginTag", true);
    }

}
