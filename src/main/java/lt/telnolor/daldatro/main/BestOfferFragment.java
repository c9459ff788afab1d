/*
 * Shows two discounted events side by side on one page, in a left slot and a right slot. The
 * static factory turns each event into argument strings (ID, name, image, and formatted discount
 * with its symbol), or marks the slot empty when the event is null. onCreate reads these back, and
 * once the view exists onActivityCreated builds both slots. A filled slot gets its texts, an
 * asynchronously loaded image, and click handlers that pass the slot's ID to the listener set
 * through setCallback. An empty slot hides its buy area and shows either a placeholder or a club
 * picture that opens ClubFragment, depending on which slots are empty.
 */
package lt.telnolor.daldatro.main;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import lt.telnolor.daldatro.club.ClubFragment;
import lt.telnolor.daldatro.data.BaseEvent;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.image.CustomImageLoadingListener;
import lt.telnolor.daldatro.interfaces.BestOfferListener;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class BestOfferFragment extends Fragment {


    /**
     * Receives image and buy clicks. It is set from outside through setCallback and is not stored
     * in the arguments, so it stays null until set, and clicks are ignored in the meantime.
     */
    private BestOfferListener mCallback;

    /**
     * Argument keys. An EMPTY flag is written only for a null event, and the other keys only for a
     * non-null one.
     */
    private static final String LEFT_EMPTY = "leftEmpty";
    private boolean leftEmpty;
    private static final String LEFT_EID = "leftEid";
    private String leftEID;
    private static final String LEFT_TITLE = "leftTitle";
    private String leftTitle;
    private static final String LEFT_IMAGE = "leftImage";
    private String leftImage;
    private static final String LEFT_DISCOUNT = "leftDiscount";
    private String leftDiscount;

    private static final String RIGHT_EMPTY = "rightEmpty";
    private boolean rightEmpty;
    private static final String RIGHT_EID = "rightEid";
    private String rightEID;
    private static final String RIGHT_TITLE = "rightTitle";
    private String rightTitle;
    private static final String RIGHT_IMAGE = "rightImage";
    private String rightImage;
    private static final String RIGHT_DISCOUNT = "rightDiscount";
    private String rightDiscount;

    private ImageLoader mImageLoader;

    /**
     * Either event may be null. A null event stores only its EMPTY flag, so its other strings read
     * back as null. A non-null event stores no flag, and onCreate reads a missing flag as false.
     */
    public static BestOfferFragment newInstance(BaseEvent leftEvent, BaseEvent rightEvent) {

        BestOfferFragment fragment = new BestOfferFragment();

        Bundle args = new Bundle();
        if (leftEvent == null) {
            args.putBoolean(LEFT_EMPTY, true);
        } else {
            args.putString(LEFT_EID, leftEvent.getEID());
            args.putString(LEFT_TITLE, leftEvent.getName());
            args.putString(LEFT_IMAGE, leftEvent.getImg());
            // The discount is formatted and the event's symbol is appended; for example, a
            // discount of 12.5 becomes "12.50" followed by that symbol.
            args.putString(LEFT_DISCOUNT, formatDecimal(Double.valueOf(leftEvent.getDiscount())) + leftEvent.getDiscountSymbol());
        }

        if (rightEvent == null) {
            args.putBoolean(RIGHT_EMPTY, true);
        } else {
            args.putString(RIGHT_EID, rightEvent.getEID());
            args.putString(RIGHT_TITLE, rightEvent.getName());
            args.putString(RIGHT_IMAGE, rightEvent.getImg());
            args.putString(RIGHT_DISCOUNT, formatDecimal(Double.valueOf(rightEvent.getDiscount())) + rightEvent.getDiscountSymbol());
        }

        fragment.setArguments(args);
        return fragment;
    }

    public BestOfferFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so both slots count as filled, with
        // null texts and image addresses.
        if (getArguments() != null) {
            Bundle bundle = this.getArguments();
            leftEmpty = bundle.getBoolean(LEFT_EMPTY, false);
            leftEID = bundle.getString(LEFT_EID);
            leftTitle = bundle.getString(LEFT_TITLE);
            leftImage = bundle.getString(LEFT_IMAGE);
            leftDiscount = bundle.getString(LEFT_DISCOUNT);
            rightEmpty = bundle.getBoolean(RIGHT_EMPTY, false);
            rightEID = bundle.getString(RIGHT_EID);
            rightTitle = bundle.getString(RIGHT_TITLE);
            rightImage = bundle.getString(RIGHT_IMAGE);
            rightDiscount = bundle.getString(RIGHT_DISCOUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_best_offer, container, false);
    }

    /**
     * buildGui calls getView(), so it must run after onCreateView has returned the layout. The
     * shared ImageLoader instance is fetched first because buildGui uses it for filled slots.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImageLoader = ImageLoader.getInstance();
        buildGui();
    }

    /**
     * The left and right items contain the same child IDs (title, price, image, buy_layout,
     * gradient_layout), so the same lookups work on either side.
     */
    private void buildGui() {

        View left = getView().findViewById(R.id.best_offer_left_item);
        if (!leftEmpty) {
            TextView headerText = (TextView) left.findViewById(R.id.buy_btn_header);
            headerText.setTypeface(TFLoader.getOswaldBold());
            TextView buyText = (TextView) left.findViewById(R.id.buy_text_view);
            buyText.setTypeface(TFLoader.getOswaldBold());
            TextView titleText = (TextView) left.findViewById(R.id.title);
            titleText.setTypeface(TFLoader.getOswaldBold());
            titleText.setText(leftTitle);
            TextView discountText = (TextView) left.findViewById(R.id.price);
            discountText.setTypeface(TFLoader.getOswaldBold());
            discountText.setText(leftDiscount);
            ImageView imgView = (ImageView) left.findViewById(R.id.image);
            // Tapping the image reports the event ID and tapping the buy area reports a buy; both
            // do nothing while no callback is set.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onEventClicked(leftEID);
                    }
                }
            });
            left.findViewById(R.id.buy_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onBuyClicked(leftEID);
                    }
                }
            });
            // The load runs asynchronously and reports to a listener built around this image view,
            // so the picture arrives after buildGui has returned.
            CustomImageLoadingListener lsn = new CustomImageLoadingListener(imgView);
            mImageLoader.loadImage(leftImage, lsn);
        } else {
            //Remove buy layout
            left.findViewById(R.id.buy_layout).setVisibility(View.GONE);
            ImageView imgView = (ImageView) left.findViewById(R.id.image);
            // When both slots are empty, the left item becomes a club picture with no gradient
            // that opens ClubFragment on tap. When only the left is empty, it shows just the
            // placeholder.
            if (leftEmpty && rightEmpty) {
                left.findViewById(R.id.gradient_layout).setVisibility(View.GONE);
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.klubo_pasiulymai_4));
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).pushFragment(new ClubFragment(), "clubMainTag", false, true);
                    }
                });
            } else {
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_event_no_image));
            }
        }

        View right = getView().findViewById(R.id.best_offer_right_item);
        if (!rightEmpty) {
            TextView headerText = (TextView) right.findViewById(R.id.buy_btn_header);
            headerText.setTypeface(TFLoader.getOswaldBold());
            TextView buyText = (TextView) right.findViewById(R.id.buy_text_view);
            buyText.setTypeface(TFLoader.getOswaldBold());
            TextView titleText = (TextView) right.findViewById(R.id.title);
            titleText.setTypeface(TFLoader.getOswaldBold());
            titleText.setText(rightTitle);
            TextView discountText = (TextView) right.findViewById(R.id.price);
            discountText.setTypeface(TFLoader.getOswaldBold());
            discountText.setText(rightDiscount);
            ImageView imgView = (ImageView) right.findViewById(R.id.image);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onEventClicked(rightEID);
                    }
                }
            });
            right.findViewById(R.id.buy_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onBuyClicked(rightEID);
                    }
                }
            });
            CustomImageLoadingListener lsn = new CustomImageLoadingListener(imgView);
            mImageLoader.loadImage(rightImage, lsn);
        } else {
            //Remove buy layout
            right.findViewById(R.id.buy_layout).setVisibility(View.GONE);
            ImageView imgView = (ImageView) right.findViewById(R.id.image);

            // When both are empty, the right gets only the placeholder. When the left is filled,
            // the right takes the club picture role instead: it hides its gradient and opens
            // ClubFragment on tap.
            if (leftEmpty && rightEmpty) {
                imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_event_no_image));
            } else if (!leftEmpty && rightEmpty) {
                right.findViewById(R.id.gradient_layout).setVisibility(View.GONE);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).pushFragment(new ClubFragment(), "clubMainTag", false, true);
                    }
                });
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of the width and height, so 1/16 of the
                // pixels; for example, a 1200x800 resource becomes 300x200.
                options.inSampleSize = 4;
                imgView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.klubo_pasiulymai_4, options));
            }
        }
    }

    /**
     * BestOfferPagerAdapter calls this in getItem, so clicks reach the listener once the pager has
     * requested the page.
     */
    public void setCallback(BestOfferListener listener) {
        this.mCallback = listener;
    }


    /**
     * Formats a value with two decimals, or with none if it is whole.
     */
    private static String formatDecimal(double val) {
        String price = "";
        // The fraction test truncates toward zero, so 7.25 gives "7.25" and 20.0 gives "20". A
        // negative value such as -1.5 has a fraction of -0.5, so it fails the test and %2.0f
        // rounds it to "-2".
        if (val - (int) val > 0) {
            // String.format uses the default locale, so the decimal separator can be a comma.
            price = String.format("%2.2f", val);
        } else {
            // Width 2 pads only one-digit results; for example, 5 becomes " 5".
            price = String.format("%2.0f", val);
        }

        return price;
    }

}
