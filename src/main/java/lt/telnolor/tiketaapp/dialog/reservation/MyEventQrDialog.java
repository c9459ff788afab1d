/*
 * Shows a frameless, full-screen dialog that pages through a list of tickets in a ViewPager fed by
 * MyEventsQrPagerAdapter, with a banner and a footer strip below it. The adapter calls back into
 * this dialog to close it, to ask whether the user is a club member, and to pass a ticket id on to
 * the IQrDialogListener. Banners arrive through a listener that onCreateView registers on the
 * BannerService singleton and onDestroyView removes; tapping a banner opens either its event or
 * its web address. Tickets, the membership flag and the listener fragment go into the saved state
 * and are read back in onCreate, onCreateView and onActivityCreated.
 */
package lt.telnolor.tiketaapp.dialog.reservation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.event.EventFragment;
import lt.telnolor.daldatro.general.BannerState;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.model.banner.BannerResponse;
import lt.telnolor.tiketaapp.model.banner.BannerService;
import lt.telnolor.tiketaapp.widget.reservation.MyEventsQrPagerAdapter;
import lt.daldatro.app.R;

@SuppressLint("NewApi")
public class MyEventQrDialog extends DialogFragment implements MyEventsQrPagerAdapter.IQrAdapterListener {

    /**
     * Footer height in dp that showBanner passes to showFooter; at density 2.0 it becomes 198 px.
     */
    public static final int FOOTER_HEIGHT_DP = 99;

    private ViewPager viewPager;

    /**
     * Page selected when onStart runs; it stays -1 unless setSelection is called before the dialog
     * starts.
     */
    private int openSelection = -1;

    private ArrayList<TicketEntity> tickets;

    /**
     * Computed once in the two-argument constructor and carried through saved state, because a
     * re-created instance is built with the empty constructor.
     */
    private boolean isTkClubMember;

    private static final String BUNDLE_QRDIALOG_TICKETS = "BUNDLE_QRDIALOG_TICKETS";

    /**
     * Key under which the fragment manager stores a reference to the listener; this works only
     * when the listener is a Fragment, as the cast in onSaveInstanceState requires.
     */
    private static final String BUNDLE_QRDIALOG_LISTENER = "BUNDLE_QRDIALOG_LISTENER";

    private static final String BUNDLE_QRDIALOG_TKMEMBER = "BUNDLE_QRDIALOG_TKMEMBER";

    public interface IQrDialogListener {
        public void sendTicketDialog(String id);
    }

    private IQrDialogListener mListener;


    /**
     * Reads the banner that the banner listener stored as the view's tag, so a tap before any
     * banner has loaded finds no tag and does nothing. An event id wins over a web address, and
     * opening the event needs the parent fragment to be a BaseFragment.
     */
    private void handleBannerAction(View bannerView) {
        BannerResponse.Banner banner = (BannerResponse.Banner) bannerView.getTag();
        if (banner == null) {
            return;
        }

        String eventId = banner.getBannerEventId();
        String url = banner.getBannerWwwUrlString();

        if (eventId != null) {
            // Open event.
            BaseFragment baseFragment = (BaseFragment) getParentFragment();
            EventFragment.displayEvent(baseFragment, eventId);
        } else if (url != null) {
            // Open URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    protected ImageView mBannerView;

    protected View mFooterView;
    protected BannerState mBannerState = BannerState.HIDDEN;

    private BannerService.BannerListener mBannerListener;

    /**
     * The framework uses this constructor to re-create the dialog; such an instance gets its
     * tickets, membership flag and listener only from saved state.
     */
    public MyEventQrDialog() {
    }

    public MyEventQrDialog(ArrayList<TicketEntity> tickets, IQrDialogListener mListener) {
        super();
        this.tickets = tickets;
        this.mListener = mListener;

        try {
            // Membership means the stored value equals 1; a NumberFormatException from this lookup
            // counts as not a member.
            isTkClubMember = UserInfo.sharedUserInfo().getTkClubMember() == 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            isTkClubMember = false;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The fragment manager looks up the listener fragment by the key written in
            // onSaveInstanceState.
            mListener = (IQrDialogListener) getFragmentManager().getFragment(savedInstanceState, BUNDLE_QRDIALOG_LISTENER);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Tickets are written only when present, so onCreateView may read back null after a
        // restore.
        if (tickets != null) {
            bundle.putSerializable(BUNDLE_QRDIALOG_TICKETS, tickets);
        }
        bundle.putBoolean(BUNDLE_QRDIALOG_TKMEMBER, isTkClubMember);

        getFragmentManager().putFragment(bundle, BUNDLE_QRDIALOG_LISTENER, (Fragment) mListener);
    }

    public static MyEventQrDialog newInstance(ArrayList<TicketEntity> tickets, IQrDialogListener mListener) {

        final MyEventQrDialog f = new MyEventQrDialog(tickets, mListener);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the value already in the field when the key is missing.
            isTkClubMember = savedInstanceState.getBoolean(BUNDLE_QRDIALOG_TKMEMBER, isTkClubMember);
        }
        setCancelable(true);
        // Theme 0 keeps the default theme for this style; with no frame, onStart can stretch the
        // view over the whole display.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A live instance keeps its constructor tickets; only a re-created one, whose field is
        // still null, takes them from the bundle.
        if (savedInstanceState != null && tickets == null) {
            tickets = (ArrayList<TicketEntity>) savedInstanceState.getSerializable(BUNDLE_QRDIALOG_TICKETS);
        }

        View rootView = inflater.inflate(R.layout.my_events_dialog_qr_fragment, container, true);

        viewPager = (ViewPager) rootView.findViewById(R.id.items_view_pager);
        mFooterView = rootView.findViewById(R.id.footer_view);

        mBannerView = (ImageView) rootView.findViewById(R.id.banner_view);
        mBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBannerAction(view);
            }
        });
        // The dialog passes itself as the adapter's listener, which is how closeDialog, sendDialog
        // and isTkMember get called.
        MyEventsQrPagerAdapter viewPagerAdapter = new MyEventsQrPagerAdapter(getActivity(), tickets, this);
        viewPager.setAdapter(viewPagerAdapter);
        // Requests banner type 10; showBanner also sizes the footer and registers the listener
        // that onDestroyView later removes.
        showBanner(10);
        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (viewPager != null) {

            // A transparent background plus layout params equal to the display size make the
            // frameless dialog cover the whole screen.
            getView().setBackgroundResource(android.R.color.transparent);


            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int width;
            int height;

            // API levels above 13 read the size into a Point; older ones use getWidth and
            // getHeight.
            if (Build.VERSION.SDK_INT > 13) {  // Display.getSize is available
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            getView().setLayoutParams(new FrameLayout.LayoutParams(width, height));

            // Applies the page chosen by setSelection; ViewPager clamps the default -1 to the
            // first page.
            viewPager.setCurrentItem(this.openSelection);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops later banner callbacks from writing to the
        // views of a torn-down dialog.
        BannerService.getInstance().clearBannerListener(mBannerListener);
        super.onDestroyView();
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void sendDialog(String orderFriendsId) {
        if (mListener != null) {
            // With no listener, the ticket id is dropped.
            mListener.sendTicketDialog(orderFriendsId);
        }
    }

    @Override
    public boolean isTkMember() {
        return isTkClubMember;
    }

    public void setSelection(int selection) {
        this.openSelection = selection;
    }

    protected void showBanner(int bannerType) {
        // A missing banner or a detached dialog marks FAILED. Otherwise the view is shown and
        // tagged for handleBannerAction, and the image load moves the state on to SHOWING or
        // FAILED.
        mBannerListener = new BannerService.BannerListener() {
            @Override
            public void onBannerLoader(BannerResponse.Banner banner) {
                if (!isAdded() || banner == null) {

                    mBannerState = BannerState.FAILED;
                    return;
                }

                mBannerState = BannerState.LOADED;
                mBannerView.setVisibility(View.VISIBLE);
                mBannerView.setTag(banner);

                ImageLoader.getInstance().loadImage(banner.getBannerImageUrlString(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        mBannerState = BannerState.FAILED;
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mBannerState = BannerState.SHOWING;
                        // A completed load with a null bitmap still counts as SHOWING but leaves
                        // the view's image unchanged.
                        if (bitmap != null) {
                            mBannerView.setImageBitmap(bitmap);
                            mBannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        mBannerState = BannerState.FAILED;
                    }
                });
            }
        };
        BannerService.getInstance().setBannerListener(mBannerListener);

        BannerService.getInstance().loadBanner(bannerType);
        // The footer is shown at 99 dp whether or not a banner arrives later.
        showFooter(FOOTER_HEIGHT_DP);
        mBannerState = BannerState.LOADING;
    }

    /**
     * Height is in pixels: 0 hides the footer entirely, and any other value shows it at that
     * height.
     */
    public void showFooterPx(int height) {
        if (mFooterView == null) {
            return;
        }

        if (height == 0) {
            mFooterView.setVisibility(View.GONE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            // The background is then tiled sideways and clamped vertically, which requires it to
            // be a BitmapDrawable; any other drawable throws ClassCastException.
            mFooterView.getLayoutParams().height = height;

            ((BitmapDrawable) mFooterView.getBackground()).setTileModeX(Shader.TileMode.REPEAT);
            ((BitmapDrawable) mFooterView.getBackground()).setTileModeY(Shader.TileMode.CLAMP);
        }
    }

    public void showFooter(int heightDP) {
        Resources r = getResources();
        float density = r.getDisplayMetrics().density;
        // The cast truncates toward zero: 99 dp at density 1.5 gives 148.5, stored as 148 px.
        int px = (int) (heightDP * density);
        showFooterPx(px);
    }

}
