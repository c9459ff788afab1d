/*
 * Abstract fragment base that wraps a subclass's content inside a shared layout with a top header,
 * a content area, a tiled footer strip, a clickable banner image and a footer container for extra
 * views. onCreate reads the inner-fragment flag and screen ratio. onCreateView inflates the base
 * layout, binds the shared views through setupLayout, then asks the subclass for content through
 * loadContentView. showBanner registers a listener with the banner service, requests a banner,
 * reserves footer space and records progress in mBannerState. A banner click opens the event or
 * link of the Banner stored as the view's tag, and the loading callbacks show and dismiss the
 * progress spinner.
 */
package lt.telnolor.daldatro.general;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.tiketaapp.model.banner.BannerResponse;
import lt.telnolor.tiketaapp.model.banner.BannerService;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.daldatro.app.R;

public abstract class SimpleBaseFragment extends BaseFragment implements
        LoadingStateListener {
    /**
     * Footer height in dp that showBanner reserves through showFooter while the banner loads.
     */
    public static final int BANNER_HEIGHT_DP = 73;
    /**
     * Compared in dp: availableScreenHeight converts it to pixels before subtracting it from the
     * pixel screen height.
     */
    public static final int MIN_SCREEN_HEIGHT_FOR_BANNER = 533;
    /**
     * Boolean argument key read in onCreate; when true, setupLayout hides the top header.
     */
    public static final String ARGUMENT_INNER_FRAGMENT = "ARGUMENT_INNER_FRAGMENT";

    protected View mTopView;
    protected ViewGroup mContentView;
    private ViewGroup mRootView;
    protected View mFooterView;
    /**
     * Screen width divided by height, computed once in onCreate; a 1080x1920 screen gives 0.5625.
     */
    protected float mScreenRatio;
    /**
     * When true and a root view already exists, onCreateView hands back that same view instead of
     * inflating a new one.
     */
    protected boolean mReuseRootView;
    /**
     * Subclasses set this when loadContentView already adds its view to the root; otherwise
     * onCreateView adds the returned view into mContentView.
     */
    protected boolean mContentViewAttachedToRoot;

    protected ImageView mBannerView;
    /**
     * Changed only by showBanner and its loading callbacks.
     */
    protected BannerState mBannerState = BannerState.HIDDEN;
    private static final int DEFAULT_BANNER_ID = 4;
    private static final String TAG = SimpleBaseFragment.class.getSimpleName();
    private LinearLayout mFooterContainer;

    private boolean mInnerFragment;

    /**
     * Receives the root view as container, so the subclass may attach its view there itself, in
     * which case it must set mContentViewAttachedToRoot.
     */
    public abstract View loadContentView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, the flag takes the argument value, false if the key is absent,
        // replacing any value given earlier through setInnerFragment.
        if (getArguments() != null)
            mInnerFragment = getArguments().getBoolean(ARGUMENT_INNER_FRAGMENT);
        mScreenRatio = (float) Utils.getScreenWidth(getActivity())
                / Utils.getScreenHeight(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (mReuseRootView) {

            if (mRootView != null) {
                // A view can have only one parent, so the cached root is detached from its old
                // container before being returned again.
                if (mRootView.getParent() != null)
                    ((ViewGroup) mRootView.getParent()).removeView(mRootView);
                return mRootView;
            }
        }

        // attachToRoot is false because the returned view is attached by the fragment framework.
        mRootView = (ViewGroup) inflater.inflate(R.layout.base_fragment,
                container, false);

        // Runs before loadContentView so subclasses can already use mTopView, mBannerView and the
        // footer fields while building their content.
        setupLayout(mRootView, mInnerFragment);
        mContentView = (ViewGroup) mRootView
                .findViewById(R.id.base_content_view);
        final View contentView = loadContentView(inflater, mRootView,
                savedInstanceState);

        if (!mContentViewAttachedToRoot)
            mContentView.addView(contentView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && !mAlreadyLoaded)
            mAlreadyLoaded = true;
    }

    private void setupLayout(View rootView, boolean innerFragment) {

        super.buildGui(rootView);
        mFooterView = rootView.findViewById(R.id.footer_view);
        mTopView = rootView.findViewById(R.id.top_header);

        // The header is shown only when this fragment is not nested as an inner fragment.
        if (!innerFragment) {
            mTopView.setVisibility(View.VISIBLE);
        } else {
            mTopView.setVisibility(View.GONE);
        }

        mBannerView = (ImageView) rootView.findViewById(R.id.banner_view);
        // The click handler reads the Banner that showBanner stores in the view's tag.
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerAction(v);
            }
        });

        mFooterContainer = (LinearLayout) rootView.findViewById(R.id.footer_container);
    }

    public void setInnerFragment(boolean innerFragment) {
        mInnerFragment = innerFragment;
    }

    public boolean isInnerFragment() {
        return mInnerFragment;
    }

    /**
     * Shows the footer below the content and tiles its bitmap horizontally, while CLAMP repeats
     * the edge pixels vertically.
     */
    @Deprecated
    public void showScaledFooter() {
        mFooterView.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams) mFooterView.getLayoutParams())
                .addRule(RelativeLayout.BELOW, R.id.base_content_view);
        ((BitmapDrawable) mFooterView.getBackground())
                .setTileModeX(Shader.TileMode.REPEAT);
        ((BitmapDrawable) mFooterView.getBackground())
                .setTileModeY(Shader.TileMode.CLAMP);
    }

    /**
     * True when the screen is at least as tall as MIN_SCREEN_HEIGHT_FOR_BANNER dp.
     */
    protected boolean bannerFits() {
        boolean result = isEnoughScreenHeight(MIN_SCREEN_HEIGHT_FOR_BANNER);
        Log.d(TAG, "bannerFits: " + result);
        return result;
    }

    protected boolean isEnoughScreenHeight(int screenHeight) {
        boolean result = availableScreenHeight(screenHeight) >= 0;
        Log.d(TAG, "isEnoughScreenHeight: " + screenHeight + " = " + result);
        return result;
    }

    /**
     * Returns the pixel screen height minus computedHeight (given in dp) converted to pixels; a
     * negative result means it does not fit.
     */
    protected int availableScreenHeight(int computedHeight) {
        int height = Utils.getScreenHeight(getActivity());
        int computedHeightInPixels = Utils.DpToPx(getActivity(), computedHeight);
        Log.d(TAG, "availableScreenHeight: " + computedHeightInPixels + " height: " + height);
        return height - computedHeightInPixels;
    }

    /**
     * Clearing the listener stops a later banner result from touching this view; the layout
     * request lets the content reflow into the freed space.
     */
    protected void hideBanner() {
        BannerService.getInstance().setBannerListener(null);
        mBannerView.setVisibility(View.GONE);
        mContentView.requestLayout();
    }

    /**
     * setMargins also zeroes the bottom margin that showFooterPx may have set.
     */
    protected void fillContainerView() {
        ((RelativeLayout.LayoutParams) mContentView.getLayoutParams()).setMargins(0, (int) getResources().getDimension(R.dimen.base_fragment_top_margin), 0, 0);
    }

    /**
     * An event id wins over a link; a banner with neither, or no banner tag, does nothing.
     */
    private void handleBannerAction(View view) {
        BannerResponse.Banner banner = (BannerResponse.Banner) view.getTag();
        if (banner == null)
            return;

        String eventId = banner.getBannerEventId();
        String url = banner.getBannerWwwUrlString();

        if (eventId != null) {
            EventFragment.displayEvent(this, eventId);
        } else if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onLoadStarted(NetworkAsyncTask asyncTask) {
        showProgressDialog(asyncTask);
    }

    @Override
    public void onLoadEnded(NetworkAsyncTask asyncTask) {
        dismissSpinner(asyncTask);
    }

    protected void addViewToFooter(View view, Animation animation) {
        mFooterContainer.startAnimation(animation);
        mFooterContainer.addView(view);
    }

    protected void removeAllViewsFromFooter(Animation animation, final OnRemoveViewsFromFooterListener listener) {
        // Without an animation, views are removed at once; with an empty container there is
        // nothing to animate, so the listener is called at once. Otherwise removal waits for the
        // animation to end.
        if (mFooterContainer.getChildCount() == 0 || animation == null) {

            if (animation == null)
                mFooterContainer.removeAllViews();

            if (listener != null)
                listener.onRemoveViews();
        } else {
            mFooterContainer.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFooterContainer.removeAllViews();
                    if (listener != null)
                        listener.onRemoveViews();
                }
            });
        }
    }

    protected void setFooterContainerVisible() {
        mFooterContainer.setVisibility(View.VISIBLE);
    }

    protected void showBanner() {
        showBanner(DEFAULT_BANNER_ID);
    }

    protected void showBanner(int id) {
        // Replaces any earlier listener; isAdded keeps a detached fragment from touching its
        // views, and a null banner marks the state FAILED.
        BannerService.getInstance().setBannerListener(new BannerService.BannerListener() {

            @Override
            public void onBannerLoader(final BannerResponse.Banner banner) {
                if (isAdded() && banner != null) {
                    mBannerState = BannerState.LOADED;
                    mBannerView.setVisibility(View.VISIBLE);
                    // Read back by handleBannerAction when the banner is clicked.
                    mBannerView.setTag(banner);
                    ImageLoader.getInstance().loadImage(banner.getBannerImageUrlString(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            mBannerState = BannerState.FAILED;
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mBannerState = BannerState.SHOWING;
                            if (loadedImage != null) {
                                mBannerView.setImageBitmap(loadedImage);
                                // CENTER_CROP fills the banner view, cropping whatever overflows.
                                mBannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            mBannerState = BannerState.FAILED;
                        }
                    });
                } else
                    mBannerState = BannerState.FAILED;
            }
        });
        BannerService.getInstance().loadBanner(id);
        // Footer space is reserved right away, before any banner arrives.
        showFooter(BANNER_HEIGHT_DP);
        mBannerState = BannerState.LOADING;
    }

    public void showFooterPx(int bannerHeightPx) {
        if (mFooterView == null || mContentView == null)
            return;

        // A zero height hides the footer strip but leaves the content's bottom margin as it was.
        if (bannerHeightPx == 0)
            mFooterView.setVisibility(View.GONE);
        else {
            mFooterView.setVisibility(View.VISIBLE);

            // A 9 dp overlap in pixels: the content's bottom margin is the footer height minus
            // this, so the content extends over the footer's top edge. At density 2, showBanner's
            // 73 dp gives 146 px, an overlap of 18 and a margin of 128.
            int overlap = (int) (9 * getResources().getDisplayMetrics().density);

            mFooterView.getLayoutParams().height = bannerHeightPx;
            ((RelativeLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin = bannerHeightPx
                    - overlap;
            ((BitmapDrawable) mFooterView.getBackground())
                    .setTileModeX(Shader.TileMode.REPEAT);
            ((BitmapDrawable) mFooterView.getBackground())
                    .setTileModeY(Shader.TileMode.CLAMP);
        }
    }

    public void showFooter(int bannerHeightDp) {
        // The cast truncates: 73 dp at density 1.5 is 109.5 and becomes 109 px.
        int bannerHeightPx = (int) (bannerHeightDp * getResources().getDisplayMetrics().density);
        showFooterPx(bannerHeightPx);
    }

    public void showDefaultFooter() {
        // A thin 12 dp strip used when no banner is shown.
        showFooter(12);
    }

    /**
     * Called by removeAllViewsFromFooter once the footer views are gone, either immediately or
     * when the animation ends.
     */
    public interface OnRemoveViewsFromFooterListener {
        void onRemoveViews();
    }
}
