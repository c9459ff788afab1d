/*
 * Shows a swipeable full-screen gallery of photo and video items, with a "current / total" counter
 * above the pages. The items, start index and title come in through a constructor. They are
 * written to the saved-state bundle, and loadContentView reads them back into any field that is
 * still null after recreation. onActivityCreated calls buildGui, which hooks the ViewPager to a
 * GalleryFullscreenViewPagerAdapter and keeps the counter in step with page changes. updateBanner
 * runs there and again on every configuration change.
 */
package lt.telnolor.daldatro.flashback;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class GalleryFullscreenFragment extends SimpleBaseFragment {
    private static final String BUNDLE_FULL_GALLERY_ITEMS = "BUNDLE_FULL_GALLERY_ITEMS";
    private static final String BUNDLE_FULL_GALLERY_NAME = "BUNDLE_FULL_GALLERY_NAME";
    private int position;
    private ViewPager viewPager;
    private ArrayList<Object> photos;
    private TextView textView;
    private Button menuButton;
    private View mOldView;
    private String name;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photos != null) {
            // For this to serialize, every element of the list must itself be Serializable, as
            // well as the ArrayList.
            outState.putSerializable(BUNDLE_FULL_GALLERY_ITEMS, photos);
        }
        if (name != null) {
            outState.putString(BUNDLE_FULL_GALLERY_NAME, name);
        }
    }

    /**
     * Nothing is stored as fragment arguments, so these values survive recreation only through
     * onSaveInstanceState.
     */
    public GalleryFullscreenFragment(ArrayList<Object> photos, int position, String name) {
        super();

        this.position = position;
        this.photos = photos;
        this.name = name;
    }

    public GalleryFullscreenFragment(String name, ArrayList<? extends GalleryFullscreenViewPagerAdapter.IGalleryBaseItem> photos, int position) {
        this.position = position;
        // The unchecked double cast through the raw type shares the caller's list rather than
        // copying it.
        this.photos = (ArrayList<Object>) (ArrayList) photos;
        this.name = name;
    }

    /**
     * Android uses this no-argument constructor when it recreates the fragment; the fields then
     * stay null until loadContentView restores them from the bundle.
     */
    public GalleryFullscreenFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildGui();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateBanner(newConfig);
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only fields that are still null are restored, so values set by a constructor on a live
        // instance take precedence over the bundle.
        if (savedInstanceState != null) {
            if (photos == null) {
                photos = (ArrayList<Object>) savedInstanceState.getSerializable(BUNDLE_FULL_GALLERY_ITEMS);
            }
            if (name == null) {
                name = (savedInstanceState.getString(BUNDLE_FULL_GALLERY_NAME));
            }
        }

        // One inflated view is kept for the fragment's lifetime. On reuse it is first detached
        // from its old parent, because a view can have only one parent and the framework's addView
        // would throw otherwise.
        if (mOldView == null) {
            mOldView = inflater.inflate(R.layout.gallery_fullscreen_fragment, container, false);
        } else {
            if (mOldView.getParent() != null) {
                ((ViewGroup) mOldView.getParent()).removeView(mOldView);
            }
        }
        return mOldView;
    }

    private void updateBanner(Configuration newConfig) {
        boolean bannerFit = bannerFits();
        // The banner appears only when the device is in portrait and the banner fits. In every
        // other case it is hidden, the footer is set to 0 px and the content fills the container.
        if (newConfig.orientation == 1 && bannerFit) { //1 = Portrait
            showBanner();
        } else {
            hideBanner();
            showFooterPx(0);
            fillContainerView();
        }
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        updateBanner(getResources().getConfiguration());

        // The views are looked up through the activity rather than the fragment's view, so the
        // layout must already be attached; this is why buildGui waits for onActivityCreated.
        viewPager = (ViewPager) getActivity().findViewById(R.id.imagesViewPager);

        textView = (TextView) getActivity().findViewById(R.id.photo_counter);
        menuButton = (Button) getActivity().findViewById(R.id.menu_button);
        menuButton.setVisibility(View.GONE);
        setClose(true);

        menuButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GalleryFullscreenFragment.this.popMeOut();
            }
        });

        textView.setTypeface(TFLoader.getOswaldBold());
        textView.setVisibility(View.VISIBLE);

        // photos must be non-null by this point, because photos.size() below dereferences it.
        GalleryFullscreenViewPagerAdapter adapter = new GalleryFullscreenViewPagerAdapter(getActivity(), photos, name);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The counter is 1-based: start index 0 in a list of 5 shows "1 / 5".
        textView.setText(Integer.toString(position + 1) + " / " + Integer.toString(photos.size()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This parameter shadows the field, so the field keeps the start index that was
                // passed in.
                textView.setText(Integer.toString(position + 1) + " / " + Integer.toString(photos.size()));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        hideMenuButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * This works only after buildGui has assigned viewPager.
     */
    public void setViewPagerPage(int page) {
        viewPager.setCurrentItem(page);
    }

}
