/*
 * Shows the club membership options from a ClubSelectionResponse as a single-choice list and keeps
 * the header sum in step with the chosen row. On continue, it sends a registration request built
 * from the form fields in the register bundle plus the chosen row's pricing class id. A positive
 * reservation id in the reply starts order confirmation through PurchaseModel and then opens the
 * payment list. A reply without one shows its message and leaves this screen. The row maps in
 * mHashList and mSelectedIndex are shared by the list click handler, the header and the request,
 * so buildGui must run before any of them.
 */
package lt.telnolor.daldatro.club;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import lt.telnolor.daldatro.asynctasks.ClubRegisterUserAsync;
import lt.telnolor.daldatro.buy_tickets.PurchasePaymentListFragment;
import lt.telnolor.daldatro.data.ClubRegisterResponse;
import lt.telnolor.daldatro.data.ClubSelectionResponse;
import lt.telnolor.daldatro.data.PurchaseConfirmOrderResponse;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.interfaces.IClubLoadedListener;
import lt.telnolor.daldatro.interfaces.IPurchaseConfirmOrderListener;
import lt.telnolor.daldatro.models.PurchaseModel;
import lt.telnolor.daldatro.settings.account.SettingsAccountDaldatroModel;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.daldatro.app.R;

public class ClubRegisterSelectionFragment extends SimpleBaseFragment implements IClubLoadedListener, IPurchaseConfirmOrderListener {

    /**
     * Key under which the selection response is stored in the arguments, and which is also looked
     * up in the saved state.
     */
    public static final String KEY_SELECTION = "key_selection";
    public static final String KEY_REGISTER_BUNDLE = "key_register_bundle";

    private ClubSelectionResponse mSelectionResponse;
    private Bundle mRegisterBundle;
    private ArrayList<HashMap<String, String>> mHashList;
    /**
     * Starts at 0, so the first row's price is shown and sent until the user taps another row; the
     * response must therefore give at least one row. updateSelectedValue treats -1 as no
     * selection.
     */
    private int mSelectedIndex = 0;
    private MultiCurrencyTextView mHeaderSumValue;
    private SettingsAccountDaldatroModel mModel = new SettingsAccountDaldatroModel();
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public SettingsAccountDaldatroModel getModel() {
        return mModel;
    }

    /**
     * Packs the response as a Serializable and the registration form bundle into the fragment
     * arguments, which onActivityCreated reads back.
     */
    public static ClubRegisterSelectionFragment newInstance(ClubSelectionResponse response, Bundle registerBundle) {
        ClubRegisterSelectionFragment fragment = new ClubRegisterSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTION, response);
        args.putBundle(KEY_REGISTER_BUNDLE, registerBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is used only if it holds the selection key; otherwise the arguments are
        // used. On a fresh start savedInstanceState is null, so the arguments supply both values.
        Bundle bundle = savedInstanceState;

        if (bundle == null || !bundle.containsKey(KEY_SELECTION))
            if (getArguments() != null)
                bundle = getArguments();

        if (bundle != null) {
            mSelectionResponse = (ClubSelectionResponse) bundle.getSerializable(KEY_SELECTION);
            mRegisterBundle = bundle.getBundle(KEY_REGISTER_BUNDLE);
            buildGui();
        } else {
            // With neither saved state nor arguments there is nothing to list, so the default
            // fragment replaces this one.
            pushDefaultFragment();
        }
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.club_selection_fragment, container, false);
    }

    @Override
    protected void buildGui() {
        super.buildGui();
        setTitle(R.string.club_register_daldatro_header, true);

        // Views are found through the activity rather than the fragment's own view, so the
        // inflated layout must already be attached, as it is by onActivityCreated.
        TextView selectionHeader = (TextView) getActivity().findViewById(R.id.selection_header_view);
        selectionHeader.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());

        TextView sumHeader = (TextView) getActivity().findViewById(R.id.header_sum_view);
        sumHeader.setTypeface(TFLoader.getAkzidenzGroteskLightBold());

        mHeaderSumValue = (MultiCurrencyTextView) getActivity().findViewById(R.id.value_sum_view);
        mHeaderSumValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskLightBold());
        mHeaderSumValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskLightBold());

        CustomGradientButton continueButton = (CustomGradientButton) getActivity().findViewById(R.id.continue_title_btn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRegister(mRegisterBundle);
            }
        });

        continueButton.setTypeface(TFLoader.getOswaldBold());

        ListView listView = (ListView) getActivity().findViewById(R.id.selection_list_view);
        // Each row map carries the keys bound below, plus key_pricing_class_id, which loadRegister
        // reads for the selected row.
        mHashList = ClubSelectionResponse.convertToHashList(mSelectionResponse, mHashList);

        // The from and to arrays pair up by position. caption_view gets key_caption first and then
        // key_color, and key_color also fills icon_background_view, so the binder must tell a
        // color from a caption.
        final SimpleAdapter simpleAdapter = new SimpleAdapter(
                getActivity(),
                mHashList,
                R.layout.club_selection_lw,
                new String[]{"key_caption", "key_color", "key_expiration_date", "key_price", "key_color", "key_link", "key_selected"},
                new int[]{R.id.caption_view, R.id.caption_view, R.id.date_view, R.id.price_view, R.id.icon_background_view, R.id.icon_view, R.id.check_view});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped row is set to "1" and every other row to "0", so at most one
                // check mark shows after the refresh.
                for (int i = 0; i < mHashList.size(); i++) {
                    if (i == position) {
                        mHashList.get(i).put("key_selected", "1");
                    } else {
                        mHashList.get(i).put("key_selected", "0");
                    }
                }

                mSelectedIndex = position;
                updateSelectedValue();
                simpleAdapter.notifyDataSetChanged();
            }
        });

        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Each handled view returns true so SimpleAdapter skips its default binding;
                // unknown ids return false and get the default.
                if (view.getId() == R.id.icon_view) {
                    imageLoader.displayImage(textRepresentation, ((ImageView) view));
                    return true;
                } else if (view.getId() == R.id.icon_background_view) {
                    try {
                        // The background is cast to GradientDrawable and tinted with the row
                        // color; a failed cast or an unparsable color is caught, and the
                        // background keeps its current color.
                        GradientDrawable d = (GradientDrawable) (view.getBackground());
                        d.setColor(Color.parseColor(textRepresentation));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (view.getId() == R.id.caption_view) {
                    // The caption view is bound twice: once with the color, once with the text
                    try {
                        // A value starting with '#' is taken as a color: "#FF0000" sets the text
                        // color, while "Gold" sets the text. An empty value throws at charAt, is
                        // caught, and leaves the view unchanged.
                        if (textRepresentation.charAt(0) == ("#").charAt(0)) {
                            ((TextView) view).setTextColor(Color.parseColor(textRepresentation));
                        } else {
                            ((TextView) view).setTypeface(TFLoader.getOswaldBold());
                            ((TextView) view).setText(textRepresentation);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                } else if (view.getId() == R.id.date_view) {
                    TextView tv = (TextView) view;
                    tv.setTypeface(TFLoader.getOswaldLight());
                    tv.setText(textRepresentation);

                    return true;
                } else if (view.getId() == R.id.price_view) {
                    try {
                        // Formatters and typefaces are set again on each bind because list rows
                        // are reused.
                        MultiCurrencyTextView tv = (MultiCurrencyTextView) view;
                        tv.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, MultiCurrencyTextView.getDefaultPrimaryFormatBuilder());
                        tv.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, MultiCurrencyTextView.getDefaultSecondaryFormatBuilder());
                        tv.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskLightBold());
                        tv.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskLightBold());
                        tv.setPrice(textRepresentation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (view.getId() == R.id.check_view) {
                    // Any value other than "1" hides the check with INVISIBLE, which keeps its
                    // space so rows stay aligned.
                    if (textRepresentation.equals("1")) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }

                    return true;
                }

                return false;
            }
        });

        listView.setAdapter(simpleAdapter);
        // Shows the price of the preselected row (index 0) before any tap.
        updateSelectedValue();
    }

    /**
     * Reads key_price from the selected row's map, so mHashList must already be built and the
     * index must be in range.
     */
    private void updateSelectedValue() {
        if (mSelectedIndex == -1) {
            mHeaderSumValue.setPrice("0");
        } else {
            mHeaderSumValue.setPrice(mHashList.get(mSelectedIndex).get("key_price"));
        }
    }

    /**
     * Copies each form field from the register bundle under the same parameter name, then adds the
     * pricing class of the row picked in the list.
     */
    private void loadRegister(Bundle registerBundle) {
        ApiRequestWrapper apiWrapper = new ApiRequestWrapper();
        apiWrapper.addParameter("FirstName", registerBundle.getString("FirstName"));
        apiWrapper.addParameter("LastName", registerBundle.getString("LastName"));
        apiWrapper.addParameter("Email", registerBundle.getString("Email"));
        apiWrapper.addParameter("PhoneNo", registerBundle.getString("PhoneNo"));
        apiWrapper.addParameter("CountryCode", registerBundle.getString("CountryCode"));
        apiWrapper.addParameter("City", registerBundle.getString("City"));
        apiWrapper.addParameter("PostCode", registerBundle.getString("PostCode"));
        apiWrapper.addParameter("Address", registerBundle.getString("Address"));
        apiWrapper.addParameter("BirthDay", registerBundle.getString("BirthDay"));
        apiWrapper.addParameter("Gender", registerBundle.getString("Gender"));
        apiWrapper.addParameter("LoyaltyClubID", registerBundle.getString("LoyaltyClubID"));
        apiWrapper.addParameter("UID", registerBundle.getString("UID"));
        apiWrapper.addParameter("PricingClassID", mHashList.get(mSelectedIndex).get("key_pricing_class_id"));

        // Any request still running is cancelled first, so only one registration is in flight and
        // only its result reaches the callbacks.
        if (registerAsync != null) {
            registerAsync.cancel(true);
            registerAsync = null;
        }

        // This fragment is the callback target, so the result arrives in onClubRequestSuccess or
        // onClubRequestFail. Base parameters are added before execute, and the progress dialog is
        // tied to this task.
        registerAsync = new ClubRegisterUserAsync(ClubRegisterSelectionFragment.this, apiWrapper);
        registerAsync.addBaseParameters();
        registerAsync.execute();
        showProgressDialog(registerAsync);
    }

    private ClubRegisterUserAsync registerAsync;

    @Override
    public void onClubRequestSuccess(ClubRegisterResponse response) {

        dismissSpinner(registerAsync);

        // A positive reservation id moves on to order confirmation, and the reply goes to
        // orderConfirmLoaded or orderConfirmError. If the id is 0 or less, a message is shown and
        // two back stack entries are popped. If there is no message either, only the spinner is
        // dismissed.
        if (response.getReservationID() > 0) {
            showProgressDialog();
            purchaseModel = new PurchaseModel();
            purchaseModel.setPurchaseConfirmOrderListener(this);
            purchaseModel.resumePurchaseConfirmOrder(response.getReservationID());
        } else if (Utils.isNotEmpty(response.getMessage())) {
            showDialog(response.getMessage());
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClubRequestFail(String errorMessage) {
        dismissSpinner(registerAsync);
        showDialog(errorMessage);
    }

    protected PurchaseModel purchaseModel;

    @Override
    public void orderConfirmLoaded(PurchaseConfirmOrderResponse response) {
        dismissProgressDialog();
        // Passes the same PurchaseModel that resumed the order, so the payment list works on that
        // reservation.
        pushFragment(new PurchasePaymentListFragment(purchaseModel), "confirmOrderTag", true);
    }

    @Override
    public void orderConfirmError(String errorMessage) {
        dismissProgressDialog();
        showDialog(errorMessage);
    }
}
