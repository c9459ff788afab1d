/*
 * Builds one page per gallery item for a ViewPager, and each page starts with a spinning progress
 * icon. Pages whose item is an IGalleryPhoto load an image scaled to the screen size through
 * Universal Image Loader and show the title and creation date. Pages whose item is an
 * IGalleryVideo show a fixed icon that opens the video URL with an ACTION_VIEW intent. The item
 * type is chosen by instanceof. An item that matches neither interface gets a page with only the
 * spinner running. The inflated RelativeLayout serves as both the page view and the key object the
 * pager tracks.
 */
package lt.telnolor.daldatro.flashback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.Utils;
import lt.daldatro.app.R;

public class GalleryFullscreenViewPagerAdapter extends PagerAdapter {
    /**
     * Typed as Object because the list mixes photo and video items; this is the same list the
     * fragment holds.
     */
    ArrayList<Object> items;
    FragmentActivity activity;
    private ImageLoader imageLoader;
    /**
     * Images are decoded at roughly screen size, for example 1080 × 1920 on such a screen, so that
     * large photos are downsampled.
     */
    private ImageSize peferredSize;
    private String title;

    public interface IGalleryVideo extends IGalleryBaseItem {
        String getVideoUrl();
    }

    public interface IGalleryPhoto extends IGalleryBaseItem {
        String getCreateDate();

        String getPhotoUrl();
    }

    /**
     * This is the common supertype accepted by the fragment's name-first constructor.
     */
    public interface IGalleryBaseItem {
        boolean isInfoInFullscreenVisible();

    }

    public GalleryFullscreenViewPagerAdapter(FragmentActivity activity, ArrayList<Object> items, String title) {
        this.items = items;
        this.activity = activity;
        this.title = title;
        imageLoader = ImageLoader.getInstance();
        peferredSize = new ImageSize(Utils.getScreenWidth(activity), Utils.getScreenHeight(activity));
    }

    /**
     * title stays null with this constructor, so photo pages hide the title text.
     */
    public GalleryFullscreenViewPagerAdapter(FragmentActivity activity, ArrayList<Object> items) {
        this.items = items;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        peferredSize = new ImageSize(Utils.getScreenWidth(activity), Utils.getScreenHeight(activity));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself as the key, so an identity comparison
        // identifies the page.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object arg2) {
        ((ViewPager) view).removeView((RelativeLayout) arg2);
    }

    @Override
    public Object instantiateItem(final ViewGroup view, final int position) {
        RelativeLayout viewLayout = null;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the ViewPager supplies its own layout params when the view is
        // added below.
        viewLayout = (RelativeLayout) inflater.inflate(R.layout.gallery_fullscreen_viewpager_item, null);

        final ImageView spinner = (ImageView) viewLayout.findViewById(R.id.spinner);
        // One full turn about the icon's centre every 960 ms, repeated forever at a constant
        // speed.
        final Animation rollAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rollAnimation.setInterpolator(new LinearInterpolator());
        rollAnimation.setDuration(960);
        rollAnimation.setFillBefore(true);
        rollAnimation.setFillAfter(true);
        rollAnimation.setRepeatCount(Animation.INFINITE);
        rollAnimation.setRepeatMode(Animation.RESTART);
        // Posting delays the start until the view has been attached.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.startAnimation(rollAnimation);
            }
        });

        final ImageView img = (ImageView) viewLayout.findViewById(R.id.imageView1);
        // An item that implements both interfaces is treated as a photo, because this branch is
        // checked first.
        if (items.get(position) instanceof IGalleryPhoto) {
            img.setOnClickListener(null);
            LinearLayout infoLayout = (LinearLayout) viewLayout.findViewById(R.id.info_layout);
            infoLayout.setVisibility(View.VISIBLE);
            // The load is not bound to img. The bitmap or error icon is set from the callback, and
            // the URL first goes through Utils.modifyFilePathForUIL.
            this.imageLoader.loadImage(Utils.modifyFilePathForUIL((((IGalleryPhoto) items.get(position))).getPhotoUrl()), peferredSize, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String p1, View p2) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String p1, View p2) {
                }

                @Override
                public void onLoadingFailed(String p1, View p2, FailReason p3) {
                    img.setImageResource(R.drawable.fotoico_square_black_error);
                    spinner.clearAnimation();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String p1, View p2, Bitmap p3) {
                    // A null bitmap leaves the spinner turning.
                    if (p3 != null) {
                        img.setImageBitmap(p3);
                        spinner.clearAnimation();
                        spinner.setVisibility(View.GONE);
                    }
                }
            });

            TextView titleText = (TextView) viewLayout.findViewById(R.id.title_text);
            if (title != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            } else {
                // INVISIBLE rather than GONE keeps the title's space in the info layout.
                titleText.setVisibility(View.INVISIBLE);
            }

            TextView dateText = (TextView) viewLayout.findViewById(R.id.date_text);
            // getCreateDate is called twice, once for the null check and once for the text.
            if (((IGalleryPhoto) items.get(position)).getCreateDate() != null) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(((IGalleryPhoto) items.get(position)).getCreateDate());
            } else {
                dateText.setVisibility(View.INVISIBLE);
            }

        } else if (items.get(position) instanceof IGalleryVideo) {
            LinearLayout infoLayout = (LinearLayout) viewLayout.findViewById(R.id.info_layout);
            infoLayout.setVisibility(View.GONE);
            img.setImageResource(R.drawable.videoico_square);
            // This runnable is posted after the start runnable above. Both go through the same
            // view's queue and run in order, so the clear comes after the start and the spinner
            // ends up stopped.
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.clearAnimation();
                    spinner.setVisibility(View.GONE);
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    try {
                        // The item is looked up again by the captured position when the click
                        // happens.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((((IGalleryVideo) items.get(position))).getVideoUrl())));
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the URL, the exception is only logged and the user
                        // sees nothing.
                        e.printStackTrace();
                    }
                }
            });
        }

        ((ViewPager) view).addView(viewLayout, 0);
        return viewLayout;
    }


}
