/*
 * Builds and runs the app's navigation menu from views that live in the host activity's layout.
 * onAttach caches the application, onCreateView inflates the menu layout, and onActivityCreated
 * creates the icon and text lists and the two reusable dialogs before buildGui finds each entry,
 * tags its icon and wires its click. Each click pushes a fragment through MainActivity with a
 * string tag, and that same tag sits on the entry's icon so updateMenuWithLastFragmentCall can
 * highlight it. Entries that need a login first show a confirm dialog carrying an id, and
 * dialogConfirmed(int) turns that id into a LoginFragment. Event mode opens through the generated
 * permissions dispatcher.
 */
package lt.telnolor.daldatro.general;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import lt.telnolor.daldatro.club.ClubFragment;
import lt.telnolor.daldatro.club.ClubRegisterFirstFragment;
import lt.telnolor.daldatro.event_search.EventSearchFragment;
import lt.telnolor.daldatro.eventmode.EventModeFragment;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.interfaces.OnCloseListDialogListener;
import lt.telnolor.daldatro.locale.AppLocale;
import lt.telnolor.daldatro.locale.LocaleChangeEvent;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.daldatro.settings.SettingsFragment;
import lt.telnolor.daldatro.ui.widgets.DaldatroDialog;
import lt.telnolor.daldatro.ui.widgets.DaldatroDialogConfirm;
import lt.telnolor.daldatro.utils.Enum.UserLoginType;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.dialog.ContactCallDialog;
import lt.telnolor.tiketaapp.entity.eventmode.EventModeEntity;
import lt.telnolor.tiketaapp.fragment.game.MainGameFragment;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.fragment.message.MessagesFragment;
import lt.telnolor.tiketaapp.fragment.reservation.MyEventsFragment;
import lt.telnolor.tiketaapp.model.message.MessageModel;
import lt.telnolor.tiketaapp.model.reservation.ReservationsController;
import lt.daldatro.app.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates MenuFragmentPermissionsDispatcher from this annotation, and
 * openEventMode and onRequestPermissionsResult both call into that generated class.
 */
@RuntimePermissions
public class MenuFragment extends Fragment implements IDialogConfirmListener, OnCloseListDialogListener {

    private static final String TAG = "MenuFragment";

    /**
     * These ids are stored as the confirm dialog's tag and come back through dialogConfirmed(int).
     * The login ids are also handed to LoginFragment. They must stay above zero, because the
     * three-argument showDialogConfirm only sets the tag when dialogID > 0.
     */
    private static final int CONFIRM_MINE_LOGIN = 1;
    private static final int CONFIRM_EVENT_MODE = 2;
    private static final int CONFIRM_CALL = 3;
    private static final int CONFIRM_MESSAGES_LOGIN = 4;
    private static final int CONFIRM_GAME_LOGIN = 5;
    private static final int REGISTER_DALDATRO_CLUB_DIALOG = 6;
    /**
     * onDialogListSelection indexes this list by the selected row, so it must be filled and in row
     * order before a list dialog reports a selection.
     */
    List<EventModeEntity> mEventModeEntities;
    /**
     * Every icon added here carries one of the navigation tags, which
     * updateMenuWithLastFragmentCall compares against. Every text view added to menuTxts gets the
     * regular Oswald font.
     */
    ArrayList<ImageView> menuImgs;
    ArrayList<TextView> menuTxts;
    protected DaldatroApplication app;
    private DaldatroDialogConfirm dialogConfirm;
    private DaldatroDialog dialog;
    private TextView menuMain;
    private TextView menuEventSearch;
    private TextView menuClubOffers;
    private TextView menuClubGame;
    private TextView menuMine;
    private TextView menuCall;
    private TextView menuSettings;
    private TextView menuMessages;
    private TextView mMessagesIndicator;
    private ImageView menuMainImg;
    private ImageView menuEventSearchImg;
    private ImageView menuClubOffersImg;
    private ImageView menuClubGameImg;
    private ImageView menuMineImg;
    private ImageView menuCallImg;
    private ImageView menuSettingsImg;
    private ImageView menuMessagesImg;
    private LinearLayout menuMainContainer;
    private LinearLayout menuEventSearchContainer;
    private LinearLayout menuClubContainer;
    private LinearLayout menuClubGameContainer;
    private LinearLayout menuMineContainer;
    private LinearLayout menuCallContainer;
    private LinearLayout menuSettingsContainer;
    private LinearLayout menuMessagesContainer;

    private ImageButton mSwitchLanguageLt;
    private ImageButton mSwitchLanguageEn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lists and dialogs are created before buildGui, because buildGui adds to the lists.
        // Both dialogs receive this fragment as their listener.
        menuImgs = new ArrayList<>();
        menuTxts = new ArrayList<>();
        dialogConfirm = new DaldatroDialogConfirm(getActivity(), this);
        dialog = new DaldatroDialog(getActivity(), this);
        buildGui();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the view itself.
        View view = inflater.inflate(R.layout.menu_fragment, container, false);
        return view;
    }

    /**
     * The host activity's application must be a DaldatroApplication or this cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (DaldatroApplication) getActivity().getApplication();
    }

    public void menuAppear() {
        // The count is read fresh on each call. For example, 3 shows the badge with "3", while 0
        // or any negative value hides it. The badge is only looked up in buildGui, so this must
        // not run before onActivityCreated.
        int newMessages = MessageModel.getNewMessagesCount(getActivity());
        if (newMessages > 0) {
            mMessagesIndicator.setVisibility(View.VISIBLE);
            mMessagesIndicator.setText(Integer.toString(newMessages));
        } else {
            mMessagesIndicator.setVisibility(View.GONE);
        }
    }

    private void switchLanguage(AppLocale locale) {
        // The steps run in order: save the locale, let the activity apply it, then update the
        // language buttons, refresh the reservations, and post the bus event so other listeners
        // can reload their texts.
        LocaleSettings.getInstance(getActivity()).setLocale(locale.value);
        ((MainActivity) getActivity()).changeLocale(locale.value);
        updateLanguageView(locale.value);

        // Any IllegalStateException from the reservation calls is swallowed, so the
        // LocaleChangeEvent below is still posted.
        try {
            ReservationsController.getInstance().retrieveReservations();
            ReservationsController.getInstance().clear();
        } catch (IllegalStateException ex) {
        }

        DaldatroApplication.getBus().post(new LocaleChangeEvent());
    }

    private void buildGui() {
        // Every view in this method is found through the activity, not through this fragment's own
        // view, so the ids must exist in the activity's hierarchy by onActivityCreated.
        mSwitchLanguageLt = (ImageButton) getActivity().findViewById(R.id.languageButtonLt);
        mSwitchLanguageEn = (ImageButton) getActivity().findViewById(R.id.languageButtonEn);

        // The button for the current language is disabled, so only the other language can be
        // chosen.
        updateLanguageView(LocaleSettings.getInstance(getActivity()).getLocale());

        mSwitchLanguageLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(AppLocale.LT);
            }
        });

        mSwitchLanguageEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(AppLocale.EN);
            }
        });

        menuMainContainer = (LinearLayout) getActivity().findViewById(R.id.menu_main_container);

        menuMainImg = (ImageView) getActivity().findViewById(R.id.home_img);
        // The tag matches the tag passed to pushFragment, which lets
        // updateMenuWithLastFragmentCall light this icon when that fragment is shown.
        menuMainImg.setTag("mainTag");
        menuImgs.add(menuMainImg);
        menuMain = (TextView) getActivity().findViewById(R.id.menu_main);
        menuTxts.add(menuMain);
        menuMainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                pushFragment(new MainFragment(), "mainTag");
            }
        });

        menuEventSearchContainer = (LinearLayout) getActivity().findViewById(R.id.menu_event_search_container);

        menuEventSearchImg = (ImageView) getActivity().findViewById(R.id.search_img);
        menuEventSearchImg.setTag("eventSearchTag");
        menuImgs.add(menuEventSearchImg);
        menuEventSearch = (TextView) getActivity().findViewById(R.id.menu_event_search);
        menuTxts.add(menuEventSearch);
        menuEventSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventSearchFragment fragment = new EventSearchFragment();
                // The fragment is not added to the back stack, and MainActivity may reuse an
                // existing instance under this tag.
                pushFragment(fragment, "eventSearchTag", false, true);
            }
        });

        menuMineContainer = (LinearLayout) getActivity().findViewById(R.id.menu_mine_container);
        menuMineImg = (ImageView) getActivity().findViewById(R.id.my_events_img);
        menuMineImg.setTag("mineTag");
        menuImgs.add(menuMineImg);
        menuMine = (TextView) getActivity().findViewById(R.id.menu_mine);
        menuTxts.add(menuMine);
        menuMineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // A user who is not logged in gets a confirm dialog tagged CONFIRM_MINE_LOGIN
                // instead of the screen, and confirming it opens the login fragment.
                if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
                    showDialogConfirm(Utils.getString(getActivity(), R.string.mine_no_login_info), Utils.getString(getActivity(), R.string.mine_no_login_subject), CONFIRM_MINE_LOGIN);
                } else {
                    MyEventsFragment fragment = new MyEventsFragment();
                    pushFragment(fragment, "mineTag");
                }
            }
        });

        // The club container has no icon lookup here. Its icon and the game icon are tagged
        // further down, and their tags match the ones pushed on click.
        menuClubContainer = (LinearLayout) getActivity().findViewById(R.id.menu_club_container);
        menuClubContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                pushFragment(new ClubFragment(), "clubMainTag", false, true);
            }
        });
        TextView mMenuClubInfo = (TextView) getActivity().findViewById(R.id.menu_club);
        menuTxts.add(mMenuClubInfo);

        menuClubGameContainer = (LinearLayout) getActivity().findViewById(R.id.menu_club_game_container);
        menuClubGameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
                    showDialogConfirm(Utils.getString(getActivity(), R.string.mine_no_login_info), Utils.getString(getActivity(), R.string.mine_no_login_subject), CONFIRM_GAME_LOGIN);
                } else {
                    pushFragment(new MainGameFragment(), "clubGameTag", false, true);
                }
            }
        });

        menuClubOffersImg = (ImageView) getActivity().findViewById(R.id.vip_img);
        menuClubOffersImg.setTag("clubMainTag");
        menuClubGameImg = (ImageView) getActivity().findViewById(R.id.game_img);
        menuClubGameImg.setTag("clubGameTag");
        menuImgs.add(menuClubOffersImg);
        menuImgs.add(menuClubGameImg);
        menuClubOffers = (TextView) getActivity().findViewById(R.id.menu_club);
        menuClubGame = (TextView) getActivity().findViewById(R.id.menu_club_game);
        menuTxts.add(menuClubOffers);
        menuTxts.add(menuClubGame);

        menuCallContainer = (LinearLayout) getActivity().findViewById(R.id.menu_call_container);
        menuCallContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // ContactCallDialog is an android.app.DialogFragment, so it is shown on the
                // framework FragmentManager rather than the support one.
                openDialog(new ContactCallDialog());
            }
        });
        menuCallImg = (ImageView) getActivity().findViewById(R.id.call_img);
        menuCallImg.setTag("callTag");
        menuImgs.add(menuCallImg);
        menuCall = (TextView) getActivity().findViewById(R.id.menu_call);
        menuTxts.add(menuCall);
        // With no SIM card the call entry is hidden entirely, though its icon still takes part in
        // highlighting.
        if (!Utils.isSimCardAvailable(getActivity())) {
            menuCallContainer.setVisibility(View.GONE);
        }

        menuSettingsContainer = (LinearLayout) getActivity().findViewById(R.id.menu_settings_container);
        menuSettingsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                pushFragment(new SettingsFragment(), "settingsTag");
            }
        });
        menuSettingsImg = (ImageView) getActivity().findViewById(R.id.settings_img);
        menuSettingsImg.setTag("settingsTag");
        menuImgs.add(menuSettingsImg);
        menuSettings = (TextView) getActivity().findViewById(R.id.menu_settings);
        menuTxts.add(menuSettings);

        menuMessagesContainer = (LinearLayout) getActivity().findViewById(R.id.menu_messages_container);
        menuMessagesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // This follows the same login gate as the "mine" entry, but with
                // CONFIRM_MESSAGES_LOGIN as the dialog id.
                if (app.getUserLoginType() == UserLoginType.NO_LOGIN) {
                    showDialogConfirm(Utils.getString(getActivity(), R.string.mine_no_login_info), Utils.getString(getActivity(), R.string.mine_no_login_subject), CONFIRM_MESSAGES_LOGIN);
                } else {
                    pushFragment(new MessagesFragment(), "messagesTag");
                }
            }
        });
        // Messages entry is always hidden
        menuMessagesContainer.setVisibility(View.GONE);
        // The hidden entry is still wired, and its icon is still in menuImgs, so the highlight
        // loop still visits it.
        menuMessagesImg = (ImageView) getActivity().findViewById(R.id.messages_img);
        menuMessagesImg.setTag("messagesTag");
        menuImgs.add(menuMessagesImg);
        menuMessages = (TextView) getActivity().findViewById(R.id.menu_messages);
        menuTxts.add(menuMessages);

        // This must run after every menu text view has been added to menuTxts, because only those
        // get the font.
        setMenuTextWithFonts();

        // The unread badge is not in menuTxts. It gets the bold typeface instead of the regular
        // one.
        mMessagesIndicator = (TextView) getActivity().findViewById(R.id.new_messages_indicator);
        mMessagesIndicator.setTypeface(TFLoader.getOswaldBold());
    }

    private void openDialog(DialogFragment dialog) {
        // The dialog is shown with an empty tag.
        dialog.show(getActivity().getFragmentManager(), "");
    }

    private void updateLanguageView(String locale) {
        // Any locale other than the LT value is treated as English for the button state.
        if (locale.equals(AppLocale.LT.value)) {
            mSwitchLanguageLt.setEnabled(false);
            mSwitchLanguageEn.setEnabled(true);
        } else {
            mSwitchLanguageLt.setEnabled(true);
            mSwitchLanguageEn.setEnabled(false);
        }
    }

    /**
     * PermissionsDispatcher only runs this method after both storage and contacts permissions are
     * granted. A null offerId leaves the fragment's offer unset.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS})
    public void openEventMode(EventModeEntity eventMode, String offerId) {
       EventModeFragment fragment =  new EventModeFragment(eventMode);
        if (offerId != null) {
            fragment.setOfferId(offerId);
        }
        pushFragment(fragment, "TAG_EVENT_MODE");
    }

    public void openEventMode(EventModeEntity eventMode) {
        // Callers go through this overload so the permission check happens first. It passes a null
        // offerId.
        MenuFragmentPermissionsDispatcher.openEventModeWithPermissionCheck(this, eventMode, null);
    }

    public void updateMenuWithLastFragmentCall(String TAG) {
        // The parameter shadows the class constant, so the log uses MenuFragment.TAG explicitly.
        Log.d(MenuFragment.TAG, "updateMenuWithLastFragmentCall " + TAG);
        // The null check covers calls made before onActivityCreated has created the list.
        if (menuImgs != null) {
            for (int i = 0; i < menuImgs.size(); i++) {
                // Only an icon whose tag equals TAG gets its active drawable, and every other icon
                // gets its inactive one. An unknown TAG therefore leaves all icons inactive.
                if (TAG.equals(menuImgs.get(i).getTag().toString())) {
                    menuImgs.get(i).setImageResource(setImageByTagActive(menuImgs.get(i).getTag().toString()));
                } else {
                    menuImgs.get(i).setImageResource(setImageByTagInactive(menuImgs.get(i).getTag().toString()));
                }
            }
        }
    }

    private void setMenuTextWithFonts() {
        // The font is loaded from assets once and shared by all menu texts.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OswaldRegular.ttf");
        for (int i = 0; i < menuTxts.size(); i++) {
            menuTxts.get(i).setTypeface(tf);
        }
    }

    private int setImageByTagActive(String tag) {
        // This maps a navigation tag to its highlighted drawable and returns -1 when nothing
        // matches. Every tag that buildGui sets has an entry here and in the inactive map below.
        if (tag.equals("mainTag")) {
            return R.drawable.home_active;
        }
        if (tag.equals("eventSearchTag")) {
            return R.drawable.search_active;
        }
        if (tag.equals("mineTag")) {
            return R.drawable.my_events_active;
        }
        if (tag.equals("clubMainTag")) {
            return R.drawable.karuna_active;
        }
        if (tag.equals("clubGameTag")) {
            return R.drawable.ic_game_active;
        }
        if (tag.equals("callTag")) {
            return R.drawable.call_active;
        }
        if (tag.equals("settingsTag")) {
            return R.drawable.settings_active;
        }
        if (tag.equals("messagesTag")) {
            return R.drawable.vokas_active;
        }

        return -1;
    }

    private int setImageByTagInactive(String tag) {
        // This is the inactive counterpart of setImageByTagActive, with the same tags and the same
        // -1 fallback.
        if (tag.equals("mainTag")) {
            return R.drawable.home;
        }
        if (tag.equals("eventSearchTag")) {
            return R.drawable.search;
        }
        if (tag.equals("mineTag")) {
            return R.drawable.my_events;
        }
        if (tag.equals("clubMainTag")) {
            return R.drawable.karuna;
        }
        if (tag.equals("clubGameTag")) {
            return R.drawable.ic_game;
        }
        if (tag.equals("callTag")) {
            return R.drawable.call;
        }
        if (tag.equals("settingsTag")) {
            return R.drawable.settings;
        }
        if (tag.equals("messagesTag")) {
            return R.drawable.vokas;
        }

        return -1;
    }

    /**
     * The pushFragment overloads cast the host to MainActivity, so this fragment only works inside
     * that activity. The two-argument form never adds to the back stack.
     */
    protected void pushFragment(BaseFragment fm, String TAG, boolean addToBackStack) {
        ((MainActivity) getActivity()).pushFragment(fm, TAG, addToBackStack);
    }

    protected void pushFragment(BaseFragment fm, String TAG) {
        ((MainActivity) getActivity()).pushFragment(fm, TAG, false);
    }

    protected void pushFragment(BaseFragment fm, String TAG, boolean addToBackStack, boolean reuse) {
        ((MainActivity) getActivity()).pushFragment(fm, TAG, addToBackStack, reuse);
    }

    protected void showDialogConfirm(String msg, String subject) {
        // The shared dialog is reset first. Any previous showing is dismissed, and the info text
        // and custom view are cleared, so content from an earlier custom-content call does not
        // leak in. The listener is set back to this fragment because the seven-argument overload
        // can install another one. Text and subject are applied after show.
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        dialogConfirm.setListener(this);
        dialogConfirm.setInfoText(null);
        dialogConfirm.setCustomContentView(null);
        dialogConfirm.show();
        dialogConfirm.setPlainText(msg);
        dialogConfirm.setSubject(subject);
    }

    protected void showDialogConfirm(int buttinImg, String msg, String subject) {
        // This is the same reset as the plain version, but it shows the dialog with a button
        // image.
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        dialogConfirm.setListener(this);
        dialogConfirm.setInfoText(null);
        dialogConfirm.setCustomContentView(null);
        dialogConfirm.showWithImg(buttinImg);
        dialogConfirm.setPlainText(msg);
        dialogConfirm.setSubject(subject);
    }

    protected void showDialogConfirmWithImgId(String msg, String subject, int dialogID, int img) {
        // A dialogID of zero or less leaves the dialog's previous tag in place.
        if (dialogID > 0) {
            dialogConfirm.setTag(dialogID);
        }
        showDialogConfirm(img, msg, subject);
    }

    protected void showDialogConfirm(String msg, String subject, int dialogID) {
        // A dialogID of zero or less keeps whatever tag the shared dialog already had, so a later
        // confirmation reports that older id.
        if (dialogID > 0) {
            dialogConfirm.setTag(dialogID);
        }
        showDialogConfirm(msg, subject);
    }

    /**
     * Reuses one DaldatroDialog and dismisses it first if it is already showing.
     */
    protected void showDialog(String msg, String subject) {
        // The info text and custom content are cleared so earlier content does not remain. Unlike
        // the confirm dialog, the text here is set before show.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.setInfoText(null);
        dialog.setCustomContent(null);
        dialog.setPlainText(msg);
        dialog.setSubject(subject);
        dialog.show();
    }

    /**
     * These no-op callbacks mean that only the id-carrying dialogConfirmed(int) does anything for
     * this fragment.
     */
    @Override
    public void dialogCanceled() {
    }

    @Override
    public void dialogConfirmed() {
    }

    @Override
    public void dialogConfirmed(int id) {
        // Each login id pushes a LoginFragment built with the same id, added to the back stack so
        // back returns here. Any id not listed falls through and does nothing.
        switch (id) {
            case CONFIRM_MINE_LOGIN:
                pushFragment(new LoginFragment(CONFIRM_MINE_LOGIN), "loginTag", true);
                break;
            case CONFIRM_EVENT_MODE:
                pushFragment(new LoginFragment(CONFIRM_EVENT_MODE), "loginTag", true);
                break;
            case CONFIRM_CALL:
                try {
                    // ACTION_DIAL opens the dialer with 118 filled in and does not place the call.
                    // If no activity handles it, a general error dialog is shown.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:118"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showDialog(Utils.getString(getActivity(), R.string.custom_dialog_error_general), Utils.getString(getActivity(), R.string.custom_dialog_default_subject));
                    e.printStackTrace();
                }
                break;
            case CONFIRM_MESSAGES_LOGIN:
                pushFragment(new LoginFragment(CONFIRM_MESSAGES_LOGIN), "loginTag", true);
                break;
            case CONFIRM_GAME_LOGIN:
                pushFragment(new LoginFragment(CONFIRM_GAME_LOGIN), "loginTag", true);
                break;
            case REGISTER_DALDATRO_CLUB_DIALOG:
                // This opens the club registration screen on the back stack.
                pushFragment(new ClubRegisterFirstFragment(), "clubRegisterTag", true);
                break;
        }
    }


    @Override
    public void onDialogListSelection(int selection) {
        // The selection is used directly as an index, so a value outside mEventModeEntities throws
        // IndexOutOfBoundsException.
        openEventMode(mEventModeEntities.get(selection));
    }


    public static void expand(final View v) {

        // The view is measured to learn its full height. It then starts at 0 and is made visible,
        // so it grows from nothing.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height grows linearly with interpolated time. For example, with a target of
                // 300px, t=0.5 gives 150px. At t=1 it switches to WRAP_CONTENT so the view can
                // later resize with its content.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * @param v view to collapse
     * @see #expand(View)
     */
    public static void collapse(final View v) {
        // The collapse starts from the last measured height, so the view should already have been
        // laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE rather than staying at zero height. In between,
                // the height shrinks linearly. For example, 200px at t=0.25 gives 200 - 50 =
                // 150px.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public void showDialogConfirm(ViewGroup view, IDialogConfirmListener listener, int tag) {
        // All texts are null here, so the caller's ViewGroup provides the dialog's content.
        showDialogConfirm(null, null, null, null, listener, tag, view);
    }

    public void showDialogConfirm(String message, String title, String confirmMsg, String dismissMsg, IDialogConfirmListener listener, int tag, ViewGroup container) {
        // This form always sets the tag, even 0, and makes the dialog non-cancelable so only its
        // buttons close it. The caller's listener replaces this fragment's listener until one of
        // the other overloads resets it.
        if (dialogConfirm.isShowing()) {
            dialogConfirm.dismiss();
        }
        dialogConfirm.setInfoText(null);
        dialogConfirm.setDisableDefaultButtons(false);
        dialogConfirm.setTag(tag);
        dialogConfirm.setCancelable(false);
        dialogConfirm.setCustomContentView(container);
        dialogConfirm.setSubject(title);
        dialogConfirm.show();
        // The message, listener and button titles are applied only after show.
        dialogConfirm.setPlainText(message);
        dialogConfirm.setListener(listener);
        dialogConfirm.setOkTitle(confirmMsg);
        dialogConfirm.setCancelTitle(dismissMsg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to the generated dispatcher, which runs the annotated
        // openEventMode once the requested permissions are granted.
        MenuFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
